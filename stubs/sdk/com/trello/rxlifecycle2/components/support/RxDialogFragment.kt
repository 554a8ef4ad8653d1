/*
 * Stands in for RxLifecycle's support RxDialogFragment on AndroidX: bindToLifecycle() ends a stream
 * at the lifecycle event matching the one it was bound in (see LifecycleEvents). A dialog fragment
 * shown again after a dismiss gets a new Lifecycle from AndroidX, so the events follow that one.
 */
package com.trello.rxlifecycle2.components.support

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.LifecycleTransformer

open class RxDialogFragment : DialogFragment() {
    private var observed: Lifecycle = lifecycle
    private var events = LifecycleEvents(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (observed !== lifecycle) {
            observed = lifecycle
            events = LifecycleEvents(this)
        }
    }

    fun <T> bindToLifecycle(): LifecycleTransformer<T> = events.bind()
}
