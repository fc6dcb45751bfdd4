/*
 * Keeps the event-reporting configuration in an EventDataSource and fills it on first use.
 * loadEventConfig launches a coroutine on ioDispatcher that reads the stored config and, only when
 * none is stored, fetches JSON from a URL built from eventConfigURL and the package name. When the
 * response body is empty it falls back to the bundled LocalConfigData.json asset, then parses and
 * saves the result. Parsing drops array entries that have keys EventConfigItem lacks, or that fail
 * isValid. Direct saves and the repeat-event calls go through runBlocking, so they block the
 * calling thread until the data source finishes.
 */
package com.melteno.data.event

import android.content.Context
import com.melteno.common.model.config.DynamicIntValueDeserializer
import com.melteno.common.model.config.DynamicValue
import com.melteno.common.model.config.LGDataAdapter
import com.melteno.common.model.event.DynamicEventConfigItem
import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.event.LgData
import com.melteno.common.model.event.RawEventConfig
import com.melteno.common.model.event.RepeatEventConfig
import com.melteno.common.model.json.JsonFetcher
import com.melteno.data.event.datastore.EventDataSource
import com.melteno.googlead.common.utils.TKLog
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

internal class EventRepositoryImp constructor(
    private val context: Context,
    private val eventDataSource: EventDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val jsonFetcher: JsonFetcher,
    private val eventConfigURL: String,
    private val coroutineScope: CoroutineScope
) :
    EventRepository {
    companion object {
        const val TAG = "[Sta]EventRepository"
    }


    override fun saveEventConfig(eventConfig: EventConfig) {
        // runBlocking makes the write finish before returning, so a call from the main thread
        // waits for the whole save.
        runBlocking { eventDataSource.saveEventConfig(eventConfig) }
    }

    override fun getEventConfig(): Flow<EventConfig?> {
        return eventDataSource.getEventConfig()
    }

    private fun fetchConfigFromUrl(context: Context): EventConfig? {
        // The base URL is concatenated directly, so it must carry its own trailing separator; for
        // package "com.example.app" the suffix is "com.example.app.v3.json".
        val url = eventConfigURL + "${context.packageName}.v3.json"
        return try {
            val jsonString = jsonFetcher.fetchJsonFromUrl(url)
            if (jsonString.isNotEmpty()) {
                parseEventConfig(jsonString)
            } else {
                // Only an empty body falls back to the asset; a thrown fetch or parse error skips
                // it and returns null, so nothing gets saved.
                readLocalDataFromAsset(context)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
            null
        }
    }

    // 从asset中读取数据
    private fun readLocalDataFromAsset(context: Context): EventConfig? {
        return try {
            val assetStream = context.assets.open("LocalConfigData.json")
            TKLog.d(TAG, "readLocalDataFromAsset: from asset LocalConfigData.json")
            // use closes the reader, and with it the asset stream, after the whole file is read as
            // text.
            val eventConfigJson = assetStream.bufferedReader().use { it.readText() }

            parseEventConfig(eventConfigJson)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
            null
        }
    }

    // 兼容设计, 允许服务器返回的json数据中有缺省字段. json中有新字段不兼容不能容忍
    private fun parseEventConfig(eventConfigJson: String): EventConfig {
        val gson = GsonBuilder()
            .registerTypeAdapter(LgData::class.java, LGDataAdapter())
            .registerTypeAdapter(DynamicValue::class.java, DynamicIntValueDeserializer())
            .create()
        // Keys are checked against the declared fields of EventConfigItem, found by reflection,
        // not against DynamicEventConfigItem; missing keys pass, but any unknown key rejects the
        // entry.
        val fieldNames = EventConfigItem::class.java.declaredFields.map { it.name }.toSet()

        val dynamicEventConfigItemList = mutableListOf<DynamicEventConfigItem>()
        // The top level must be a JSON array; any other shape throws here, and the callers catch
        // it and return null.
        val jsonArray = JsonParser.parseString(eventConfigJson).asJsonArray
        for (jsonElement in jsonArray) {
            // 首先检查json中是否有EventConfigItem没有的字段
            val jsonObject = jsonElement.asJsonObject
            var hasExtraField = false
            for (key in jsonObject.keySet()) {
                if (!fieldNames.contains(key)) {
                    TKLog.d(TAG, " Extra field found: $key")
                    hasExtraField = true
                    break
                }
            }
            // Example: an entry with keys "name" and "foo", where foo is not a field, is skipped
            // with only a debug log, while an entry that parses but fails isValid is reported to
            // ExceptionHandlerRegistry.
            if (!hasExtraField) {
                val dynamicEventConfigItem = gson.fromJson(jsonElement, DynamicEventConfigItem::class.java)
                if (dynamicEventConfigItem.isValid()) {
                    dynamicEventConfigItemList.add(dynamicEventConfigItem)
                } else {
                    ExceptionHandlerRegistry.handleError(
                        IllegalArgumentException("Invalid config item: $dynamicEventConfigItem")
                    )
                }

            }
        }
        val eventConfigItemArray = dynamicEventConfigItemList.map { it.toRawEventConfigItem() }
        val eventConfig = RawEventConfig(eventConfigItemArray).toEventConfig()
        // Both counts are logged because toEventConfig may yield a different number of items than
        // the raw list.
        TKLog.d(TAG, "parseEventConfig size: (${eventConfigItemArray.size}, ${eventConfig.eventConfigItemList.size})")
        return eventConfig
    }

    /**
     * 加载事件上报配置
     *
     * 此方法通过以下步骤加载事件配置：
     * 1. 检查本地是否存在eventConfig记录，存在则直接跳过加载
     * 2. 如果本地没有eventConfig记录，则从URL地址获取事件配置
     * 3. 获取到配置后解析并存储到本地
     * 如果远程返回的数据为空，则从assets中的LocalConfigData.json文件获取
     *
     * @note 该方法在ioDispatcher上异步执行，异常会交给ExceptionHandlerRegistry处理
     */
    override fun loadEventConfig(context: Context) {
        coroutineScope.launch (ioDispatcher) {
            try {
                // 1. 首先检查本地是否存在eventConfig记录
                val localEventConfig = eventDataSource.getEventConfig().first()
                if (localEventConfig != null) {
                    // 如果已存在，直接跳过
                } else {
                    // 2. 如果本地没有记录，从服务器获取
                    val remoteEventConfig = fetchConfigFromUrl(context)
                    // 3. 存储获取到的配置
                    if(remoteEventConfig != null){
                        // When the fetch returns null the store stays empty, so the next
                        // loadEventConfig call tries the network again.
                        eventDataSource.saveEventConfig(remoteEventConfig)
                        TKLog.d(TAG, "saveEventConfig: $remoteEventConfig")
                    }
                }
            } catch (e: Exception) {
                ExceptionHandlerRegistry.handleError(e)
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun getRepeatEventConfig(): List<RepeatEventConfig>? {
        // firstOrNull yields null if the data-source flow completes without emitting.
        return runBlocking { eventDataSource.getRepeatEventConfigList().firstOrNull() }
    }

    @Throws(InterruptedException::class)
    override fun saveRepeatEventConfig(repeatEventConfigList: List<RepeatEventConfig>) {
        runBlocking {
            try {
                eventDataSource.saveRepeatEventConfigList(repeatEventConfigList)
            } catch (e: Exception) {
                // Save failures are reported, not rethrown, so the caller cannot tell that the
                // write failed.
                ExceptionHandlerRegistry.handleError(e)
            }
        }
    }
}
