/*
 * Adds a create-quiz footer to a horizontal card row of the user's custom quizzes. onCreate reads
 * the quiz limit from a product variable. Each load result first fills the cards through the
 * parent class, then rebuilds the footer from the item count. The button has three outcomes.
 * Purchased and under the limit opens the quiz builder. Purchased and at or over the limit shows a
 * dialog. Not purchased shows the upgrade screen and logs a locked-feature event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

public class HomeSectionCustomQuizFragment extends HomeSectionExtendedCardsFragment {

    /**
     * Defaults to 25, which is used as the fallback when onCreate reads the product variable. It
     * is compared with the number of loaded quizzes.
     */
    private int mQuizLimit = 25;

    public static HomeSectionCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        HomeSectionCustomQuizFragment fragment = new HomeSectionCustomQuizFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupView(int numberOfQuizzes) {
        Debug.v("numberOfQuizzes: %d", numberOfQuizzes);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Clearing the footer first stops each new load result from stacking another footer.
        mFooterView.removeAllViews();

        View view;
        // With no quizzes, a footer with a title and subtitle is shown. Otherwise a bare button
        // layout is used. Both layouts must contain btn_create_quiz.
        if (numberOfQuizzes == 0) {
            view = inflater.inflate(R.layout.home_section_custom_quiz_footer, mFooterView, false);

            TextView titleView = view.findViewById(R.id.title);
            // A null default means the layout's own text stays whenever the product variable is
            // absent.
            String title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), (String) null);
            if (title != null) {
                titleView.setText(title);
            }

            TextView subtitleView = view.findViewById(R.id.subtitle);
            String subTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), (String) null);
            if (subTitle != null) {
                subtitleView.setText(subTitle);
            }
        } else {
            view = inflater.inflate(R.layout.view_custom_quiz_button, mFooterView, false);
        }

        boolean purchased = mNavigationItemAsset.isPurchased();
        Debug.v("purchased: %b", purchased);

        Button button = view.findViewById(R.id.btn_create_quiz);
        // The lock drawable goes in the right slot (arguments are left, top, right, bottom) only
        // while the item is not purchased.
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, purchased ? 0 : R.drawable.icon_lock_card, 0);
        button.setContentDescription(mContext.getString(purchased ? R.string.view : R.string.lock));
        button.setOnClickListener(unusedView -> {
                Debug.v();

                // The purchase state is read again when the button is clicked, but numberOfQuizzes
                // is the count captured when this footer was built.
                if (mNavigationItemAsset.isPurchased()) {
                    // With a limit of 25, a count of 25 shows the limit dialog, while a count of
                    // 24 opens the builder.
                    if (mNavigationItemAsset.isPurchased() && mQuizLimit <= numberOfQuizzes) {
                        new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.custom_quiz_limit_reached_title)
                            .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                            .setPositiveButton(R.string.got_it, (dialogInterface, id) -> {
                                Debug.v();

                                // Dismissing with "got it" reopens this section's own destination.
                                // The cast requires mContext to be an Activity.
                                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                            })
                            .create()
                            .show();
                    } else {
                        // A new asset is built for the builder destination and carries over only
                        // the resource id of this section.
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
                        navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                        Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
                    }
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button), null);

                    Map<String, String> bundle = new HashMap<>();
                    // The locked-feature event records which navigation item was tapped, sent as a
                    // string.
                    bundle.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(mNavigationItemAsset.getId()));
                    Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, bundle);
                }
            });

        mFooterView.addView(view);
        mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Must run after super.onCreate so that mContext is available.
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        super.onDataLoaded(data);

        Debug.v();

        // The footer choice depends only on how many items were loaded.
        setupView(data.items.size());
    }

}
