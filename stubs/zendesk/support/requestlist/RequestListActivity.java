// Stand-in for Zendesk Support's RequestListActivity: a plain screen titled "My requests" with the tags.
package zendesk.support.requestlist;

import android.app.Activity;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class RequestListActivity extends SupportScreenActivity {

    public RequestListActivity() {
        super("My requests");
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Activity activity, Configuration configuration) {
            SupportScreenActivity.show(activity, RequestListActivity.class, configuration);
        }
    }
}
