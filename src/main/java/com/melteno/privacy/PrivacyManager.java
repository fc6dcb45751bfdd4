/*
 * Decides whether a consent prompt is needed and records the user's answer, through a lazily
 * created singleton that owns one DgCMP instance. initCMP creates and starts that DgCMP only on
 * its first call, passing on any dialog listener set earlier; setCMPListener reaches it only once
 * it exists. needConsent reads the cmp_manual_control manifest flag through DGPrivacyUtils, then
 * combines whether DgCMP exists, its isS3OpenCMP result, the country code and the stored consent
 * state. showConsent shows the consent dialog and stores AGREE or REJECT through grantConsent and
 * revokeConsent, which write to DGPrivacyUtils' preferences.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.content.Context;

import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacyLog;
import com.melteno.privacy.tools.DgPrivacySetting;

/**
 * 隐私管理
 *
 * <p> 隐私管理类，包含 DG's Consent Managemenmt Platform （DG CMP） </p>
 *
 * <p> 通过AndroidManifest.xml中的元数据 cmp_manual_control 决定是否由应用层控制隐私协议 </br>
 *         <meta-data
 *             android:name="cmp_manual_control"
 *             android:value="true" />
 * </p>
 *
 * <p> 初始化: </br>
 *          PrivacyManager.getInstance().initCMP(activity, isS3OpenCMP, cmpShowTimes);
 * </p>
 *
 */
public class PrivacyManager {
    private static final String TAG = "DGPrivacy-PrivacyManager";
    /**
     * Created once by initCMP and never reset here; while it is null, needConsent takes its no-CMP
     * paths and both setters skip forwarding.
     */
    private DgCMP dgCMP;
    /**
     * Held so that a listener set before initCMP is handed to the DgCMP when it is created; may
     * stay null if none was set.
     */
    private DGAdConsentDialog.Listener cmpConsentDialogListener;

    private PrivacyManager() {

    }

