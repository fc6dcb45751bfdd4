package com.dralerix.melteno.template;

/**
 * What the game screen does for the game-facing static API: ads, the cross-promotion
 * interstitial, purchases and the game thread.
 */
public interface GameHandlerInterface {
    void hideBanner();

    void showBanner(String scene, boolean top);

    void showInterstitialAd(String scene, String placement);

    boolean isInterstitialAdReady(String scene);

    void showAdWithPlatforms(String placement, String scene, long platforms);

    boolean isAdWithPlatformsReady(String placement, long platforms);

    boolean isRewardVideoReady();

    void showRewardVideo(String scene);

    void setWillShowRewardInterstitial(boolean willShow);

    void initSdk();

    void onIabPurchaseFinished(String sku);

    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String scene);

    void runOnGameThread(Runnable r);

    void showExitConfirmDlg();
}
