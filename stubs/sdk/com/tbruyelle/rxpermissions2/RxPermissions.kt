/*
 * Stands in for RxPermissions: request() answers true at once when the Android permission state
 * already grants every permission; otherwise it asks through the activity's result registry and
 * answers with the user's choice when the result arrives.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    private var logging = false

    fun setLogging(logging: Boolean) {
        this.logging = logging
    }

    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        return Observable.create { emitter ->
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(
                "RxPermissions#" + System.nanoTime(), ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher.unregister()
                if (logging) Log.d("RxPermissions", "result $result")
                emitter.onNext(permissions.all { result[it] == true })
                emitter.onComplete()
            }
            launcher.launch(arrayOf(*permissions))
        }
    }
}
