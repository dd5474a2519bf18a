/*
 * Shows navigation items as rows with a name, a purchased-of-total status line, an optional icon
 * and a lock marker, and sends taps either to the item's screen or to the upgrade screen.
 * refreshAdapter supplies the list, which stays null until then, so the row count is zero before
 * the first call. Each bind fills the row and installs a click listener through
 * setupItemOwnership. A tap on a purchased item notifies the host callback, when the context
 * implements it, and then opens a fragment through startFragment; a tap on an unpurchased item
 * shows the upgrade screen and records an analytics event.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that displays {@link NavigationItemAsset}s in a list.
 */
public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    private FragmentManager mFragmentManager;
    private List<NavigationItemAsset> mNavigationItems;
    private Context mContext;
    /**
     * Null unless the context passed to the constructor implements the callback interface;
     * startFragment checks for null before using it.
     */
    private NavigationItemsCallback mNavigationItemsCallback;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        if (context instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) context;
        }
    }

    private void setupItemOwnership(@NonNull final NavigationItemAsset navigationItem,
                                    @NonNull final View container,
                                    @NonNull TextView status,
                                    @NonNull final ImageView lock) {

        boolean purchased = navigationItem.isPurchased();
        // Locked when the item is not purchased or when none of its assets are purchased; for
        // example, a purchased item with 0 purchased assets is drawn dimmed with the lock shown.
        boolean locked = !purchased || navigationItem.getPurchasedAssetsCount() == 0;

        status.setAlpha(locked ? 0.5f : 1);
        lock.setVisibility(locked ? View.VISIBLE : View.GONE);

        // The click test reads isPurchased alone, so the purchased item with 0 assets from the
        // example above still opens its fragment.
        container.setOnClickListener(v -> {
            if (navigationItem.isPurchased()) {
                startFragment(navigationItem);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);

                // The event carries one property, the item id as a string, keyed by a localized
                // property name.
                HashMap<String, String> params = new HashMap<>();
                params.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItem.getId()));

                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, params);
            }
        });
    }

    private void startFragment(NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);
        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(navigationItem);
        }

        // The context must be an Activity here, or this cast throws when a purchased row is
        // tapped.
        Activity activity = (Activity) mContext;
        Fragment f = FragmentFactory.getFragment(activity, navigationItem);
        // When the factory builds no fragment for the item, setFragment handles it from the
        // activity; otherwise the built fragment is committed through the fragment manager given
        // to the constructor.
        if (f == null) {
            FragmentFactory.setFragment(activity, navigationItem);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, f);
        }
    }

    @Override
    public int getItemCount() {
        return mNavigationItems != null ? mNavigationItems.size() : 0;
    }

    public void refreshAdapter(ArrayList<NavigationItemAsset> items) {
        Debug.v();
        // Stores the caller's list object itself rather than a copy, then redraws every row.
        mNavigationItems = items;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Binding happens only when getItemCount is above zero, which needs a list set by
        // refreshAdapter.
        NavigationItemAsset navigationItemAsset = mNavigationItems.get(position);

        holder.title.setText(navigationItemAsset.getName());

        holder.status.setText(Utils.getStatusText(mContext,
                mContext.getString(R.string.item),
                mContext.getString(R.string.items),
                navigationItemAsset.getPurchasedAssetsCount(),
                navigationItemAsset.getTotalAssetsCount()));

        // For example, an icon id of 7 gives the drawable name nav_icon_7; when the lookup reports
        // failure, the icon is hidden so the row lays out without it.
        String resourceName = "nav_icon_" + navigationItemAsset.getNavigationIconId();
        if (Utils.setResourceDrawableFromString(mContext, holder.menuIcon, resourceName)) {
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItemAsset, holder.itemView, holder.status, holder.lock);
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new ListViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.navigation_item, parent, false));
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView title, status;
        ImageView menuIcon, lock;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
            menuIcon = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
        }
    }
}
