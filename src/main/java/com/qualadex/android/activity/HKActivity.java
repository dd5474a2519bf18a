package com.qualadex.android.activity;

/**
 * Host of the 3D anatomy viewer ("internal_humankit"): FragmentFactory gives HKFragment, which
 * closes the activity itself.
 */
public class HKActivity extends ViewActivity {
}
