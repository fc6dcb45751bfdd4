/*
 * Process-wide mutable debug overrides with no synchronization; debug defaults to off.
 */
package com.melteno.privacy.tools

object DgPrivacySetting {
    // 是否测试
    var isDebug = false

    // 测试地区
    var debugGeography = 0

    // 测试的国家代码
    var debugCountryCode = ""
}
