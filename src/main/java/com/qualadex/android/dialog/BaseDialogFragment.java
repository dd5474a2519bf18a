/*
 * Shared setup for full-screen content overlays. onCreate applies AppTheme with STYLE_NORMAL.
 * Subclasses fill mContent, mImages, mContentView and mMainImage, then call displayContent. The
 * fragment handles clicks itself: the main image opens ImagesDialogFragment with the whole image
 * list, and a thumbnail's tag carries its ImageAsset so that image moves into the main view.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Base of the full-screen content overlays: HTML content (mContent) in mContentView and its images,
 * the first in mMainImage and, when there are several, all as thumbnails (R.id.thumbnails_parent_parent)
 * that show theirs there. The main image opens the image viewer.
 */
public abstract class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    /**
     * Set by subclasses before displayContent; mContentView and mMainImage must be non-null by
     * then, and mImages may be null or empty.
     */
    String mContent;
    ArrayList<ImageAsset> mImages;
    ContentSmartView mContentView;
    ImageView mMainImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    void displayContent() {
        // The content is shown even when there are no images; the null first argument is passed as
        // is.
        mContentView.setContent(null, mContent);
        if (mImages == null || mImages.isEmpty()) {
            return;
        }
        showMainImage(mImages.get(0));
        // The main image becomes clickable only when at least one image exists.
        mMainImage.setOnClickListener(this);
        // With exactly one image there is no thumbnail strip.
        if (mImages.size() > 1) {
            // Each thumbnail is a dimen_60 square in a horizontal row inside a
            // HorizontalScrollView, so a long row scrolls.
            int size = getResources().getDimensionPixelSize(R.dimen.dimen_60);
            LinearLayout thumbnails = new LinearLayout(mContext);
            for (ImageAsset image : mImages) {
                ImageView thumbnail = new ImageView(mContext);
                // The tag lets onClick tell a thumbnail from other views and know which image it
                // shows.
                thumbnail.setTag(image);
                thumbnail.setOnClickListener(this);
                // The first image gets a thumbnail too, so it can be shown again after another is
                // picked.
                Picasso.get().load(ImagesDialogFragment.getImagePath(mContext, image)).into(thumbnail);
                thumbnails.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            }
            HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
            scrollView.addView(thumbnails);
            ((ViewGroup) mDialogLayout.findViewById(R.id.thumbnails_parent_parent)).addView(scrollView);
        }
    }

    private void showMainImage(ImageAsset image) {
        Picasso.get().load(ImagesDialogFragment.getImagePath(mContext, image)).into(mMainImage);
    }

    @Override
    public void onClick(View view) {
        // The main image is checked first; it has no ImageAsset tag, so the second branch handles
        // only thumbnails.
        if (view == mMainImage) {
            ImagesDialogFragment.newInstance(mImages).show(getParentFragmentManager(), ImagesDialogFragment.class.getSimpleName());
        } else if (view.getTag() instanceof ImageAsset) {
            showMainImage((ImageAsset) view.getTag());
        }
    }
}
