package com.qualadex.android.activity;

/**
 * Host of a life-event transition message ("internal_transitions_message", resource id = message
 * number): FragmentFactory gives TransitionMessageFragment.
 */
public class TransitionActivity extends ViewActivity {
}
