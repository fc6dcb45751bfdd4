// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// what the statistics part reports to the app.
package com.degoo.diguogameshow;

public interface MeltenoStaListener {
    void onIP(String ip, String countryCode, boolean success);

    void onNetworkInfo(String info);
}
