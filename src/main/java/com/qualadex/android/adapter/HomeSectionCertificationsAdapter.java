/*
 * Fills a RecyclerView on the home screen with certification cards showing each certificate's
 * number and name. setData replaces the whole list and redraws every row. Tapping a card builds a
 * navigation item aimed at the certification screen and hands it to FragmentFactory, which needs
 * the adapter's context to be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class HomeSectionCertificationsAdapter extends RecyclerView.Adapter<HomeSectionCertificationsAdapter.ViewHolder> {

    /**
     * Typed as generic assets, but onBindViewHolder casts each entry to CertificationAsset, so the
     * list must hold only certifications or binding throws ClassCastException.
     */
    private ArrayList<Asset> mData = new ArrayList<>();

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public HomeSectionCertificationsAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Update underlying host RecyclerView data source
     */
    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();
        // Keeps the caller's list by reference; changing that list later without calling setData
        // again leaves the row count out of step with the rows drawn.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CertificationAsset certificationAsset = (CertificationAsset) mData.get(position);

        holder.title.setText(certificationAsset.getCertificateNumber());
        holder.subtitle.setText(certificationAsset.getName());
        holder.itemView.setOnClickListener(v -> {
            Debug.v();
            // A fresh item is built on each tap, carrying the display name, the "certification"
            // destination and the certification's id as the resource to open.
            NavigationItemAsset navigationItem = new NavigationItemAsset();
            navigationItem.setName(certificationAsset.getDisplayName());
            navigationItem.setNavigationDestination("certification");
            navigationItem.setResourceId(certificationAsset.getId());
            // The cast fails if the adapter was created with a non-Activity context.
            FragmentFactory.setFragment((Activity) mContext, navigationItem);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_certification_view, parent, false));
    }

    /**
     * Looks the row views up once per inflated row so each rebind only sets text and the click
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        TextView subtitle;

        ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }
}
