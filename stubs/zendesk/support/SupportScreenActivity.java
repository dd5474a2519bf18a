// Part of the Zendesk Support stand-in (no Zendesk type): a plain screen showing its title and the
// tags of the Configuration it was opened with. HelpCenterActivity, RequestActivity and
// RequestListActivity extend it.
package zendesk.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import zendesk.configurations.Configuration;

public abstract class SupportScreenActivity extends Activity {

    private static final String EXTRA_CONFIGURATION = "zendesk.configuration";

    private final String mTitle;

    protected SupportScreenActivity(String title) {
        mTitle = title;
    }

    protected static void show(Activity activity, Class<? extends SupportScreenActivity> screen, Configuration configuration) {
        activity.startActivity(new Intent(activity, screen).putExtra(EXTRA_CONFIGURATION, configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        Configuration configuration = (Configuration) getIntent().getSerializableExtra(EXTRA_CONFIGURATION);
        TextView textView = new TextView(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(mTitle + "\nTags: " + (configuration != null ? TextUtils.join(", ", configuration.getTags()) : ""));
        setContentView(textView);
    }
}
