/*
 * Wraps the Google Play Billing client so callers can query products, buy, acknowledge and consume
 * without managing the connection themselves. Each request goes through executeServiceRequest: it
 * runs at once while connected, otherwise it starts a connection or joins the queue of one already
 * starting, and on a successful setup product details are fetched before the queued work runs.
 * Disconnects schedule reconnects on the main looper with a doubling delay. Verified purchases and
 * product details are kept in member lists shared by the lookup methods, and in-app details are
 * also saved to a file and reloaded at construction. Results are forwarded to one
 * BillingUpdatesListener.
 */
package com.melteno.iap.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melteno.common.AppContext;
import com.melteno.common.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's purchase listener in the constructor, so results of every billing
 * flow arrive at onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * JSON keys of a purchase's original data; only ORIGINAL_AUTORENEWING is read here, by
     * isSubscriptions(Purchase).
     */
    public static final String ORIGINAL_ORDERID = "orderId";
    public static final String ORIGINAL_PURCHASETOKEN = "purchaseToken";
    public static final String ORIGINAL_SKU = "productId";
    public static final String ORIGINAL_PURCHASETIME = "purchaseTime";
    public static final String ORIGINAL_AUTORENEWING = "autoRenewing";
    private static final String TAG = "BillingManager";
    // Default value of mReconnectMs (1 second)
    private final static long RECONNECT_TIMER_START_MS = 1000;
    // Maximum reconnection time as we increase the back-off
    private final static long RECONNECT_TIMER_MAX_TIME_MS = 1000 * 60 * 15; // 15 minutes
    /**
     * File name under FileUtil.getFilePath where the in-app product details are cached as a JSON
     * array.
     */
    private static final String kInAppSkuDetails = "InAppSkuDetails_V5";
    /**
     * Main-looper handler, so reconnect attempts are posted to the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private boolean mIsServiceConnected = false;  // true 已经连接到Google Play
    private boolean mIsServiceConnecting = false; // true 正在连接 Google Play
    /**
     * Result of the last setup attempt; stays null until the first one finishes, which
     * isBillingSupported treats as supported.
     */
    private BillingResult mConnectionResult;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Requests that arrived while a connection was starting; run in order after a successful setup
     * and dropped on disconnect.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    private BillingClient mBillingClient;
    /**
     * Tokens with a consume call in flight, created on first use, so the same purchase is not
     * consumed twice at once.
     */
    private Set<String> mTokensToBeConsumed;
    private final List<String> mInAppSkuList;
    private final List<String> mSubsSkuList;
    private final String mBase64EncodedPublicKey;
    /**
     * The four mIsQuery flags mark calls in flight and block duplicates; the two Done flags stay
     * true after the first OK details response for that type.
     */
    private boolean mIsQueryInAppPurchases = false;
    private boolean mIsQuerySubsPurchases = false;
    private boolean mIsQueryInAppSkuDetails = false;
    private boolean mIsQuerySubsSkuDetails = false;
    private boolean mIsQueryInAppSkuDetailsDone = false;
    private boolean mIsQuerySubsSkuDetailsDone = false;
    /**
     * Next reconnect delay, doubled after each scheduled retry up to the 15 minute cap.
     */
    private long mReconnectMs = RECONNECT_TIMER_START_MS;

    /**
     * Purchases that passed handlePurchase, refilled by queryPurchases; in-app entries are removed
     * when consumed.
     */
    private final List<Purchase> mInAppPurchases = new ArrayList<>();
    private final List<Purchase> mSubsPurchases = new ArrayList<>();
    private final List<SkuDetails> mInAppSkuDetails = new ArrayList<>();
    private final List<SkuDetails> mSubsSkuDetails = new ArrayList<>();

    public BillingManager(Context context, final BillingUpdatesListener updatesListener,
                          String base64EncodedPublicKey, List<String> inAppSkuList, List<String> subsSkuList) {
        mBillingUpdatesListener = updatesListener;
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mInAppSkuList = inAppSkuList;
        mSubsSkuList = subsSkuList;
        // Loads the cached in-app details before any query, so getSkuDetails(productId) can find
        // them while no connection exists yet.
        initDB();
        // enablePendingPurchases lets the client report purchases that are not yet paid;
        // handlePurchase filters those out because it keeps only PURCHASED ones.
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
    }

    private void initDB() {
        // An empty or missing file leaves mInAppSkuDetails empty.
        String skuData = FileUtil.readFile(FileUtil.getFilePath(AppContext.getContext(), kInAppSkuDetails));
        if (!TextUtils.isEmpty(skuData)) {
            try {
                JSONArray jsonArray = new JSONArray(skuData);
                for (int i = 0 ; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each array element is turned back into a SkuDetails from its JSON text; a
                    // JSONException ends the loop, keeping the entries already added.
                    SkuDetails skuDetails = new SkuDetails(jsonObject.toString());
                    mInAppSkuDetails.add(skuDetails);
                }
            } catch (JSONException e) {
            }
        }
    }

    private void updateDB() {
        // Nothing is written for an empty list, so an earlier cache file stays as it was.
        if (mInAppSkuDetails.isEmpty()) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (SkuDetails skuDetails : mInAppSkuDetails) {
            try {
                JSONObject jsonObject = new JSONObject(skuDetails.getOriginalJson());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                // One entry whose JSON fails to parse cancels the whole write, leaving the file
                // unchanged rather than partly saved.
                return;
            }
        }
        FileUtil.writeFile(FileUtil.getFilePath(AppContext.getContext(), kInAppSkuDetails), jsonArray.toString());
    }

    public void destroy() {
        // The client is ended and cleared only when it reports ready; afterwards every queued
        // request returns early on the null check.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Returns false only when the last setup result was BILLING_UNAVAILABLE or
     * FEATURE_NOT_SUPPORTED; no result yet, or any other code, counts as supported.
     */
    public boolean isBillingSupported() {
        if (mConnectionResult != null) {
            if (mConnectionResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE || mConnectionResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, "getResponseCode:" + mConnectionResult.getResponseCode());
                }
                return false;
            }
        }
        return true;
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "querySkuDetailsAsync...");
        }
        // The request waits for a connection if needed; the null check inside covers a client
        // cleared by destroy while waiting.
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (result, skuDetailsList) -> {
                        // 0 is the OK response code; only then are the cached details replaced,
                        // while the caller's listener gets every result, failures included.
                        if (result.getResponseCode() == 0) {
                            // Any type other than INAPP is treated as subscriptions.
                            if (BillingClient.SkuType.INAPP.equals(itemType)) {
                                handleInAppSkuDetails(skuDetailsList);
                            } else {
                                handleSubsSkuDetails(skuDetailsList);
                            }
                        }
                        if (listener != null) {
                            listener.onSkuDetailsResponse(result, skuDetailsList);
                        }
                    });
        });
    }

    public void queryPurchaseHistoryAsync(@BillingClient.SkuType final String skuType, final PurchaseHistoryResponseListener listener) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "queryPurchaseHistoryAsync...");
        }
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            // The listener is called directly, so a null listener fails only when the response
            // arrives.
            mBillingClient.queryPurchaseHistoryAsync(skuType, ((billingResult, list) -> listener.onPurchaseHistoryResponse(billingResult, list)));
        });
    }

    public void consumeAsync(final Purchase purchase) {
        // Only completed purchases are consumed; pending ones are logged and ignored. Every
        // purchase here must have at least one product id, as getSkus().get(0) is read.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "consumeAsync PurchaseState != PURCHASED:" + purchase.getSkus().get(0));
            }
            return;
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "consumeAsync...:" + purchase.getSkus().get(0));
        }

        // Skip tokens that are already scheduled to be consumed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            }
            return;
        }
        mTokensToBeConsumed.add(purchase.getPurchaseToken());

        final ConsumeResponseListener listener = (result, outToken) -> {
            // The token is released whatever the result, so a failed consume can be retried later.
            mTokensToBeConsumed.remove(outToken);
            // Removes the first in-app entry whose first product id matches, not necessarily the
            // same purchase object; the listener is told in every case with the raw result.
            int index = indexOfPurchase(purchase.getSkus().get(0));
            if (-1 != index) {
                mInAppPurchases.remove(index);
            }
            mBillingUpdatesListener.onConsumePurchase(purchase, result);
        };
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(consumeParams, listener);
        });
    }

    public void ackAsync(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "ackAsync PurchaseState != PURCHASED:" + purchase.getSkus().get(0));
            }
            return;
        }
        // Already acknowledged purchases are skipped, so the listener gets no callback for them.
        if (purchase.isAcknowledged()) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "ackAsync isAcknowledged already:" + purchase.getSkus().get(0));
            }
            return;
        }

        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    billingResult -> mBillingUpdatesListener.onAcknowledgePurchase(purchase, billingResult));
        });
    }

    public void launchBillingFlow(Activity activity, String sku) {
        launchBillingFlow(activity, sku, null);
    }

    public void launchBillingFlow(Activity activity, String newSku, String oldSku) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "launchBillingFlow:" + newSku);
        }
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            // The product must already be in one of the cached detail lists; if it isn't, nothing
            // is launched and the caller is not told.
            SkuDetails billinglineName = getSkuDetails(newSku);
            if (billinglineName == null) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.e(TAG, "no SkuDetails: " + newSku);
                }
                return;
            }
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "launchBillingFlow: " + billinglineName);
            }

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(billinglineName);
            // With an old product whose purchase and token are known, the new flow replaces that
            // subscription with DEFERRED proration, so the change takes effect when the old period
            // ends; otherwise a plain purchase flow is launched.
            if (oldSku != null) {
                Purchase oldPurchase = getPurchase(oldSku);
                if (oldPurchase != null && !TextUtils.isEmpty(oldPurchase.getPurchaseToken())) {
                    BillingFlowParams.SubscriptionUpdateParams params = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldPurchase.getPurchaseToken())
                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED).build();
                    builder.setSubscriptionUpdateParams(params);
                }
            }
            mBillingClient.launchBillingFlow(activity, builder.build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "onPurchasesUpdated:" + result.getResponseCode());
        }
        // On OK, the purchases are filtered through handlePurchase, so the listener gets only
        // completed ones with a valid signature; an empty list is passed when the client sent
        // none.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> handlePurchases = new ArrayList<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.d(TAG, "onPurchasesUpdated:" + purchase.getSkus().get(0));
                    }
                    handlePurchase(purchase, handlePurchases);
                }
            }
            mBillingUpdatesListener.onPurchasesUpdated(result, handlePurchases);
        } else {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "onPurchasesUpdated() got resultCode: " + result.getResponseCode());
            }
            // On any other code the client's list is forwarded as is, which may be null.
            mBillingUpdatesListener.onPurchasesUpdated(result, purchases);
        }
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // 多条请求，等待连接成功，在依次执行
        if (mIsServiceConnecting) {
            if (executeOnSuccess != null) {
                mPending.add(executeOnSuccess);
            }
            return;
        }

        // With no client, nothing is queued and the runnable is dropped.
        if (mBillingClient == null) {
            return;
        }

        mIsServiceConnecting = true;
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "startServiceConnection...");
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "Setup finished. Response: " + result);
                }
                mIsServiceConnecting = false;
                mConnectionResult = result;
                // The connected flag and the saved result are set before the listener and the
                // queued work run, so requests made from those callbacks execute at once.
                mIsServiceConnected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                mBillingUpdatesListener.onBillingSetupFinished();

                // On success, product details are fetched first, then the triggering request, then
                // the queue in arrival order; on any other code none of them run and the queue is
                // kept until a later success or a disconnect.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    if (null != executeOnSuccess) {
                        executeOnSuccess.run();
                    }
                    for (Runnable runnable : mPending) {
                        runnable.run();
                    }
                    mPending.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, "onBillingServiceDisconnected.");
                }
                // Queued requests are discarded on disconnect; only the retry is scheduled.
                mPending.clear();
                mIsServiceConnected = false;
                mIsServiceConnecting = false;
                retryBillingServiceConnection();
            }
        });
    }

    // 持续重连
    private void retryBillingServiceConnection() {
        //when wait time is finished, retry connection
        sHandler.postDelayed(() -> startServiceConnection(null), mReconnectMs);
        // The delay in effect is posted first and doubled afterwards: 1000 ms, then 2000, 4000 and
        // so on until 512000 doubles to 1024000 and is capped at 900000, which then repeats.
        mReconnectMs = Math.min(mReconnectMs * 2, RECONNECT_TIMER_MAX_TIME_MS);
    }

    // 执行request请求 mIsServiceConnected保证当前已经连接到google play
    private void executeServiceRequest(Runnable runnable) {
        // Relies on the flag from the last setup or disconnect callback rather than asking the
        // client for its state.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    public boolean isSubscriptionSupported() {
        if (mBillingClient == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "areSubscriptionsSupported: null == mBillingClient");
            }
            return false;
        }
        // Asks the client directly, without going through executeServiceRequest, so the answer
        // reflects the connection as it is now.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public boolean isSubscriptions(String productId) {
        if (mSubsSkuList != null) {
            // Only membership in the configured subscription id list counts; a null list means no
            // subscriptions.
            return mSubsSkuList.contains(productId);
        }
        return false;
    }

    public boolean isSubscriptions(Purchase purchase) {
        // Without SkuDetails, fall back to checking the purchase JSON for the auto-renewing field
        if (purchase != null) {
            SkuDetails skuDetails = getSkuDetails(purchase.getSkus().get(0));
            if (skuDetails != null) {
                return BillingClient.SkuType.SUBS.equals(skuDetails.getType());
            } else {
                String json = purchase.getOriginalJson();
                if (json != null) {
                    // A plain substring test on the JSON text, so the key appearing anywhere in it
                    // returns true.
                    return json.contains(ORIGINAL_AUTORENEWING);
                }
            }
        }
        return false;
    }

    public Purchase[] getSubscriptions() {
        // Returns a new array; changes to it do not touch mSubsPurchases.
        return mSubsPurchases.toArray(new Purchase[mSubsPurchases.size()]);
    }

    public void queryPurchases() {
        // If either purchase query is still in flight the whole call is skipped, so at most one
        // query of each type runs at a time.
        if (mIsQueryInAppPurchases || mIsQuerySubsPurchases) {
            return;
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "queryPurchases...");
        }
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            if (!mIsQueryInAppPurchases) {
                mIsQueryInAppPurchases = true;
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    mIsQueryInAppPurchases = false;
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || mBillingClient == null) {
                        return;
                    }
                    // The list is cleared only after an OK result, so a failed query keeps the
                    // previous purchases.
                    mInAppPurchases.clear();
                    for ( Purchase purchase : purchases) {
                        handlePurchase(purchase, mInAppPurchases);
                    }
                    // The listener gets the member list itself, which later queries and consumes
                    // modify in place.
                    mBillingUpdatesListener.onPurchasesUpdated(result, mInAppPurchases);
                });
            }
            if (!mIsQuerySubsPurchases) {
                mIsQuerySubsPurchases = true;
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
                    mIsQuerySubsPurchases = false;
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || mBillingClient == null) {
                        return;
                    }
                    mSubsPurchases.clear();
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, mSubsPurchases);
                    }
                    mBillingUpdatesListener.onPurchasesUpdated(result, mSubsPurchases);
                });
            }
        });
    }

    public List<SkuDetails> getSkuDetails() {
        List<SkuDetails> skuDetailsToReturn = new ArrayList<>();
        // A configured type whose details have not yet come back OK makes the result empty. For
        // example, with in-app ids set and no subscription ids, this returns the in-app details
        // once their query has succeeded and an empty list before that.
        if (mInAppSkuList != null && !mInAppSkuList.isEmpty()) {
            if (!mIsQueryInAppSkuDetailsDone) {
                return skuDetailsToReturn;
            }
        }
        if (mSubsSkuList != null && !mSubsSkuList.isEmpty()) {
            if (!mIsQuerySubsSkuDetailsDone) {
                return skuDetailsToReturn;
            }
        }
        skuDetailsToReturn.addAll(mInAppSkuDetails);
        skuDetailsToReturn.addAll(mSubsSkuDetails);
        return skuDetailsToReturn;
    }

    public void querySkuDetails() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "querySkuDetails...");
        }

        // Each type is queried only when ids are configured and neither a query is running nor one
        // has already succeeded, so repeated setups do not refetch.
        if (mInAppSkuList != null && !mInAppSkuList.isEmpty()
                && !mIsQueryInAppSkuDetails && !mIsQueryInAppSkuDetailsDone) {
            mIsQueryInAppSkuDetails = true;
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, mInAppSkuList, (result, skuDetailsList) -> {
                mIsQueryInAppSkuDetails = false;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsQueryInAppSkuDetailsDone = true;
                    // The shared callback fires only when the other type has nothing to fetch or
                    // is already done, so it is sent once both parts are ready; the later of the
                    // two sends it.
                    if ((mSubsSkuList == null || mSubsSkuList.isEmpty()) || mIsQuerySubsSkuDetailsDone) {
                        mBillingUpdatesListener.onSkuDetailsResponse(result, getSkuDetails());
                    }
                }
            });
        }

        if (mSubsSkuList != null && !mSubsSkuList.isEmpty()
                && !mIsQuerySubsSkuDetails && !mIsQuerySubsSkuDetailsDone) {
            mIsQuerySubsSkuDetails = true;
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, mSubsSkuList, (result, skuDetailsList) -> {
                mIsQuerySubsSkuDetails = false;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsQuerySubsSkuDetailsDone = true;
                    if ((mInAppSkuList == null || mInAppSkuList.isEmpty()) || mIsQueryInAppSkuDetailsDone) {
                        mBillingUpdatesListener.onSkuDetailsResponse(result, getSkuDetails());
                    }
                }
            });
        }
    }

    private void handlePurchase(Purchase purchase, List<Purchase> handlePurchases) {
        // Purchases not in the PURCHASED state are dropped silently.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // The signed JSON and signature are checked against the configured public key; failing
        // ones are logged and not added.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            }
            return;
        }
        handlePurchases.add(purchase);
    }

    // 一次性商品
    public int indexOfPurchase(String productId) {
        for (int i = 0; i < mInAppPurchases.size(); i++) {
            if (mInAppPurchases.get(i).getSkus().get(0).equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    // 订阅
    public int indexOfSubs(String productId) {
        for (int i = 0; i < mSubsPurchases.size(); i++) {
            if (mSubsPurchases.get(i).getSkus().get(0).equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    public Purchase getPurchase(String productId) {
        // In-app purchases are searched before subscriptions, and the first whose first product id
        // matches wins.
        for (Purchase purchase : mInAppPurchases) {
            if (purchase.getSkus().get(0).equals(productId)) {
                return purchase;
            }
        }
        for (Purchase purchase : mSubsPurchases) {
            if (purchase.getSkus().get(0).equals(productId)) {
                return purchase;
            }
        }
        return null;
    }

    public SkuDetails getSkuDetails(String productId) {
        // Searches in-app details, including those loaded from the file, before subscription
        // details; returns null when neither has the id.
        for (SkuDetails skuDetails : mInAppSkuDetails) {
            if (skuDetails.getSku().equals(productId)) {
                return skuDetails;
            }
        }
        for (SkuDetails skuDetails : mSubsSkuDetails) {
            if (skuDetails.getSku().equals(productId)) {
                return skuDetails;
            }
        }
        return null;
    }

    // 一次性商品是从数据库取出来的. 保证显示.
    private void handleInAppSkuDetails(List<SkuDetails> skuDetailsList) {
        // An empty response keeps the cached list, so products loaded from the file can still be
        // shown.
        if (skuDetailsList.isEmpty()) {
            return;
        }
        boolean isUpdate = false;
        // A different count forces a replace; with the same count, each new entry must match a
        // cached one found by id, or the list is replaced and the file rewritten.
        if (skuDetailsList.size() != mInAppSkuDetails.size()) {
            isUpdate = true;
        } else {
            for (SkuDetails skuDetails : skuDetailsList) {
                SkuDetails skuDetailsold = getSkuDetails(skuDetails.getSku());
                if (!(skuDetailsold != null && skuDetails.equals(skuDetailsold))) {
                    isUpdate = true;
                    break;
                }
            }
        }
        if (isUpdate) {
            mInAppSkuDetails.clear();
            mInAppSkuDetails.addAll(skuDetailsList);
            updateDB();
        }
    }

    private void handleSubsSkuDetails(List<SkuDetails> skuDetailsList) {
        // Subscription details are not cached on disk; each OK response replaces them completely,
        // even with an empty list.
        mSubsSkuDetails.clear();
        mSubsSkuDetails.addAll(skuDetailsList);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // An IOException from the check counts as an invalid signature.
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Receives purchase updates and product details through the inherited callbacks, plus setup
     * completion after each connection attempt and the results of consume and acknowledge calls.
     */
    public interface BillingUpdatesListener extends PurchasesUpdatedListener, SkuDetailsResponseListener {
        void onBillingSetupFinished();
        void onConsumePurchase(Purchase purchase, BillingResult billingResult);
        void onAcknowledgePurchase(Purchase purchase, BillingResult billingResult);
    }

}
