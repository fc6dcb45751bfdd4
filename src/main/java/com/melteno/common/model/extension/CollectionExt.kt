/*
 * Builds every way of picking one element from each inner list, in the order of an odometer: the
 * index array selects one element per list, the last index advances first, and when it runs out,
 * the nearest index to its left that can still grow advances and the indexes after it reset to
 * zero.
 */
package com.melteno.common.model.extension

/**
 * 返回给定列表的所有可能组合。
 *
 * 本函数会生成集合的所有可能组合，其中组合中的每个元素来源于不同的列表。
 * 使用索引数组在列表间高效切换，原列表未被修改。
 *
 * 例如，如果给定列表是 [[1, 2], [3, 4], [5, 6]]，
 * 结果将是：
 * 1 3 5
 * 1 3 6
 * 1 4 5
 * 1 4 6
 * 2 3 5
 * 2 3 6
 * 2 4 5
 * 2 4 6
 */
fun <T> List<List<T>>.combinations(): List<List<T>> {
    if (isEmpty() || any { it.isEmpty() }) return emptyList()
    val result = mutableListOf<List<T>>()
    val indexes = IntArray(size) { 0 }
    while (true) {
        // Every inner list is non-empty here.
        result.add(mapIndexed { i, list -> list[indexes[i]] })
        var pointer = size - 1
        // Finds the rightmost index that can still advance; for example, indexes [0,1,1] over
        // sizes [2,2,2] stop at pointer 0, which gives [1,0,0].
        while (pointer >= 0 && indexes[pointer] + 1 >= this[pointer].size) {
            pointer--
        }
        if (pointer < 0) break
        indexes[pointer]++
        (pointer + 1 until size).forEach {
            indexes[it] = 0
        }
    }
    return result
}
