/*
 * Runs one Facebook bid per instance through BiddingKit. The public loadBid validates the extras,
 * derives the bid format and initialises the SDKs. It then hands off to a private loadBid that
 * fetches a bidder token and requests the bid on BiddingKit's general executor. The callback is
 * posted back to the main thread, where the response is stored in mBidResponse and passed to the
 * listener through getBid; notifyWin and notifyLoss later forward the outcome to that stored
 * response on the executor. Two static flags, shared by all instances, make new loads fail while
 * the first token fetch is running.
 */
package com.melteno.tactic.owl.bidding.facebook;

import android.app.Activity;
import android.content.Context;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.bidding.DGAdBid;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBidCustomEvent;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookEvent extends DGAdBidCustomEvent {

    /**
     * True only while the first token fetch is in progress; the public loadBid checks it and fails
     * at once instead of waiting.
     */
    private static AtomicBoolean sIsTokenLock = new AtomicBoolean(false);
    /**
     * Flipped once through getAndSet, so only one background task ever takes the token lock.
     */
    private static AtomicBoolean sIsTokenLockInitialized = new AtomicBoolean(false);

    private BidderWithNotifier mBidder = null;

    /**
     * Set or cleared only in the main-thread callbacks. getBid, notifyWin and notifyLoss all read
     * it, so calling them before a response arrives yields null or sends nothing.
     */
    private BidWithNotification mBidResponse = null;

    @Override
    public DGAdBid getBid() {
        return DGFacebook.toBid(mBidResponse);
    }

    @Override
    public void notifyWin() {
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mBidResponse != null) {
                    mBidResponse.notifyWin();
                }
            }
        });
    }

    /**
     * 竞价失败了后发送失败消息给Facebook
     */
    @Override
    public void notifyLoss() {
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mBidResponse != null) {
                    mBidResponse.notifyLoss();
                }
            }
        });
    }

    @Override
    public void loadBid(Context context, DGAdType adType,
                        DGAdBidCustomEvent.Listener adListener, Map<String, Object> extras) {

        // The listener is stored first so that the failure paths below can report through
        // getAdListener.
        setAdListener(adListener);
        if (context == null || !DGFacebook.isValid(adType, extras)) {
            if (context == null) {
                DGAdLog.e("FacebookEvent context is null!");
            }
            if (!DGFacebook.isValid(adType, extras)) {
                DGAdLog.e("FacebookEvent extras invalid:%s", extras.toString());
            }
            getAdListener().handleBidResponseFailure("");
            return;
        }

        // 解析出Facebook的需要的参数值:appid、placementid、format
        String appId = (String) extras.get(DGFacebook.APP_ID_KEY);
        String placementId = (String) extras.get(DGFacebook.PLACEMENT_ID_KEY);
        FacebookAdBidFormat bidFormat;

        if (DGAdType.Banner == adType || DGAdType.Hbanner == adType || DGAdType.Bbanner == adType) {
            // Banner extras must carry adHeight as an Integer; it is cast and unboxed here, while
            // isValid only checks that the key exists.
            int adHeight = (Integer) extras.get("adHeight");
            bidFormat = DGFacebook.getBidFormat(adType, adHeight);
        } else {
            int adHeight = 0;
            bidFormat = DGFacebook.getBidFormat(adType, adHeight);
        }

        if (bidFormat == null) {
            getAdListener().handleBidResponseFailure("");
            return;
        }

        // A load that arrives while the first token fetch holds the lock fails immediately with a
        // message rather than queuing.
        if (sIsTokenLock.get()) {
            getAdListener().handleBidResponseFailure("bug: getBidderToken is lock");
            return;
        }

        DGFacebook.init(context);

        DGAdLog.d("FacebookEvent load bid:appid=%s,placement=%s,format=%s",
                appId, placementId, bidFormat);
        // The context must be an Activity, because it is cast to one here to obtain its base
        // context.
        loadBid(((Activity) context).getBaseContext(), appId, placementId, bidFormat);
    }

    /**
     * 释放资源
     */
    @Override
    public void onInvalidate() {
        // Clearing the listener makes any callback already posted to the main thread skip
        // notification, since both branches check getAdListener for null.
        setAdListener(null);
        if (mBidder != null) {
            mBidder = null;
        }
    }

    /**
     * 在后台线程获取bidder token，并向Facebook发起竞价请求，结果回到主线程通知监听者
     *
     * @param context
     * @param appId
     * @param placementId
     * @param bidFormat
     */
    private void loadBid(final Context context, final String appId, final String placementId,
                         final FacebookAdBidFormat bidFormat) {
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String bidderToken;
                // 第一次获取token时加锁，期间的竞价请求直接失败
                if (!sIsTokenLockInitialized.getAndSet(true)) {
                    sIsTokenLock.set(true);
                    bidderToken = BidderTokenProvider.getBidderToken(context);
                    sIsTokenLock.set(false);
                } else {
                    bidderToken = BidderTokenProvider.getBidderToken(context);
                }

                // Test mode follows the test-ad setting, the same flag that randomizes the price
                // in DGFacebook.toBid.
                mBidder = new FacebookBidder.Builder(appId, placementId, bidFormat, bidderToken)
                        .setTestMode(DataTransferStation.INSTANCE.isTestAdEnabled())
                        .buildWithNotifier();

                mBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                    @Override
                    public void handleBidResponse(final BidWithNotification bidResponse) {

                        DGAdLog.d("FacebookEvent handleBidResponse:%s %f",
                                bidResponse.getPlacementId(), bidResponse.getPrice());
                        // The field writes and the listener call are moved to the main thread, so
                        // mBidResponse and the listener are changed there rather than on the
                        // thread BiddingKit calls back on.
                        DGAdHandler.INSTANCE.postInMain(new Runnable() {
                            @Override
                            public void run() {
                                mBidder = null;
                                mBidResponse = bidResponse;
                                if (getAdListener() != null) {
                                    getAdListener().handleBidResponse(getBid());
                                }
                            }
                        });
                    }

                    @Override
                    public void handleBidResponseFailure(final String errorMessage) {
                        DGAdLog.d("FacebookEvent handleBidResponseFailure:%s", errorMessage);
                        DGAdHandler.INSTANCE.postInMain(new Runnable() {
                            @Override
                            public void run() {
                                // A failure also clears any earlier response, so a later notifyWin
                                // or notifyLoss sends nothing.
                                mBidder = null;
                                mBidResponse = null;
                                if (getAdListener() != null) {
                                    getAdListener().handleBidResponseFailure(errorMessage);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
