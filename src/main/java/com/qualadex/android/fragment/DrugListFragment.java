/*
 * Shows a searchable list of drug names from the local FDB store and reacts to taps on them. Each
 * change to the SearchView text runs a search and hands the RealmResults to the inner adapter,
 * which rebinds every row. Tapping a row hides the keyboard and then either opens the internal
 * drug screen for the row's generic drug id or shows the upgrade screen, depending on mHasAccess.
 * onResume recomputes mHasAccess from the user's upgrade status. onCreateView must run before any
 * query callback, because those callbacks use mAdapter.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

import io.realm.RealmResults;

public class DrugListFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private DrugRecycleAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Row click listeners read this field when the tap happens, not when the row is bound, so a
     * new value applies without rebinding.
     */
    private boolean mHasAccess;

    /**
     * Only the navigation asset is stored, under "key_navigation_item_asset"; the drug list itself
     * is filled later by searches.
     */
    public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DrugListFragment fragment = new DrugListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateAccess() {
        Debug.v();
        mHasAccess = false;
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // Access is granted for exactly two statuses, TRIAL_ACTIVE and NO_UPGRADE_AVAILABLE; every
        // other status leaves it false, so taps open the upgrade screen.
        mHasAccess = upgradeStatus.status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE || upgradeStatus.status == UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
        Debug.v("hasAccess: %b", mHasAccess);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);
        mAdapter = new DrugRecycleAdapter(mContext);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mSearchView = mView.findViewById(R.id.search);
        // Registering the fragment as listener routes every keystroke to onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // results are already shown by onQueryTextChange
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each call replaces the adapter's whole result set with the new query's results,
        // including when the text is empty.
        Debug.v(newText);
        // searches the local database on the main thread
        mAdapter.setDrugData(FdbData.getInstance().searchDrug(newText));
        // Returning false leaves the SearchView's default handling of the text change in place.
        return false;
    }

    @Override
    public void updateView(int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(App.getInstance(mContext).getProductName());
        // Clears the search text on every resume without submitting it.
        mSearchView.setQuery(null, false);
        // Moving focus to the list takes it away from the search field.
        mRecyclerView.requestFocus();
        // Runs on every resume, so a status change made while the fragment was paused applies to
        // later taps.
        updateAccess();
    }

    public class DrugRecycleAdapter extends RecyclerView.Adapter<DrugRecycleAdapter.ViewHolderItem> {
        private final Context mContext;
        /**
         * Stays null until the first search; getItemCount reports 0 rows in that case.
         */
        private RealmResults<DrugSearch> mDrugData;

        @Override
        public int getItemCount() {
            return mDrugData != null ? mDrugData.size() : 0;
        }

        /**
         * notifyDataSetChanged rebinds all visible rows, because the old and new result sets are
         * not compared.
         */
        void setDrugData(RealmResults<DrugSearch> drugData) {
            mDrugData = drugData;
            notifyDataSetChanged();
        }

        private DrugRecycleAdapter(@NonNull Context context) {
            mContext = context;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderItem holder, int position) {
            holder.bind();
        }

        @NonNull
        @Override
        public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // mContext here is the adapter's own field, set from the fragment's context in the
            // constructor.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_drug, parent, false);
            return new ViewHolderItem(itemView);
        }


        class ViewHolderItem extends RecyclerView.ViewHolder {
            private TextView mTextView;

            ViewHolderItem(@NonNull View view) {
                super(view);
                mTextView = view.findViewById(R.id.name);
            }

            /**
             * Reads the row through getLayoutPosition() and returns early when there is no data
             * or no item at that position.
             */
            void bind() {
                if (mDrugData == null) return;
                // The row is looked up through getLayoutPosition(), not the position passed to
                // onBindViewHolder.
                DrugSearch drugSearch = mDrugData.get(getLayoutPosition());
                if (drugSearch == null) return;
                mTextView.setText(drugSearch.realmGet$name());
                // Generic drugs are shown in bold and all other drugs in normal weight.
                mTextView.setTypeface(null, drugSearch.realmGet$is_generic() ? Typeface.BOLD : Typeface.NORMAL);
                // A new listener is set on every bind and replaces the previous one, so each tap
                // uses the drug bound to that row.
                mTextView.setOnClickListener(v -> {
                            Utils.hideKeyboard(mContext, v);
                            if (mHasAccess) {
                                // Open the internal fdb drug screen
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                navigationItemAsset.setNavigationDestination("internal_fdb_drug");
                                // The long id is cast to int, which keeps only its low 32 bits.
                                navigationItemAsset.setExtraInt((int) drugSearch.realmGet$generic_drug_id());
                                // The cast requires the adapter to have been built with an
                                // Activity context.
                                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            } else {
                                FragmentFactory.showUpgradeScreen(mContext);
                            }
                        }
                );
            }
        }
    }
}
