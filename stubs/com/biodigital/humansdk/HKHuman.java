// Stand-in for BioDigital HumanKit's HKHuman, the 3D renderer. There is no renderer here: load shows
// a line of text in the holder and reports onModelLoadError.
package com.biodigital.humansdk;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class HKHuman {

    private final ViewGroup mHolder;
    private HKHumanInterface mInterface;
    private TextView mMessageView;

    public HKHuman(ViewGroup holder, HashMap<HumanUIOptions, Boolean> uiOptions) {
        mHolder = holder;
    }

    public void setInterface(HKHumanInterface humanInterface) {
        mInterface = humanInterface;
    }

    public void load(String modelId) {
        if (mMessageView == null) {
            mMessageView = new TextView(mHolder.getContext());
            mHolder.addView(mMessageView);
        }
        mMessageView.setText("3D model " + modelId + ": no renderer available");
        if (mInterface != null) {
            mHolder.post(() -> mInterface.onModelLoadError("No renderer for " + modelId));
        }
    }
}
