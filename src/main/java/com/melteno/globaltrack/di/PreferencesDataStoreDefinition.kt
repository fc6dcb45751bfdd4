/*
 * Creates a Preferences DataStore from a Koin scope; the object is itself a function of scope and
 * parameters, so it can act as a definition that resolves the IO dispatcher and builds the store
 * on it.
 */
package com.melteno.globaltrack.di

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object PreferencesDataStoreDefinition : (Scope, ParametersHolder) -> DataStore<Preferences> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DataStore<Preferences> {
        // Needs a dispatcher bound under this name in the scope, or the Koin lookup throws.
        val ioDispatcher =
            scope.get<CoroutineDispatcher>(qualifier = named("IODispatcher"))
        // SupervisorJob keeps one failed child coroutine from cancelling the store's whole scope.
        return PreferenceDataStoreFactory.create(
            scope = CoroutineScope(ioDispatcher + SupervisorJob()),
            produceFile = {
                scope.androidContext().dataStoreFile(
                    "taichi_event_preferences.preferences_pb"
                )
            },
            corruptionHandler = ReplaceFileCorruptionHandler {
                Log.e("FileCorruptionHandler", "emptyPreferences taichi_event_data_store")
                // A corrupt file is replaced with empty preferences, so stored values are lost
                // rather than reads failing.
                emptyPreferences()
            }
        )
    }
}
