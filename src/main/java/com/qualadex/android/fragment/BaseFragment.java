/*
 * Lifecycle plumbing shared by the fragments: onAttach stores the context, onCreate reads the
 * navigation item and fetches the managers, onResume pushes the title to the activity, and
 * onDetach drops the context. Subclasses set mTitle or override getToolbarTitle, add loaders by
 * overriding onCreateLoader and onLoadFinished, and must call super in these lifecycle methods so
 * the fields are set. Loader ids a subclass does not handle reach this class, where creation
 * throws and delivery is only logged.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's fragments. Once created it holds the host activity as context, the navigation
 * item of its arguments ("key_navigation_item_asset"), its loader and fragment managers, and it
 * shows getToolbarTitle() (the title by default) when resumed.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    /**
     * Set in onAttach and nulled in onDetach, so it is null outside that window, which matters for
     * the network helpers that use it.
     */
    Context mContext;
    View mView;
    /**
     * Null when the fragment has no arguments or the bundle lacks the key.
     */
    NavigationItemAsset mNavigationItemAsset;
    LoaderManager mLoaderManager;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    String mTitle;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments rather than requireArguments, so a fragment built without a bundle still
        // starts, only with no navigation item.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mNavigationItemAsset = arguments.getParcelable("key_navigation_item_asset");
        }
        // Scoped to this fragment, so its loaders follow this fragment's lifecycle rather than the
        // activity's.
        mLoaderManager = LoaderManager.getInstance(this);
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title leaves the activity's current title in place.
        String title = getToolbarTitle();
        if (title != null) {
            setToolbarTitle(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detach.
        mContext = null;
    }

    /**
     * Refreshes the views after the loader with the given id has delivered.
     */
    public abstract void updateView(int loaderId);

    @Nullable
    public String getToolbarTitle() {
        return mTitle;
    }

    void setToolbarTitle(@Nullable String title) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while it is.
        requireActivity().setTitle(title);
    }

    /**
     * Fills the host's search box (R.id.search), if it has one, without submitting it.
     */
    void setSearchViewQuery(@Nullable String query) {
        SearchView searchView = requireActivity().findViewById(R.id.search);
        // A host without that view skips this without error.
        if (searchView != null) {
            searchView.setQuery(query, false);
        }
    }

    public void sendMenuAnalytics(@StringRes int event) {
        Analytics.getInstance().trackEvent(event);
    }

    Activity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Tells the notification on the main thread when the default network comes or goes, until
     * unregisterForNetworkCallbacks.
     */
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull NetworkConnectivityNotification notification) {
        // Connectivity callbacks arrive off the main thread, so each change is posted to the main
        // looper before the notification sees it.
        Handler handler = new Handler(Looper.getMainLooper());
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                handler.post(() -> notification.networkStatusChanged(true));
            }

            @Override
            public void onLost(@NonNull Network network) {
                handler.post(() -> notification.networkStatusChanged(false));
            }
        };
        // Uses mContext, so call this only between onAttach and onDetach; it needs the
        // network-state permission, and the returned callback must be kept for
        // unregisterForNetworkCallbacks.
        mContext.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(callback);
        return callback;
    }

    /**
     * A callback already unregistered is ignored.
     */
    void unregisterForNetworkCallbacks(@NonNull ConnectivityManager.NetworkCallback callback) {
        // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
        // registered; catching it makes a second unregister harmless.
        try {
            mContext.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            Debug.w("Callback not registered");
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Reached only for ids a subclass does not create itself, so a mismatched id fails at
        // initLoader instead of loading nothing.
        throw new IllegalArgumentException("Unknown loader id: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Subclasses pass the ids they do not handle here, so a stray result leaves a log line
        // rather than vanishing.
        Debug.w("Unhandled loader id: %d", loader.getId());
    }

    /**
     * Nothing here holds loader data, so a reset needs no cleanup.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
