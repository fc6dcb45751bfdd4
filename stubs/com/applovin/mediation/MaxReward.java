// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): a rewarded ad's reward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
