// Stand-in for the host engine: the script Promise. Not the real host.
package io.dcloud.uts

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

/** A promise that settles once; handlers added before or after settling run once it has settled. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = 0 // 0 pending, 1 fulfilled, 2 rejected
    private var value: Any? = null
    private val handlers = mutableListOf<() -> Unit>()

    init {
        try {
            executor({ settle(1, it) }, { settle(2, it) })
        } catch (e: Throwable) {
            settle(2, e)
        }
    }

    private fun settle(newState: Int, v: Any?) {
        // Adopting another promise leaves this one pending, so a later resolve or reject still
        // counts here, whereas a script promise ignores both once resolve has been called.
        if (newState == 1 && v is UTSPromise<*>) {
            v.handle({ settle(1, it) }, { settle(2, it) })
            return
        }
        val run: List<() -> Unit>
        synchronized(this) {
            if (state != 0) return
            state = newState
            value = v
            run = handlers.toList()
            handlers.clear()
        }
        run.forEach { it() }
    }

    private fun handle(onFulfilled: (Any?) -> Unit, onRejected: (Any?) -> Unit) {
        val h = { if (state == 1) onFulfilled(value) else onRejected(value) }
        synchronized(this) {
            if (state == 0) {
                handlers.add(h)
                return
            }
        }
        // Handlers run synchronously here, either when the promise settles or at once if it has
        // already settled, unlike script promises, which always run them later as microtasks.
        h()
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> then(onFulfilled: (T) -> R): UTSPromise<R> = UTSPromise { resolve, reject ->
        handle({ v ->
            try {
                resolve(onFulfilled(v as T))
            } catch (e: Throwable) {
                reject(e)
            }
        }, reject)
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> then(onFulfilled: (T) -> R, onRejected: (Any?) -> R): UTSPromise<R> = UTSPromise { resolve, reject ->
        handle({ v ->
            try { resolve(onFulfilled(v as T)) } catch (e: Throwable) { reject(e) }
        }, { e ->
            try { resolve(onRejected(e)) } catch (t: Throwable) { reject(t) }
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun `catch`(onRejected: (Any?) -> Unit): UTSPromise<T> = UTSPromise { resolve, reject ->
        handle({ resolve(it as T) }, { e ->
            try {
                onRejected(e)
                resolve(null as T)
            } catch (t: Throwable) {
                reject(t)
            }
        })
    }
}

/** Suspends until the promise settles; a rejection is thrown. */
suspend fun <T> await(promise: UTSPromise<T>): T = suspendCoroutine { cont ->
    promise.then({ v -> cont.resume(v) }, { e ->
        cont.resumeWithException(e as? Throwable ?: UTSError(e?.toString()))
    })
}

/** Runs a suspending block and answers through a promise. */
fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> = UTSPromise { resolve, reject ->
    block.startCoroutine(object : Continuation<T> {
        override val context: CoroutineContext = EmptyCoroutineContext
        override fun resumeWith(result: Result<T>) {
            result.fold(resolve, reject)
        }
    })
}
