/*
 * Shows one home-service organization's details, keyed by an id passed in the fragment arguments.
 * `lazyLoadData` asks `HomeServiceViewModel` for two records, info and detail. The observers in
 * `createObserver` store each result in `info` or `detail`, fill the text views and build a
 * horizontal photo strip. The click handlers for the address, phone, intro and license rows read
 * those two fields at click time. Until the matching response has arrived, the address and phone
 * rows show an error toast, and the intro and license rows pass null values on to the activities
 * they open. Navigation hands the destination coordinates to an installed external map app through
 * its URI scheme.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.dp2px
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganInfoEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

import extension.getAppName

class HomeServiceOrganInfoFragment : BaseFragment<HomeServiceViewModel>() {

    /**
     * Set only by the detail observer; it supplies the coordinates, the service name and the
     * comma-separated album string.
     */
    var detail: HomeServiceOrganEntity? = null
    /**
     * Set only by the info observer; it supplies the phone number, the introduction and the two
     * license fields.
     */
    var info: HomeServiceOrganInfoEntity? = null
    /**
     * Read lazily, so the arguments are first read here on first use. `requireArguments` throws if
     * the fragment was built without a bundle. The default of -1 is what `lazyLoadData` rejects as
     * invalid.
     */
    private val sysId by lazy {
        requireArguments().getInt("sysId", -1)
    }

    companion object {
        /**
         * The "sysId" key must match the key read by `sysId` above, or the id silently falls back
         * to -1.
         */
        fun newInstance(id: Int): HomeServiceOrganInfoFragment {
            val fragment = HomeServiceOrganInfoFragment()
            val bundle = Bundle()
            bundle.putInt("sysId", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutId() = R.layout.fragment_home_service_organ_info

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * One no-repeat click lambda serves all four rows and dispatches on the clicked view's id. The
     * views are looked up with `requireView`, so this must run after the view exists.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(
            requireView().findViewById<LinearLayout>(R.id.organ_address_layout),
            requireView().findViewById<LinearLayout>(R.id.organ_phone_layout),
            requireView().findViewById<LinearLayout>(R.id.organ_intro_layout),
            requireView().findViewById<LinearLayout>(R.id.organ_license_layout)
        ) {
            when (it.id) {
                //地址
                R.id.organ_address_layout -> {
                    val latitude = detail?.addressLatitude
                    val longitude = detail?.addressLongitude
                    // Both coordinates come from `detail`, so a click before the detail response
                    // has arrived, or a record with blank coordinates, ends here with a toast.
                    if (latitude.isNullOrBlank() || longitude.isNullOrBlank()) {
                        requireContext().toastyError("数据异常,无法导航")
                        return@setOnclickNoRepeat
                    }
                    // The dialog reports the choice through the callback id: 0 opens the map app
                    // the inline comment labels 高德, and 1 opens Tencent Maps. Any other id does
                    // nothing.
                    SelectMapDialog.newInstance()
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(id: Int, o: Any?) {
                                if (id == 0) {
                                    // The package is checked first because starting an intent
                                    // whose scheme no installed app handles throws
                                    // `ActivityNotFoundException`.
                                    if (checkAppInstalled(
                                            requireContext(),
                                            "com.autonavi.minimap"
                                        )
                                    ) {//高德
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_VIEW
                                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                                        // The coordinates are read from `detail` again when the
                                        // callback runs, not from the checked locals above. For
                                        // example, latitude "30.5" and longitude "114.3" become
                                        // `dlat=30.5&dlon=114.3` in the route query.
                                        intent.data =
                                            Uri.parse(
                                                "amapuri://route/plan/?sourceApplication=${
                                                    getAppName(
                                                        requireContext()
                                                    )
                                                }&dlat=${
                                                    detail?.addressLatitude
                                                }&dlon=${
                                                    detail?.addressLongitude
                                                }&dev=0&t=0"
                                            )
                                        startActivity(intent)
                                    } else {
                                        requireContext().toastyWarning("请先安装高德地图")
                                    }
                                } else if (id == 1) {//腾讯
                                    if (checkAppInstalled(
                                            requireContext(),
                                            "com.tencent.map"
                                        )
                                    ) {//腾讯
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_VIEW
                                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                                        // Tencent expects the destination as "lat,lon" in one
                                        // `tocoord` parameter. The start point is left to the map
                                        // app's current location.
                                        intent.data =
                                            Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&tocoord=${detail?.addressLatitude},${detail?.addressLongitude}")
                                        startActivity(intent)
                                    } else {
                                        requireContext().toastyWarning("请先安装腾讯地图")
                                    }
                                }
                            }
                        })
                        .show(parentFragmentManager, "")
                }
                //机构简介
                R.id.organ_intro_layout -> {
                    // Each value is read when the row is clicked, so a null `info` or `detail` at
                    // that moment yields a null value for that key.
                    val pairs =
                        arrayOf(
                            "introduce" to info?.organizationIntroduction,
                            "serviceName" to detail?.serviceName,
                        )
                    activity?.let { act ->
                        act.startActivity(
                            Intent(act, HomeServiceOrganIntroActivity::class.java).putExtras(*pairs)
                        )
                    }
                }
                //营业执照
                R.id.organ_license_layout -> {
                    // Both license fields come from `info`, so a click before the info response
                    // arrives passes nulls for both keys.
                    val pairs =
                        arrayOf(
                            "businessLicense" to info?.businessLicense,
                            "foodBusinessLicense" to info?.foodBusinessLicense,
                        )
                    activity?.let { act ->
                        act.startActivity(
                            Intent(act, HomeServiceOrganLicenseActivity::class.java).putExtras(*pairs)
                        )
                    }
                }
                R.id.organ_phone_layout -> {
                            // A missing record and a blank number both end in the same generic
                            // error toast.
                            if (info != null) {
                                if (!info!!.serviceContactInformation.isNullOrBlank()) {
                                    // ACTION_CALL dials without user confirmation and needs the
                                    // CALL_PHONE permission granted at runtime. Without it, the
                                    // dialer opens with the number instead.
                                    val intent = Intent(Intent.ACTION_CALL)
                                    // The number string is inserted into the `tel:` URI unchanged.
                                    intent.data = Uri.parse("tel:${info!!.serviceContactInformation}")
                                    try {
                                        startActivity(intent)
                                    } catch (e: SecurityException) {
                                        startActivity(Intent(Intent.ACTION_DIAL, intent.data))
                                    }
                                } else {
                                    requireContext().toastyError("数据异常")
                                }
                            } else {
                                requireContext().toastyError("数据异常")
                            }
                }
            }
        }
    }

    override fun lazyLoadData() {
        // Any id of -1 or less, including the missing-argument default, stops both requests. An id
        // of 0 passes.
        if (sysId <= -1) {
            requireContext().toastyError("数据异常")
            return
        }
        // Both requests are started back to back. Their results arrive independently through the
        // two LiveData fields observed in `createObserver`, in no guaranteed order.
        mViewModel.getHomeServiceOrganInfo(sysId, false)
        mViewModel.getHomeServiceOrganDetail(sysId, false)
    }

    override fun initData() {
    }

    override fun createObserver() {
        // `parseState` routes a success to the first lambda with the entity and a failure to the
        // second with an error carrying `errorMsg`. `detail` is assigned before any view work so
        // the click handlers can use it.
        mViewModel.mHomeServiceOrganDetail.observe(this, Observer { result ->
            parseState(result, {
                detail = it
                //相册
                if (!it.merchantPhotoAlbum.isNullOrBlank()) {
                    val list = it.merchantPhotoAlbum.split(",")
                    if (list.isEmpty()) {
                        gone(requireView().findViewById(R.id.rv))
                    } else {
                        visible(requireView().findViewById(R.id.rv))
                        val mlist = ArrayList<String>()
                        // The strip shows at most seven photos plus a trailing "查看更多" tile. Ten
                        // photos give eight items, and three photos give four items.
                        if (list.size > 7) {
                            mlist.addAll(list.subList(0, 7))
                        } else {
                            mlist.addAll(list)
                        }
                        mlist.add("查看更多")
                        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
                            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                        val adapter = HomeServiceOrganBannerAdapter()
                        // A 10dp left gap goes before every item except the one at adapter
                        // position 0, so the items are spaced without a leading margin.
                        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(object :
                            RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                when {
                                    parent.getChildAdapterPosition(view) != 0 -> {
                                        outRect.left = requireContext().dp2px(10)
                                    }
                                    else -> {}
                                }
                            }
                        })
                        // Only the last position reacts, which is always the appended "查看更多" tile.
                        // It opens the album screen with the full unsplit album string, so that
                        // screen receives every photo, not just the first seven.
                        adapter.setOnItemClickListener { _, _, position ->
                            when (position) {
                                adapter.data.size - 1 -> {
                                    activity?.let { act ->
                                        act.startActivity(
                                            Intent(act, HomeServiceOrganAlbumActivity::class.java)
                                                .putExtras("albumStr" to detail?.merchantPhotoAlbum)
                                        )
                                    }
                                }
                                else -> {}
                            }
                        }
                        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
                        adapter.setList(mlist)
                    }
                }
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })
        // On success, the info observer fills the contact, address, phone and time texts and
        // reveals the service-object and service-type rows. The service type is always the fixed
        // text "社区养老" rather than a value from the response.
        mViewModel.mHomeServiceOrganInfo.observe(this, Observer { result ->
            parseState(result, {
                info = it
                requireView().findViewById<TextView>(R.id.organ_contact_people_tv).text =
                    it.serviceContact
                requireView().findViewById<TextView>(R.id.organ_pro_tv).text =
                    it.proStr
                requireView().findViewById<TextView>(R.id.organ_address_tv).text =
                    it.mechanismAddress
                requireView().findViewById<TextView>(R.id.organ_phone_tv).text =
                    it.serviceContactInformation
                requireView().findViewById<TextView>(R.id.organ_time_tv).text =
                    it.serviceTimeStr
                visible(requireView().findViewById<LinearLayout>(R.id.organ_service_obj_layout))
                requireView().findViewById<TextView>(R.id.organ_service_obj_tv).text =
                    it.serviceObjStr
                visible(requireView().findViewById<LinearLayout>(R.id.organ_service_type_layout))
                requireView().findViewById<TextView>(R.id.organ_service_type_tv).text =
                    "社区养老"
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    /**
     * Returns true only when `pkgName` exactly matches the package name of an installed package. A
     * null or blank name, or an empty package list, returns false. Flag 0 requests no extra
     * package details.
     */
    fun checkAppInstalled(context: Context, pkgName: String?): Boolean {
        if (pkgName.isNullOrBlank()) {
            return false
        }
        // Since Android 11, this list only contains packages visible to the calling app, so a map
        // app may be missing from it unless the manifest declares it.
        val pi = context.packageManager.getInstalledPackages(0)
        if (pi.isEmpty()) {
            return false
        }
        for (i in pi.indices) {
            if (pkgName == pi[i].packageName) {
                return true
            }
        }
        return false
    }

    override fun initImmersionBar() {
    }

}
