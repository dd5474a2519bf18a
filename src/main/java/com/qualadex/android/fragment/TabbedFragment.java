/*
 * Gives each home tab its own child fragment manager. It creates a FrameLayout with the container
 * id and adds the navigation item's fragment into it once. Screens opened from there commit to
 * that child manager, so they stay inside the tab.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Page of a home tab: shows the screen of its navigation item in its own container, so that the
 * screens opened from it (committed to their parent fragment manager) stay inside the tab.
 */
public class TabbedFragment extends Fragment {

    /**
     * The navigation item is read back in onViewCreated to build the tab's first screen.
     */
    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        TabbedFragment fragment = new TabbedFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is built in code and given R.id.container so the child transaction can
        // target it.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child manager restores the previous screen, and this check keeps a
        // second copy from being added.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            NavigationItemAsset navigationItemAsset = requireArguments().getParcelable("key_navigation_item_asset");
            // FragmentFactory may return null; the tab is then left empty.
            Fragment fragment = FragmentFactory.getFragment(requireActivity(), navigationItemAsset);
            Debug.v("fragment: %s", fragment);
            if (fragment != null) {
                // commit is asynchronous, so the child fragment appears after this method returns.
                getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }
}
