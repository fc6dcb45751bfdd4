// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// the answer to a device-id read.
package com.degoo.diguogameshow;

public interface FGOnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
