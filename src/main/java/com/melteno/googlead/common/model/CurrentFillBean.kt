package com.melteno.googlead.common.model

import java.util.concurrent.atomic.AtomicInteger

class CurrentFillBean {
    val fillMap: MutableMap<DGAdMedian, ArrayList<CurrentFillData>> by lazy {
        LinkedHashMap()
    }
    val highOrMiddleNumber: AtomicInteger by lazy { AtomicInteger(0) }
    val highFillNumber: AtomicInteger by lazy { AtomicInteger(0) }
    val totalFillNumber: AtomicInteger by lazy { AtomicInteger(0) }

    /**
     * Seed one empty list per supported median; fillMap keeps this insertion order.
     */
    init {
        fillMap[DGAdMedian.Max] = arrayListOf()
        fillMap[DGAdMedian.Admob] = arrayListOf()
        fillMap[DGAdMedian.Facebook] = arrayListOf()
    }

    data class CurrentFillData(
        var realPrice: Double,
        var median: DGAdMedian,
        var grade: DGAdGrade,
        var sign: Int
    )

    /**
     * Only medians seeded in init have a list, so data for any other median is silently dropped.
     */
    fun pushAdBean(data: BaseStrategy.AdCacheData<*>) {
        fillMap[data.median]?.add(
            CurrentFillData(
                data.realPrice,
                data.median,
                data.grade,
                System.identityHashCode(data)
            )
        )
    }

    /**
     * Matching uses the data's identity hash, the same value pushAdBean stored as sign, so an entry
     * is still found after its mutable fields (isUsed, prices) change.
     */
    fun removeAdBean(data: BaseStrategy.AdCacheData<*>) {
        if (null == fillMap[data.median]) return
        // last entry with a matching sign, otherwise nothing is removed
        val index = fillMap[data.median]?.withIndex()?.findLast {
            return@findLast it.value.sign == System.identityHashCode(data)
        }?.index ?: return
        fillMap[data.median]?.removeAt(index)
    }

}
