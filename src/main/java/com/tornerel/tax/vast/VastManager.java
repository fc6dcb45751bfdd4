/*
 * Parses VAST XML into a VastConfig and, on a background executor, can cache the video file on
 * disk before reporting back on the main thread. The download-start callback fires only when the
 * file is not already cached, and the startDownload flag records that it fired.
 */
package com.tornerel.tax.vast;

import android.content.Context;

import com.tornerel.tax.k.diskcache.DiskCacheHelper;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.util.CommonUtils;
import com.tornerel.tax.util.Handlers;
import com.tornerel.tax.util.UrlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads a VAST document (media file, click-through, impression trackers) and downloads the media to the disk cache. */
public class VastManager {
    /**
     * Only media files whose type attribute matches one of these types are picked.
     */
    public static final List<String> VIDEO_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    public final Context context;
    public final boolean cacheMedia;
    public final AdResponse adResponse;
    /**
     * Volatile because it is set on the executor thread and read through isStartDownload on other
     * threads; once true it stays true.
     */
    public volatile boolean startDownload;

    public interface VastManagerListener {
        void onVastVideoConfigurationPrepared(VastConfig vastConfig, String adId);

        void onVastVideoDownloadStart();
    }

    public VastManager(Context context, boolean cacheMedia, AdResponse adResponse) {
        this.context = context;
        this.cacheMedia = cacheMedia;
        this.adResponse = adResponse;
    }

    public boolean isStartDownload() {
        return startDownload;
    }

    /** The VAST parts, or null when the document holds no playable media file. */
    public static VastConfig parse(String vastXml) {
        try {
            // Any parse failure, including malformed XML or a null string, falls to the catch and
            // returns null.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(vastXml.getBytes("UTF-8")));
            VastConfig config = new VastConfig();
            NodeList mediaFiles = doc.getElementsByTagName("MediaFile");
            // The loop stops at the first MediaFile with a matching type, so document order
            // decides which file is used.
            for (int i = 0; i < mediaFiles.getLength() && config.networkMediaFileUrl == null; i++) {
                Node media = mediaFiles.item(i);
                if (UrlUtils.matchesAttribute(media, "type", VIDEO_TYPES)) {
                    config.networkMediaFileUrl = UrlUtils.getNodeText(media);
                }
            }
            if (config.networkMediaFileUrl == null) {
                return null;
            }
            // The click-through and the trackers are read only after a media file was found.
            config.clickThroughUrl = UrlUtils.getFirstElementText(doc, "ClickThrough");
            NodeList impressions = doc.getElementsByTagName("Impression");
            for (int i = 0; i < impressions.getLength(); i++) {
                String tracker = UrlUtils.getNodeText(impressions.item(i));
                // Impressions with no text are skipped.
                if (tracker != null) {
                    config.impressionTrackers.add(tracker);
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    public void prepareVastVideoConfiguration(final String vastXml, final VastManagerListener listener, final Context ctx) {
        // The id passed back is the response's type, or null when there is no response.
        final String adId = adResponse == null ? null : adResponse.type;
        HttpHelper.executor.execute(new Runnable() {
            @Override
            public void run() {
                final VastConfig config = vastXml == null ? null : parse(vastXml);
                // Caching runs only for a parsed config, with caching turned on and a disk cache
                // that initialized. Otherwise the config is returned without a disk path.
                if (config != null && cacheMedia && DiskCacheHelper.initCache(ctx)) {
                    // The cache key is the SHA-1 of the network URL, so the same URL maps to the
                    // same cached file across ads.
                    String key = CommonUtils.sha1(config.networkMediaFileUrl);
                    try {
                        File file = DiskCacheHelper.diskCache.getFile(key);
                        if (file == null) {
                            // The flag is set and the start is posted before the download begins,
                            // so the listener hears of it even if the download then fails.
                            startDownload = true;
                            Handlers.postToMain(listener::onVastVideoDownloadStart);
                            try (InputStream in = new URL(config.networkMediaFileUrl).openStream()) {
                                DiskCacheHelper.writeToCache(config.networkMediaFileUrl, in);
                            }
                            // The file is looked up again after writing; if no entry was produced,
                            // the disk path stays null.
                            file = DiskCacheHelper.diskCache.getFile(key);
                        }
                        // Any exception in this block leaves diskMediaFileUrl null, and the config
                        // is still delivered.
                        config.diskMediaFileUrl = file == null ? null : file.getAbsolutePath();
                    } catch (Exception ignored) {
                    }
                }
                // The listener always gets a reply: null when the XML was missing or held no
                // playable media file.
                Handlers.postToMain(() -> listener.onVastVideoConfigurationPrepared(config, adId));
            }
        });
    }
}
