/*
 * Checks the server for a newer APK and, when one exists, shows the update dialog that can start a
 * download. check is the entry point. It calls checkApkVersion, which queries the data API on
 * RxUtils schedulers and answers through ICallback. A success goes on to showVersionDialog, and an
 * error becomes an optional toast.
 */
package com.selretro.zyc.version

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper

import com.clinic.phone.base.ICallback
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.APKResult
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ApkVersionManager {
    /**
     * Created on the first showVersionDialog call and reused afterwards, so its context is the
     * activity passed in that first call.
     */
    private var mApkVersionDialog: ApkVersionDialog? = null

    /**
     * 检测版本
     */
    fun checkApkVersion(listener: ICallback<ApkVersion>) {
        Config.Http.dataApi.checkApkVersion().compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<APKResult>() {
                    override fun onSuccess(data: APKResult) {
                        // A failed response or missing data is reported with the same message as
                        // an up-to-date version.
                        if (data.isSuccess && data.data != null) {
                            // 仅当服务端版本号大于 16 时提示更新
                            if (data.data.code > 16) {
                                listener.onSuccess(data.data)
                            } else {
                                listener.onError("已是最新版本")
                            }
                        } else {
                            listener.onError("已是最新版本")
                        }
                    }

                    override fun onFail(error: NetError) {
                        // Falls back to a fixed message when the network error carries none.
                        listener.onError(error.message ?: "版本检测出问题了")
                    }
                })
    }

    /**
     * 展示dialog，如果apk有新版本是否做更新操作
     * @param version 检测后的版本信息
     */
    fun showVersionDialog(version: ApkVersion, rxAppCompatActivity: RxAppCompatActivity) {
        if (mApkVersionDialog == null) {
            mApkVersionDialog = ApkVersionDialog(rxAppCompatActivity)
        }
        mApkVersionDialog?.showView(version, object : ApkVersionDialog.DialogEvent {
            override fun onStartDownload(version: ApkVersion) {

                //同意下载
                if (!rxAppCompatActivity.isFinishing) {
                    ApkDownloadDialog(rxAppCompatActivity).start(version)
                }
            }

            // Nothing to do on cancel, since the dialog dismisses itself.
            override fun onCancel() {

            }
        }, rxAppCompatActivity)
    }

    /**
     * @param showResult 是否显示当前结果
     */
    fun check(showResult: Boolean, mainActivity: RxAppCompatActivity) {
        checkApkVersion(object : ICallback<ApkVersion> {
            override fun onSuccess(data: ApkVersion) {
                showVersionDialog(data, mainActivity)
            }

            override fun onError(msg: String) {
                // Every error, including the up-to-date message, is silent unless showResult is
                // true.
                if (showResult) ToastHelper.DEFAULT.show(msg)
            }
        })
    }
}
