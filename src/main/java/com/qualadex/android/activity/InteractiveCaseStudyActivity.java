package com.qualadex.android.activity;

/**
 * Host of an interactive case study (or a "Case Study" topic): FragmentFactory gives TopicFragment.
 */
public class InteractiveCaseStudyActivity extends ViewActivity {
}
