/*
 * Shows one module section page: either its description, or, when built as a completion page, its
 * completion HTML with the completion view left showing. newInstance stores the section and the
 * flag as arguments, and onCreate copies them into fields that onCreateView and onResume then
 * read. On each resume, the section's associated assets that aren't yet viewed are saved through
 * AssetHelper.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

public class ModuleSectionFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use these
     * same constants.
     */
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";
    private static final String KEY_MODULE_SECTION = "key_module_section";

    private boolean mCompletionPage;
    private ModuleSectionAsset mModuleSectionAsset;

    public static ModuleSectionFragment newInstance(@NonNull ModuleSectionAsset moduleSectionAsset,
                                                    boolean completionPage) {
        ModuleSectionFragment fragment = new ModuleSectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_MODULE_SECTION, moduleSectionAsset);
        arguments.putBoolean(KEY_COMPLETION_PAGE, completionPage);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // newInstance sets both values; they are copied into fields here for onCreateView and
        // onResume to read.
        if (arguments != null) {
            mModuleSectionAsset = arguments.getParcelable(KEY_MODULE_SECTION);
            mCompletionPage = arguments.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        mView = inflater.inflate(R.layout.fragment_module_section, container, false);

        View completeView = mView.findViewById(R.id.complete);
        TextView titleView = mView.findViewById(R.id.title);
        ContentSmartView contentView = mView.findViewById(R.id.description);

        // On a completion page the complete view keeps the visibility the layout gives it and the
        // completion HTML is shown; otherwise the complete view is removed from the layout with
        // GONE and the description is shown.
        if (mCompletionPage) {
            contentView.setContent(null, mModuleSectionAsset.getCompletionPageHtml());
        } else {
            completeView.setVisibility(View.GONE);
            contentView.setContent(null, mModuleSectionAsset.getDescription());
        }
        titleView.setText(mModuleSectionAsset.getTitle());

        return mView;
    }

    /**
     * The section shown (the pager resumes only its current page): its assets count as viewed, the
     * module's progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (AssetAssociation sectionAsset : mModuleSectionAsset.getSectionAssets()) {
            // The constant-first equals also handles a null state, which counts as not viewed.
            // Assets already viewed are skipped, so resuming the page again doesn't save them a
            // second time.
            if (!"viewed".equals(sectionAsset.getState())) {
                AssetHelper.saveAssetAssociationState(mContext, sectionAsset.getId(), false);
            }
        }
    }

    @Override
    public void updateView(int loaderId) {
    }
}
