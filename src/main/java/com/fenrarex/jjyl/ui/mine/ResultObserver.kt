/*
 * Handles the logout result sent to the settings screen. In the success branch of parseState it
 * shows a toast, deletes the push alias stored under userId, clears the NotSaveSpKey store, calls
 * KtxActivityManger.finishAllActivity, dismisses the SosAlarm float and starts the one-key login
 * screen as a new, cleared task.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.clearSpValue
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.state.ResultState
import com.lzf.easyfloat.EasyFloat
import com.umeng.message.PushAgent
import com.fenrarex.jjyl.ui.LoginByOneKeyActivity
import com.fenrarex.jjyl.util.toastySuccess

class ResultObserver(private val activity: SettingActivity) :
    Observer<ResultState<String?>> {
    override fun onChanged(it: ResultState<String?>) {
        // The user id has to be read for deleteAlias before clearSpValue empties NotSaveSpKey; in
        // the opposite order the alias call would get the empty default.
        activity.parseState(it, onSuccess = {
            activity.toastySuccess("退出成功！")

            //删除用户Alias
            PushAgent.getInstance(activity).deleteAlias(
                getSpValue("NotSaveSpKey", "userId", ""),
                "userId", DeleteAliasCallback)

            clearSpValue("NotSaveSpKey")

            KtxActivityManger.finishAllActivity()
            val intent = Intent(activity, LoginByOneKeyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            EasyFloat.dismissAppFloat("SosAlarm")
            activity.startActivity(intent)
        })
    }
}
