/*
 * Holds the settings of one ad unit (floor eCPM, currency, discount, optional bid, grade, freeze
 * rules) and process-wide static tables keyed by network unit id that record which ids are in use,
 * when a frozen id thaws, and how many loads have failed. After a load, the static callbacks
 * onAdapterDidLoad and onAdapterDidFailWithError update those tables. getSdkFrozenMs and
 * getSdkFrozenNums read them back and clear expired deadlines as they go. The effective price is
 * the bid's price when a bid is set, otherwise the floor eCPM, and the lazily built DGAdInfo is
 * kept in step when the floor or currency changes. Subclasses supply the load, show and bid-result
 * behaviour.
 */
package com.melteno.tactic.owl.base.internal;

import android.text.TextUtils;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.bidding.DGAdBid;
import com.melteno.tactic.owl.base.bidding.DGAdBidResult;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DGAdAdapter {

    /**
     * Reported as the price whenever no bid is set; setFloorEcpm pushes it into the cached
     * DGAdInfo.
     */
    protected double mFloorEcpm = 0; // 填充底价
    protected String mCurrency = "USD"; // 货币单位
    /**
     * Multiplied with getPrice only when DGAdCacheDataBase.sort orders adapters; getPrice itself
     * is undiscounted.
     */
    protected double mDiscount = 1.0; // 折扣
    protected DGAdInfo mAdInfo;

    protected DGAdType mAdType;
    protected DGAdBid mBid; // 竞价信息
    protected DGAdPlatform mPlatform; // 平台
    protected String mPlatformId; // 平台索引
    protected Map<String, Object> mInfo; // 渠道ID等信息
    protected String mTransactionId; // 请求唯一标记
    /**
     * Failure threshold used by updateSdkFrozen; if this or mFrozenMs is 0, failures are neither
     * counted nor frozen.
     */
    protected long mFrozenReqNums = 0; // 冻结请求次数，为 0 时没有该限制
    protected long mFrozenMs = 0; // 冻结时长，单位 ms，为 0 时没有该限制
    protected DGAdGrade mGrade = DGAdGrade.Unknown; // 默认设置为 Unknown
    protected boolean mIsSubs = false;
    private boolean mInvalidated = false; // 是否已失效
    private String creativeId = null;
    protected Boolean mLoaded = false;

    protected String mNetworkUnitId = null; // SDK 广告位 ID
    /**
     * Used as a set: each key maps to itself. It is created on the first id marked in use.
     */
    private static Map<String, String> sInUseSdkIds; // 正在使用中的 SDK 广告位 ID
    /**
     * Values are absolute wall-clock deadlines (System.currentTimeMillis plus a duration), not
     * durations.
     */
    private static Map<String, Long> sFrozenSdkMs; // Map<SDK 广告位 ID, 解冻时间点>, 单位 ms
    private static Map<String, Long> sFrozenSdkNums; // Map<SDK 广告位 ID, 失败请求次数>

    public static boolean isInUse(DGAdAdapter adAdapter) {
        if (isIdInUse(adAdapter.getNetworkUnitId())) {
            DGAdLog.d("temp: isIdInUse:%s", adAdapter.getNetworkUnitId());
            return true;
        }
        return false;
    }

    public static void setIsInUse(DGAdAdapter adAdapter, boolean inUse) {
        setIdIsInUse(adAdapter.getNetworkUnitId(), inUse);
    }

    public static boolean isIdInUse(String networkUnitID) {
        // A null map means no id has ever been marked in use, so the answer is false.
        return sInUseSdkIds != null && sInUseSdkIds.containsKey(networkUnitID);
    }

    /**
     * Clearing an id before the map exists is a no-op rather than creating an empty map.
     */
    private static void setIdIsInUse(String networkUnitID, boolean inUse) {
        if (inUse) {
            if (sInUseSdkIds == null) {
                sInUseSdkIds = new HashMap<>();
            }
            sInUseSdkIds.put(networkUnitID, networkUnitID);
        } else {
            if (sInUseSdkIds == null) {
                return;
            }
            sInUseSdkIds.remove(networkUnitID);
        }
    }

    /**
     * Returns the remaining freeze time, not the deadline. For example, a deadline of 10,000 read
     * at 7,000 returns 3,000. Once the deadline has passed, the entry is removed here, so this
     * getter also prunes the table. A null id or an unknown id returns 0.
     */
    public static long getSdkFrozenMs(String sdkPlacementID) {
        // 如果没有则使用默认值0，代表没有冻结
        if (sdkPlacementID != null && sFrozenSdkMs != null && sFrozenSdkMs.containsKey(sdkPlacementID)) {
            Long overMillis = sFrozenSdkMs.get(sdkPlacementID);
            if (overMillis != null) {
                long timeMillis = System.currentTimeMillis();
                if (overMillis > timeMillis) {
                    // 未结束，返回剩余冻结时间
                    return overMillis - timeMillis;
                } else {// 冻结时间已结束，清除数据
                    sFrozenSdkMs.remove(sdkPlacementID);
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Returns the count of failed loads that updateSdkFrozen has recorded for the id, or 0 when
     * there is no entry or the id is null.
     */
    public static long getSdkFrozenNums(String sdkPlacementID) {
        // 如果没有则使用默认值0
        if (sdkPlacementID != null && sFrozenSdkNums != null) {
            Long requests = sFrozenSdkNums.get(sdkPlacementID);
            return requests == null ? 0 : requests;
        } else {
            return 0;
        }
    }

    /**
     * A positive duration stores now + frozenMs as the thaw time. Zero or a negative value deletes
     * the entry, which unfreezes the id at once.
     */
    public static void setSdkFrozenMs(long frozenMs, String sdkPlacementID) {
        if (sdkPlacementID == null) {
            DGAdLog.e("setSdkFrozenSecs sdkPlacementId is null!");
            return;
        }
        if (frozenMs > 0) {
            if (sFrozenSdkMs == null) {
                sFrozenSdkMs = new HashMap<>();
            }
            Long overMillis = System.currentTimeMillis() + frozenMs;
            sFrozenSdkMs.put(sdkPlacementID, overMillis);
        } else {
            if (sFrozenSdkMs == null) {
                return;
            }
            sFrozenSdkMs.remove(sdkPlacementID);
        }
    }

    /**
     * As with the freeze time, a count of zero or below removes the entry instead of storing it.
     */
    public static void setSdkFrozenNums(long nums, String sdkPlacementID) {
        if (sdkPlacementID == null) {
            DGAdLog.e("setSdkFrozenNums sdkPlacementId is null!");
            return;
        }
        if (nums > 0) {
            if (sFrozenSdkNums == null) {
                sFrozenSdkNums = new HashMap<>();
            }
            sFrozenSdkNums.put(sdkPlacementID, nums);
        } else {
            if (sFrozenSdkNums == null) {
                return;
            }
            sFrozenSdkNums.remove(sdkPlacementID);
        }
    }

    /**
     * 以下两个方法根据广告加载结果设置 SDK 广告位的冻结状态
     */
    public static void onAdapterDidLoad(DGAdAdapter adapter) {

        // For this one platform a success only lifts the freeze. No failure count is kept for it,
        // because its failures set fixed freezes directly.
        if (DGAdPlatform.Facebook == adapter.getPlatform()) {

            // 当广告SDK成功返回数据 - 下次可以再次加载
            DGAdAdapter.setSdkFrozenMs(0, adapter.getNetworkUnitId());

        } else {

            // Other platforms also reset the failure count, so the threshold in updateSdkFrozen
            // starts again from zero after any successful load.
            DGAdAdapter.setSdkFrozenMs(0, adapter.getNetworkUnitId());
            DGAdAdapter.setSdkFrozenNums(0, adapter.getNetworkUnitId());

        }
    }

    public static void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errorCode) {

        // This platform uses fixed freezes by error code. NO_FILL, SERVER_ERROR and INTERNAL_ERROR
        // freeze for 30,000 ms, LOAD_TOO_FREQUENTLY_ERROR freezes for 600,000 ms (10 minutes), and
        // any other code changes nothing.
        if (DGAdPlatform.Facebook == adapter.getPlatform()) {

            DGAdLog.d("Facebook errorCode:%s", errorCode);
            if (DGAdErrorCode.NO_FILL == errorCode
                    || DGAdErrorCode.SERVER_ERROR == errorCode
                    || DGAdErrorCode.INTERNAL_ERROR == errorCode) {
                // 冻结 30 秒
                DGAdAdapter.setSdkFrozenMs(30000L, adapter.getNetworkUnitId());
            } else if (DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR == errorCode) {

                // 加载过于频繁，冻结 10 分钟
                DGAdAdapter.setSdkFrozenMs(600000L, adapter.getNetworkUnitId());
            }

        } else {

            // A missing connection is not counted as a failure, so an offline device does not
            // build up freezes.
            if (DGAdErrorCode.NO_CONNECTION != errorCode) {
                DGAdAdapter.updateSdkFrozen(adapter);
            }

        }
    }

    /**
     * Example: with mFrozenReqNums 3 and mFrozenMs 60,000, failures take the count to 1, 2 and
     * then 3, and at 3 the id freezes until now + 60,000. The count is not reset here, so a fourth
     * failure (4 >= 3) restarts the full freeze. Only a successful load clears the count.
     */
    private static void updateSdkFrozen(DGAdAdapter adapter) {
        if (0 == adapter.getFrozenReqNums() || 0 == adapter.getFrozenMs()) {
            return;
        }
        long frozenReqNums = getSdkFrozenNums(adapter.getNetworkUnitId());
        frozenReqNums += 1;
        DGAdAdapter.setSdkFrozenNums(frozenReqNums, adapter.getNetworkUnitId());
        if (frozenReqNums >= adapter.getFrozenReqNums()) {
            DGAdAdapter.setSdkFrozenMs(adapter.getFrozenMs(), adapter.getNetworkUnitId());
        }
    }

    // ### Constructor
    protected DGAdAdapter() {
    }

    /**
     * info must be non-null. The network unit id is read from info under the key DGAdConfig gives
     * for this platform. If the key is missing it stays null, and DGAdCacheDataBase.pushCache then
     * rejects and invalidates the adapter.
     */
    public DGAdAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        DGAdAssert.checkNotNull(info);
        mInfo = info;
        mAdType = adType;
        mPlatformId = platformId;
        mPlatform = DGAdConfig.getAdPlatform(platformId);
        String key = DGAdConfig.getSdkPlacmentKey(mPlatform);
        if (!TextUtils.isEmpty(key) && info.containsKey(key)) {
            mNetworkUnitId = (String) info.get(key);
        } else {
            DGAdLog.e("mSdkPlacementId init failed!platformId=%s,info=%s", platformId, info);
        }
    }

    /**
     * Copies configuration only. The currency, transaction id, DGAdInfo, creative id, loaded and
     * invalidated state keep this object's values, and the bid and info map are shared by
     * reference.
     */
    public void assign(DGAdAdapter other) {

        mAdType = other.getAdType();
        mPlatform = other.getPlatform();
        mPlatformId = other.getPlatformId();
        mInfo = other.getInfo();
        mBid = other.getBid();
        mGrade = other.getGrade();
        mFloorEcpm = other.getFloorEcpm();
        mDiscount = other.getDiscount();
        mIsSubs = other.isSubs();
        mNetworkUnitId = other.getNetworkUnitId();
        mFrozenMs = other.getFrozenMs();
        mFrozenReqNums = other.getFrozenReqNums();
    }

    // ### Getter; Setter
    public DGAdInfo getAdInfo() {
        // Built once and then reused. Later changes reach it only through setFloorCurrency and
        // setFloorEcpm, which update just the currency, eCPM and revenue.
        if (mAdInfo == null) {
            mAdInfo = DGAdInfoBuilder.build(this);
        }
        return mAdInfo;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public double getPrice() {
        // Any non-null bid takes priority over the floor, so changing the floor has no effect on
        // the price while a bid is set.
        if (isBidding()) {
            return mBid.getPrice();
        } else {
            return getFloorEcpm();
        }
    }

    public String getCurrency() {
        return isBidding() ? mBid.getCurrency() : mCurrency;
    }

    public void setFloorCurrency(String currency) {
        mCurrency = currency;
        // When a bid is set, the info receives the bid's currency rather than the value passed in.
        if (mAdInfo != null) {
            mAdInfo.setCurrency(getCurrency());
        }
    }

    public String getTransactionId() {
        // Created lazily, and an empty string also counts as unset, so each adapter gets one
        // stable UUID unless one is assigned.
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString();
        }
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public double getFloorEcpm() {
        return mFloorEcpm;
    }

    public void setFloorEcpm(double floorEcpm) {
        mFloorEcpm = floorEcpm;
        // Revenue is price / 1000, because eCPM is the price per thousand. A price of 2.5 gives
        // 0.0025.
        if (mAdInfo != null) {
            mAdInfo.setEcpm(getPrice());
            mAdInfo.setRevenue(getPrice() * 0.001);
        }
    }

    public double getDiscount() {
        return mDiscount;
    }

    public void setDiscount(double discount) {
        mDiscount = discount;
    }

    public DGAdBid getBid() {
        return mBid;
    }

    public void setBid(DGAdBid bid) {
        // A null argument is ignored, so once a bid is set this setter cannot clear it and
        // isBidding stays true.
        if (bid != null) {
            mBid = bid;
        }
    }

    public DGAdGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdGrade grade) {
        mGrade = grade;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public boolean isBidding() {
        return mBid != null;
    }

    public void setIsSubs(boolean isSubs) {
        mIsSubs = isSubs;
    }

    public long getFrozenReqNums() {
        return mFrozenReqNums;
    }

    public long getFrozenMs() {
        return mFrozenMs;
    }

    public void setFrozenReqNums(long reqNums) {
        mFrozenReqNums = reqNums;
    }

    public void setFrozenMs(long frozenMs) {
        mFrozenMs = frozenMs;
    }

    public boolean isInvalidated() {  // 是否失效
        // invalidate() also sets mInfo to null, so either condition marks the adapter unusable.
        return mInvalidated || mInfo == null;
    }

    public void invalidate() {       // 设置失效
        mInfo = null;
        mLoaded = false;
        mInvalidated = true;
    }

    // ### Ad Lifecycle （ 广告生命周期管理 ）
    public void loadAd() {
        // Each of these four methods passes false to DGAdAssert.checkState with "override me!", so
        // a subclass must override them.
        DGAdAssert.checkState(false, "override me!");
    }

    public void showAd() {
        DGAdAssert.checkState(false, "override me!");
    }

    public void notifyWin(DGAdBidResult result) {
        DGAdAssert.checkState(false, "override me!");
    }

    public void notifyLoss(DGAdBidResult result) {
        DGAdAssert.checkState(false, "override me!");
    }

    public String getNetworkUnitId() {
        return mNetworkUnitId;
    }

    // Querying
    public String getCreativeId() {
        return creativeId;
    }

    protected void setCreativeId(String id) {
        creativeId = id;
    }

    /**
     * The base adapter never expires. DGAdCacheDataBase.refresh evicts only adapters whose
     * subclass returns true here.
     */
    public boolean isExpired() {
        return false;
    }
}
