// Stand-in for U-Push's TaobaoRegister (com.taobao.agoo): no-op.
package com.taobao.agoo

import android.content.Context

object TaobaoRegister {
    @JvmStatic
    fun setAccsConfigTag(context: Context, tag: String) {}
}
