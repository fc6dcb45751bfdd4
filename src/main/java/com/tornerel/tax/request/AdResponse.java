package com.tornerel.tax.request;

import android.text.TextUtils;

import com.tornerel.tax.StringCipher.StringDecoder;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.GlobalFlag;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse implements Serializable {

    public String type;
    public String name;
    public String format;
    public AdContent content;
    public Config config;

    public static AdResponse parse(JSONObject data) {
        AdResponse response = new AdResponse();

        if (data.has(StringCipher.decrypt(new byte[]{24}, new byte[]{}))) {
            response.type = data.optString(StringCipher.decrypt(new byte[]{-112}, new byte[]{-15, 61}));
        }
        if (data.has(StringCipher.decrypt(new byte[]{82}, new byte[]{}))) {
            response.name = data.optString(StringCipher.decrypt(new byte[]{-22}, new byte[]{-120, 121}));
        }
        if (data.has(StringCipher.decrypt(new byte[]{-46}, new byte[]{-94, -47}))) {
            response.format = data.optString(StringCipher.decrypt(new byte[]{49}, new byte[]{65, 101}));
        }

        AdContent content = null;
        if (data.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            content = new AdContent();
            content.videoUrl = data.optString(StringCipher.decrypt(new byte[]{}, new byte[]{56, 101}));
            Double volumeDouble = data.optDouble(StringCipher.decrypt(new byte[]{}, new byte[]{-118, 109}));
            if (volumeDouble != null) {
                volumeDouble.floatValue();
            }
            JSONObject jsonFile = data.optJSONObject(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            if (jsonFile == null) {
                jsonFile = new JSONObject();
            }
            List<String> imageUrlList = ConfigHelper.getStringList(jsonFile.optJSONArray(StringCipher.decrypt(new byte[]{}, new byte[]{-99, -45})));
            if (imageUrlList != null && !imageUrlList.isEmpty()) {
                content.imageUrls.addAll(imageUrlList);
            }
            List<String> videoUrlList = ConfigHelper.getStringList(jsonFile.optJSONArray(StringCipher.decrypt(new byte[]{}, new byte[]{})));
            if (videoUrlList != null && !videoUrlList.isEmpty()) {
                content.htmlUrls.addAll(videoUrlList);
            }
            List<String> htmlUrlList = ConfigHelper.getStringList(jsonFile.optJSONArray(StringCipher.decrypt(new byte[]{}, new byte[]{})));
            if (htmlUrlList != null && !htmlUrlList.isEmpty()) {
                content.videoUrls.addAll(htmlUrlList);
            }
            data.optString(StringCipher.decrypt(new byte[]{}, new byte[]{53, 68}));
            JSONObject adJson = ConfigHelper.getJsonObject(data, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            content.adFormat = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{-105, -72}));
            if (StringCipher.decrypt(new byte[]{}, new byte[]{73, 83}).equalsIgnoreCase(content.adFormat)) {
                content.title = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{-92, 18}).equalsIgnoreCase(content.adFormat)) {
                content.title = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{-64, 18}));
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(content.adFormat)) {
                content.title = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            }

            JSONObject placementJson = ConfigHelper.getJsonObject(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{-33, 39}));
            if (placementJson != null) {
                content.placement = new AdContent.Placement();
                JSONObject assetJson = ConfigHelper.getJsonObject(placementJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (assetJson != null) {
                    String assetName;
                    int assetVersion;
                    content.placement.asset = new AdContent.Placement.Asset();

                    assetName = ConfigHelper.getString(assetJson, StringCipher.decrypt(new byte[]{}, new byte[]{-86, 43}));
                    String versionKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
                    assetVersion = 0;
                    try {
                        assetVersion = assetJson.getInt(versionKey);
                    } catch (Exception e) {
                        // the version stays 0 when it is missing or not a number
                    }
                    content.placement.asset.name = assetName;
                    content.placement.asset.version = assetVersion;
                }

                String placementPlacement = ConfigHelper.getString(placementJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(placementPlacement)) {
                    content.placement.label = placementPlacement;
                }
            }
            content.description = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{-59, 125}));
            content.imageUrl = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            content.iconUrl = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            content.clickUrl = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            content.trackUrl = ConfigHelper.getString(adJson, StringCipher.decrypt(new byte[]{}, new byte[]{-38, 28}));
        }
        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-72, 48}) + (content != null ? content.title : null));
        response.content = content;
        Config config = Config.parse(data);
        response.config = config;
        return response;
    }

    public static class AdContent implements Serializable {
        public String title;
        public String description;
        public String imageUrl;
        public String iconUrl;
        public String videoUrl;
        public String clickUrl;
        public String trackUrl;
        public boolean enabled = false;

        public ArrayList<String> imageUrls = new ArrayList<>();
        public ArrayList<String> videoUrls = new ArrayList<>();
        public ArrayList<String> htmlUrls = new ArrayList<>();

        public String adFormat;
        public Placement placement;

        public static class Placement implements Serializable {

            public String label;
            public Asset asset;

            public static class Asset implements Serializable {
                public String name;
                public int version;

            }
        }
    }

    public static class Config implements Serializable {
        public Config.Options options;
        public Timing timing;

        public static Config parse(JSONObject data) {
            Config config = new Config();

            try {
                Timing timing = new Timing();
                JSONObject assetsJson = data.optJSONObject(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (assetsJson != null) {
                    JSONObject timingJson = assetsJson.optJSONObject(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    if (timingJson != null) {
                        if (timingJson.has(StringCipher.decrypt(new byte[]{}, new byte[]{-59, 31}))) {
                            timing.priceCents = (int) (new BigDecimal(String.valueOf(timingJson.getDouble(StringCipher.decrypt(new byte[]{}, new byte[]{})))).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        } else {
                            timing.priceCents = (int) (new BigDecimal(String.valueOf(RemoteConfig2.getSampleRate())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        }

                        if (timingJson.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                            timing.showTime = (int) (timingJson.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{})) / 1000);
                        } else {
                            timing.showTime = (int) (RemoteConfig2.getPollInterval() / 1000);
                        }

                        if (timingJson.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                            timing.hideTime = (int) (timingJson.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{})) / 1000);
                        } else {
                            timing.hideTime = (int) (RemoteConfig2.getRetryInterval() / 1000);
                        }
                    } else {
                        timing.priceCents = (int) (new BigDecimal(String.valueOf(RemoteConfig2.getSampleRate())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        timing.showTime = (int) (RemoteConfig2.getPollInterval() / 1000);
                        timing.hideTime = (int) (RemoteConfig2.getRetryInterval() / 1000);
                    }
                } else {
                    timing.priceCents = (int) (new BigDecimal(String.valueOf(RemoteConfig2.getSampleRate())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                    timing.showTime = (int) (RemoteConfig2.getPollInterval() / 1000);
                    timing.hideTime = (int) (RemoteConfig2.getRetryInterval() / 1000);
                }
                config.timing = timing;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            config.options = Options.parse(data);
            return config;
        }

        public static class Timing implements Serializable {

            public int priceCents;
            public int showTime;
            public int hideTime;
        }

        public static class Options implements Serializable {
            public long delay;
            public long refreshInterval;
            public long duration;
            public long expiry;
            public float sampleRate;
            public String region;
            public int bufferSize;
            public long cacheTtl;
            public long lastUpdate;
            public int priority;
            public boolean debug;
            public float volume;
            public int timeoutSeconds;
            public boolean muted;
            public boolean skippable;
            public boolean autoPlay;
            public boolean preload;
            public boolean tracking;
            public int maxRetries;
            public int level;

            public static Options parse(JSONObject data) {
                Options options = new Options();

                JSONObject assetsJson = data.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (assetsJson != null) {

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.maxRetries = assetsJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.maxRetries = (int) RemoteConfig2.getTimeoutMillis();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.timeoutSeconds = assetsJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.timeoutSeconds = (int) RemoteConfig2.getWaitTime();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.sampleRate = (float) assetsJson.optDouble(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.sampleRate = RemoteConfig2.getWeight();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.region = assetsJson.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.region = RemoteConfig2.getStringValue();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.bufferSize = assetsJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.bufferSize = RemoteConfig2.getMaxConcurrency();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.cacheTtl = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.cacheTtl = RemoteConfig2.getMaxWait();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.lastUpdate = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.lastUpdate = RemoteConfig2.getCacheDuration();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.expiry = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.expiry = RemoteConfig2.getCacheExpireTime();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.level = assetsJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.level = RemoteConfig2.getMaxThreads();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.autoPlay = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.autoPlay = RemoteConfig2.isEnabled();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.debug = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.priority = assetsJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.skippable = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.muted = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.preload = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.preload = RemoteConfig2.isAutoLoadEnabled();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.volume = (float) assetsJson.optDouble(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.volume = RemoteConfig2.getScaleFactor();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.delay = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.delay = RemoteConfig2.getRetryCount();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.refreshInterval = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.refreshInterval = RemoteConfig2.getConnectTimeout();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.tracking = assetsJson.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.tracking = RemoteConfig2.isPreloadEnabled();
                    }

                    if (assetsJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        options.duration = assetsJson.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        options.duration = RemoteConfig2.getReadTimeout();
                    }
                } else {
                    options.maxRetries = (int) RemoteConfig2.getTimeoutMillis();
                    options.timeoutSeconds = (int) RemoteConfig2.getWaitTime();
                    options.sampleRate = RemoteConfig2.getWeight();
                    options.region = RemoteConfig2.getStringValue();
                    options.bufferSize = RemoteConfig2.getMaxConcurrency();
                    options.cacheTtl = RemoteConfig2.getMaxWait();
                    options.lastUpdate = RemoteConfig2.getCacheDuration();
                    options.expiry = RemoteConfig2.getCacheExpireTime();
                    options.level = RemoteConfig2.getMaxThreads();
                    options.autoPlay = RemoteConfig2.isEnabled();
                    options.muted = RemoteConfig2.isLogEnabled();
                    options.preload = RemoteConfig2.isAutoLoadEnabled();
                    options.volume = RemoteConfig2.getScaleFactor();
                    options.delay = RemoteConfig2.getRetryCount();
                    options.refreshInterval = RemoteConfig2.getConnectTimeout();
                    options.tracking = RemoteConfig2.isPreloadEnabled();
                    options.duration = RemoteConfig2.getReadTimeout();
                }

                GlobalFlag.setEnabled(options.level == 2);
                return options;
            }
        }
    }
}
