package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tabs are centred when they fit and scroll when they don't.
 */
public class CenteringTabLayout extends TabLayout {
    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
        setTabGravity(GRAVITY_CENTER);
    }
}
