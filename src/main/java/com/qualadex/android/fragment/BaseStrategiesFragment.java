/*
 * Shows one strategy page whose content comes from a loader. onCreateView inflates the shared
 * strategy layout, wires the flip and previous buttons, hides next, labels flip from bHasNext, and
 * renders once with id 0. onActivityCreated starts the strategy loader, which loads by the id of
 * the current mAsset. When the load finishes, the result replaces mAsset, cast by the navigation
 * destination, and the page is rendered again. Loader ids other than this one are passed to the
 * superclass.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.R;
import com.qualadex.android.loader.StrategyAssetLoader;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Base class for both exam and study strategy fragments, which load their own strategy content.
 */
abstract public class BaseStrategiesFragment extends BasePagerLoaderFragment {

    @SuppressWarnings("WeakerAccess")
    protected ContentSmartView mContent;
    /**
     * Must differ from any loader id the superclass uses, because create and finish callbacks are
     * routed by this value.
     */
    private static final int STRATEGY_LOADER = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_strategy, container, false);

        // Prepare the content
        mContent = mView.findViewById(R.id.content);

        // Flip button
        Button lblFlip = mView.findViewById(R.id.lbl_flip);
        lblFlip.setOnClickListener(this);

        // Previous button
        ImageButton btnPrevious = mView.findViewById(R.id.btn_previous);
        btnPrevious.setOnClickListener(this);

        // Next button (not displayed on strategies page)
        View btnNext = mView.findViewById(R.id.btn_next);
        // INVISIBLE keeps the button's space in the layout.
        btnNext.setVisibility(View.INVISIBLE);

        // Inspect the position and hide the previous button if it is the first strategy
        if (!bHasPrevious) {
            btnPrevious.setVisibility(View.INVISIBLE);
        }

        // The flip button moves on to the next page if there is one, otherwise it reads done.
        lblFlip.setText(bHasNext ? R.string.next : R.string.done);

        // First render, with id 0, runs before any strategy data has loaded.
        updateView(0);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mAsset must already be set here, because onCreateLoader reads its id.
        mLoaderManager.initLoader(STRATEGY_LOADER, null, this);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        if (loaderId == STRATEGY_LOADER) {
            // The loader receives the asset id as a string; args are ignored for this id.
            return new StrategyAssetLoader(mContext, mNavigationItemAsset, String.valueOf(mAsset.getId()));
        }

        return super.onCreateLoader(loaderId, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == STRATEGY_LOADER) {
            // If the destination is neither an exam nor a study strategy, mAsset keeps its old
            // value but the view is still refreshed. A result of the wrong type fails at the cast.
            if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
                mAsset = (ExamStrategyAsset) data;
            } else if (NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
                mAsset = (StudyStrategyAsset) data;
            }

            // Passes the loader id so updateView can tell a loaded refresh from the initial
            // render.
            updateView(STRATEGY_LOADER);
        } else {
            super.onLoadFinished(loader, data);
        }
    }
}
