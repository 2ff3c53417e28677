// Stand-in for U-Push's Huawei vendor channel (org.android.agoo.huawei): no-op.
package org.android.agoo.huawei

import android.app.Application

object HuaWeiRegister {
    @JvmStatic
    fun register(application: Application) {}
}
