package com.qualadex.android.ui;

/**
 * Look of an answer choice's button: a plain radio or checkbox, or one lettered A, B, C...
 */
public enum AnswerButtonType {
    TYPE_RADIO,
    TYPE_CHECKBOX,
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX
}
