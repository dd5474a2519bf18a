/*
 * Displays one exam strategy in the content view inherited from BaseStrategiesFragment and sets
 * the toolbar title on each resume. It also handles the talk-to-an-expert menu item. That item
 * opens a support email whose body quotes the strategy text and id, followed by app and device
 * info. Every use of mAsset casts it to ExamStrategyAsset.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Locale;

public class ExamStrategiesFragment extends BaseStrategiesFragment {

    public static ExamStrategiesFragment newInstance(NavigationItemAsset navigationItemAsset,
                                                     ExamStrategyAsset examStrategyAsset,
                                                     boolean hasNavPrevious, boolean hasNavNext) {
        ExamStrategiesFragment fragment = new ExamStrategiesFragment();
        Bundle bundle = new Bundle();
        // The strategy is stored under "key_id"; the two booleans record whether previous and next
        // navigation are available.
        bundle.putParcelable("key_id", examStrategyAsset);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putBoolean("key_nav_previous", hasNavPrevious);
        bundle.putBoolean("key_nav_next", hasNavNext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateView(int id) {
        // The id argument is ignored, and nothing is drawn while mAsset is null.
        if (mAsset != null) {
            // The raw content is rendered, while the plain content becomes the view's content
            // description.
            mContent.setContent(mAsset, ((ExamStrategyAsset) mAsset).getRawContent());
            mContent.setContentDescription( ((ExamStrategyAsset) mAsset).getContent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.exam_strategies));
    }

    private void showTalkToAnExpert() {
        // With labels L1 and L2, content C and id 42, this yields "<p>L1: C</p><p>L2: 42</p>";
        // Locale.US keeps the formatting independent of the device locale.
        String strategyContentString = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p>", getString(R.string.exam_strategy), ((ExamStrategyAsset) mAsset).getContent(), getString(R.string.strategy_id), mAsset.getId());
        // The cast requires mContext to be an Activity.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, strategyContentString) + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        // Returning true consumes the expert action, and all other items fall through to the base
        // class.
        if (item.getItemId() == R.id.action_talk_to_an_expert) {
            showTalkToAnExpert();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
