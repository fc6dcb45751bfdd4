package com.melteno.common.model.event

/**
 * Shared error handler list. handleError passes each throwable to every registered handler in the
 * order they were registered.
 */
object ExceptionHandlerRegistry {
    private val errorHandlers = mutableListOf<ErrorHandler>()

    fun registerErrorHandler(errorHandler: ErrorHandler) {
        // Duplicates are kept, so a handler registered twice runs twice.
        errorHandlers.add(errorHandler)
    }

    fun unregisterErrorHandler(errorHandler: ErrorHandler) {
        errorHandlers.remove(errorHandler)
    }

    fun handleError(throwable: Throwable) {
        errorHandlers.forEach {
            it.onError(throwable)
        }
    }
}
