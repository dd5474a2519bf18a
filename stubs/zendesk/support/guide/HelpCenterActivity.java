// Stand-in for Zendesk Support's HelpCenterActivity: a plain screen titled "Help Center" with the tags.
package zendesk.support.guide;

import android.app.Activity;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class HelpCenterActivity extends SupportScreenActivity {

    public HelpCenterActivity() {
        super("Help Center");
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Activity activity, Configuration configuration) {
            SupportScreenActivity.show(activity, HelpCenterActivity.class, configuration);
        }
    }
}
