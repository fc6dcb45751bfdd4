// Stand-in for the ThinkingData SDK (not served on Maven Central): a project's config, one per app id.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    public enum ModeEnum { DEBUG, NORMAL }

    private static final Map<String, TDConfig> CONFIGS = new HashMap<>();

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = CONFIGS.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId, serverUrl);
            CONFIGS.put(appId, config);
        }
        return config;
    }

    /**
     * The mode is only stored here, while in the real SDK DEBUG mode changes how data is reported.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
