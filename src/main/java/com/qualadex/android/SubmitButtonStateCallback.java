package com.qualadex.android;

/**
 * Implemented by a screen whose submit button follows the selections made in its list.
 */
public interface SubmitButtonStateCallback {
    void submitAnswers();

    void updateSubmitButtonState();
}
