/*
 * Shows a single message from the message stream in full. onCreateView reads the wanted message id
 * from the navigation item's extra bundle and asks CarnivalHelper for the supported messages. When
 * the callback returns, the matching message fills the view through showMessage, so the view stays
 * blank until then. The toolbar title is set again on each resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

/**
 * One message of the message stream in full ("key_message_id" of the item's extra bundle): image,
 * title and text, and a button to its link, if it has one.
 */
public class CarnivalMessageFragment extends BaseFragment {

    public static CarnivalMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CarnivalMessageFragment fragment = new CarnivalMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_carnival_message, container, false);

        // This id is compared with equals against each message's id below, so a missing key gives
        // null and matches no message.
        String messageId = mNavigationItemAsset.getExtraBundle().getString("key_message_id");
        // The callback may run after the fragment is detached; the isAdded check keeps
        // showMessage, which uses mView and mContext, from running then.
        CarnivalHelper.loadSupportedMessages(mContext, false, (messages, hasUnreadMessages) -> {
            for (Message message : messages) {
                if (message.getMessageID().equals(messageId) && isAdded()) {
                    showMessage(message);
                }
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.message));
    }

    private void showMessage(@NonNull Message message) {
        Debug.v(message);

        // Without an image URL, the image view is left as the layout defines it.
        ImageView imageView = mView.findViewById(R.id.image);
        if (!TextUtils.isEmpty(message.getImageURL())) {
            Picasso.get().load(message.getImageURL()).into(imageView);
        }
        ((TextView) mView.findViewById(R.id.title)).setText(message.getTitle());
        // Null HTML text leaves the content view untouched instead of being passed to
        // Html.fromHtml.
        if (message.getHtmlText() != null) {
            ((TextView) mView.findViewById(R.id.content)).setText(Html.fromHtml(message.getHtmlText()));
        }

        String contentUrl = message.getContentURL();
        View linkButton = mView.findViewById(R.id.link_button);
        // The button is hidden when the URL is null or empty. The listener is attached either way,
        // but it can only be tapped while the button is visible.
        linkButton.setVisibility(TextUtils.isEmpty(contentUrl) ? View.GONE : View.VISIBLE);
        linkButton.setOnClickListener(v -> Utils.openUrlInCustomTabs(mContext, contentUrl));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
    }
}
