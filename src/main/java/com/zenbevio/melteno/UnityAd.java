/*
 * Static entry points that let the game layer query, show and hide ads, manage ad consent and
 * detect tablets. Availability and count queries map a placement name or numeric type to a
 * DGAdType through ADSupport and ask DGAdMediationManager directly on the calling thread. They
 * give false or 0 when the type resolves to Unknown. Show, hide and consent actions are wrapped in
 * Runnables handed to AppContext.run and forwarded to the game handler or PrivacyManager. The
 * consent dialog's result is reported back through UnityMessenger.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dralerix.melteno.template.PubShareService;
import com.melteno.common.AppContext;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.privacy.PrivacyManager;
import com.engin.UnityMessenger;
import com.ixnotia.android.SpreadPrivacyPolicy;
import com.raldefen.android.common.support.ADSupport;

public class UnityAd {
    public static void initAd() {
        // not need to setup
    }

    /**
     * Only a false flag has any effect: it disables the resolved ad type. Passing true never
     * re-enables anything, and an Unknown placement is silently ignored.
     */
    public static void enableAdPlacement(final String placement, final boolean enabled) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    DGAdType adType = ADSupport.getInstance().parseAdType(placement);
                    if (adType != DGAdType.Unknown) {
                        DGAdMediationManager.INSTANCE.disableAd(adType);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the show methods. An unrecognised
     * placement yields false rather than an exception.
     */
    public static boolean hasAd(String placement) {
        DGAdType adType = ADSupport.getInstance().parseAdType(placement);
        if (adType != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(adType);
        }
        return false;
    }

    /**
     * The int grade mask is widened to long with sign extension, so -1 becomes -1L with all bits
     * set.
     */
    public static boolean hasAdWithGrades(String placement, int adGrades) {
        DGAdType adType = ADSupport.getInstance().parseAdType(placement);
        if (adType != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(adType, ((long)adGrades));
        }
        return false;
    }

    /**
     * The platform mask goes in the third position, with null in the second, so only the platform
     * argument is supplied here.
     */
    public static boolean hasAdWithPlatforms(String placement, int adPlatforms) {
        DGAdType adType = ADSupport.getInstance().parseAdType(placement);
        if (adType != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(adType, null, ((long)adPlatforms));
        }
        return false;
    }

    /**
     * Uses the integer overload of parseAdType, so callers pass a numeric type instead of a
     * placement name. An Unknown type counts as 0.
     */
    public static int countAd(int adType) {
        DGAdType type = ADSupport.getInstance().parseAdType(adType);
        if (type != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(type);
        }
        return 0;
    }

    /**
     * Here the grades go in the second position and null in the third, the reverse of the argument
     * layout in hasAdWithPlatforms.
     */
    public static int countAd(int adType, int adGrades) {
        DGAdType type = ADSupport.getInstance().parseAdType(adType);
        if (type != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(type, (long)adGrades, null);
        }
        return 0;
    }

    /**
     * No readiness check is made here, so the request reaches the game handler whether or not
     * hasAd would report true.
     */
    public static void showAd(final String placement, final String token, final int adPlatforms) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().showAdWithPlatforms(placement, token, adPlatforms);
            }
        });
    }

    public static void showBbanner(String placement, String token, float x, float y, float width, float height, boolean doubleAd){
    }

    public static void resumeBbanner(String placement, String token) {
    }

    /**
     * Read directly on the calling thread without going through AppContext.run.
     */
    public static float getBannerHeight() {
        return ADSupport.getInstance().getAdHeight();
    }

    public static void showNativeAd(String placement, String token, float x, float y, float width, float height, boolean doubleAd){
    }

    public static void resumeNativeAd(String placement) {
    }

    public static void hideNativeAd(boolean doubleAd) {
    }

    /**
     * The handler takes the token first and the position flag second, the reverse of this method's
     * parameter order.
     */
    public static void showBanner(final boolean top, final String token) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().showBanner(token, top);
            }
        });
    }

    public static void hideBbanner(String placement, boolean doubleAd) {

    }

    public static void hideBanner() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().hideBanner();
            }
        });
    }

    /**
     * The arguments are likewise swapped: the handler receives the token before adSource.
     */
    public static void showInterstitialAd(final String adSource, final String token) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().showInterstitialAd(token, adSource);
            }
        });
    }

    public static void showRewardedVideo(final String token) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().showRewardVideo(token);
            }
        });
    }

    /**
     * Answered synchronously, while granting, revoking and showing consent are deferred through
     * AppContext.run.
     */
    public static boolean needConsent() {
        return PrivacyManager.getInstance().needConsent();
    }

    public static void grantConsent() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PrivacyManager.getInstance().grantConsent();
            }
        });
    }

    public static void revokeConsent() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                PrivacyManager.getInstance().revokeConsent();
            }
        });
    }

    /**
     * The activity is read once inside the Runnable and reused for both the dialog and the privacy
     * policy page. The UrlType is ignored, so any link click opens the same policy.
     */
    public static void showConsent() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                final Activity activity = AppContext.getInstance().getActivity();
                PrivacyManager.getInstance().showConsent(activity, new DGAdConsentDialog.Listener() {
                    @Override
                    public void onClickUrl(DGAdConsentDialog.UrlType type) {
                        SpreadPrivacyPolicy.showPrivacyPolicy(activity);
                    }

                    @Override
                    public void onDismissWithConsent(boolean isPersonalized) {
                        // The dismissal's personalised flag is the only consent outcome forwarded
                        // to the game.
                        UnityMessenger.onConsentDismissWithResult(isPersonalized);
                    }
                });
            }
        });
    }

    /**
     * The configuration-based check wins when it matches. If the context is null or the layout is
     * smaller than large, the physical diagonal decides, and without an activity the answer is
     * false.
     */
    public static boolean deviceIsTablet() {
        // Large or bigger screen layout counts as a tablet
        if (AppContext.getContext() != null) {
            // The mask isolates the size bits of screenLayout. Because of >=, both LARGE and
            // XLARGE qualify.
            if ((AppContext.getContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return true;
            }
        }

        // Otherwise fall back to the physical screen size
        Activity activity = AppContext.getInstance().getActivity();
        if (activity != null) {
            return physicalDimensions(activity);
        }

        return false;
    }

    /**
     * Uses densityDpi, the generalised density bucket, for both axes, so the inch figures are
     * approximations rather than exact physical sizes.
     */
    private static boolean physicalDimensions(Activity activity) {
        // Compute screen physical size
        float widthInches = 0;
        float heightInches = 0;
        float diagonalInches = 0;

        Display disp = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);
        // Each axis is converted to inches before the diagonal is taken. For example, 1080 by
        // 2340 px at 420 dpi gives about 2.57 and 5.57, so the diagonal is about 6.14 and the
        // result is false.
        widthInches = (float) displayMetrics.widthPixels/displayMetrics.densityDpi;
        heightInches = (float) displayMetrics.heightPixels/displayMetrics.densityDpi;
        diagonalInches = (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        // The bound is inclusive, so a diagonal of exactly 7.0 inches counts as a tablet.
        if (diagonalInches >= 7.0){
            return true;
        }
        return false;
    }
}