    public static PrivacyManager getInstance() {
        return PrivacyManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the class loader initialises INSTANCE on the first getInstance call, which
     * gives lazy, thread-safe creation without locking.
     */
    private static class PrivacyManagerHolder {
        private static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    /**
     * 初始化CMP平台
     *
     * @param activity
     * @param isS3OpenCMP 是否开启S3 CMP
     * @param cmpShowTimes CMP显示次数
     */
    public void initCMP(Activity activity, boolean isS3OpenCMP, int cmpShowTimes) {
        // Later calls are ignored entirely, so the isS3OpenCMP and cmpShowTimes passed first stay
        // in effect even if a second call passes different values.
        if (dgCMP == null) {
            dgCMP = new DgCMP();
            dgCMP.setDGAdConsentDialogListener(cmpConsentDialogListener);
            DgPrivacyLog.INSTANCE.d(TAG, "开始初始化CMP isS3OpenCMP: " + isS3OpenCMP + " cmpShowTimes: " + cmpShowTimes);
            DgPrivacyLog.INSTANCE.d(TAG, "sdk version : 1.0.8-terms");
            dgCMP.initCMP(activity, isS3OpenCMP, cmpShowTimes);
        }
    }

    /**
     * 判断是否需要显示隐私授权
     *
     * @return true:需要显示隐私授权
     */
    public boolean needConsent() {
        boolean needConsent = false;
        Context context = DGPrivacyUtils.getContext();
        // A missing key, a non-boolean value or a null context all yield false, which selects the
        // non-manual branch.
        boolean isManualControl = DGPrivacyUtils.getMetaDataBoolean(context, "cmp_manual_control", false);
        if (!isManualControl) {
            DgPrivacyLog.INSTANCE.d(TAG, "应用层不再控制隐私协议");
            //应用层不再控制隐私
            if (getInstance().dgCMP == null) {
                // Before initCMP has run, the non-manual path never asks for consent.
                return false;
            }
            //未开启S3 CMP
            if (!getInstance().dgCMP.isS3OpenCMP()) {
                //需要显示隐私授权
                if (DGPrivacyUtils.needConsent()) {
                    // Reached only when S3 CMP is off and DGPrivacyUtils.needConsent holds, e.g.
                    // country DE with no stored choice; with S3 CMP on, this branch returns false
                    // whatever the stored state.
                    needConsent = true;
                }
            }
            return needConsent;
        } else {
            DgPrivacyLog.INSTANCE.d(TAG, "应用层需要控制隐私协议");
            // Under manual control a US user with no stored choice gets true whether or not
            // initCMP ran; when DgCMP exists and S3 CMP is off, the country list decides instead,
            // so FR with no stored choice also gives true.
            if (getInstance().dgCMP != null) {
                DgPrivacyLog.INSTANCE.d(TAG, "S3回调成功, 当前国家: " + DGPrivacyUtils.getCountryCode());
                //开启了S3 CMP
                if (getInstance().dgCMP.isS3OpenCMP()) {
                    //美国用户在未做选择时需要授权
                    if (DGPrivacyUtils.getCountryCode().equalsIgnoreCase("US")) {
                        // CLEAN also covers a missing preferences store, since getGDPRConsent
                        // returns CLEAN when no context is held.
                        if (DGPrivacyUtils.getGDPRConsent() == DGPrivacyUtils.GDPRState.CLEAN) {
                            needConsent = true;
                        }
                    }
                } else {
                    //需要显示隐私授权
                    needConsent = DGPrivacyUtils.needConsent();
                }
            } else {
                DgPrivacyLog.INSTANCE.d(TAG, "S3未回调成功, 当前国家: " + DGPrivacyUtils.getCountryCode());
                //美国用户在未做选择时需要授权
                if (DGPrivacyUtils.getCountryCode().equalsIgnoreCase("US")) {
                    if (DGPrivacyUtils.getGDPRConsent() == DGPrivacyUtils.GDPRState.CLEAN) {
                        needConsent = true;
                    }
                }
            }
            return needConsent;
        }
    }

    /**
     * 授权通过
     */
    public void grantConsent() {
        // Through setGDPRConsent this also sets the DGPrivacySettings agree flag to true.
        DGPrivacyUtils.setGDPRConsent(DGPrivacyUtils.GDPRState.AGREE);
    }

    /**
     * 授权拒绝
     */
    public void revokeConsent() {
        // After REJECT is stored, fallUnderGDPR returns true and DGPrivacyUtils.needConsent stops
        // asking.
        DGPrivacyUtils.setGDPRConsent(DGPrivacyUtils.GDPRState.REJECT);
    }

    /**
     * 显示隐私协议
     *
     * @param context
     * @param listener
     */
    public void showConsent(final Context context, final DGAdConsentDialog.Listener listener) {
        try {
            DgPrivacyLog.INSTANCE.e(TAG, "开始显示自家授权");
            boolean isManualControl = DGPrivacyUtils.getMetaDataBoolean(DGPrivacyUtils.getContext(), "cmp_manual_control", false);
            // The wrapper stores the answer before forwarding it, so the caller's listener runs
            // with the consent state already updated.
            DGAdConsentDialog.showConsent(context, new DGAdConsentDialog.Listener() {
                @Override
                public void onClickUrl(DGAdConsentDialog.UrlType type) {
                    if (type.equals(DGAdConsentDialog.UrlType.Privacy)) {
                        // Opens the page on the Activity held by DGPrivacyUtils rather than on the
                        // context passed in; getActivity gives null if that held context is not an
                        // Activity.
                        DGSpreadPrivacyPolicy.showPrivacyPolicy(DGPrivacyUtils.getActivity());
                    } else {
                        DGSpreadPrivacyPolicy.showTermsOfService(DGPrivacyUtils.getActivity());
                    }
                }

                @Override
                public void onDismissWithConsent(boolean hasConsent) {
                    if (hasConsent) {
                        PrivacyManager.getInstance().grantConsent();
                    } else {
                        PrivacyManager.getInstance().revokeConsent();
                    }
                    if (listener != null) listener.onDismissWithConsent(hasConsent);
                }
            });

            //非应用层控制时默认授权通过
            if (!isManualControl) {
                // Without manual control, AGREE is written here regardless of the dialog, and the
                // wrapper writes again whenever onDismissWithConsent fires.
                PrivacyManager.getInstance().grantConsent();
            }
        } catch (Exception e) {
            if (DgPrivacySetting.INSTANCE.isDebug())
                e.printStackTrace();
            // On any exception the caller's listener is told consent was given; the stored state
            // is whatever was written before the failure.
            if (listener != null) listener.onDismissWithConsent(true);
        }
    }

    /**
     * 设置CMP的ConsentDialog回调
     * 需要在initCMP方法之后调用
     *
     * @param listener
     */
    public void setCMPConsentDialogListener(DGAdConsentDialog.Listener listener) {
        // Kept so that initCMP hands it on when it runs later.
        cmpConsentDialogListener = listener;
        if (dgCMP == null)
            return;
        // Once DgCMP exists, the new listener replaces the one it received at creation.
        dgCMP.setDGAdConsentDialogListener(listener);
    }

    /**
     * 设置CMP的Listener回调
     * 需要在initCMP方法之后调用
     *
     * @param listener
     */
    public void setCMPListener(DgCMP.CMPListener listener) {
        // Unlike the dialog listener, this one is not stored, so a call made before initCMP has no
        // effect.
        if (dgCMP == null)
            return;
        dgCMP.setCMPListener(listener);
    }
}
