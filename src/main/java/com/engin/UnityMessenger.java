/*
 * Each public method passes its own name and arguments to send, which writes them as script text
 * and has the engine evaluate it. Strings are written as JSON string literals, and every other
 * value as its String.valueOf text. The game handler from PubShareService supplies the game
 * thread. Evaluation is posted there, so the calling thread never runs script, and any thread may
 * call these methods.
 */
package com.engin;

import android.util.Log;

import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every message Java sends to the game. Each is written as a call of the game's UnityMessenger
 * object and handed, on the game thread, to the engine. Without a game handler (no game screen
 * yet) the message is dropped.
 */
public class UnityMessenger {
    private static final String TAG = "UnityMessenger";

    /**
     * Example: send("onBannerShown", "tok", "admob") builds
     * UnityMessenger.onBannerShown("tok","admob"), and send("moreDidRefresh", 3L, 1L) builds
     * UnityMessenger.moreDidRefresh(3,1).
     */
    private static void send(String method, Object... args) {
        StringBuilder call = new StringBuilder("UnityMessenger.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            // JSONObject.quote adds the quotes and escapes quotes, backslashes and control
            // characters, so any string arrives as one literal. A null String is not an instance
            // of String, so it is written as the bare word null, and booleans and numbers are
            // written as plain text.
            call.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        // The full text is built before the handler check, so a dropped message can still be
        // logged whole.
        final String message = call.append(')').toString();
        // The handler is held weakly, so this reads null once the game screen is gone.
        GameHandlerInterface handler = PubShareService.getInstance().getGameHandler();
        if (handler == null) {
            Log.w(TAG, "no game, dropped: " + message);
            return;
        }
        // message is final so the lambda can capture it; the lambda runs later on the game thread,
        // not here.
        handler.runOnGameThread(() -> Cocos2dxJavascriptJavaBridge.evalString(message));
    }

    /**
     * A boolean goes out as true or false, without quotes.
     */
    public static void onGoogleReviewShowResult(boolean success) {
        send("onGoogleReviewShowResult", success);
    }

    /**
     * Both onDataDidChange overloads call the same script name: this one with two string
     * arguments, the other with a single JSON string.
     */
    public static void onDataDidChange(String key, String data) {
        send("onDataDidChange", key, data);
    }

    public static void onDataDidChange(String json) {
        send("onDataDidChange", json);
    }

    public static void interstitialDidShow(String scene) {
        send("interstitialDidShow", scene);
    }

    public static void interstitialDidClose(String scene) {
        send("interstitialDidClose", scene);
    }

    public static void interstitialDidClick(String scene) {
        send("interstitialDidClick", scene);
    }

    public static void startInterstitialDidShow(String scene) {
        send("startInterstitialDidShow", scene);
    }

    public static void startInterstitialDidClick(String scene) {
        send("startInterstitialDidClick", scene);
    }

    public static void stickeeDidShow(String scene) {
        send("stickeeDidShow", scene);
    }

    public static void stickeeDidClick(String scene) {
        send("stickeeDidClick", scene);
    }

    /**
     * The two longs are written as bare numbers, not quoted.
     */
    public static void moreDidRefresh(long cached, long displayed) {
        send("moreDidRefresh", cached, displayed);
    }

    public static void moreDidShow(String scene) {
        send("moreDidShow", scene);
    }

    public static void videoDismiss(int code) {
        send("videoDismiss", code);
    }

    public static void onUnityShareResult(boolean success) {
        send("onUnityShareResult", success);
    }

    public static void onInterstitialLoaded(String unitId, String platform) {
        send("onInterstitialLoaded", unitId, platform);
    }

    public static void onRewardedVideoLoaded(String unitId, String platform) {
        send("onRewardedVideoLoaded", unitId, platform);
    }

    public static void onBannerShown(String token, String platform) {
        send("onBannerShown", token, platform);
    }

    public static void onInterstitialShown(String token, String platform) {
        send("onInterstitialShown", token, platform);
    }

    public static void onRewardedVideoShown(String token, String platform) {
        send("onRewardedVideoShown", token, platform);
    }

    public static void onBannerClicked(String token, String platform) {
        send("onBannerClicked", token, platform);
    }

    public static void onInterstitialClicked(String token, String platform) {
        send("onInterstitialClicked", token, platform);
    }

    public static void onRewardedVideoClicked(String token, String platform) {
        send("onRewardedVideoClicked", token, platform);
    }

    public static void onInterstitialDismissed(String token, String platform) {
        send("onInterstitialDismissed", token, platform);
    }

    public static void onRewardedVideoDismissed(String token, String platform) {
        send("onRewardedVideoDismissed", token, platform);
    }

    public static void onRewardedVideoCompleted(String token, String platform) {
        send("onRewardedVideoCompleted", token, platform);
    }

    public static void onIabSetupFinished(boolean success) {
        send("onIabSetupFinished", success);
    }

    /**
     * A JSONArray is not a String, so String.valueOf writes its JSON text unquoted and the script
     * receives an array literal.
     */
    public static void onSubscriptions(JSONArray subscriptions) {
        send("onSubscriptions", subscriptions);
    }

    /**
     * json is a String, so it arrives quoted: the script gets text it must parse itself, unlike
     * the array literal of onSubscriptions.
     */
    public static void onProductValidateSucceeded(String json) {
        send("onProductValidateSucceeded", json);
    }

    public static void onProductPurchaseSucceeded(String originalJson) {
        send("onProductPurchaseSucceeded", originalJson);
    }

    public static void onProductPurchaseFailed(String sku) {
        send("onProductPurchaseFailed", sku);
    }

    public static void onConsentDismissWithResult(boolean consent) {
        send("onConsentDismissWithResult", consent);
    }

    public static void onRemoteConfigSuccess(boolean success) {
        send("onRemoteConfigSuccess", success);
    }

    public static void onRequestPermissionsResult(String json) {
        send("onRequestPermissionsResult", json);
    }
}
