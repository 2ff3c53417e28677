/*
 * Shows a doctor's profile from a parcel passed in the launching intent under "doctor_info": name,
 * title, team and description as text, plus the photo URL loaded by Glide into a circular avatar.
 * The parcel is read lazily on first use in initView. When it is absent, only a toast is shown and
 * the views keep their layout content. The back button finishes the current activity through the
 * activity manager, registered via setOnclickNoRepeat.
 */
package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.DoctorInfoEntity
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import de.hdodenhof.circleimageview.CircleImageView

class DoctorDetailInfoActivity : BaseActivity<MedicalCareViewModel>() {

    private val doctorInfo by lazy {
        intent.getParcelableExtra<DoctorInfoEntity.DoctorInfoEntityItem>("doctor_info")
    }

    override fun layoutId(): Int {
        return R.layout.activity_doctor_detail_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (doctorInfo == null) {
            toast("获取医生信息异常")
        } else {
            findViewById<TextView>(R.id.doctor_name_tv).text = doctorInfo!!.memberName
            findViewById<TextView>(R.id.doctor_type_tv).text = doctorInfo!!.memberTitle
            findViewById<TextView>(R.id.doctor_group_name_tv).text = doctorInfo!!.teamName
            findViewById<TextView>(R.id.doctor_detail_info_tv).text = doctorInfo!!.memberDes
            // The Glide request is bound to this activity, so it follows the activity's lifecycle.
            Glide.with(this@DoctorDetailInfoActivity).load(doctorInfo!!.memberPhotoUrl)
                .into(findViewById<CircleImageView>(R.id.doctor_avatar_iv))
        }
    }

    override fun initData() {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }
}
