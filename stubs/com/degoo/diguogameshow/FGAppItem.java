// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// a promoted app.
package com.degoo.diguogameshow;

public class FGAppItem {
    public String adjust_tracker;
    public String adjust_creative;
}
