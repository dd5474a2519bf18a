// Stand-in for Zendesk Support's RequestActivity: a plain screen titled "New request"; its builder
// makes the Configuration (ticket tags) the other support screens are opened with.
package zendesk.support.request;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class RequestActivity extends SupportScreenActivity {

    public RequestActivity() {
        super("New request");
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String[] mTags = new String[0];

        public Builder withTags(String... tags) {
            mTags = tags;
            return this;
        }

        public Configuration config() {
            return new Configuration(mTags);
        }
    }
}
