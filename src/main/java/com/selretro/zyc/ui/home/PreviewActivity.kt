/*
 * Full-screen preview of one image, with the title taken from the "title" extra and the image from
 * the "fileUrl" extra, shown in a zoomable PhotoView. All setup happens in bindEvent, and initView
 * and initData do nothing.
 */
package com.selretro.zyc.ui.home

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.github.chrisbanes.photoview.PhotoView
import com.selretro.zyc.R

import java.io.File

class PreviewActivity : CommonActivity() {

    private var option = ILoader.Options.defaultOptions()
    private lateinit var filePath: String

    override fun contentViewId(): Int {
        return R.layout.preview_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
    }

    override fun bindEvent() {
        // A missing extra becomes an empty path, which then goes down the local-file branch.
        filePath = intent.getStringExtra("fileUrl") ?: ""
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.tvTitle).isSelected = true
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // The shared default options are set to CENTER scaling before either load.
        option.scaleType = ImageView.ScaleType.CENTER
        // Any path that begins with "http", including "https", is loaded from the network, and
        // every other path is read as a local File.
        if (filePath.startsWith("http")) {
            ILFactory.getLoader().loadNet(findViewById<PhotoView>(R.id.photoView), filePath, option)
        } else {
            ILFactory.getLoader().loadFile(findViewById<PhotoView>(R.id.photoView), File(filePath), option)
        }
    }
}
