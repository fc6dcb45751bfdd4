// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// what cross-promotion reports to the app.
package com.degoo.diguogameshow;

public interface MeltenoGameShowDelegate {
    void didCacheAlertData();
    void didDisplayAlert(String scene);
    void didClickAlert(String scene);
    void didDisplayInterstitial(String scene, FGAppItem appItem);
    void didCloseInterstitial();
    void didClickInterstitial(String scene, FGAppItem appItem);
    void didDisplayStartInterstitial(String scene);
    void didClickStartInterstitial(String scene);
    void didDisplayStickee(String scene);
    void didClickStickee(String scene);
    void didClickMore(String scene);
    void didDisplayNative(String scene);
    void didClickNative(String scene);
    void didHideNative(String scene);
    void didReciveError(String type, String scene, String error);
    void didDisplayBanner(String scene, FGAppItem appItem);
    void didClickBanner(String scene, FGAppItem appItem);
    void didHideBanner(String scene);
    boolean shouldDisplayInterstitial();
    boolean shouldDisplayMore();
    void didRefreshMore(long cached, long displayed);
    void didDisplayMore(String scene);
}
