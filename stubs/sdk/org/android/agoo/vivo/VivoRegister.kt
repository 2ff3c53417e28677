// Stand-in for U-Push's vivo vendor channel (org.android.agoo.vivo): no-op.
package org.android.agoo.vivo

import android.content.Context

object VivoRegister {
    @JvmStatic
    fun register(context: Context) {}
}
