/*
 * Shows an organization's album as a three-column image grid built from the comma-separated
 * "albumStr" intent extra; the back button closes the screen.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

/**
 * 到家服务机构相册页面
 */
class HomeServiceOrganAlbumActivity : BaseActivity<HomeServiceViewModel>() {

    override fun layoutId(): Int = R.layout.activity_home_service_organ_album

    override fun initView(savedInstanceState: Bundle?) {
        val adapter = HomeServiceOrganAlbumAdapter()
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = GridLayoutManager(this@HomeServiceOrganAlbumActivity, 3)
            this.adapter = adapter
        }
        // Empty and blank pieces are dropped, e.g. "a.jpg,,b.jpg," gives two entries; a missing
        // extra makes the whole chain null.
        adapter.setList(intent.getStringExtra("albumStr")?.split(",")?.filter { it.isNotBlank() })
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            if (it.id == R.id.back) KtxActivityManger.finishCurrentActivity()
        }
    }
}
