/*
 * Displays one 3D model from the BioDigital Human SDK and reports how the user interacts with it.
 * onCreateView builds the HKHuman view, registers this fragment as its listener and starts the
 * loader. onLoadFinished stores the loaded HKData and calls updateView, which shows an error,
 * shows an offline message, or loads the model. While the offline message is shown, a network
 * callback re-runs updateView when connectivity changes. SDK callbacks and onDestroy send
 * analytics events tagged with the content id and title; the time between the viewed and dismissed
 * events is reported as viewing time.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;

import com.biodigital.humansdk.HKAnnotation;
import com.biodigital.humansdk.HKCamera;
import com.biodigital.humansdk.HKColor;
import com.biodigital.humansdk.HKHuman;
import com.biodigital.humansdk.HKHumanInterface;
import com.biodigital.humansdk.HKTimeline;
import com.biodigital.humansdk.HumanUIOptions;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HKLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the SDK's listener and the connectivity listener, so model events and network
 * changes arrive on the same instance that owns the views.
 */
public class HKFragment extends BaseFragment implements NetworkConnectivityNotification, HKHumanInterface {

    // Loader ids
    private static final int LOADER_HUMANKIT = 100;

    private View mCloseButtonView;
    private View mLoadingView;
    private TextView mMessageErrorView;
    private View mMessageOfflineView;
    /**
     * Container that HKHuman renders into; created once per view inflation.
     */
    private RelativeLayout mHumanHolder;
    private HKHuman mHKHuman;

    /**
     * Stays null until the loader delivers a result, and a null result is treated as the error
     * state by updateView.
     */
    private HKData mHKData;
    /**
     * Kept so updateView can unregister the previous registration before deciding again.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Zero means no viewed event has been sent yet, in which case the dismissed event carries no
     * time-spent property.
     */
    private long mStartTimeMillis;

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment HKFragment.
     */
    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HKFragment fragment = new HKFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendAnalyticEvent(@StringRes int eventId) {
        Debug.v();
        // A propertyId of 0 means no extra property is added.
        sendAnalyticEvent(eventId, 0, null);
    }

    private void sendAnalyticEvent(@StringRes int eventId, @StringRes int propertyId, @Nullable String value) {
        Debug.v();

        // A fresh map is built on every call; if mHKData is still null the event is tracked with
        // an empty map.
        HashMap<String, String> properties = new HashMap<>();

        if (mHKData != null) {
            properties.put(mContext.getString(R.string.property_id), mHKData.getContentId());

            if (mHKData.getContentTitle() != null) {
                properties.put(mContext.getString(R.string.property_title), mHKData.getContentTitle());
            }

            // Elapsed time is truncated to whole seconds. For example, a start of 10,000 ms and a
            // current time of 75,500 ms gives 65,500 ms, which becomes 65.
            if (eventId == R.string.event_dismissed_model && mStartTimeMillis > 0L) {
                long currentTime = System.currentTimeMillis();
                long spentTimeMillis = currentTime - mStartTimeMillis;
                int spentTimeSec = (int)(spentTimeMillis / 1000);
                properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(spentTimeSec));
            }

            // This is checked after the dismissed branch, so each viewed event restarts the timer;
            // if a model is loaded again, only the latest viewing is measured.
            if (eventId == R.string.event_viewed_model) {
                mStartTimeMillis = System.currentTimeMillis();
            }

            // The value may be null and is stored as-is.
            if (propertyId != 0) {
                properties.put(mContext.getString(propertyId), value);
            }
        }

