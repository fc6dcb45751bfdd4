/*
 * Pairs each statistics metric with the camelCase key held in propertyName, e.g. TIMEWINDOW maps
 * to "timeWindow".
 */
package unnamed

/**
 * Lookups by string must compare against propertyName rather than the constant's name, since the
 * two differ in case.
 */
enum class StatisticsDataEnum(val propertyName: String) {
    TIMEWINDOW("timeWindow"),
    LTV("ltv"),
    GAMEDURATION("gameDuration"),
    APPOPENFREQUENCY("appOpenFrequency"),
    ADCOUNTNOBANNER("adCountNoBanner"),
    ADCLICKSNOBANNER("adClicksNoBanner"),
    VICTORYCOUNT("victoryCount"),
    REWARDADCOUNT("rewardAdCount"),
    LOGINDAY("loginDay"),
    ADVANCEDINTERSTITIALREWARDEDADCOUNT("advancedInterstitialRewardedAdCount"),
    ANYINTERSTITIALADCOUNT("anyInterstitialAdCount"),
    MIXEDINTERSTITIALADCOUNT("mixedInterstitialAdCount"),
    INTERMEDIATEINTERSTITIALREWARDEDADCOUNT("intermediateInterstitialRewardedAdCount"),
    DAY1TOPRANK("day1TopRank"),
    ABSOLUTEREVENUEMULTIPLIER("absoluteRevenueMultiplier"),
    PLAYERLEVEL("playerLevel"),
    AVERAGEDAYRANK("averageDayRank"),
    LTVGROWTHINFO("ltvGrowthInfo"),
    EXTRAEVENTS("extraEvents")
}
