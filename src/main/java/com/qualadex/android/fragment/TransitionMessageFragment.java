/*
 * Shows one transition message screen. Its text and the topic link's visibility come from the
 * TransitionHelper singleton, while the navigation item's resource id only decides whether the
 * questionnaire button appears. Every button click closes the hosting activity. When the topic or
 * questionnaire button is tapped, that action is started first.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A life-event transition message (resource id = message number 1..4): the configured message, a
 * link to the transition topic and, from the message after the date on, the questionnaire that asks
 * for the new status.
 */
public class TransitionMessageFragment extends BaseFragment {

    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        TransitionMessageFragment fragment = new TransitionMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_transition_message, container, false);
        TransitionHelper transitionHelper = TransitionHelper.getInstance();

        ((TextView) mView.findViewById(R.id.content)).setText(transitionHelper.getTransitionMessage());

        View topicButton = mView.findViewById(R.id.topic_button);
        // The listener is attached even when the button is gone, but a gone view receives no taps.
        topicButton.setVisibility(transitionHelper.isTopicEnabled() ? View.VISIBLE : View.GONE);
        topicButton.setOnClickListener(this);

        View questionnaireButton = mView.findViewById(R.id.questionnaire_button);
        // Messages 3 and 4 show the questionnaire; for example message 2 hides it.
        questionnaireButton.setVisibility(mNavigationItemAsset.getResourceId() >= 3 ? View.VISIBLE : View.GONE);
        questionnaireButton.setOnClickListener(this);

        mView.findViewById(R.id.close_button).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        // Every branch, including the close button, ends by finishing the activity. The topic or
        // questionnaire is started before that so it can open in place of this screen.
        int id = view.getId();
        if (id == R.id.topic_button) {
            // The cast requires the host context to be an Activity, as does the finish call below.
            TransitionHelper.getInstance().openTopic((Activity) mContext);
        } else if (id == R.id.questionnaire_button) {
            TransitionHelper.getInstance().startQuestionnaire(mContext);
        }
        ((Activity) mContext).finish();
    }

    /**
     * Nothing to refresh; the view is filled once in onCreateView.
     */
    @Override
    public void updateView(int viewId) {
    }
}
