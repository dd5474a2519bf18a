// Stand-in for the Carnival (Sailthru Mobile) SDK's Config: logging switch and the preference key suffix.
package app.carnival.device;

public class Config {

    private static final Config sInstance = new Config();

    public boolean loggingDisabled;
    public String keySuffix = "";

    public static Config getInstance() {
        return sInstance;
    }
}
