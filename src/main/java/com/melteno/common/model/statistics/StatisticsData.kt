/*
 * Holds one player's statistics snapshot (a time window, revenue, play time, launch and ad counts,
 * ranks and extra event counts) and moves it between components in three forms. The Parcel form
 * writes every field in a fixed order, and the nested Creator reads them back in that same order.
 * The Bundle form stores the scalars under their property names and stores the two maps and
 * ltvGrowthInfo as their toString text, which fromBundle parses back through textPairs. minus
 * gives per-field differences between two snapshots, and getStateDict flattens the counters into a
 * short-keyed Int map.
 */
package com.melteno.common.model.statistics

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.melteno.common.model.event.LgData
import kotlin.reflect.full.memberProperties

// 用户数据统计
// 将数据类直接实现 Parcelable 接口
data class StatisticsData(
    val timeWindow: Int,                  //时间窗口
    val ltv: Double,                      //真实收益
    val gameDuration: Int,                //游戏时长
    val appOpenFrequency: Int,            //总启动次数
    val adCountNoBanner: Int,             //总广告次数
    val adClicksNoBanner: Int,            //总点击广告次数
    val victoryCount: Int,                //总胜利次数
    val rewardAdCount: Int,               //看视频广告
    val loginDay: Int = 1,              //注册时间
    val advancedInterstitialRewardedAdCount: Int, //插全
    val anyInterstitialAdCount: Int,              //插
    val mixedInterstitialAdCount: Int,            //插激进
    val intermediateInterstitialRewardedAdCount: Int, //插中
    val day1TopRank: Int,                 //day1的排名
    val absoluteRevenueMultiplier: Double, //对比复购率
    val playerLevel: Int = 0,        // 玩家等级
    val averageDayRank: Map<Int, Int> = emptyMap(), // 每日平均名次
    val ltvGrowthInfo: LgData? = null,
    val extraEvents: Map<String, Int> = emptyMap() // 除基本字段外的额外事件数据
) : Parcelable {

    /**
     * Subtracts other's counters from this one's, field by field, with no clamping, so results can
     * go negative. For example, victoryCount 12 minus 5 gives 7, and 3 minus 5 gives -2.
     * timeWindow, loginDay, playerLevel, averageDayRank and ltvGrowthInfo are copied from this
     * unchanged.
     */
    fun minus(other: StatisticsData): StatisticsData {
        val newExtraEvents = mutableMapOf<String, Int>()
        // Uses the union of both key sets, and a key missing on one side counts as 0 there. For
        // example, this {"x"=3} minus other {"y"=2} gives {"x"=3, "y"=-2}.
        val allKeys = this.extraEvents.keys + other.extraEvents.keys
        for (key in allKeys) {
            val thisValue = this.extraEvents[key] ?: 0
            val otherValue = other.extraEvents[key] ?: 0
            newExtraEvents[key] = thisValue - otherValue
        }

        return StatisticsData(
            timeWindow = this.timeWindow,
            ltv = this.ltv - other.ltv,
            gameDuration = this.gameDuration - other.gameDuration,
            appOpenFrequency = this.appOpenFrequency - other.appOpenFrequency,
            adCountNoBanner = this.adCountNoBanner - other.adCountNoBanner,
            adClicksNoBanner = this.adClicksNoBanner - other.adClicksNoBanner,
            victoryCount = this.victoryCount - other.victoryCount,
            rewardAdCount = this.rewardAdCount - other.rewardAdCount,
            loginDay = this.loginDay,
            advancedInterstitialRewardedAdCount = this.advancedInterstitialRewardedAdCount - other.advancedInterstitialRewardedAdCount,
            anyInterstitialAdCount = this.anyInterstitialAdCount - other.anyInterstitialAdCount,
            mixedInterstitialAdCount = this.mixedInterstitialAdCount - other.mixedInterstitialAdCount,
            intermediateInterstitialRewardedAdCount = this.intermediateInterstitialRewardedAdCount - other.intermediateInterstitialRewardedAdCount,
            day1TopRank = this.day1TopRank - other.day1TopRank,
            absoluteRevenueMultiplier = this.absoluteRevenueMultiplier - other.absoluteRevenueMultiplier,
            playerLevel = this.playerLevel,
            averageDayRank = this.averageDayRank,
            ltvGrowthInfo = this.ltvGrowthInfo,
            extraEvents = newExtraEvents,
        )
    }

    // Parcelable 手动实现 -----------------------------------------------------
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes is the wire format, and Creator.createFromParcel reads in
        // exactly this sequence. Adding, removing or reordering a field on one side only would
        // shift every later read.
        parcel.writeInt(timeWindow)
        parcel.writeDouble(ltv)
        parcel.writeInt(gameDuration)
        parcel.writeInt(appOpenFrequency)
        parcel.writeInt(adCountNoBanner)
        parcel.writeInt(adClicksNoBanner)
        parcel.writeInt(victoryCount)
        parcel.writeInt(rewardAdCount)
        parcel.writeInt(loginDay)
        parcel.writeInt(advancedInterstitialRewardedAdCount)
        parcel.writeInt(anyInterstitialAdCount)
        parcel.writeInt(mixedInterstitialAdCount)
        parcel.writeInt(intermediateInterstitialRewardedAdCount)
        parcel.writeInt(day1TopRank)
        parcel.writeDouble(absoluteRevenueMultiplier)
        parcel.writeInt(playerLevel)
        // 序列化 averageDayRank
        parcel.writeInt(averageDayRank.size)
        // The size is written first, then two ints per entry, so the reader knows how many pairs
        // follow.
        for ((day, rank) in averageDayRank) {
            parcel.writeInt(day)
            parcel.writeInt(rank)
        }
        // An int flag comes before the optional object, so the reader can tell a missing LgData
        // from a present one.
        if (ltvGrowthInfo == null) {
            parcel.writeInt(0) // 标志：没有 ltvGrowthInfo
        } else {
            parcel.writeInt(1) // 标志：有 ltvGrowthInfo
            // The nested LgData writes its own fields into the same parcel right after the flag,
            // and LgData.CREATOR consumes them on the way back.
            ltvGrowthInfo.writeToParcel(parcel, flags)
        }

        // The same size-then-pairs layout is used here, with a string key and an int value for
        // each entry.
        parcel.writeInt(extraEvents.size)
        for ((key, value) in extraEvents) {
            parcel.writeString(key)
            parcel.writeInt(value)
        }
    }

    /**
     * Returns 0 to flag no special objects, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int = 0

    // CREATOR 实现 ---------------------------------------------------------
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StatisticsData> = Creator()

        // Bundle 转换方法 ------------------------------------------------------
        @JvmStatic
        fun fromBundle(bundle: Bundle?): StatisticsData? {
            // A null bundle gives null. A missing Int or Double key gives 0, so loginDay reads as
            // 0 rather than the constructor default of 1. The maps and ltvGrowthInfo are read back
            // from the text that toBundle stores.
            bundle ?: return null
            return StatisticsData(
                timeWindow = bundle.getInt("timeWindow"),
                ltv = bundle.getDouble("ltv"),
                gameDuration = bundle.getInt("gameDuration"),
                appOpenFrequency = bundle.getInt("appOpenFrequency"),
                adCountNoBanner = bundle.getInt("adCountNoBanner"),
                adClicksNoBanner = bundle.getInt("adClicksNoBanner"),
                victoryCount = bundle.getInt("victoryCount"),
                rewardAdCount = bundle.getInt("rewardAdCount"),
                loginDay = bundle.getInt("loginDay"),
                advancedInterstitialRewardedAdCount = bundle.getInt("advancedInterstitialRewardedAdCount"),
                anyInterstitialAdCount = bundle.getInt("anyInterstitialAdCount"),
                mixedInterstitialAdCount = bundle.getInt("mixedInterstitialAdCount"),
                intermediateInterstitialRewardedAdCount = bundle.getInt("intermediateInterstitialRewardedAdCount"),
                day1TopRank = bundle.getInt("day1TopRank"),
                absoluteRevenueMultiplier = bundle.getDouble("absoluteRevenueMultiplier"),
                playerLevel = bundle.getInt("playerLevel"),
                averageDayRank = textPairs(bundle.getString("averageDayRank"))
                    .entries.associate { it.key.toInt() to it.value.toInt() },
                ltvGrowthInfo = textPairs(bundle.getString("ltvGrowthInfo")).takeIf { it.size == 3 }?.let {
                    // Pairs are only turned into an LgData when exactly three were parsed. For
                    // example, "LgData(ltvInFirstDay=5, timeWindow=7, multiple=1.5)" becomes
                    // LgData(5, 7, 1.5). When toBundle stored "null", no pairs are parsed, so the
                    // result is null.
                    LgData(it.getValue("ltvInFirstDay").toInt(), it.getValue("timeWindow").toInt(), it.getValue("multiple").toDouble())
                },
                extraEvents = textPairs(bundle.getString("extraEvents")).mapValues { it.value.toInt() },
            )
        }

        /** Splits the "{key=value, ...}" or "LgData(key=value, ...)" text that toBundle stores. */
        private fun textPairs(text: String?): Map<String, String> {
            // Takes the text after '{', falling back to the text after '(', and then drops the
            // closing bracket. For example, "{1=3, 2=5}" becomes "1=3, 2=5". Text with neither
            // bracket, or a missing string, gives an empty body.
            val body = text.orEmpty().substringAfter('{', text.orEmpty().substringAfter('(', "")).dropLast(1)
            // Splits the body on ", ", keeps only the pieces that contain '=', and splits each
            // piece at its first '='. An empty body therefore yields an empty map.
            return body.split(", ").filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        }
    }

    /**
     * Rebuilds an instance by reading the fields in the order that writeToParcel wrote them.
     */
    class Creator : Parcelable.Creator<StatisticsData> {
        /**
         * This suppresses the warning from the unchecked Map cast in the constructor call below.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): StatisticsData {
            val timeWindow = parcel.readInt()
            val ltv = parcel.readDouble()
            val gameDuration = parcel.readInt()
            val appOpenFrequency = parcel.readInt()
            val adCountNoBanner = parcel.readInt()
            val adClicksNoBanner = parcel.readInt()
            val victoryCount = parcel.readInt()
            val rewardAdCount = parcel.readInt()
            val loginDay = parcel.readInt()
            val advancedInterstitialRewardedAdCount = parcel.readInt()
            val anyInterstitialAdCount = parcel.readInt()
            val mixedInterstitialAdCount = parcel.readInt()
            val intermediateInterstitialRewardedAdCount = parcel.readInt()
            val day1TopRank = parcel.readInt()
            val absoluteRevenueMultiplier = parcel.readDouble()
            val playerLevel = parcel.readInt()

            // 反序列化 averageDayRank
            val rankSize = parcel.readInt()
            val averageDayRank =
                LinkedHashMap<Int, Int>(rankSize) // 使用 LinkedHashMap 保持顺序
            // Reads the day and the rank for each of the rankSize pairs, in the order they were
            // written.
            for (i in 0 until rankSize) {
                val day = parcel.readInt()
                val rank = parcel.readInt()
                averageDayRank[day] = rank
            }
            // A flag of 0 means no LgData, and any other value means one follows in the parcel.
            val ltvGrowthInfo: LgData? = if (parcel.readInt() == 0) {
                null
            } else {
                LgData.CREATOR.createFromParcel(parcel)
            }

            val extraEventsSize = parcel.readInt()
            val extraEvents = LinkedHashMap<String?, Int>(extraEventsSize)
            for (i in 0 until extraEventsSize) {
                // 读取到的 key 可能为 null，原样放入
                val key = parcel.readString()
                val value = parcel.readInt()
                extraEvents[key] = value
            }

            // The arguments are positional, so they must stay in the constructor's parameter
            // order.
            return StatisticsData(
                timeWindow,
                ltv,
                gameDuration,
                appOpenFrequency,
                adCountNoBanner,
                adClicksNoBanner,
                victoryCount,
                rewardAdCount,
                loginDay,
                advancedInterstitialRewardedAdCount,
                anyInterstitialAdCount,
                mixedInterstitialAdCount,
                intermediateInterstitialRewardedAdCount,
                day1TopRank,
                absoluteRevenueMultiplier,
                playerLevel,
                averageDayRank,
                ltvGrowthInfo,
                extraEvents as Map<String, Int>
            )
        }

        /**
         * Gives the framework an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<StatisticsData?> = arrayOfNulls(size)
    }

    // Bundle 转换方法 ------------------------------------------------------
    fun toBundle() = Bundle().apply {
        // The keys are the property names, and fromBundle reads them back with the same strings.
        putInt("timeWindow", timeWindow)
        putDouble("ltv", ltv)
        putInt("gameDuration", gameDuration)
        putInt("appOpenFrequency", appOpenFrequency)
        putInt("adCountNoBanner", adCountNoBanner)
        putInt("adClicksNoBanner", adClicksNoBanner)
        putInt("victoryCount", victoryCount)
        putInt("rewardAdCount", rewardAdCount)
        putInt("loginDay", loginDay)
        putInt("advancedInterstitialRewardedAdCount", advancedInterstitialRewardedAdCount)
        putInt("anyInterstitialAdCount", anyInterstitialAdCount)
        putInt("mixedInterstitialAdCount", mixedInterstitialAdCount)
        putInt("intermediateInterstitialRewardedAdCount", intermediateInterstitialRewardedAdCount)
        putInt("day1TopRank", day1TopRank)
        putDouble("absoluteRevenueMultiplier", absoluteRevenueMultiplier)
        putInt("playerLevel", playerLevel)

        // 序列化 averageDayRank
        putString("averageDayRank", HashMap(averageDayRank).toString())
        // toString of a null value gives "null", which fromBundle parses into no pairs and so
        // restores as null.
        putString("ltvGrowthInfo", ltvGrowthInfo.toString())
        // The HashMap copy's toString produces the "{key=value, ...}" text that textPairs splits.
        putString("extraEvents", HashMap(extraEvents).toString())

    }

    /**
     * Looks up a member property with the given name through Kotlin reflection and reads it from
     * this instance. It scans all member properties on each call, and it returns null both for an
     * unknown name and for a property whose value is null.
     */
    fun getPropertyValue(propertyName: String): Any? {
        val property = StatisticsData::class.memberProperties
            .firstOrNull { it.name == propertyName }
        return property?.get(this)
    }

    /**
     * Maps ten counters to short keys and then adds every extraEvents entry. The result has no
     * ltv, durations, ranks or time window.
     */
    fun getStateDict(): HashMap<String, Int> {
        val stateDict = HashMap<String, Int>()
        stateDict["dj"] = playerLevel
        stateDict["pc"] = appOpenFrequency
        stateDict["a"] = adCountNoBanner
        stateDict["ca"] = adClicksNoBanner
        stateDict["yx"] = victoryCount
        stateDict["r"] = rewardAdCount
        stateDict["ga"] = advancedInterstitialRewardedAdCount
        stateDict["rf"] = anyInterstitialAdCount
        stateDict["mf"] = mixedInterstitialAdCount
        stateDict["za"] = intermediateInterstitialRewardedAdCount

        // The extra events are copied last, so an extra event whose key matches a short key, such
        // as "a", replaces that counter's value.
        for ((key, value) in extraEvents) {
            stateDict[key] = value
        }
        return stateDict
    }
}
