/*
 * Helpers for the Facebook bidding path, all static and holding no state beyond the two key
 * constants. They check that the extras map carries the app and placement ids, plus a height for
 * banner types. They map the ad type and height to a BiddingKit bid format, start BiddingKit and
 * the Facebook SDK, and convert a BiddingKit bid into a DGAdBid.
 */
package com.melteno.tactic.owl.bidding.facebook;

import android.content.Context;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.adapter.AdSupports;
import com.melteno.tactic.owl.base.bidding.DGAdBid;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.facebook.ads.AdSize;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.Map;
import java.util.Random;

/**
 * Facebook的通用常量、变量和方法
 */
public class DGFacebook {
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    /**
     * Returns true when the required keys are present; containsKey is used, so a key mapped to
     * null still passes. In debugger mode it first rejects a pair whose placement id does not
     * contain the app id as a substring: app "123" with placement "123_456" passes, while
     * "789_456" fails.
     */
    public static boolean isValid(DGAdType adType, Map<String, Object> map) {
        // 如果处于debugger模式中，就输出appid和placementid 不匹配的错误信息
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            // Both values are cast to String, so the extras must store the ids as Strings.
            String appid = (String) map.get(APP_ID_KEY);
            String placementid = (String) map.get(PLACEMENT_ID_KEY);
            if (placementid != null && appid != null && !placementid.contains(appid)) {
                DGAdLog.e("facebook appid is not pair with placementid!");
                return false;
            }
        }

        // banner类型需要多检查一个"adHeight"参数
        if (DGAdType.Banner == adType || DGAdType.Hbanner == adType || DGAdType.Bbanner == adType) {
            return map.containsKey(APP_ID_KEY)
                    && map.containsKey(PLACEMENT_ID_KEY)
                    && map.containsKey("adHeight");
        }
        return map.containsKey(APP_ID_KEY)
                && map.containsKey(PLACEMENT_ID_KEY);
    }

    /**
     * Non-banner types ignore adHeight, and any type not listed yields null, which FacebookEvent
     * reports as a bid failure.
     */
    public static FacebookAdBidFormat getBidFormat(DGAdType adType, int adHeight) {
        // 将UN的广告类型转换成Facebook的广告类型
        if (DGAdType.Banner == adType || DGAdType.Hbanner == adType || DGAdType.Bbanner == adType) {
            return getBannerBidFormat(adHeight);
        } else if (DGAdType.Interstitial == adType) {
            return FacebookAdBidFormat.INTERSTITIAL;
        } else if (DGAdType.RewardedVideo == adType) {
            return FacebookAdBidFormat.REWARDED_VIDEO;
        } else if (DGAdType.Native == adType) {
            return FacebookAdBidFormat.NATIVE;
        }
        return null;
    }

    /**
     * Picks the smallest Facebook banner height that fits. With thresholds of 50, 90 and 250, a
     * height of 60 gives BANNER_HEIGHT_90, and anything above 250 gives null.
     */
    public static FacebookAdBidFormat getBannerBidFormat(int adHeight) {
        FacebookAdBidFormat bidFormat = null;
        if (adHeight <= AdSize.BANNER_HEIGHT_50.getHeight()) {
            bidFormat = FacebookAdBidFormat.BANNER_HEIGHT_50;
        } else if (adHeight <= AdSize.BANNER_HEIGHT_90.getHeight()) {
            bidFormat = FacebookAdBidFormat.BANNER_HEIGHT_90;
        } else if (adHeight <= AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            bidFormat = FacebookAdBidFormat.BANNER_HEIGHT_250;
        }
        return bidFormat;
    }

    /**
     * Called by FacebookEvent on each bid load, just before the request is handed to the
     * background executor.
     */
    public static void init(Context context) {
        // facebook bidding需要先初始化BiddingKit
        BiddingKit.init(context.getApplicationContext());
        // 根据UN的设置，如果开启了调试模式，就把BiddingKit设为调试构建
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            BiddingKit.setDebugBuild(true);
        }
        // 初始化Facebook的广告平台
        AdSupports.checkFacebookInit(context);
    }

    /**
     * Scales the raw price by 0.01, so 250 becomes 2.5, and copies bidder, payload, currency and
     * placement across; a null bid gives null.
     */
    public static DGAdBid toBid(BidWithNotification bid) {
        if (bid != null) {
            DGAdBid.Builder b = new DGAdBid.Builder();

            if (DataTransferStation.INSTANCE.isTestAdEnabled()) {
                Random randGen = new Random();
                // In test-ad mode the scaled price is further multiplied by a random factor in [0,
                // 0.5), so a raw price of 200 becomes a value from 0 up to just under 1.
                b.setPrice(bid.getPrice() * 0.01 * randGen.nextFloat() * 0.5);
            } else {
                b.setPrice(bid.getPrice() * 0.01);
            }

            b.setBidderName(bid.getBidderName());
            b.setPayload(bid.getPayload());
            b.setCurrency(bid.getCurrency());
            b.setPlacementId(bid.getPlacementId());
            return b.build();
        }
        return null;
    }
}
