/*
 * Base home-screen section that inflates a header with an icon, a title, a subtitle and a view
 * button, plus a footer frame that subclasses fill. onCreateView runs setupHeader before
 * setupHeaderButton, because the second method uses the views the first one looks up. Tapping the
 * header opens the section, or shows the upgrade screen when the item is unpurchased and is not
 * bookmarks. mView, mContext and mNavigationItemAsset come from BaseFragment.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public class HomeSectionFragment extends BaseFragment {

    // UI Views
    protected View mViewHeader;
    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mSubtitleView;
    protected TextView mViewAllButton;
    /**
     * Container for extra content below the section. Subclasses clear it and add their own views.
     */
    protected FrameLayout mFooterView;

    /**
     * Unpurchased items always get "unlock". Purchased items whose destination is a listing get
     * "view all", and any other destination, for example custom_quiz, gets "view".
     */
    private int getViewTextResourceId() {
        if (mNavigationItemAsset.isPurchased()) {
            // Switching on a String throws NullPointerException if the destination is null.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "terminology":
                case "quiz_categories":
                case "quizzes":
                case "mnemonic_categories":
                case "mnemonics":
                case "attachment_categories":
                case "attachments":
                case "messages":
                case "exam_strategy":
                case "study_strategy":
                case "web_pages":
                case "topic_categories":
                case "web_page_categories":
                case "topics":
                case "navigation_group":
                    return R.string.view_all;
                default:
                    return R.string.view;
            }
        } else {
            return R.string.unlock;
        }
    }

    /**
     * The asset is stored under the same argument key that every subclass factory uses.
     */
    public static HomeSectionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        HomeSectionFragment fragment = new HomeSectionFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.home_section_view, container, false);

        mFooterView = mView.findViewById(R.id.home_section_footer);

        // Setup Header
        setupHeader();
        setupHeaderButton();

        return mView;
    }

    /**
     * Intentionally empty. Loader subclasses deliver their data through their own callbacks
     * instead.
     */
    @Override
    public void updateView(int position) {
        Debug.v();

        // NOTE: Don't do anything here unless you're overriding in the child class.  Since this
        // isn't loaded from the loader it will only be set from the childrens loader
    }

    @Override
    public void onClick(View v) {
    }

    protected void setupHeader() {
        Debug.v();

        // Setup references
        mViewHeader = mView.findViewById(R.id.view_header);
        // The content description reads "section" formatted with the item name.
        mViewHeader.setContentDescription(mContext.getString(R.string.section_x, mNavigationItemAsset.getName()));
        mIconView = mView.findViewById(R.id.icon);
        mTitleView = mView.findViewById(R.id.text);
        mSubtitleView = mView.findViewById(R.id.subtext);
        mViewAllButton = mView.findViewById(R.id.view_button);

        // Setup properties
        Bundle extras = mNavigationItemAsset.getExtraBundle();
        // The icon is made visible and loaded only when a path exists. Otherwise its visibility
        // stays as the layout sets it.
        String iconFile = extras.getString("key_icon_path");
        if (!TextUtils.isEmpty(iconFile)) {
            mIconView.setVisibility(View.VISIBLE);
            Picasso.get().load(iconFile).into(mIconView);
        }

        // A widget name in the extras overrides the item name. A null or empty value falls back to
        // getName().
        String headerText = extras.getString("key_widget_name");
        if (TextUtils.isEmpty(headerText)) {
            headerText = mNavigationItemAsset.getName();
        }

        mTitleView.setText(headerText);
        mTitleView.setTypeface(null, Typeface.BOLD);

        mViewAllButton.setVisibility(View.VISIBLE);

        // Set the header padding
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
        // Only vertical padding is set. The left and right padding are reset to zero.
        mViewHeader.setPadding(0, padding, 0, padding);
    }

    protected void setupHeaderButton() {
        Debug.v();

        mViewAllButton.setText(getViewTextResourceId());
        mViewAllButton.setVisibility(View.VISIBLE);
        mViewHeader.setOnClickListener(view -> {
                Debug.v();

                // Bookmarks open even when they are not purchased.
                if (!mNavigationItemAsset.isPurchased() && !"bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()), null);
                } else {
                    // Clear the extra string for topic destinations
                    if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                        // This changes the shared asset itself, so the extra string stays null for
                        // later uses of the same object.
                        mNavigationItemAsset.setExtraString(null);
                    }

                    // The cast requires mContext to be an Activity.
                    FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                }
            });
    }

}
