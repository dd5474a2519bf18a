/*
 * Shows one widget type's navigation items as tiles in a RecyclerView, and setNavigationItemAssets
 * replaces the whole list. Each bind sets the name and a count text from the purchased and total
 * counts. It also looks up the icon drawable by name and shows the lock only for unpurchased
 * items. A tap opens a purchased item through FragmentFactory or shows the upgrade screen for a
 * locked one. In both cases it then tracks a viewed-widget event tagged with the widget type and
 * item id.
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
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The navigation items of a dashboard widget's group as tiles: icon, name, purchased count and a lock.
 * A tap opens the item, or the upgrade screen when it is locked.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetHolder> {

    private final Context mContext;
    /**
     * Fixed at construction; logged on each list change and sent with every tap event.
     */
    private final String mWidgetType;
    private List<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();

    public WidgetAdapter(@NonNull Context context, @NonNull String widgetType) {
        mContext = context;
        mWidgetType = widgetType;
    }

    public void setNavigationItemAssets(@NonNull List<NavigationItemAsset> navigationItemAssets) {
        Debug.v("widgetType: %s, items: %d", mWidgetType, navigationItemAssets.size());
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    @NonNull
    @Override
    public WidgetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WidgetHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetHolder holder, int position) {
        NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);

        holder.title.setText(navigationItemAsset.getName());
        // Utils.getStatusText receives the singular and plural words from the item and items
        // strings, with the purchased and total counts.
        holder.status.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items),
                navigationItemAsset.getPurchasedAssetsCount(), navigationItemAsset.getTotalAssetsCount()));
        // The drawable name is "nav_icon_" plus the icon id; for example, id 7 looks up
        // nav_icon_7. The icon is hidden when setResourceDrawableFromString returns false.
        holder.icon.setVisibility(Utils.setResourceDrawableFromString(mContext, holder.icon,
                "nav_icon_" + navigationItemAsset.getNavigationIconId()) ? View.VISIBLE : View.GONE);
        holder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);
        // The lambda captures this row's item, so a recycled holder gets a fresh listener on every
        // bind.
        holder.itemView.setOnClickListener(v -> onItemSelected(navigationItemAsset));
    }

    private void onItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        if (navigationItemAsset.isPurchased()) {
            // The cast needs the context given at construction to be an Activity.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        } else {
            // The upgrade screen's source string is formatted with the item id.
            FragmentFactory.showUpgradeScreen(mContext, null, mContext.getString(
                    R.string.property_upgrade_screen_source_home_screen_navigation_item_x, navigationItemAsset.getId()), null);
        }

        // Built after either branch, so locked and open taps are both tracked.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_widget_type), mWidgetType);
        properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItemAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
    }

    static class WidgetHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView lock;
        final TextView title;
        final TextView status;

        WidgetHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
        }
    }
}