        // Send event.
        Analytics.getInstance().trackEvent(eventId, properties);
    }

    /**
     * Network callback for status changed.
     */
    @Override
    public void networkStatusChanged(boolean connected) {
        Debug.v("connected: %b", connected);
        // Re-evaluates the whole view on every status change; the position argument is not used by
        // this class's updateView.
        updateView(0);
    }


    //----------------------------------------
    // HKHumanInterface
    //----------------------------------------
    @Override
    public void onAnimationComplete() {
        Debug.v();
        sendAnalyticEvent(R.string.event_completed_animation);
    }

    @Override
    public void onAnnotationCreated(String annotation) {
        Debug.v();
    }

    @Override
    public void onAnnotationDestroyed(String annotation) {
        Debug.v();
    }

    @Override
    public void onAnnotationUpdated(HKAnnotation annotation) {
        Debug.v();
    }

    @Override
    public void onAnnotationsShown(Boolean annotations) {
        Debug.v();
    }

    @Override
    public void onCameraUpdated(HKCamera camera) {
        Debug.v();
    }

    @Override
    public void onChapterTransition(String chapter) {
        Debug.v(chapter);

        // A chapter transition also means content is showing, so the spinner is hidden here as
        // well as in onModelLoaded.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        sendAnalyticEvent(R.string.event_transitioned_chapter, R.string.property_chapter_id, chapter);
    }

    @Override
    public void onObjectSelected(String object) {
        Debug.v(object);
        sendAnalyticEvent(R.string.event_selected_object, R.string.property_object_id, object);
    }

    @Override
    public void onObjectDeselected(String object) {
        Debug.v(object);
        sendAnalyticEvent(R.string.event_deselected_object, R.string.property_object_id, object);
    }

    @Override
    public void onModelLoaded(final String modelName) {
        Debug.v("title: %s", modelName);

        // This assumes the host context is an Activity. The hide is posted to the UI thread
        // because views must only be touched there.
        if (mContext != null) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onModelLoadError(String error) {
        Debug.v("error: %s", error);
        sendAnalyticEvent(R.string.event_model_load_error, R.string.property_error, error);
    }

    @Override
    public void onObjectColor(String s, HKColor hkColor) {
        Debug.v();
    }

    @Override
    public void onObjectPicked(String s, double[] doubles) {
        Debug.v();
    }

    @Override
    public void onObjectsShown(Map<String, Object> map) {
        Debug.v();
    }

    @Override
    public void onSceneCapture(String s) {
        Debug.v();
    }

    @Override
    public void onSceneInit(String s) {
        Debug.v();
    }

    @Override
    public void onSceneRestore() {
        Debug.v();
    }

    @Override
    public void onScreenshot(Bitmap bitmap) {
        Debug.v();
    }

    @Override
    public void onTimelineUpdated(HKTimeline hkTimeline) {
        Debug.v();
    }

    @Override
    public void onXrayEnabled(Boolean aBoolean) {
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // The close button finishes the whole host activity, not just this fragment.
        if (v.getId() == R.id.close) {
            ((Activity)mContext).finish();
        }
    }


    //----------------------------------------
    // Lifecycle
    //----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        // Sent on destroy so the event includes the viewing time measured since the last viewed
        // event.
        sendAnalyticEvent(R.string.event_dismissed_model);
    }

    //----------------------------------------
    // Loaders
    //----------------------------------------
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_HUMANKIT:
                // The navigation item's extra parcelable must be an AttachmentAsset, otherwise
                // this cast throws.
                return new HKLoader(mContext, (AttachmentAsset)mNavigationItemAsset.getExtraParcelable());
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Debug.v();
        int id = loader.getId();
        switch (id) {
            case LOADER_HUMANKIT:
                // The cast accepts a null result, which updateView then shows as an error.
                mHKData = (HKData)result;
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, result);
        }
    }


    //----------------------------------------
    // Creating/inflating views
    //----------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_hk, container, false);

        mCloseButtonView = mView.findViewById(R.id.close);
        mCloseButtonView.setOnClickListener(this);

        mMessageErrorView = (TextView)mView.findViewById(R.id.message_error);
        // The error and offline messages start hidden, and the spinner stays visible until a model
        // load, a chapter transition, or updateView hides it.
        mMessageErrorView.setVisibility(View.GONE);

        mMessageOfflineView = mView.findViewById(R.id.offline_holder);
        mMessageOfflineView.setVisibility(View.GONE);

        mLoadingView = mView.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        mHumanHolder = (RelativeLayout)mView.findViewById(R.id.human_body);
        // Double-brace initialization creates an anonymous HashMap that turns on every SDK UI
        // option through the all key.
        mHKHuman = new HKHuman(mHumanHolder, new HashMap<HumanUIOptions, Boolean>() {{
            put(HumanUIOptions.all, true);
        }});
        // The listener is attached before any load call so that no model callback is missed.
        mHKHuman.setInterface(this);

        // Load content.
        mLoaderManager.initLoader(LOADER_HUMANKIT, null, this);

        return mView;
    }


    //----------------------------------------
    // Helpers
    //----------------------------------------
    @Override
    public void updateView(int position) {
        Debug.v("humankitData: %s", mHKData);

        // Clears any earlier registration so that repeated offline passes do not stack up
        // callbacks.
        if (mNetworkCallback != null) {
            unregisterForNetworkCallbacks(mNetworkCallback);
        }

        // No data from the loader means there is nothing to load, so only the error message is
        // shown.
        if (mHKData == null) {
            // Show error message only.
            mMessageErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        } else {
            mMessageErrorView.setVisibility(View.GONE);

            // Check if offline.
            boolean networkAvailable = Utils.isNetworkAvailable(mContext);
            Debug.v("networkAvailable: %b", networkAvailable);
            boolean moduleDownloaded = HKHelper.getInstance().isModuleDownloaded(mHKData.getContentId());
            Debug.v("moduleDownloaded: %b", moduleDownloaded);
            // The model is loaded when the device is online or the module is already downloaded.
            // For example, an offline device with the module downloaded still loads it.
            if (networkAvailable || moduleDownloaded) {
                // Show model.
                Debug.v("loading module");
                mMessageOfflineView.setVisibility(View.GONE);
                // The loading view is left visible here; onModelLoaded or onChapterTransition
                // hides it.
                mHKHuman.load(mHKData.getContentId());
                // This also starts the viewing timer that the dismissed event reads.
                sendAnalyticEvent(R.string.event_viewed_model);
            } else {
                // Show offline message.
                mLoadingView.setVisibility(View.GONE);
                // The offline message stays up until a connectivity change triggers
                // networkStatusChanged, which re-runs this method.
                mMessageOfflineView.setVisibility(View.VISIBLE);
                // Monitor network changes.
                mNetworkCallback = registerForNetworkCallbacks(this);
            }
        }
    }
}
