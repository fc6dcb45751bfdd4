/*
 * Keeps a cache of loaded ads of type T for one placement, split into two lists. The non-bidding
 * list is kept sorted by sortPrice, highest first. The bidding list keeps the order in which ads
 * arrived. Each add and remove is mirrored into currentFillBean so it stays in step with both
 * lists. Lookups return either the head of a list or the first entry whose platform isHit the
 * requested value, and counts include only entries not yet used. Subclasses add the lifecycle
 * through resume, pause and showAd, and may override load, disableAd and the banner hooks.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog

abstract class BaseStrategy<T>(
    val currentFillBean: CurrentFillBean,
) {

    protected var dgAdTimer: DGAdTimer? = null

    /**
     * fetchTime takes its own retryAttempt parameter, which hides this field inside that method.
     */
    protected var retryAttempt = 0

    /**
     * Ordered by sortPrice from high to low, and only pushAd inserts into it. Changing an entry's
     * sortPrice later does not move it.
     */
    protected val adCacheList: ArrayList<AdCacheData<T>> by lazy { arrayListOf() }

    /**
     * bidding缓存列表
     * */
    protected val adBiddingCacheList: ArrayList<AdCacheData<T>> by lazy { arrayListOf() }

    /**
     * 非bidding填充的平台
     * */
    protected var platform: DGAdPlatform = DGAdPlatform.Unknown

    /**
     * 填充之后，置入当前容器
     * */
    fun pushAd(adCacheData: AdCacheData<T>) {
        // For sortPrices [5.0, 3.0, 1.0] and a new 3.0, fetchIndex returns 2. Equal prices
        // therefore keep first-come order, ahead of the newcomer.
        val index = fetchIndex(adCacheData.sortPrice, this.adCacheList)
        adCacheList.add(index, adCacheData)
        currentFillBean.pushAdBean(adCacheData)
    }

    /**
     * Bidding ads are appended without sorting. The debug dump prints their sort price as 0.0.
     */
    fun pushBiddingAd(adCacheData: AdCacheData<T>) {
        adBiddingCacheList.add(adCacheData)
        currentFillBean.pushAdBean(adCacheData)
    }

    /**
     * 移除广告
     * */
    fun removeAd(ad: T?): Boolean {
        // A null argument is logged and also reported to DGAdHandler, while an empty list below
        // returns false quietly.
        if (ad == null) {
            DGAdLog.e("BaseStrategy", "removeAd 当前传入为空")
            DGAdHandler.onException("removeAd 当前传入为空")
            return false
        }
        if (adCacheList.isEmpty()) {
            return false
        }
        for (i in 0 until adCacheList.size) {
            val adCacheData = adCacheList[i]
            val value = adCacheData.ad
            // Uses identity (===) rather than equals. AdCacheData is a data class, so equals would
            // compare field values and could match a different entry.
            if (value === ad) {
                // Removing inside the loop is safe only because the method returns right after it.
                adCacheList.removeAt(i)
                currentFillBean.removeAdBean(adCacheData)
                return true
            }
        }
        DGAdHandler.onException("removeAd 移除失败，对象未找到")
        return false
    }

    fun removeBiddingAd(ad: T?): Boolean {
        if (ad == null) {
            DGAdLog.e("BaseStrategy", "removeBiddingAd 当前传入为空")
            DGAdHandler.onException("removeBiddingAd 当前传入为空")
            return false
        }
        if (adBiddingCacheList.isEmpty()) {
            return false
        }
        for (i in 0 until adBiddingCacheList.size) {
            val adCacheData = adBiddingCacheList[i]
            if (adCacheData.ad === ad) {
                adBiddingCacheList.removeAt(i)
                currentFillBean.removeAdBean(adCacheData)
                return true
            }
        }
        DGAdHandler.onException("removeBiddingAd 移除失败，对象未找到")
        return false
    }

    /**
     * 按排序价格从高到低，顺序查找插入位置
     * */
    private fun fetchIndex(key: Double, mList: ArrayList<AdCacheData<T>>): Int {
        var index = 0
        for (data in mList) {
            // Skips every entry with sortPrice greater than or equal to the key, and stops at the
            // first cheaper one.
            if (!(data.sortPrice < key)) {
                index++
            } else {
                break
            }
        }
        return index
    }

    /**
     * 获取最优策略
     * */
    fun getBestStrategy(adPlatform: Long?): AdCacheData<*>? {
        // 调试模式下打印缓存列表
        if (DataTransferStation.settings.isDebuggerEnabled) {
            // The dump is built only when the debugger setting is on, so normal runs skip the
            // string work.
            val stringBuilder = StringBuilder()
            adCacheList.forEach {
                stringBuilder.append("聚合:${it.median} 渠道:${it.platform} 价格:${it.realPrice} 等级:${it.grade} 系数:${it.coefficient} 排序价格:${it.sortPrice}\n")
            }
            DGAdLog.d("BaseStrategy", stringBuilder.toString())
            val stringBuilderB = StringBuilder()
            adBiddingCacheList.forEach {
                stringBuilderB.append("聚合:${it.median} 渠道:${it.platform} bidding 价格:${it.realPrice} 等级:${it.grade} 系数:${it.coefficient} 排序价格:0.0\n")
            }
            DGAdLog.d("BaseStrategy", stringBuilderB.toString())
        }
        // Only the non-bidding list is consulted here. Bidding ads are never returned by this
        // method.
        if (adCacheList.isEmpty()) {
            return null
        }
        if (adPlatform == null) {
            return adCacheList[0]
        } else {
            // current ends at the first matching index, or at adCacheList.size when nothing
            // matches, which leads to the null return.
            var current = 0
            for (data in adCacheList) {
                if (data.platform.isHit(adPlatform)) {
                    break
                } else {
                    current++
                }
            }
            if (current < adCacheList.size) {
                return adCacheList[current]
            }
        }
        return null
    }

    /**
     * 是否是bidding为空状态
     * */
    fun isBiddingEmpty(): Boolean {
        return adBiddingCacheList.isEmpty()
    }

    /**
     * 按等级和平台统计未使用的广告数量
     * */
    fun countAd(grades: Long? = null, platforms: Long? = null): Int {
        var count = 0
        when {
            grades == null && platforms == null -> {
                adCacheList.forEach {
                    if (!it.isUsed) {
                        count++
                    }
                }
                adBiddingCacheList.forEach {
                    if (!it.isUsed) {
                        count++
                    }
                }
            }
            // Reached only when grades is non-null, because the first branch handles both values
            // being null, so grades!! cannot throw here.
            platforms == null -> {
                adCacheList.forEach {
                    if (!it.isUsed) {
                        if (it.grade.isHit(grades!!)) {
                            count++
                        }
                    }
                }
                adBiddingCacheList.forEach {
                    if (!it.isUsed) {
                        if (it.grade.isHit(grades!!)) {
                            count++
                        }
                    }
                }
            }
            // Reached only when grades is null and platforms is non-null.
            grades == null -> {
                adCacheList.forEach {
                    if (!it.isUsed && it.platform.isHit(platforms)) {
                        count++
                    }
                }
                adBiddingCacheList.forEach {
                    if (!it.isUsed && it.platform.isHit(platforms)) {
                        count++
                    }
                }
            }
            else -> {
                // Both filters must match. An unused entry with the right grade but another
                // platform is not counted.
                adCacheList.forEach {
                    if (!it.isUsed && it.grade.isHit(grades) && it.platform.isHit(platforms)) {
                        count++
                    }
                }
                adBiddingCacheList.forEach {
                    if (!it.isUsed && it.grade.isHit(grades) && it.platform.isHit(platforms)) {
                        count++
                    }
                }
            }
        }
        return count
    }

    /**
     * 获取展示
     * */
    fun fetchShowAd(adPlatform: Long?): AdCacheData<T>? {
        // Works like getBestStrategy but returns the typed entry and logs when no platform
        // matches. An empty list returns null without logging.
        if (adCacheList.isEmpty()) {
            return null
        }
        if (adPlatform == null) {
            return adCacheList[0]
        } else {
            for (adCacheData in adCacheList) {
                if (adCacheData.platform.isHit(adPlatform)) {
                    return adCacheData
                }
            }
        }
        DGAdLog.e("BaseStrategy", "未找到可展示的广告")
        return null
    }

    /**
     * 获取展示
     * */
    fun fetchBiddingShowAd(adPlatform: Long?): AdCacheData<T>? {
        if (adBiddingCacheList.isEmpty()) {
            return null
        }
        if (adPlatform == null) {
            // With no platform filter, the oldest bidding ad is chosen, since this list is not
            // sorted.
            return adBiddingCacheList[0]
        } else {
            for (adCacheData in adBiddingCacheList) {
                if (adCacheData.platform.isHit(adPlatform)) {
                    return adCacheData
                }
            }
        }
        DGAdLog.e("BaseStrategy", "bidding未找到可展示的广告")
        return null
    }

    /**
     * 获取具体的间隔值
     * */
    fun fetchTime(retryAttempt: Int, array: IntArray): Int {
        // Clamps the attempt into the array's range. For [10, 20, 30], attempt 5 gives 30 and
        // attempt -1 gives 10. The array must not be empty.
        val index = when {
            retryAttempt >= array.size -> array.size - 1
            retryAttempt < 0 -> 0
            else -> retryAttempt
        }
        return array[index]
    }

    open fun load() {

    }

    abstract fun resume()

    abstract fun pause()

    open fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        // Readiness means at least one unused entry matches the filters, so a list holding only
        // used ads still gives false.
        if (adCacheList.isEmpty() && adBiddingCacheList.isEmpty()) {
            return false
        }
        return countAd(grades, platforms) > 0
    }

    abstract fun showAd(token: String, adPlatform: Long?): Boolean

    open fun disableAd() {

    }

    /**
     * isUsed marks entries that countAd and isAdReady skip. median records which aggregation layer
     * filled the ad, and is printed as 聚合 in the debug dump.
     */
    data class AdCacheData<T>(
        val ad: T,
        var grade: DGAdGrade,
        val platform: DGAdPlatform,
        var isUsed: Boolean = false,
        var realPrice: Double,
        var median: DGAdMedian,
        var coefficient: Double,
        var sortPrice: Double,
    )

    /**
     * Banner Only：设置Banner的位置，Top：true 底部：false
     * */
    open fun setBannerPosition(isTop: Boolean) {

    }

    /**
     * 隐藏banner
     * */
    open fun hideBanner() {

    }
}
