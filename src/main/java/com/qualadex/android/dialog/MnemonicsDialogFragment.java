/*
 * Combines several mnemonics into one overlay. onCreateView binds the inherited layout fields. It
 * then joins the title and content of each mnemonic, in list order, into one HTML string, and
 * gathers their images into one list. Finally it calls displayContent. Clicks come back through
 * onClick.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

/**
 * Overlay with the mnemonics of a flashcard: each one's title and content, and all their images.
 */
public class MnemonicsDialogFragment extends BaseDialogFragment {
    private static final String ARGS_MNEMONICS = "args_mnemonics";

    public static MnemonicsDialogFragment newInstance(@NonNull ArrayList<MnemonicAsset> mnemonicAssets) {
        MnemonicsDialogFragment fragment = new MnemonicsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARGS_MNEMONICS, mnemonicAssets);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);
        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);
        // The fragment itself is the listener, so the close button is handled in onClick below.
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);

        StringBuilder content = new StringBuilder();
        mImages = new ArrayList<>();
        ArrayList<MnemonicAsset> mnemonicAssets = requireArguments().getParcelableArrayList(ARGS_MNEMONICS);
        for (MnemonicAsset mnemonicAsset : mnemonicAssets) {
            // Each title becomes a bold paragraph ahead of its raw content: titles A and B with
            // contents x and y give <p><b>A</b></p>x<p><b>B</b></p>y.
            content.append("<p><b>").append(mnemonicAsset.getTitle()).append("</b></p>").append(mnemonicAsset.getRawContent());
            mImages.addAll(mnemonicAsset.getImages());
        }
        // mContent and mImages are both filled before displayContent is called.
        mContent = content.toString();
        displayContent();
        return mDialogLayout;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else {
            // Any other clicked view goes to the base class's handler.
            super.onClick(view);
        }
    }
}
