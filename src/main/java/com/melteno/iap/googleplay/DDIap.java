/*
 * Wraps a billing manager built on the Google Play Billing library in a lazily created singleton
 * that turns billing events into DDIapCallback calls and keeps a persisted no-ads flag. A purchase
 * starts in purchase, subscription or updateSubscription, which store mCurrentSku. Results come
 * back through the BillingUpdatesListener methods into handlePurchases, which decides the no-ad
 * state, then consumes, acknowledges or reports each order. mCurrentSku links a later failure to
 * the order the user started. onCreate must run first, because canPurchase stays false while
 * mHelper is null. onPause and onResume hold back purchase updates, and the query flags stop
 * repeated queries until onStop.
 */
package com.melteno.iap.googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.common.AppContext;
import com.melteno.common.util.UiUtil;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnitySkuType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Both the purchase-update and SKU-detail listener callbacks pass their work to AppContext.run
 * before touching callback state.
 */
@SuppressWarnings("unused")
public class DDIap implements BillingManager.BillingUpdatesListener {
    static final String TAG = "DDIap";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DDIap INSTANCE;
    /**
     * Null before onCreate and after onDestroy; every public query checks for this before use.
     */
    BillingManager mHelper;
    /**
     * While true, successful purchase updates are stored in mPendingPurchases and not handled
     * until onResume.
     */
    boolean mPaused = false;
    /**
     * Holds only the most recent batch, so a second update while paused replaces the first one.
     */
    List<Purchase> mPendingPurchases;
    /**
     * Set when query() asks for purchases and cleared only by onStop, so purchases are queried at
     * most once per start-stop cycle.
     */
    boolean mIsQueryPurchase = false;
    boolean mIsQuerySkuDetails = false;
    /**
     * Gates only the purchase half of query(); SKU details are still queried while this is false.
     */
    boolean mIsQueryEnabled = true;
    /**
     * Set by querySkuDetails() and never reset here; handleSkuDetails uses it before turning
     * querying back on.
     */
    boolean mIsAppSetup = false;
    /**
     * Set by testClearNoAd; after that each successful consume shows a test toast.
     */
    boolean mTestModel = false;
    /**
     * When null, every SKU counts as consumable.
     */
    List<String> mNonConsumedSkus; // 非消耗类型幂等Sku
    DDIapCallback mCallback;
    /**
     * Per-SKU no-ad settings, created by setNoAdInfo; an entry here overrides mAutoNoAdType in
     * handlePurchases.
     */
    HashMap<String, DDIapInfo> mPurchaseInfo;
    /**
     * -1 means the preference has not been read yet; otherwise 0 or 1 caches the stored value.
     */
    int mNoAd = -1; // 标记是否去广告的类型
    DDIapType mAutoNoAdType = DDIapType.NonSubscription; //默认已非订阅方式记录去广告
    /**
     * Cleared once that order finishes or fails, so later background callbacks for the same SKU
     * raise no failure.
     */
    String mCurrentSku; // 标记当前订单的Sku

    public static String SUB_MANAGER_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * Key in the activity's private preferences under which the no-ad flag persists across
     * launches.
     */
    static final String KEY_NOAD = "DDIap_NOAD";

    /**
     * Field names of the Play purchase receipt JSON, the same keys testHandlePurchase writes.
     */
    public static final String ORIGINAL_ORDERID = "orderId";
    public static final String ORIGINAL_SKU = "productId";
    public static final String ORIGINAL_PURCHASETIME = "purchaseTime";
    public static final String ORIGINAL_PURCHASETOKEN = "purchaseToken";
    public static final String ORIGINAL_AUTORENEWING = "autoRenewing";

    /**
     * Static, so setDebug affects every caller; when true, purchase() builds a fake order instead
     * of opening the billing flow.
     */
    private static boolean iapDebug = false;

    public enum DDIapType {
        None(0),
        NonSubscription(1),
        Subscription(2),
        All(3);

        private final long mValue;

        DDIapType(long value) {
            mValue = value;
        }

        public long getValue() {
            return this.mValue;
        }

