package com.qualadex.android;

import androidx.annotation.Nullable;

/**
 * Implemented by the questionnaire screens to show the host's loading state.
 */
public interface QuestionnaireNavigation {
    void updateLoadingUi(boolean isLoading, @Nullable String errorText);
}
