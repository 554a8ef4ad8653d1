/*
 * Edits an existing contact address or creates a new one, then hands the outcome back to the
 * previous screen as a fragment result. The caller passes an Address through newInstance, and
 * initView reads it back under the same key to fill the form. The delete action appears only for
 * an address that has an id. bindEvent wires the default-flag toggle, the area picker and the
 * submit button. upload checks the fields, posts them with changeUserAddress and pops on success,
 * while delete removes the address by id.
 */
package com.selretro.zyc.ui.my.address

import android.app.Activity
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.GsonUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.AppJsonFileReader
import com.selretro.zyc.tools.isNull
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker

class AddressEditorFragment : CommonFragment() {

    /**
     * Created in initChooseCity during initView, and shown with a safe call when the area field is
     * tapped.
     */
    private var cityPicker: CityPicker? = null
    /**
     * Must be parsed before initChooseCity runs, because the picker is built from its dataList.
     */
    private lateinit var jsonArea: JsonArea
    /**
     * Its id decides the mode: an empty id means a new address, with no delete action and no id in
     * the request.
     */
    private lateinit var mAddress: Address
    /**
     * Hold the picker's last choice and are used only to build the area text.
     */
    private var mProvince = ""
    private var mCityName: String = ""
    private var mDistrict: String = ""

    companion object {
        /**
         * Stores the address under "address", the same key initView reads, so both must change
         * together.
         */
        fun newInstance(address: Address): AddressEditorFragment {
            val fragment = AddressEditorFragment()
            val bundle = Bundle()
            bundle.putParcelable("address", address)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentViewId(): Int {
        return R.layout.address_editor_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With no argument this falls back to a blank Address, which puts the form into create
        // mode.
        mAddress = arguments?.getParcelable("address") ?: Address()
        if (!mAddress.id.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvRight).text = "删除"
            requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener {
                delete()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "编辑地址"
        // Parsed here, before initChooseCity, which needs the data list.
        jsonArea = GsonUtils.fromJson(AppJsonFileReader.getJson(context, "area.json"), JsonArea::class.java)
        initChooseCity()
        requireView().findViewById<EditText>(R.id.tvName).setText(mAddress.contactName)
        requireView().findViewById<EditText>(R.id.tvPhone).setText(mAddress.contactPhone)
        // A contactSex of 1 checks the man button and any other value checks the woman button, so
        // the form always opens with a choice made.
        requireView().findViewById<RadioGroup>(R.id.sexGroup).check(if (mAddress.contactSex == 1) R.id.btnMan else R.id.btnWoman)
        requireView().findViewById<TextView>(R.id.tvArea).text = mAddress.contactSite
        requireView().findViewById<EditText>(R.id.tvAddress).setText(mAddress.contactAddress)
        // Exactly one of btnKai and btnGuan is visible, and upload reads btnKai's visibility back
        // as the default flag.
        if (mAddress.isDefault == 1) {
            requireView().findViewById<ImageView>(R.id.btnKai).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnGuan).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.btnKai).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnGuan).visibility = View.VISIBLE
        }
    }

    /**
     * Sends the single id under "ids", returns RESULT_OK with an empty bundle and pops on success,
     * and shows the server message otherwise.
     */
    private fun delete() {
        showLoading("")
        Config.Http.dataApi.deleteUserAddress(Config.Http.buildParams().also {
            it["ids"] = mAddress.id.toString()
        }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    if (data.isSuccess()) {
                        setFragmentResult(Activity.RESULT_OK, Bundle())
                        pop()
                    } else {
                        toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }

    override fun initData() {}

    override fun bindEvent() {
        // The two images act as one switch: tapping either one shows the other and hides itself.
        requireView().findViewById<ImageView>(R.id.btnGuan).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.btnKai).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnGuan).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.btnKai).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.btnKai).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnGuan).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvArea).setOnClickListener {
            // Hides the keyboard, which tvName may be holding, before the picker pops up.
            Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.tvName))
            cityPicker?.show()
        }
        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
            upload()
        }
    }

    /**
     * Checks name, phone, sex, area and detail in that order and stops at the first one that
     * isNull rejects, passing it the prompt to show.
     */
    private fun upload() {
        Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.tvName))
        val name = requireView().findViewById<EditText>(R.id.tvName).text.toString()
        if (name.isNull("请填写联系人姓名")) {
            return
        }
        val phone = requireView().findViewById<EditText>(R.id.tvPhone).text.toString()
        if (phone.isNull("请填写联系人电话")) {
            return
        }
        // Mirrors initView's mapping, 1 for man and 0 for woman, with an empty string when no
        // button is checked.
        val sex = when (requireView().findViewById<RadioGroup>(R.id.sexGroup).checkedRadioButtonId) {
            R.id.btnMan -> {
                "1"
            }
            R.id.btnWoman -> {
                "0"
            }
            else -> {
                ""
            }
        }
        if (sex.isNull("请选择性别")) {
            return
        }
        val site = requireView().findViewById<TextView>(R.id.tvArea).text.toString()
        if (site.isNull("请选择所在区域")) {
            return
        }
        val address = requireView().findViewById<EditText>(R.id.tvAddress).text.toString()
        if (address.isNull("请填写详细地址")) {
            return
        }
        // For example, if btnKai is showing, the request sends isDefault 1.
        val isDefault = if (requireView().findViewById<ImageView>(R.id.btnKai).visibility == View.VISIBLE) 1 else 0
        val params = Config.Http.buildParams().also {
            it["contactName"] = name
            it["contactSex"] = sex
            it["contactPhone"] = phone
            it["contactSite"] = site
            it["contactAddress"] = address
            it["isDefault"] = isDefault
            // The id is added only when editing, so a new address is sent without one.
            if (!TextUtils.isEmpty(mAddress.id)) {
                it["id"] = mAddress.id
            }
        }
        showLoading("")
        Config.Http.dataApi
            .changeUserAddress(params)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    if (data.isSuccess()) {
                        // mAddress is not updated from the form, so the returned bundle holds the
                        // address as it was passed in.
                        setFragmentResult(
                            Activity.RESULT_OK,
                            Bundle().also {
                                it.putParcelable("address", mAddress)
                            })
                        pop()
                    } else {
                        toast(data.msg)
                    }
                }

                // After the base failure handling, also clears the loading state and toasts the
                // error message.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                    toast(error.message)
                }

            })
    }

    private fun initChooseCity() {
        // The picker's starting selection comes from Config.currentPoint, not from the address
        // being edited.
        cityPicker = CityPicker.Builder(context)
            .textSize(20)
            .titleTextColor("#333333")
            .backgroundPop(0x00000000)
            .textColor(Color.parseColor("#333333"))
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(5)
            .province(Config.currentPoint.province)
            .city(Config.currentPoint.city)
            .district(Config.currentPoint.district)
            .itemPadding(10)
            .confirTextColor("#333333")
            .build(jsonArea.dataList)
        cityPicker?.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            // The three values are province, city and district, joined with no separator. For
            // example, "P", "C" and "D" become "PCD", which upload later sends as contactSite.
            override fun onSelected(vararg citySelected: String) {
                mProvince = citySelected[0]  //省份
                mCityName = citySelected[1]  //城市
                mDistrict = citySelected[2]  //区县
                val posText = "$mProvince$mCityName$mDistrict"
                requireView().findViewById<TextView>(R.id.tvArea).text = posText
            }

            // Cancelling leaves the area text unchanged.
            override fun onCancel() {
            }
        })
    }
}
