/*
 * Lets the user reply to one existing discussion comment, shown with its author's display name and
 * message. onCreate takes the comment from the navigation item's extra parcelable, onCreateView
 * fills the header and wires the close button, send button and reply field, and onResume focuses
 * the field and opens the keyboard. Sending posts a new comment with the same resource type and id
 * as the original and the original's id as its parent; on success the fragment hides the keyboard
 * and pops itself off the back stack.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.HashMap;

public class DiscussionReplyFragment extends BaseFragment {

    /**
     * Comment being replied to; set in onCreate and read by onCreateView and submitReply, so it
     * must be non-null by then.
     */
    private DiscussionAsset mDiscussionAsset;

    private EditText mReplyText;
    private Button mSendButton;

    /**
     * Close this fragment.
     */
    private void close() {
        // The keyboard is hidden before popping so it does not stay open over the previous screen.
        Utils.hideKeyboard(mContext, mReplyText);
        mFragmentManager.popBackStack();
    }

    /**
     * Create an instance of this {@link DiscussionReplyFragment}.
     *
     * @param navigationItemAsset the navigation item holding the discussion to reply to
     * @return {@link DiscussionReplyFragment}
     */
    public static DiscussionReplyFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        DiscussionReplyFragment fragment = new DiscussionReplyFragment();
        Bundle args = new Bundle();
        // Passing the item through the arguments bundle lets it survive recreation of the
        // fragment.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Submit the reply to the server
     */
    private void submitReply() {
        String reply = mReplyText.getText().toString();
        Debug.v("Submitted reply %s", reply);

        // Disabled before posting so a double tap cannot send twice; failure re-enables it, and
        // success closes the fragment instead.
        mSendButton.setEnabled(false);
        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null) {
            final DiscussionAsset discussionAsset = new DiscussionAsset();
            discussionAsset.setResourceType(mDiscussionAsset.getResourceType());
            discussionAsset.setResourceId(mDiscussionAsset.getResourceId());
            discussionAsset.setMessage(reply);
            // The parent id links this reply to the comment; resource type and id are copied so
            // the reply belongs to the same resource.
            discussionAsset.setParentId(mDiscussionAsset.getId());

            NetworkClient.Callback callback = new NetworkClient.Callback() {
                @Override
                public void success(Response response) {
                    Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();
                    close();
                }

                @Override
                public void failed(Response response) {
                    Debug.v();
                    mSendButton.setEnabled(true);
                    // 999 means no network connection
                    if (999 == response.status) {
                        // Reuses the discussion screen's offline dialog.
                        DiscussionFragment.showOfflineDialog(mContext);
                    } else {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            };


            NetworkClient.Builder builder = new NetworkClient.Builder(mContext);
            builder.setUrl("https://backend.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path());
            builder.setMethod(NetworkClient.Method.POST);
            builder.setRequestBody(discussionAsset.toString());
            builder.setUserAsset(userAsset);
            builder.setCallback(callback);
            builder.buildAndExecute();

            HashMap<String, String> eventProperties = new HashMap<>();
            // The event is tracked once the request starts and reads the comment's flashcard
            // field, so that field must be set on the parcelled comment.
            eventProperties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mDiscussionAsset.flashcardAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_category_id), String.valueOf(mDiscussionAsset.flashcardAsset.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_replied_to_user_comment, eventProperties);
        }
    }

    @Override
    public void updateView(int id) {

    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        switch (view.getId()) {
            case R.id.close:
                close();
                break;
            case R.id.button_send:
                submitReply();
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the extra parcelable is a DiscussionAsset; any other type throws a
        // ClassCastException.
        mDiscussionAsset = (DiscussionAsset) mNavigationItemAsset.getExtraParcelable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussion_reply, container, false);

        TextView textView = mView.findViewById(R.id.display_name);
        textView.setText(getString(R.string.replying_to_x, mDiscussionAsset.getDisplayName()));

        ImageView imageView = mView.findViewById(R.id.close);
        imageView.setOnClickListener(this);

        TextView commentText = mView.findViewById(R.id.comment);
        commentText.setText(mDiscussionAsset.getMessage());

        mSendButton = mView.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(this);

        mReplyText = mView.findViewById(R.id.reply);
        mReplyText.addTextChangedListener(new TextWatcher() {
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
                // Send is enabled only while the reply is non-empty.
                mSendButton.setEnabled(!TextUtils.isEmpty(text));
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume so the user can type straight away.
        mReplyText.requestFocus();
        Utils.showKeyboard(mContext, mReplyText);
    }
}
