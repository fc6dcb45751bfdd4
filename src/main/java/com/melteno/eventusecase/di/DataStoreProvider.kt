/*
 * Builds the preferences DataStore for event data on the dispatcher registered as IODispatcher. If
 * building the primary file fails, the error is reported and a DataStore is built under a second
 * file name.
 */
package com.melteno.eventusecase.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.factory.DataStoreFactory
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * As a Function2 of Scope and ParametersHolder, the object fits the shape Koin expects for a
 * definition lambda.
 */
internal object DataStoreProvider : Function2<Scope, ParametersHolder, DataStore<Preferences>> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DataStore<Preferences> {
        return try {
            DataStoreFactory.create(
                scope.androidContext(),
                scope.get<CoroutineDispatcher>(named("IODispatcher")),
                "event_preferences.preferences_pb",
            )
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
            // The fallback uses the same context and dispatcher lookups, so an error that came
            // from one of those is thrown again here, outside the catch.
            DataStoreFactory.create(
                scope.androidContext(),
                scope.get<CoroutineDispatcher>(named("IODispatcher")),
                "test_event_preferences.preferences_pb",
            )
        }
    }
}
