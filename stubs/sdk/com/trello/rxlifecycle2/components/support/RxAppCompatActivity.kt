/*
 * Stands in for RxLifecycle's RxAppCompatActivity on AndroidX: bindToLifecycle() ends a stream at
 * the lifecycle event matching the one it was bound in (see LifecycleEvents).
 */
package com.trello.rxlifecycle2.components.support

import androidx.appcompat.app.AppCompatActivity
import com.trello.rxlifecycle2.LifecycleTransformer

open class RxAppCompatActivity : AppCompatActivity() {
    private val events = LifecycleEvents(this)

    fun <T> bindToLifecycle(): LifecycleTransformer<T> = events.bind()
}
