package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * The JSON config of a dashboard widget (dashboard_widgets.config).
 */
public class DashboardWidgetConfig {
    @Expose
    public int resume_card_attachment_id;
}
