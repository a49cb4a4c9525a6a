/*
 * Emits each value downstream inside a fixed coroutine context without dispatching. The file-level
 * suppression gives access to kotlinx internal helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext

internal class UndispatchedContextCollector<T>(
    downstream: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    /**
     * Computed once when the collector is built and reused on every emit; emitRef is likewise
     * built once.
     */
    private val contextState: Any = threadContextElements(context)
    private val emitRef: suspend (T) -> Unit = { value: T -> downstream.emit(value) }

    override suspend fun emit(value: T) =
        withContextUndispatched(context, value, contextState, emitRef)

}
