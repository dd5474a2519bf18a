package com.qualadex.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;

/**
 * Plays the audio and video attachments of the intent, from the one at the navigation item's
 * "index", each with its title; the controller's previous/next and the end of one move along.
 */
public class PlayerActivity extends BaseActivity {

    private ArrayList<AttachmentAsset> mAttachments;
    private int mIndex;
    private VideoView mVideoView;
    private TextView mTitleView;

    @Override
    public int getContentView() {
        return R.layout.activity_player;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAttachments = mExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        mTitleView = findViewById(R.id.title);
        mVideoView = findViewById(R.id.video_view);

        MediaController mediaController = new MediaController(this);
        mediaController.setPrevNextListeners(v -> play(mIndex + 1), v -> play(mIndex - 1));
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnCompletionListener(mediaPlayer -> play(mIndex + 1));

        // MediaHelper gives -1 when the selected attachment is not in the list.
        play(Math.max(0, mNavigationItemAsset.getExtraBundle().getInt("index")));
    }

    private void play(int index) {
        if (mAttachments == null || index < 0 || index >= mAttachments.size()) {
            return;
        }
        mIndex = index;
        AttachmentAsset attachment = mAttachments.get(index);
        Debug.v("playing: %s", attachment.getUrl());
        mTitleView.setText(attachment.getName());
        mVideoView.setVideoURI(Uri.parse(attachment.getUrl()));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }
}
