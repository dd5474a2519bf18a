/*
 * Shows the mnemonics of one navigation item in a list, optionally filtered through a search bar.
 * The static factories build the fragment with setupInstance and add display flags to its
 * arguments. onCreate reads those flags back, sets the adapter's show-as-list flag, and fills the
 * adapter either from a mnemonic list passed in the arguments or by loading mnemonics for each of
 * the item's extra ints. While the search bar is shown, each text change becomes the adapter's
 * search query. The query is saved with the instance state and restored into the search view when
 * the view is rebuilt, and each resume copies the title into the item's extra string.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CategoriesMnemonicItemAdapter;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Implementation of a fragment for the mnemonics screen.
 */

public class CategoriesMnemonicsFragment extends CategoriesFragment implements SearchView.OnQueryTextListener {
    /**
     * A caller can place a ready parcelable mnemonic list under this key, which skips loading
     * through the content resolver in onCreate.
     */
    public static final String ARGS_MNEMONIC_LIST   = "args_mnemonic_list";
    public static final String ARGS_SHOW_SEARCH_BAR = "args_show_search_bar";

    /**
     * This key is used only in the saved instance state, never in the fragment arguments.
     */
    private static final String ARGS_SEARCH_QUERY = "args_search_query";
    private static final String ARGS_SHOW_AS_LIST = "args_show_as_list";

    /**
     * The default is true, so the search bar stays on when the fragment has no arguments.
     */
    private boolean mShowSearchBar = true;

    /**
     * Uses the asset's own name as the title and always shows the search bar.
     */
    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset asset, boolean showAsList) {
        return newInstance(asset, asset.getName(), showAsList, true);
    }

    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset asset,
                                                          @NonNull String title,
                                                          boolean showAsList,
                                                          boolean showSearchBar) {
        Debug.v();

        CategoriesMnemonicsFragment fragment = new CategoriesMnemonicsFragment();
        // The next line assumes setupInstance has already attached an arguments bundle, since the
        // flags are put into that bundle.
        setupInstance(asset, fragment, null, title, false);

        Bundle bundle = fragment.getArguments();
        bundle.putBoolean(ARGS_SHOW_AS_LIST, showAsList);
        bundle.putBoolean(ARGS_SHOW_SEARCH_BAR, showSearchBar);

        return fragment;
    }

    @Override
    protected CategoriesMnemonicItemAdapter setupAdapter() {
        // Returns the adapter type that every cast to CategoriesMnemonicItemAdapter in this class
        // expects.
        return new CategoriesMnemonicItemAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle arguments = getArguments();
        if (arguments != null) {
            mShowSearchBar = arguments.getBoolean(ARGS_SHOW_SEARCH_BAR, true);
            boolean showAsList = arguments.getBoolean(ARGS_SHOW_AS_LIST, false);
            ((CategoriesMnemonicItemAdapter) mAdapter).setShowAsList(showAsList);

            // When the resulting list is empty, whether passed or loaded, it is not set on the
            // adapter and setSearchQuery(null) is called instead.
            ArrayList mnemonicList = arguments.getParcelableArrayList(ARGS_MNEMONIC_LIST);
            if (mnemonicList == null) {
                mnemonicList = new ArrayList<>();
                // Load mnemonic for multiple resource IDs, if there are multiple.
                int[] extraInts = mNavigationItemAsset.getExtraInts();
                // Each extra int is queried as its decimal string, and the results are appended in
                // order; for extra ints {12, 34}, loadMnemonics runs with "12" and then with "34".
                for (int extraInt : extraInts) {
                    String id = String.valueOf(extraInt);
                    mnemonicList.addAll(AssetHelper.loadMnemonics(
                        mContext.getContentResolver(),
                        id
                    ));
                }
            }

            // Setup adapter.
            if (mnemonicList.size() > 0) {
                ((CategoriesMnemonicItemAdapter) mAdapter).setMnemonicsList(mnemonicList);
            } else {
                ((CategoriesMnemonicItemAdapter) mAdapter).setSearchQuery(null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value is ignored because the base class fills mView, which is searched below
        // and then returned.
        super.onCreateView(inflater, container, savedInstanceState);

        if (mShowSearchBar) {
            SearchView searchBar = mView.findViewById(R.id.search);
            // The listener is registered before the saved query is restored, so the restored text
            // also reaches the adapter through onQueryTextChange.
            searchBar.setOnQueryTextListener(this);
            searchBar.setVisibility(View.VISIBLE);

            if (savedInstanceState != null) {
                String savedQuery = savedInstanceState.getString(ARGS_SEARCH_QUERY);
                // A null or empty saved query is not restored, and false sets the text without
                // submitting it.
                if (!TextUtils.isEmpty(savedQuery)) {
                    searchBar.setQuery(savedQuery, false);
                }
            }
        }

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button hides the keyboard before the base class handles navigation.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideKeyboard(mContext, null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Debug.v("Changed query: %s", query);

        // Returning false lets the search view carry out its default handling of the change.
        if (query != null) {
            ((CategoriesMnemonicItemAdapter) mAdapter).setSearchQuery(query);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v("Submitted query: %s", query);
        // Submitting adds nothing because filtering already follows every text change.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Runs on every resume, so the item's extra string is reset to this fragment's title each
        // time it returns to the foreground.
        mNavigationItemAsset.setExtraString(mTitle);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The saved query may be null; onCreateView restores it only when it is non-empty.
        String query = ((CategoriesMnemonicItemAdapter) mAdapter).getSearchQuery();
        outState.putString(ARGS_SEARCH_QUERY, query);
        super.onSaveInstanceState(outState);
    }

}
