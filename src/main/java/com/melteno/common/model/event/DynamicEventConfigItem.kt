/*
 * Holds one event's configuration, with most numeric lists as DynamicValue entries, and offers a
 * validity check plus a conversion. isValid tests the window, sr, mr and every list value read
 * through asInt; toRawEventConfigItem turns each list into an int array with toIntArray.
 */
package com.melteno.common.model.event

import com.melteno.common.model.config.DynamicValue
import com.melteno.common.model.config.toIntArray

/**
 * Being a data class with Array fields (probability, srx, lg), its generated equals and hashCode
 * compare those arrays by reference, not by content.
 */
data class DynamicEventConfigItem(
    val event: String = "",
    val event_adjust: String,
    val platform: String = "",
    val window: Int = 1,  //默认为 1
    val probability: Array<Double> = arrayOf(),  // 默认为空数组
    val jr: List<DynamicValue>?,
    val sc: List<DynamicValue>?,
    val pc: List<DynamicValue>?,
    val a: List<DynamicValue>?,
    val ca: List<DynamicValue>?,
    val yx: List<DynamicValue>?,
    val dj: List<DynamicValue>?,
    val r: List<DynamicValue>?,
    val l: List<DynamicValue>?,
    val ga: List<DynamicValue>?,
    val rf: List<DynamicValue>?,
    val mf: List<DynamicValue>?,
    val za: List<DynamicValue>?,
    val sr: Int?,
    val mr: Double?,
    val srx: IntArray?,
    val lg: Array<Number>?,
    val extra_events: Map<String, List<DynamicValue>>?
) {
    // window 须大于 0，sr、mr 若有须大于 0，各列表中的值须 >= 0
    fun isValid(): Boolean {
        // A null list or a null extra_events counts as valid, and so does an empty list, since all
        // is true on no elements. For example, window 0, sr 0, or a value whose asInt is -1 makes
        // it invalid. probability, srx and lg are not checked.
        return window > 0 &&
                (sr == null || sr > 0) &&
                (mr == null || mr > 0.0) &&
                listOf(
                    jr, sc, pc, a,
                    ca, yx, dj, r,
                    l, ga, rf, mf,
                    za
                ).all { it?.all { v -> v.asInt() >= 0 } ?: true } &&
                // 校验 extra_events（只要所有值 >= 0）
                (extra_events?.values?.all { list -> list.all { v -> v.asInt() >= 0 } } ?: true)
    }

    //用于方便使用转换成基础类型
    fun toRawEventConfigItem(): RawEventConfigItem {
        // probability, srx and lg are passed on as the same array references. Only extra_events
        // drops empty lists, so {"x": [], "y": [v]} keeps just "y". Named lists such as jr are
        // converted even when empty.
        return RawEventConfigItem(
            event = event,
            event_adjust = event_adjust,
            platform = platform,
            window = window,
            probability = probability,
            jr = jr?.toIntArray(),
            sc = sc?.toIntArray(),
            pc = pc?.toIntArray(),
            a = a?.toIntArray(),
            ca = ca?.toIntArray(),
            yx = yx?.toIntArray(),
            dj = dj?.toIntArray(),
            r = r?.toIntArray(),
            l = l?.toIntArray(),
            ga = ga?.toIntArray(),
            rf = rf?.toIntArray(),
            mf = mf?.toIntArray(),
            za = za?.toIntArray(),
            sr = sr,
            mr = mr,
            srx = srx,
            lg = lg,
            extra_events = extra_events
                ?.filterValues { it.isNotEmpty() }
                ?.mapValues { (_, v) -> v.toIntArray() }
        )
    }

}
