/*
 * Holds the typed DataStore preference keys for app statistics. Each key pairs a stored name with
 * a value type, so every read and write through a key must use that same type. Several counters
 * and amounts are stored as strings, so callers must encode and decode those values themselves.
 */
package com.melteno.data.statistics

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKey {
    // 前台时长
    val FRONT_TIME = stringPreferencesKey("front_time")

    // 上次启动时间
    val LAST_LAUNCH_TIME = stringPreferencesKey("last_launch_time")

    // 首次启动时间
    val FIRST_LAUNCH_TIME = longPreferencesKey("first_launch_time")

    // 收益数据
    val KEY_REVENUE_DATA = stringPreferencesKey("revenue_data")

    // 总启动次数
    val APP_OPEN_COUNT = intPreferencesKey("app_open_count")

    // 当前游戏层级
    val PLAY_LEVEL = intPreferencesKey("play_level")

    // 胜利次数统计
    val VICTORY_COUNT = intPreferencesKey("victory_count")

    // 用户登录天数
    val LOGIN_DAYS = intPreferencesKey("login_days")

    // 最高广告收益
    val TOP_REVENUE = stringPreferencesKey("top_revenue")

    // 用户平均层级
    val AVERAGE_DAY_RANK = stringPreferencesKey("average_day_rank")

    // 用户事件数据
    val EVENT_COUNT = stringPreferencesKey("event_count")
}
