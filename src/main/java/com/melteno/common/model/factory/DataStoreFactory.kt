/*
 * Builds a Preferences DataStore that keeps its data in a named file in the app's DataStore
 * directory and runs its work in a new scope on the given dispatcher. A corrupt file is reported
 * through ExceptionHandlerRegistry and replaced by empty preferences, so reads go on instead of
 * failing.
 */
package com.melteno.common.model.factory

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.melteno.common.model.event.ExceptionHandlerRegistry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * DataStore的工厂对象，负责创建和管理DataStore实例。
 */
object DataStoreFactory {
    /**
     * 创建一个DataStore实例。
     *
     * @param androidContext Android上下文。
     * @param dispatcher 协程调度器类型。
     * @param fileName DataStore文件名。
     * @return 创建的DataStore<Preferences>实例。
     */
    fun create(androidContext: Context, dispatcher: CoroutineDispatcher, fileName: String): DataStore<Preferences> {
        // SupervisorJob keeps one failed child coroutine from cancelling the rest of the scope;
        // each call creates its own scope, and DataStore allows only one active instance per file.
        val scope = CoroutineScope(dispatcher + SupervisorJob())
        return PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler {
                // 如果检测到损坏，上报错误并以空的Preferences替换
                ExceptionHandlerRegistry.handleError(RuntimeException("Corruption detected in $fileName"))
                // The empty preferences are written over the corrupt file, so every previously
                // stored key is lost.
                emptyPreferences()
            },
            scope = scope,
            produceFile = { androidContext.dataStoreFile(fileName) }
        )
    }
}
