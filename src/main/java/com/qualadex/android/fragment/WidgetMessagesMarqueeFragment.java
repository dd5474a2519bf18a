/*
 * Shows messages loaded through CarnivalHelper as swipeable pages with a tab-strip page indicator
 * and a "view all" link. Messages are reloaded on every resume. The callback sets the visibility
 * of the whole widget, the link and the indicator from the message count, then gives the adapter
 * at most MESSAGES_LIMIT messages. The adapter is made in onCreate and attached to the pager in
 * onCreateView, so it outlives recreated views.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends BaseFragment {

    /**
     * Caps the number of pages shown and is also passed to openMessages when "view all" is tapped.
     */
    private static final int MESSAGES_LIMIT = 4;

    private View mViewAll;
    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;

    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    public static WidgetMessagesMarqueeFragment newInstance() {
        return new WidgetMessagesMarqueeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so a recreated view reuses the same adapter and its
        // messages.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

        mViewAll = mView.findViewById(R.id.view_all);
        mViewAll.setOnClickListener(v -> {
            CarnivalHelper.openMessages(mContext, MESSAGES_LIMIT);
        });

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // Keeps one page on each side of the current page built off-screen.
        mViewPager.setOffscreenPageLimit(1);
        mTabLayout = mView.findViewById(R.id.page_indicator);
        // The tab configurer is empty, so each page gets a tab with no label or icon and the strip
        // works only as a position indicator.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {

        });
        tabLayoutMediator.attach();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground. By then onCreateView has set the views that the
        // callback uses.
        reloadMessages();
    }

    @Override
    public void updateView(int categoryId) {

    }

    @Override
    public void onClick(View v) {

    }

    @SuppressWarnings("unchecked")
    private void reloadMessages() {
        Debug.v();
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, hasUnreadMessages) -> {
            Debug.v("Messages loaded: %d", messages.size());
            // With 1 message the widget shows but the indicator and "view all" stay hidden. With 6
            // messages all three show and only the first 4 reach the adapter.
            mView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
            mViewAll.setVisibility(messages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
            mTabLayout.setVisibility(messages.size() > 1 ? View.VISIBLE : View.GONE);
            // subList returns a view of the loaded list, so it is copied into a new ArrayList
            // before being handed to the adapter.
            ArrayList refreshMessages = messages.size() > MESSAGES_LIMIT ? new ArrayList<>(messages.subList(0, MESSAGES_LIMIT)) : messages;
            mWidgetMessagesMarqueeAdapter.refreshMessages(refreshMessages);
        });
    }
}
