// Stand-in for UpdateAppUtils' helpers (package extension): the app's label and a debug log.
package extension

import android.content.Context
import android.util.Log

fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

@JvmName("getAppNameOf")
fun getAppName(context: Context): String = context.getAppName()

fun log(content: String?) {
    Log.d("UpdateAppUtils", content.orEmpty())
}
