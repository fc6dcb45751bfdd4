// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// what the helper asks of the app.
package com.degoo.diguogameshow;

public interface FGHelperDelegate {
    String getAdjustId();
}
