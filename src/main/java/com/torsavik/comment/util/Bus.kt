package com.torsavik.comment.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/** Tag-based events over LiveEventBus's channels (so LiveEventBus.get(tag) posts reach it too). */
object Bus {
    fun post(tag: String, value: Any) = LiveEventBus.get<Any>(tag).post(value)

    fun <T> with(tag: String): Observable<T> = LiveEventBus.get(tag)

    fun <T> observe(tag: String): Observable<T> = with(tag)

    fun <T> observe(tag: String, lifecycleOwner: LifecycleOwner, observer: (T) -> Unit) =
        with<T>(tag).observe(lifecycleOwner, Observer { observer(it) })

    /** Without an owner the observer stays registered for the life of the process. */
    fun <T> observe(tag: String, observer: (T) -> Unit) =
        with<T>(tag).observeForever(Observer { observer(it) })
}
