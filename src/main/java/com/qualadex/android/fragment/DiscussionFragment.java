/*
 * Shows the comment thread for one flashcard and lets the user post a new comment to it. onCreate
 * resolves the flashcard from the navigation item's extra parcelable and builds the adapter and a
 * data observer only when one is found. onCreateView wires the swipe-to-refresh layout, the input
 * field, the send button and the list. Loading goes through the loader manager with a
 * DiscussionLoader, and onLoadFinished hands the result to the adapter and toggles the empty view.
 * A successful post clears the input and restarts the loader so the new comment appears, while
 * focus on the input animates the entry area between a one-line and a three-line form.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.DiscussionAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.ui.ClearFocusEditText;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscussionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys
     */
    private static final int LOADER_DISCUSSION = 100;

    /**
     * Models
     */
    private FlashcardAsset mFlashcardAsset;

    /**
     * Views and adapter
     */
    private Button mButtonSend;
    /**
     * Created in onCreate only when a flashcard is resolved, so it stays null otherwise.
     */
    private DiscussionAdapter mAdapter;
    private ClearFocusEditText mInputText;
    private RecyclerView mRecyclerView;
    /**
     * Scrolls the list to newly inserted rows; it is registered in onResume and unregistered in
     * onPause, so it only acts while the fragment is resumed.
     */
    private RecyclerView.AdapterDataObserver mAdapterObserver;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Shown when the loaded list is empty and hidden otherwise.
     */
    private View mDiscussionEmptyView;
    private View mInputHolder;

    /**
     * Create an instance of this {@link DiscussionFragment}.
     *
     * @param navigationItemAsset the navigation item holding the flashcard
     * @return {@link DiscussionFragment}
     */
    public static DiscussionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        DiscussionFragment fragment = new DiscussionFragment();
        Bundle args = new Bundle();
        // Passing the item through the arguments bundle lets it survive recreation of the
        // fragment.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the offline dialog.
     *
     * @param context a {@link FragmentActivity} context
     */
    public static void showOfflineDialog(@NonNull Context context) {
        Debug.v();
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(context);
        CustomDialogFragment fragment = builder.setIcon(R.drawable.ic_alert)
            .setTitle(R.string.discussion_offline_dialog_title)
            .setSubTitle(R.string.discussion_offline_dialog_text)
            .setPositiveButton(R.string.got_it, null)
            .create();

        // The cast requires the context to be a FragmentActivity; any other context throws a
        // ClassCastException here.
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    /**
     * Shows the refresh spinner and restarts the loader so data is fetched anew even after an
     * earlier load finished; without a flashcard there is nothing to load, so the spinner is
     * turned off instead, which also ends a pull-to-refresh gesture.
     */
    private void startLoading() {
        Debug.v();
        if (mFlashcardAsset != null) {
            mySwipeRefreshLayout.setRefreshing(true);
            mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
        } else {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void stopLoading() {
        Debug.v();
        // Mirrors startLoading, which only starts a load when a flashcard is present.
        if (mFlashcardAsset != null) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Submit the comments to the server
     */
    private void submitComment() {
        String comment = mInputText.getText().toString();
        Debug.v("Submitted text: %s", comment);

        // The button is disabled before posting so repeated taps cannot send the same comment
        // twice; failure re-enables it, while success leaves it off because the cleared text keeps
        // it disabled.
        mButtonSend.setEnabled(false);
        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null && mFlashcardAsset != null) {
            // The comment is attached to the flashcard by resource type and id; no parent id is
            // set, unlike a reply.
            final DiscussionAsset discussionAsset = new DiscussionAsset();
            discussionAsset.setResourceType("flashcard");
            discussionAsset.setResourceId(mFlashcardAsset.getId());
            discussionAsset.setMessage(comment);

            NetworkClient.Callback callback = new NetworkClient.Callback() {
                @Override
                public void success(Response response) {
                    Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();
                    Utils.hideKeyboard(mContext, mInputText);
                    // Clearing focus collapses the entry area through the focus listener, and
                    // clearing the text fires afterTextChanged with an empty string.
                    mInputText.clearFocus();
                    mInputText.setText(null);
                    // Reloads so the posted comment shows up; rows inserted into the adapter then
                    // trigger the observer's scroll.
                    startLoading();
                }

                @Override
                public void failed(Response response) {
                    Debug.v();
                    mButtonSend.setEnabled(true);
                    // 999 means no network connection
                    if (999 == response.status) {
                        showOfflineDialog(mContext);
                    } else {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            };


            NetworkClient.Builder builder = new NetworkClient.Builder(mContext);
            // The endpoint path comes from the Api annotation on DiscussionAsset, appended to the
            // fixed base URL.
            builder.setUrl("https://backend.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path());
            builder.setMethod(NetworkClient.Method.POST);
            builder.setRequestBody(discussionAsset.toString());
            builder.setUserAsset(userAsset);
            builder.setCallback(callback);
            builder.buildAndExecute();

            // The event is tracked as soon as the request is started, not when it succeeds, so
            // posts that fail are counted too.
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mFlashcardAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_added_comment, eventProperties);
        }
    }

    /**
     * Toggles the comment entry area.
     * @param expand true to expand the area, false to collapse it
     */
    private void toggleCommentArea(boolean expand) {
        // The context must be a BaseActivity; the up arrow is hidden while the area is expanded.
        BaseActivity baseActivity = (BaseActivity) mContext;
        baseActivity.showHomeAsUp(!expand);

        if (expand) {
            // The white background is applied at once when expanding, but the tinted one is
            // restored only at the end of the collapse animation.
            mInputHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
            mInputText.setLines(3);
            mButtonSend.setVisibility(View.VISIBLE);
        } else {
            mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
            mInputText.setLines(1);
        }

        // Measures the input at its current width with unbounded height to find the height it
        // needs after the new line count and text size are applied; for example, three lines at
        // the 16 text size give the end height of the expand animation.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mInputText.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInputText.measure(widthSpec, heightSpec);

        final ViewGroup.LayoutParams layoutParamsInput = mInputText.getLayoutParams();
        final int initialInputHeight = mInputText.getHeight();
        final int endInputHeight = mInputText.getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParamsButton = mButtonSend.getLayoutParams();
        final int initialButtonHeight = mButtonSend.getHeight();
        // Collapsing animates the button down to zero height; expanding animates it to the small
        // button height, since it was already made visible above.
        final int finalButtonHeight = expand ? getResources().getDimensionPixelSize(R.dimen.button_small_height) : 0;

        ValueAnimator widthTextAnimation = ValueAnimator.ofInt(initialInputHeight, endInputHeight);
        widthTextAnimation.addUpdateListener(animation -> {
            layoutParamsInput.height = (int) animation.getAnimatedValue();

            // When the collapse reaches its end height, the fixed height is replaced with
            // WRAP_CONTENT so the field can still follow its content afterwards.
            if (!expand && layoutParamsInput.height == endInputHeight) {
                mInputHolder.setBackgroundColor(ContextCompat.getColor(mInputHolder.getContext(), R.color.accent_one_10_transparent));
                layoutParamsInput.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            mInputText.requestLayout();
        });

        ValueAnimator widthButtonAnimation = ValueAnimator.ofInt(initialButtonHeight, finalButtonHeight);
        widthButtonAnimation.addUpdateListener(animation -> {
            layoutParamsButton.height = (int) animation.getAnimatedValue();
            mButtonSend.requestLayout();

            // The button is hidden only when the collapse ends, so it shrinks visibly first.
            if (!expand && layoutParamsButton.height == finalButtonHeight) {
                mButtonSend.setVisibility(View.GONE);
            }
        });

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(widthTextAnimation, widthButtonAnimation);
        animator.setDuration(getResources().getInteger(R.integer.animation_duration));
        animator.start();
    }

    @Override
    public void updateView(int id) {
        Debug.v();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate because startLoading uses the refresh
        // layout, which exists only after onCreateView.
        startLoading();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        switch (id) {
            case R.id.button_send:
                submitComment();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Parcelable parcelable = mNavigationItemAsset.getExtraParcelable();
        if (parcelable instanceof FlashcardAsset) {
            FlashcardAsset flashcardAsset = (FlashcardAsset) parcelable;
            // The flashcard is reloaded by id and category instead of using the parcelled copy; if
            // it cannot be loaded, the field stays null and no adapter or observer is built.
            mFlashcardAsset = AssetHelper.loadFlashcard(mContext, flashcardAsset.getId(), flashcardAsset.getCategoryId(), true, false, false);
        }

        if (mFlashcardAsset != null) {
            mAdapter = new DiscussionAdapter(mContext, mNavigationItemAsset);
            mAdapter.updateFlashcard(mFlashcardAsset);
            mAdapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (mRecyclerView != null) {
                        // Brings the first newly inserted row, such as a fresh comment, into view.
                        mRecyclerView.smoothScrollToPosition(positionStart);
                    }
                }
            };
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_DISCUSSION:
                // The loader receives the flashcard whose discussions it loads.
                return new DiscussionLoader(mContext, mFlashcardAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_discussion, container, false);

        mySwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mySwipeRefreshLayout.setOnRefreshListener(this);

        mInputHolder = mView.findViewById(R.id.text_input_holder);

        mButtonSend = mView.findViewById(R.id.button_send);
        mButtonSend.setOnClickListener(this);

        mInputText = mView.findViewById(R.id.input_comment);
        // Gaining focus expands the entry area, and losing it collapses the area.
        mInputText.setOnFocusChangeListener((view, hasFocus) -> toggleCommentArea(hasFocus));
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Send is enabled only for non-empty text; whitespace alone still counts as text.
                mButtonSend.setEnabled(!TextUtils.isEmpty(text));
            }
        });

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Rows with the ordered-response answer id get no divider.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
            @Override
            protected boolean isIgnoreViewId(int viewId) {
                return viewId == R.id.ordered_response_answer_row;
            }
        });
        // Set adapter
        mRecyclerView.setAdapter(mAdapter);

        mDiscussionEmptyView = mView.findViewById(R.id.discussion_empty_holder);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("id: %d", loaderId);

        switch (loaderId) {
            case LOADER_DISCUSSION:
                stopLoading();
                // The cast is unchecked; the loader for this id must deliver a list of
                // DiscussionAsset.
                @SuppressWarnings("unchecked") ArrayList<DiscussionAsset> discussions = (ArrayList<DiscussionAsset>) data;
                // For example, zero discussions show the empty view, and three hide it.
                mDiscussionEmptyView.setVisibility(discussions.size() > 0 ? View.GONE : View.VISIBLE);
                mAdapter.updateData(discussions);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // The observer exists only when a flashcard was resolved, which is also the only case
        // where mAdapter is set, so this check guards the adapter call as well.
        if (mAdapterObserver != null) {
            mAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    @Override
    public void onRefresh() {
        Debug.v();
        // Pull-to-refresh takes the same path as the first load.
        startLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mContext.getString(R.string.discussions));
        if (mAdapterObserver != null) {
            mAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }
}
