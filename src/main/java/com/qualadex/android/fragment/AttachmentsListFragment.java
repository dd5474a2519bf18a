/*
 * Builds the row list in updateView from the asset and purchase helpers and keeps it in one list
 * that the inner adapter reads. onCreate fills the list before any view exists, and onCreateView
 * only attaches the RecyclerView to the already filled adapter. Each row handles its own tap, and
 * the playlist is rebuilt from the list at tap time.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The media library: the supported attachments of the item's categories (extra ints, purchased
 * ones as CategoriesItemAdapter starts them) or else of its category type (resource id), owned or
 * for sale. A tap opens an image in the image viewer and any other attachment through MediaHelper
 * with the list's owned audio and video as playlist; a locked one opens the upgrade screen.
 */
public class AttachmentsListFragment extends BaseFragment {

    /**
     * Shared by updateView, which refills it in place, and the adapter, which reads it by
     * position; being final, the adapter always sees the same instance.
     */
    private final ArrayList<AttachmentAsset> mAttachments = new ArrayList<>();
    private final AttachmentAdapter mAdapter = new AttachmentAdapter();

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = mNavigationItemAsset.getName();
        // Filled here, before onCreateView, so the adapter already has items when the RecyclerView
        // attaches; 0 is passed because no loader is behind this refresh.
        updateView(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int loaderId) {
        // Cleared first so a repeated call replaces the list rather than appending duplicates.
        mAttachments.clear();
        int[] categoryIds = mNavigationItemAsset.getExtraInts();
        // A null or empty array falls through to the category-type branch; with extras {3, 7} the
        // supported attachments of categories 3 and 7 are listed, every one marked purchased.
        if (categoryIds != null && categoryIds.length > 0) {
            for (AttachmentAsset attachment : AssetHelper.loadSupportedAttachmentsForCategories(mContext, categoryIds)) {
                attachment.setPurchased(true);
                mAttachments.add(attachment);
            }
        } else {
            // Fetched once before the loop: purchased ids decide the lock, and available ids let
            // unpurchased items for sale into the list.
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseAttachmentData(mContext);
            for (AttachmentAsset attachment : AssetHelper.loadAttachmentsForCategoryTypeId(mContext, mNavigationItemAsset.getResourceId())) {
                attachment.setPurchased(purchaseData.purchasedAttachmentsIds.contains(attachment.getId()));
                // Kept only when the content type is supported and the item is owned or for sale;
                // an unsupported type, or one neither purchased nor available, is dropped.
                if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())
                        && (attachment.isPurchased() || purchaseData.availableAttachmentsIds.contains(attachment.getId()))) {
                    mAttachments.add(attachment);
                }
            }
        }
        Debug.v("attachments: %d", mAttachments.size());
        // A full refresh, since the list may change length and order entirely.
        mAdapter.notifyDataSetChanged();
    }

    private class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mAttachments.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Anonymous subclass because ViewHolder is abstract; rows are filled by id lookups in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AttachmentAsset attachment = mAttachments.get(position);
            ((TextView) holder.itemView.findViewById(R.id.content)).setText(attachment.getName());
            TextView status = holder.itemView.findViewById(R.id.status);
            // Only audio and video show a duration; other rows hide the status view with GONE so
            // it takes no space.
            boolean audioVideo = MediaHelper.isAttachmentMediaTypeAudioVideo(attachment.getContentContentType());
            status.setVisibility(audioVideo ? View.VISIBLE : View.GONE);
            if (audioVideo) {
                status.setText(Utils.getAttachmentDurationString(attachment.getDuration()));
            }
            // The lock icon shows on every unpurchased row, matching the upgrade branch of the tap
            // handler.
            holder.itemView.findViewById(R.id.lock_icon).setVisibility(attachment.isPurchased() ? View.GONE : View.VISIBLE);
            // The lambda captures this position's attachment, so a recycled row gets a fresh
            // listener on each bind.
            holder.itemView.setOnClickListener(view -> {
                if (!attachment.isPurchased()) {
                    FragmentFactory.showUpgradeScreen(mContext);
                } else if (MediaHelper.isMediaTypeImage(attachment.getContentContentType())) {
                    Utils.openAttachment(mContext, attachment);
                } else {
                    // Rebuilt on each tap from the current list, in list order, keeping every
                    // purchased item and skipping locked ones; the tapped item is passed
                    // separately as the one to start.
                    ArrayList<AttachmentAsset> playlist = new ArrayList<>();
                    for (AttachmentAsset item : mAttachments) {
                        if (item.isPurchased()) {
                            playlist.add(item);
                        }
                    }
                    MediaHelper.startMediaAttachments(mContext, attachment, playlist);
                }
            });
        }
    }
}
