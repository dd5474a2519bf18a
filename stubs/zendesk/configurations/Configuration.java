// Stand-in for Zendesk Support's Configuration: the ticket tags a support screen is opened with.
package zendesk.configurations;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Configuration implements Serializable {

    private final List<String> mTags;

    public Configuration(String... tags) {
        mTags = Arrays.asList(tags);
    }

    public List<String> getTags() {
        return mTags;
    }
}
