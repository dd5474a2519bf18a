/*
 * Shows a list of images one per page in a swipeable pager. newInstance stores the list in the
 * arguments. onCreateView reads it back and uses it to back a PagerAdapter. Each page finds its
 * source through getImagePath and has Picasso load it into a new ImageView.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ImageAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen viewer of images (ImageAssets or image AttachmentAssets), swiped one page each.
 */
public class ImagesDialogFragment extends DialogFragment {
    private static final String ARGS_IMAGES = "args_images";

    public static ImagesDialogFragment newInstance(@NonNull ArrayList<? extends Parcelable> images) {
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        Bundle arguments = new Bundle();
        // Copies the caller's list into a new ArrayList, so later changes to that list do not
        // reach the arguments.
        arguments.putParcelableArrayList(ARGS_IMAGES, new ArrayList<>(images));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * @return the downloaded copy of the image when there is one, else its url
     */
    @Nullable
    static String getImagePath(@NonNull Context context, @NonNull Parcelable image) {
        // An attachment always checks for a downloaded copy.
        if (image instanceof AttachmentAsset) {
            return Utils.getImagePathWithUrlAsDefault(context, ((AttachmentAsset) image).getUrl());
        }
        // Any Parcelable that is not an AttachmentAsset must be an ImageAsset, or this cast throws
        // ClassCastException.
        ImageAsset imageAsset = (ImageAsset) image;
        // Only an image asset with isLoadFromStorage true looks for a stored copy; otherwise it
        // loads straight from its url.
        return imageAsset.isLoadFromStorage() ? Utils.getImagePathWithUrlAsDefault(context, imageAsset.getUrl()) : imageAsset.getUrl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<Parcelable> images = requireArguments().getParcelableArrayList(ARGS_IMAGES);
        View view = inflater.inflate(R.layout.dialog_images, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pager, int position) {
                ImageView imageView = new ImageView(pager.getContext());
                // Picasso loads asynchronously: the ImageView is added to the pager at once and
                // filled when the load completes.
                Picasso.get().load(getImagePath(pager.getContext(), images.get(position))).into(imageView);
                pager.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pager, int position, @NonNull Object object) {
                // Removes a page the pager discards. ViewPager keeps only pages near the current
                // one, and instantiateItem builds a fresh ImageView when a page comes back.
                pager.removeView((View) object);
            }
        });
        return view;
    }
}