        /**
         * Maps a stored number back to a constant, for example 2 to Subscription; any value
         * outside 0 to 3 gives null.
         */
        public static DDIapType parse(long v) {
            if (v == None.getValue()) {
                return None;
            } else if (v == NonSubscription.getValue()) {
                return NonSubscription;
            } else if (v == Subscription.getValue()) {
                return Subscription;
            } else if (v == All.getValue()) {
                return All;
            }
            return null;
        }
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    synchronized public static DDIap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DDIap();
        }
        return INSTANCE;
    }

    private DDIap() { }

    /**
     * Reports billing support as it stands when the queued task runs, not when setup finished.
     */
    @Override
    public void onBillingSetupFinished() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onBillingSetupFinished");
        }

        AppContext.run(() -> {
            if (mCallback != null) {
                mCallback.onIapSetupDidFinish(isBillingSupported());
            }
        });
    }

    /**
     * Reached after consumeAsync from handlePurchases; handlePurchase then sends the finish or
     * failure for that order.
     */
    @Override
    public void onConsumePurchase(Purchase purchase, BillingResult result) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onConsumeFinished:" + purchase.getSkus().get(0) + ";result=" + result);
        }

        AppContext.run(() -> {
            handlePurchase(purchase, result);

            // 测试去广告接口
            if (mTestModel && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                UiUtil.toast("测试接口 => Sku:%s 消费成功！广告生效需要重启！", purchase.getSkus().get(0));
            }
        });
    }

    @Override
    public void onAcknowledgePurchase(Purchase purchase, BillingResult result) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onAcknowledgePurchase:" + purchase.getSkus().get(0) + ";result=" + result);
        }

        AppContext.run(() -> handlePurchase(purchase, result));
    }

    private void handlePurchase(Purchase purchase, BillingResult result) {
        // An order counts as done only when the result is OK and the state is PURCHASED; a pending
        // order that acknowledges fine takes the failure branch.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 1.真正完成消耗确认类型的Sku后回调
            // 2.还有订阅类型的Sku也会进入
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
            }

            // 支付成功后的购买状态回调
            if (mCallback != null) {
                mCallback.onIapPurchaseDidFinish(purchase);
            }
        } else {
            // Failures are reported only for the order the user started, so background consumes
            // that fail stay silent.
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;

                // 消耗或确认失败的回调
                onPurchaseFailed(purchase.getSkus().get(0), result.getDebugMessage());
            }
        }
    }

    /**
     * Called by BillingManager when purchases are updated
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        AppContext.run(() -> {
            // A non-OK result either names the failed purchases or, as in a cancelled flow that
            // returns no purchases, lists none and falls back to mCurrentSku.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (mPaused) {
                    mPendingPurchases = purchases;
                } else {
                    handlePurchases(purchases);
                }
            } else {
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase p : purchases) {
                        if (AppContext.getInstance().isEnableLog()) {
                            Log.i(TAG, "onPurchasesUpdated:" + p.getSkus().get(0) + ";code=" + result);
                        }
                        // mCurrentSku is not cleared on this path, so a later empty failure can
                        // report the same SKU again.
                        this.onPurchaseFailed(p.getSkus().get(0), result.getDebugMessage());
                    }
                } else {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.e(TAG, "onPurchasesUpdated:empty;code=" + result);
                    }
                    if (mCurrentSku != null) {
                        onPurchaseFailed(mCurrentSku, result.getDebugMessage());
                        mCurrentSku = null;
                    }
                }
            }
        });
    }

    /**
     * A failed query is logged and dropped; mIsQuerySkuDetails stays true, so query() does not
     * retry until onStop resets it.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        int response = result.getResponseCode();

        if (response != BillingClient.BillingResponseCode.OK) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "Failed to query inventory: " + response);
            }
            return;
        }

        AppContext.run(() -> handleSkuDetails(skuDetailsList));
    }

    /**
     * Hands the details to the callback as an array and also serves cached results from
     * querySkuDetails().
     */
    private void handleSkuDetails(List<SkuDetails> skuDetailsList) {
        if (mCallback != null) {
            mCallback.onIapQuerySkuDetailDidSucceed(skuDetailsList.toArray(new SkuDetails[skuDetailsList.size()]));
        }

        // 恢复启动query类操作
        if (mIsAppSetup && !mIsQueryEnabled) {
            setIsQueryEnabled(true);
        }
    }

    /**
     * The non-consumable list is copied, so later setNonConsumableSku calls never change the
     * caller's list.
     */
    public void onCreate(String base64PublicKey, List<String> inAppSkus, List<String> subsSkus, DDIapCallback callback, List<String> nonConsumedSkus) {
        // Create the helper, passing it our context and the public key to verify signatures with

        mCallback = callback;
        mNonConsumedSkus = (nonConsumedSkus != null) ? new ArrayList<>(nonConsumedSkus) : null;

        mHelper = new BillingManager(AppContext.getContext(), this, base64PublicKey, inAppSkus, subsSkus);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startServiceConnection(this::query);
    }

    /**
     * With mHelper null, canPurchase turns false, so later purchase calls take the failure and
     * dialog path.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.destroy();
            mHelper = null;
        }
    }

    /**
     * While a batch is buffered, the query is skipped; onResume handles the buffered purchases
     * instead.
     */
    public void onStart() {
        if (mPendingPurchases != null) {
            return;
        }
        query();
    }

    public void onPause() {
        mPaused = true;
    }

    /**
     * The buffer is cleared before handling, so a purchase update that arrives during handling is
     * not lost or handled twice.
     */
    public void onResume() {
        mPaused = false;

        if (mPendingPurchases != null) {
            List<Purchase> purchases = mPendingPurchases;
            mPendingPurchases = null;
            handlePurchases(purchases);
        } else {
            query();
        }
    }

    /**
     * Resetting both flags lets the next onStart or onResume query again.
     */
    public void onStop() {
        mIsQueryPurchase = false;
        mIsQuerySkuDetails = false;
    }

    /**
     * Does nothing while billing is unsupported; for example, the first call after setup asks for
     * purchases and details, and a second call before onStop asks for nothing.
     */
    private void query() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "query...");
        }

        if (canPurchase()) {
            if (mIsQueryEnabled && !mIsQueryPurchase) {
                mIsQueryPurchase = true;
                mHelper.queryPurchases();
            }
            if (!mIsQuerySkuDetails) {
                mIsQuerySkuDetails = true;
                mHelper.querySkuDetails();
            }
        }
    }

    /**
     * Built on the activity held by AppContext, so it needs a live activity at call time.
     */
    public void showUnSupportMessageDialog() {
        new AlertDialog.Builder(AppContext.getInstance().getActivity())
                .setTitle(R.string.dlg_iab_notice)
                .setMessage(R.string.dlg_iab_not_support)
                .setPositiveButton(R.string.dlg_iab_ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public boolean isQueryEnabled() {
        return mIsQueryEnabled;
    }

    /**
     * Setting the same value does nothing; switching to true runs query() at once.
     */
    public void setIsQueryEnabled(boolean enabled) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "setIsQueryEnabled:" + enabled);
        }

        if (mIsQueryEnabled != enabled) {
            mIsQueryEnabled = enabled;

            if (enabled) {
                query();
            }
        }
    }

    public void setAutoNoAdTypes(DDIapType autoNoAdType) {
        mAutoNoAdType = autoNoAdType;
    }

    public boolean isBillingSupported() {
        return mHelper != null && mHelper.isBillingSupported();
    }

    public boolean areSubscriptionsSupported() {
        return mHelper != null && mHelper.isSubscriptionSupported();
    }

    /**
     * With a helper, SUBS comes only from cached details; otherwise the non-consumable list
     * decides, so an in-app SKU in mNonConsumedSkus gives ENTITLED and any other gives CONSUMABLE.
     */
    public UnitySkuType getSkuType(String sku) {
        if (mHelper != null) {
            SkuDetails skuDetails = mHelper.getSkuDetails(sku);
            if (skuDetails != null) {
                String type = skuDetails.getType();
                if (BillingClient.SkuType.SUBS.equals(type)) {
                    return UnitySkuType.SUBSCRIPTION;
                }
            }
        } else {
            if (isSubscriptions(sku)) {
                return UnitySkuType.SUBSCRIPTION;
            }
        }

        if (isConsumable(sku)) {
            return UnitySkuType.CONSUMABLE;
        }

        return UnitySkuType.ENTITLED;
    }

    /**
     * Only the first SKU of the purchase decides the type.
     */
    public IUnityPurchase toUnityPurchase(Purchase purchase) {
        return new PurchaseImpl(purchase, getSkuType(purchase.getSkus().get(0)));
    }

    public IUnitySkuDetails toUnitySkuDetails(SkuDetails skuDetails) {
        return new SkuDetailsImpl(skuDetails, getSkuType(skuDetails.getSku()));
    }

    /**
     * Returns null when there is no helper or the SKU's details are not cached yet.
     */
    public IUnitySkuDetails getSkuDetails(String sku) {
        if (mHelper != null) {
            SkuDetails skuDetails = mHelper.getSkuDetails(sku);
            if (skuDetails != null) {
                return new SkuDetailsImpl(skuDetails, getSkuType(sku));
            }
        }
        return null;
    }

    public Purchase[] getSubscriptions() {
        if (mHelper != null) {
            return mHelper.getSubscriptions();
        }
        return null;
    }

    public boolean canPurchase() {
        return isBillingSupported();
    }

    /**
     * Reads the preference once, which needs AppContext's activity; later calls use the cached
     * value.
     */
    public boolean isNoAD() { // 判断用户是否去广告
        if (-1 == mNoAd) { // 首次需要去缓存查询一下
            SharedPreferences pref = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
            mNoAd = pref.getBoolean(KEY_NOAD, false) ? 1 : 0;
        }
        return 1 == mNoAd;
    }

    public boolean isSubscriptions(String sku) {
        return mHelper != null && mHelper.isSubscriptions(sku);
    }

    public boolean isSubscriptions(Purchase purchase) {
        return mHelper != null && mHelper.isSubscriptions(purchase);
    }

    public DDIapInfo getIapInfo(String sku) {
        if (mPurchaseInfo != null && mPurchaseInfo.containsKey(sku)) {
            return mPurchaseInfo.get(sku);
        }
        return null;
    }

    /**
     * Creates the entry or updates it in place, so calling again for a SKU replaces its no-ad
     * setting.
     */
    public void setNoAdInfo(String sku, boolean noAd) {
        DDIapInfo info = getIapInfo(sku);
        if (info == null) {
            if (mPurchaseInfo == null) {
                mPurchaseInfo = new HashMap<>();
            }
            info = DDIapInfo.build(sku, noAd);
            mPurchaseInfo.put(sku, info);
        } else {
            info.setNoAd(noAd);
        }
    }

    /**
     * Ignores null, empty and duplicate SKUs; a listed SKU is acknowledged rather than consumed by
     * handlePurchases.
     */
    public void setNonConsumableSku(String sku) {
        if (sku == null || sku.isEmpty()) {
            return;
        }

        if (mNonConsumedSkus == null) {
            mNonConsumedSkus = new ArrayList<>();
        }

        if (!mNonConsumedSkus.contains(sku)) {
            mNonConsumedSkus.add(sku);
        }
    }

    /**
     * Only turns the flag on; the memory cache changes at once and apply() writes the preference
     * in the background.
     */
    private void setNoAD() {
        if (isNoAD()) {
            return;
        }
        mNoAd = 1;

        SharedPreferences.Editor editor = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOAD, true);
        editor.apply();
    }

    private boolean isConsumable(String sku) {
        if (mNonConsumedSkus != null) {
            return !mNonConsumedSkus.contains(sku);
        } else {
            return true;
        }
    }

    /**
     * A null message is replaced by a generic text chosen by billing support; an empty message is
     * passed on unchanged.
     */
    private void onPurchaseFailed(String sku, String errorMsg) {
        if (mCallback != null) {
            if (errorMsg != null) {
                mCallback.onIapPurchaseDidFail(sku, errorMsg);
            } else {
                if (isBillingSupported()) {
                    mCallback.onIapPurchaseDidFail(sku, "An unknown error occured!");
                } else {
                    mCallback.onIapPurchaseDidFail(sku, "Can't purchase on this device!");
                }
            }
        }
    }

    /**
     * An empty batch counts as a failure of the current order, but mCurrentSku stays set here.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "handlePurchases:pay info is null");
            }
            if (mCurrentSku != null) {
                this.onPurchaseFailed(mCurrentSku, "pay info is null");
            }
            return;
        }

        // The subscription snapshot is sent once per batch, before any purchase in it is consumed
        // or acknowledged.
        if (mCallback != null) {
            mCallback.onIapSubscriptionDidUpdate(getSubscriptions());
        }

        for (Purchase purchase : purchases) {
            //Receipt:  { "orderId":"12999763169054705758.1371079406387615", "packageName":"com.example.myapp", "productId":"exampleSku", "purchaseTime":1345678900000, "purchaseToken" : "122333444455555", "autoRenewing" : true }
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, purchase.getOriginalJson());
            }

            // Process the result.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.e(TAG, "skip:PurchaseState=" + purchase.getPurchaseState());
                }
                // 支付失败的回调
                if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                    this.onPurchaseFailed(mCurrentSku, "");
                    mCurrentSku = null;
                }
                continue;
            }
            // The do-while(false) block exists so break can leave the no-ad decision early once
            // the flag is set.
            do {
                // 支付成功...记录去尽广告的状态值
                DDIapInfo iapInfo = getIapInfo(purchase.getSkus().get(0));
                if (isNoAD()) {
                    // 如果内存中已经记录可去广告，那么后续所有类型的订单都不要重复设置
                    break;
                }
                if (iapInfo != null) {
                    // 按Sku设置的去广告信息
                    if (iapInfo.isNoAd()) {
                        setNoAD();
                    }
                } else {
                    // 没有assit 设置去广告的 根据开发时设置的设置去广告类型...
                    if (DDIapType.None != mAutoNoAdType) {
                        // For example, with the default NonSubscription type, an in-app order
                        // without a DDIapInfo entry removes ads while a subscription does not.
                        if (DDIapType.All == mAutoNoAdType ||
                                (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(purchase)) ||
                                (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(purchase))) {
                            setNoAD();
                        }
                    }
                }
            } while (false);

            // 消耗类型的非订阅商品需要完成消耗
            if (isConsumable(purchase.getSkus().get(0)) && !isSubscriptions(purchase)) {
                mHelper.consumeAsync(purchase);
                continue;
            }

            // 未确认的订单需要确认
            if (!purchase.isAcknowledged()) {
                mHelper.ackAsync(purchase);
                continue;
            }

            // 特殊情况时已经消费完成
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
            }

            // 支付成功后的购买状态回调
            if (mCallback != null) {
                mCallback.onIapPurchaseDidFinish(purchase);
            }
        }
    }

    /**
     * Needs cached SKU details; mCurrentSku is set before the flow starts so later callbacks can
     * match the order.
     */
    public void purchase(Activity activity, String sku) {
        if (canPurchase() && mHelper.getSkuDetails(sku) != null) {
            mCurrentSku = sku;
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "purchase...:sku=" + mCurrentSku);
            }

            if (iapDebug) {
                testHandlePurchase(sku);
            } else { //向服务器发起购买请求，等待回调handlePurchase
                mHelper.launchBillingFlow(activity, sku);
            }
        } else {
            onPurchaseFailed(sku, null);
            showUnSupportMessageDialog();
        }
    }

    /**
     * Also needs subscription support, and has no debug path, so iapDebug does not fake
     * subscriptions.
     */
    public void subscription(Activity activity, String sku) {
        if (canPurchase() && areSubscriptionsSupported() && mHelper.getSkuDetails(sku) != null) {
            mCurrentSku = sku;
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "subscription...:sku=" + mCurrentSku);
            }
            mHelper.launchBillingFlow(activity, sku);
        } else {
            onPurchaseFailed(sku, null);
            showUnSupportMessageDialog();
        }
    }

    /**
     * Both SKUs need cached details; the flow replaces oldSku with sku, and only sku becomes the
     * current order.
     */
    public void updateSubscription(Activity activity, String oldSku, String sku) {
        if (canPurchase() && areSubscriptionsSupported() &&
                mHelper.getSkuDetails(oldSku) != null && mHelper.getSkuDetails(sku) != null) {
            mCurrentSku = sku;
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "updateSubscription...:sku=" + mCurrentSku);
            }
            mHelper.launchBillingFlow(activity, sku, oldSku);
        } else {
            onPurchaseFailed(sku, null);
            showUnSupportMessageDialog();
        }
    }

    /**
     * A null array gives the base page; an empty array, or one where each entry lacks a SKU or
     * package, gives an empty string.
     */
    public String userManagerSubscription() {
        Purchase[] purchases = getSubscriptions();
        if (purchases == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "userManagerSubscription:" + SUB_MANAGER_URL);
            }
            return SUB_MANAGER_URL;
        }

        for (Purchase purchase : purchases) {
            if (purchase.getSkus().get(0).equals("") || purchase.getPackageName().equals("")) {
                continue;
            }

            // 至少将当前最新的「订阅skus」和「包名packageName」带上
            String url = SUB_MANAGER_URL + String.format("?sku=%s&package=%s", purchase.getSkus().get(0), purchase.getPackageName());

            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "userManagerSubscription:" + url);
            }
            return url;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.e(TAG, "userManagerSubscription:empty");
        }
        return "";
    }

    /**
     * The skus argument is only logged; all cached or configured details are queried.
     */
    @Deprecated // 改用querySkuDetails
    public void validate(String skus) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "validate...:skus=" + skus);
        }
        querySkuDetails();
    }

    public void querySkuDetails() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "querySkuDetails...");
        }

        // Set before the support check, so handleSkuDetails can re-enable querying even if this
        // call itself queries nothing.
        mIsAppSetup = true;

        if (canPurchase()) {
            // 先检查缓存，没有时重新查询
            List<SkuDetails> skuDetails = mHelper.getSkuDetails();
            // Cached details are delivered at once; otherwise the result comes later through
            // onSkuDetailsResponse.
            if (skuDetails.isEmpty()) {
                mHelper.querySkuDetails();
            } else {
                handleSkuDetails(skuDetails);
            }
        }
    }

    /**
     * Queries purchases directly, bypassing mIsQueryEnabled and mIsQueryPurchase; results come
     * back through onPurchasesUpdated.
     */
    public void restore() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "restore()...");
        }
        if (canPurchase()) {
            this.mHelper.queryPurchases();
        } else {
            showUnSupportMessageDialog();
        }
    }

    public void restoreTransaction() {
        restore();
    }

    /**
     * Resets no-ad and non-consumable state in memory and in preferences; with the list null and
     * auto type None, the re-query consumes every in-app order without removing ads.
     */
    public void testClearNoAd() {
        UiUtil.toast("测试接口 => 清理去广告&非消费类型...");

        mTestModel = true;
        mPurchaseInfo = null;
        mNonConsumedSkus = null;
        mAutoNoAdType = DDIapType.None;
        // Writing 0 directly stops isNoAD from rereading the old preference before apply()
        // finishes.
        mNoAd = 0;

        SharedPreferences.Editor editor = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOAD, false);
        editor.apply();

        if (null != mHelper) {
            this.mHelper.queryPurchases();
        }
    }

    //订单生成测试模式（需要DDIapCallback回调支持）
    public void testHandlePurchase(String sku) {
        // Fakes a successful order and runs the same no-ad decision as handlePurchases, but skips
        // consume and acknowledge and reports the finish directly.
        DDIapInfo iapInfo = getIapInfo(sku);

        // Locale.US keeps the %d values in ASCII digits so the receipt stays valid JSON; the order
        // id and token are empty.
        String receipt = String.format(Locale.US, "{\"orderId\": \"%s\",\"packageName\": \"%s\",\"productId\": \"%s\",\"purchaseTime\": %d,\"purchaseState\": %d,\"purchaseToken\": \"%s\",\"autoRenewing\": %b}",
                "", AppContext.getContext().getPackageName(), sku, System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, "", isSubscriptions(sku));
        Purchase purchase = null;
        try {
            purchase = new Purchase(receipt, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        do {
            // 支付成功...记录去尽广告的状态值
            if (isNoAD()) {
                // 如果内存中已经记录可去广告，那么后续所有类型的订单都不要重复设置
                break;
            }
            if (iapInfo != null) {
                // 按Sku设置的去广告信息
                if (iapInfo.isNoAd()) {
                    setNoAD();
                }
            } else {
                // 没有assit 设置去广告的 根据开发时设置的设置去广告类型...
                if (DDIapType.None != mAutoNoAdType) {
                    if (DDIapType.All == mAutoNoAdType ||
                            (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(sku)) ||
                            (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(sku))) {
                        setNoAD();
                    }
                }
            }
        } while (false);

        if (sku.equals(mCurrentSku)) {
            mCurrentSku = null;
        }

        // 支付成功后的购买状态回调
        if (mCallback != null) {
            mCallback.onIapPurchaseDidFinish(purchase);
        }
    }

    /**
     * Static flag read by purchase(); it changes behaviour for every caller of the singleton.
     */
    public static void setDebug(boolean debug) {
        iapDebug = debug;
    }
}
