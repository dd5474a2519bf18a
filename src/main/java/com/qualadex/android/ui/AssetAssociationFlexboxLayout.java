package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;

import java.util.ArrayList;

/**
 * Wrapping row of buttons, one per asset associated with an asset in one context (question,
 * rationale or content), in association order. A button opens its asset.
 */
public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    /**
     * Told which association was opened.
     */
    public interface OnAssociationClickListener {
        void onAssociationClick(@NonNull AssetAssociable associable);
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    /**
     * Shows the associables whose asset A context is the given one (ignoring case), or hides the
     * layout when there is none.
     */
    public void setAssociations(@Nullable ArrayList<AssetAssociable> associables, @NonNull String context,
                                int assetId, @Nullable OnAssociationClickListener listener) {
        Debug.v("assetId: %d, context: %s", assetId, context);
        removeAllViews();
        ArrayList<AssetAssociable> shown = new ArrayList<>();
        if (associables != null) {
            for (AssetAssociable associable : associables) {
                if (context.equalsIgnoreCase(associable.getAssetAssociationAssetAContext())) {
                    shown.add(associable);
                }
            }
        }
        shown.sort((a, b) -> Integer.compare(a.getAssetAssociationOrder(), b.getAssetAssociationOrder()));
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        for (AssetAssociable associable : shown) {
            MaterialButton button = new MaterialButton(getContext());
            button.setText(associable.getAssetAssociationButtonText());
            button.setOnClickListener(view -> {
                Utils.openAssetAssociation(getContext(), associable);
                if (listener != null) {
                    listener.onAssociationClick(associable);
                }
            });
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, margin, margin);
            addView(button, layoutParams);
        }
        setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
