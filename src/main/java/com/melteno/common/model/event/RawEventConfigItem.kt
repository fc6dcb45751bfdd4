/*
 * Turns one raw event config into a list of EventConfigItem objects. The thirteen nullable list
 * fields, with null replaced by [0], are followed by the value lists of extra_events and handed to
 * combinations(). Each list it returns is read by position: its first thirteen entries fill the
 * fixed fields, and the rest are paired back with the extra_events keys. Scalar fields are copied
 * into every item, with nulls turned into 0, 0.0, an empty array or a null LgData.
 */
package com.melteno.common.model.event

import com.melteno.common.model.config.Setting
import com.melteno.common.model.extension.combinations
import com.melteno.googlead.common.utils.TKLog

/**
 * 原始事件配置项，可展开为多个 EventConfigItem
 */
data class RawEventConfigItem(
    val event: String = "",
    val event_adjust: String,
    val platform: String = "",
    val window: Int = 1,
    val probability: Array<Double> = emptyArray(),
    // 这些是可能参与组合的列表字段，使用 List<Int>
    val jr: List<Int>?,
    val sc: List<Int>?,
    val pc: List<Int>?,
    val a: List<Int>?,
    val ca: List<Int>?,
    val yx: List<Int>?,
    val dj: List<Int>?,
    val r: List<Int>?,
    val l: List<Int>?,
    val ga: List<Int>?,
    val rf: List<Int>?,
    val mf: List<Int>?,
    val za: List<Int>?,
    val sr: Int?,
    val mr: Double?,
    val srx: IntArray?,
    val lg: Array<Number>?,
    val extra_events: Map<String, List<Int>>?,

    ) {
    /**
     * The field order in listsToCombine decides which position feeds which constructor argument,
     * so jr must stay first and za thirteenth to match the getOrElse indices below.
     */
    fun toEventConfigItems(): List<EventConfigItem> {
        val resultList = mutableListOf<EventConfigItem>()

        // 1. 将所有可能组合的列表收集起来
        // 注意：这里假设 null 意味着只使用默认值 (0)
        val listsToCombine = listOf(
            jr, sc, pc, a, ca, yx,
            dj, r, l, ga, rf, mf, za
        ).map { it ?: listOf(0) } // 如果列表是 null，则用 [0] 替代，这样它只会贡献一个组合 (0)

        // 增加extra
        val extraCombinationLists = extra_events?.values?.toList() ?: emptyList()
        // 将字段动态加入到组合列表中
        val allCombinationLists = listsToCombine + extraCombinationLists

        // For example, with jr = [1, 2], every other list field null and no extra_events, the
        // input here is [1, 2] followed by twelve [0] lists.
        val allResults = allCombinationLists.combinations()

        for (combination in allResults) {
            val listPart = combination.take(13)
            val extraEventsParts = combination.drop(13)
            // Keys and values come from the same map, so they line up in its iteration order, and
            // zip stops at the shorter side.
            val extraEventsCombined = extra_events?.keys?.zip(extraEventsParts)?.toMap() ?: emptyMap()
            resultList.add(
                EventConfigItem(
                    event,
                    event_adjust,
                    platform,
                    window,
                    probability,
                    listPart.getOrElse(0) { 0 },
                    listPart.getOrElse(1) { 0 },
                    listPart.getOrElse(2) { 0 },
                    listPart.getOrElse(3) { 0 },
                    listPart.getOrElse(4) { 0 },
                    listPart.getOrElse(5) { 0 },
                    listPart.getOrElse(6) { 0 },
                    listPart.getOrElse(7) { 0 },
                    listPart.getOrElse(8) { 0 },
                    listPart.getOrElse(9) { 0 },
                    listPart.getOrElse(10) { 0 },
                    listPart.getOrElse(11) { 0 },
                    listPart.getOrElse(12) { 0 },
                    sr ?: 0,
                    mr ?: 0.0,
                    srx?.toTypedArray() ?: emptyArray(),
                    // 3. 将 lg 数组转换为 LgData 对象
                    lg?.takeIf { it.size == 3 }?.let {
                        // Any lg whose size is not exactly 3 yields null instead of an LgData.
                        LgData(
                            it[0].toInt(),
                            it[1].toInt(),
                            it[2].toDouble()
                        )
                    },
                    extraEventsCombined
                )
            )
        }
        if (Setting.isLogEnabled) {
            TKLog.d("transform", "$this size:${resultList.size}")
            resultList.forEach {
                TKLog.d("transform", it.toString())
            }
        }
        // toList returns a new list, so callers do not get the mutable resultList itself.
        return resultList.toList()
    }
}
