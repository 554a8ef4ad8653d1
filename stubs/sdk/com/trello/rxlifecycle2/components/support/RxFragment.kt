/*
 * Stands in for RxLifecycle's support RxFragment on AndroidX: bindToLifecycle() ends a stream at
 * the lifecycle event matching the one it was bound in (see LifecycleEvents).
 */
package com.trello.rxlifecycle2.components.support

import androidx.fragment.app.Fragment
import com.trello.rxlifecycle2.LifecycleTransformer

open class RxFragment : Fragment() {
    private val events = LifecycleEvents(this)

    fun <T> bindToLifecycle(): LifecycleTransformer<T> = events.bind()
}
