/*
 * Lets the user create or edit a purchase request. Form fields and up to nine images are filled
 * from the Demand passed in the arguments, then validated and either published as new or, when the
 * demand already has an id, sent as an update. An existing demand can also be deleted. initView
 * reads the demand and picks the mode, initData fills the form and the shared files list, and
 * bindEvent wires the image grid and the upload button. The files list is the only image state:
 * the picker, long-press removal and both upload paths read or replace it, and the grid adapter is
 * refreshed after each change.
 */
package com.selretro.zyc.ui.my.publish

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.ui.NoSlideGridView
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import com.selretro.zyc.R
import com.selretro.zyc.ui.my.publish.supply.SupplyImageAdapter
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.Demand
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.tools.isNotPhone
import com.selretro.zyc.tools.isNull
import com.zxy.tiny.Tiny
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class PublishDemandFragment: CommonFragment() {

    /**
     * Read from the arguments in initView; a null or empty id means a new demand, otherwise the
     * screen edits and can delete it.
     */
    internal var demand: Demand? = null
    /**
     * Created in initView, and initData and the grid handlers call update on it, so they rely on
     * initView having run first.
     */
    internal lateinit var mAlbumAdapter: SupplyImageAdapter

    /**
     * Built by DemandActionSheetToolsFactory on first use, which happens only when the type label
     * is tapped.
     */
    private val mActionSheetTools by lazy(DemandActionSheetToolsFactory)

    override fun contentViewId(): Int = R.layout.publish_demand_fragment

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "求购编辑"
        demand = arguments?.getParcelable("demand")
        mAlbumAdapter = SupplyImageAdapter(context)
        requireView().findViewById<NoSlideGridView>(R.id.albumResult).adapter = mAlbumAdapter
        // Delete is offered only for a demand that already has a server id.
        if (!demand?.id.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvRight).text = "删除"
            requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener { delete() }
        }
    }

    /**
     * Sends the demand id as the ids parameter. Only a result whose isSuccess flag is set reports
     * RESULT_OK and closes the screen; otherwise the loading view is hidden and the user stays
     * here.
     */
    private fun delete() {
        showLoading("")
        val map = Config.Http.buildParams()
        map["ids"] = demand?.id.toString()
        Config.Http.dataApi.deletePurchase(map)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        if (data.isSuccess) {
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        hideLoading()
                    }
                })
    }

    override fun bindEvent() {
        requireView().findViewById<NoSlideGridView>(R.id.albumResult).setOnItemClickListener { parent, _, position, _ ->
            if (position == parent.childCount - 1) {
                // For the last cell: with fewer than max images it opens the picker, and at max
                // (9) it counts as an image like the other cells. For example, with 3 images a tap
                // on the last cell calls choose.
                if (files.size == max) {
                    showBigImage()
                } else {
                    choose()
                }
            } else {
                showBigImage()
            }
        }
        requireView().findViewById<NoSlideGridView>(R.id.albumResult).setOnItemLongClickListener { _, _, position, _ ->
            if (position < files.size) {
                files.removeAt(position)
                mAlbumAdapter.update(files, max)
            }
            true
        }
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
            // The mode follows the demand id: no id publishes a new demand, an existing id updates
            // it.
            if (demand?.id.isNullOrEmpty()) {
                submit()
            } else {
                update()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun choose() {
        // The picker opens only after both storage permissions are granted; a refusal shows a
        // toast and changes nothing.
        getRxPermissions()
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    // The current files are passed as preselected, so the returned list is the
                    // complete new selection, not an addition to it.
                    FilePickerBuilder
                        .instance
                        .setMaxCount(max)
                        .setSelectedFiles(files)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle("图片选择")
                        .enableVideoPicker(false)
                        .enableCameraSupport(true)
                        .showGifs(false)
                        .showFolderView(true)
                        .enableSelectAll(false)
                        .enableImagePicker(true)
                        .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .pickPhoto(this@PublishDemandFragment)
                    // The slide transition is applied to the host activity right after the picker
                    // activity is started.
                    hostActivity.overridePendingTransition(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity)
                } else {
                    toast("未授予权限，无法使用当前功能")
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful photo pick with a result intent is handled; any other result leaves
        // the images unchanged.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val results = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
            // An empty or missing selection returns early, so the previous images stay in place.
            if (Kits.XEmpty.check(results)) return
            files = results!!
            mAlbumAdapter.update(files, max)
            toast("长按可移除图片")
        }
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.labelChoose).text = demand?.purchaseTypeName
        // The tag carries the type id. submit and update read the tag, not the text, to decide
        // whether a type was chosen.
        requireView().findViewById<TextView>(R.id.labelChoose).tag = demand?.purchaseTypeId
        requireView().findViewById<EditText>(R.id.tvName).setText(demand?.purchaseName)
        requireView().findViewById<EditText>(R.id.tvPhone).setText(demand?.purchaseContactWay)
        requireView().findViewById<EditText>(R.id.tvContent).setText(demand?.purchaseContactValue)
        // Starts from the demand's image list and drops blank entries, so an empty string from the
        // server never shows as an image cell.
        files = arrayListOf()
        files.addAll(demand?.imgs ?: arrayListOf())
        files = files.filter { it.isNotEmpty() } as ArrayList<String>
        mAlbumAdapter.update(files, max)
        val labels = Config.Data.classifyData()
        requireView().findViewById<TextView>(R.id.labelChoose).setOnClickListener {
            // The label TextView itself is handed to the bottom selector together with the
            // classify data.
            mActionSheetTools.showBottomSelectView(context, "请选择商品类型", labels, requireView().findViewById<TextView>(R.id.labelChoose))
        }
    }

    private fun showBigImage() {
    }

    /**
     * A fixed limit of nine images, used by the picker, the grid adapter and the add-or-view
     * decision.
     */
    private val max: Int
        get() = 9

    /**
     * Holds local file paths from the picker or remote URLs from the demand; update tells them
     * apart by the http prefix.
     */
    internal var files = arrayListOf<String>()

    /**
     * Validates type, name, phone and content in that order and stops at the first failure. The
     * isNull and isNotPhone helpers are given the message for that field. It then compresses every
     * selected image, Base64-encodes the results and publishes a new demand.
     */
    private fun submit() {
        val typeId = requireView().findViewById<TextView>(R.id.labelChoose).tag?.toString() ?: ""
        if (typeId.isNull("请选择类型")) return
        val name = requireView().findViewById<EditText>(R.id.tvName).text.toString()
        if (name.isNull("请填写求购名称")) return
        val phone = requireView().findViewById<EditText>(R.id.tvPhone).text.toString()
        if (phone.isNotPhone("请检查联系方式")) return
        // Blank characters are stripped before the emptiness check, so content made only of
        // whitespace is rejected.
        val content = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.tvContent).text.toString())
        if (content.isNull("请留下你想说的内容")) return
        Kits.XKeyboard.hideKeyboard(requireView().findViewById<EditText>(R.id.tvName))
        showLoading("正在上传")
        Flowable
            .create<List<String>>({
                // With no images it still emits an empty list, so the request goes out with an
                // empty imgs field.
                if (Kits.XEmpty.check(files)) {
                    it.onNext(arrayListOf())
                } else {
                    // Compression runs synchronously inside the emitter. An empty output list
                    // becomes an error, and then no request is made.
                    val results = Tiny.getInstance().source(files.toTypedArray()).batchAsFile().withOptions(Tiny.FileCompressOptions()).batchCompressSync()
                    if (Kits.XEmpty.check(results.outfiles)) {
                        it.onError(Exception("图片压缩出问题了"))
                    } else {
                        val arrays = arrayListOf<String>()
                        results.outfiles.forEach { result ->
                            arrays.add(ImageFileUtil.encodeBase64File(result))
                        }
                        it.onNext(arrays)
                    }
                }
            }, BackpressureStrategy.ERROR)
            .compose(bindToLifecycle())
            .flatMap {
                // Builds the request body from the validated fields and the encoded image list
                // emitted above.
                val map = Config.Http.buildParams()
                map["purchaseTypeId"] = typeId
                map["purchaseTypeName"] = requireView().findViewById<TextView>(R.id.labelChoose).text.toString()
                map["purchaseName"] = name
                map["purchaseContactWay"] = phone
                map["purchaseContactValue"] = content
                map["imgs"] = it
                Config.Http.dataApi.publishDemand(map)
            }
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    toast(data.msg)
                    if (data.isSuccess) {
                        setFragmentResult(Activity.RESULT_OK, Bundle())
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }

    /**
     * Runs the same validation as submit, but keeps images that are already remote and encodes
     * only new local ones. It then passes the whole map, including the demand id, to
     * UpdateDemandRequest.
     */
    private fun update() {
        val typeId = requireView().findViewById<TextView>(R.id.labelChoose).tag?.toString() ?: ""
        if (typeId.isNull("请选择类型")) return
        val name = requireView().findViewById<EditText>(R.id.tvName).text.toString()
        if (name.isNull("请填写求购名称")) return
        val phone = requireView().findViewById<EditText>(R.id.tvPhone).text.toString()
        if (phone.isNotPhone("请检查联系方式")) return
        val content = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.tvContent).text.toString())
        if (content.isNull("请留下你想说的内容")) return
        Kits.XKeyboard.hideKeyboard(requireView().findViewById<EditText>(R.id.tvName))
        showLoading("")
        Flowable
            .create<ArrayMap<String, Any>>({
                val data = Config.Http.buildParams()
                data["id"] = demand?.id
                data["purchaseTypeId"] = typeId
                data["purchaseTypeName"] = requireView().findViewById<TextView>(R.id.labelChoose).text.toString()
                data["purchaseName"] = name
                data["purchaseContactWay"] = phone
                data["purchaseContactValue"] = content
                if (files.isEmpty()) {
                    data["imgs"] = arrayListOf<String>()
                } else {
                    // Remote images are sent back as URLs, local ones are compressed and sent as Base64
                    val notChange = files.filter { it.startsWith("http") }.toMutableList()
                    // Order can change: files [local a, http b] are sent as [b, Base64 of a], with
                    // remote entries first.
                    val hasChange = files.filter { !it.startsWith("http") }.toMutableList()
                    // When every image is already remote, nothing is compressed and the URLs are
                    // sent back as they are.
                    if (hasChange.isNotEmpty()) {
                        Tiny.getInstance()
                            .source(hasChange.toTypedArray())
                            .batchAsFile()
                            .batchCompressSync()
                            .outfiles
                            .forEach { result ->
                                if (result.isNotEmpty()){
                                    // Empty output paths are skipped and the update goes on
                                    // without them, unlike submit, which fails on empty
                                    // compression output.
                                    notChange.add(ImageFileUtil.encodeBase64File(result))
                                }
                            }
                    }
                    data["imgs"] = notChange
                }
                // A single map is emitted, and flatMap(UpdateDemandRequest) turns it into the
                // update call.
                it.onNext(data)
            }, BackpressureStrategy.ERROR)
            .flatMap(UpdateDemandRequest)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    toast(data.msg)
                    if (data.isSuccess) {
                        setFragmentResult(Activity.RESULT_OK, Bundle())
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    // Unlike submit and delete, this path also shows the error message in a toast.
                    toast(error.message)
                    hideLoading()
                }
            })
    }

    companion object {
        /**
         * The demand is stored under the demand key, which initView reads back.
         */
        fun newInstance(demand: Demand): PublishDemandFragment {
            val fragment = PublishDemandFragment()
            val bundle = Bundle()
            bundle.putParcelable("demand", demand)
            fragment.arguments = bundle
            return fragment
        }
    }
}
