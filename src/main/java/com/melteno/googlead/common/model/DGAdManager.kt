/*
 * Abstract base for mediation listeners: it reports version "1.0.0" and ignores memory-warning
 * config unless a subclass overrides it.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.listener.DGAdMedianListener

import org.json.JSONObject

abstract class DGAdManager: DGAdMedianListener {
    override fun getVersion(): String = "1.0.0"

    /**
     * 默认不处理内存告警配置
     */
    open fun setMemoryWarnConfig(jsonObject: JSONObject) {
    }
}
