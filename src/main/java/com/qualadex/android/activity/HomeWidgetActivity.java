package com.qualadex.android.activity;

/**
 * Home screen of mastery apps. It behaves as HomeActivity; for these apps FragmentFactory's "home"
 * content is the DashboardWidgetFragment.
 */
public class HomeWidgetActivity extends HomeActivity {
}
