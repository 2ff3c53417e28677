// Stand-in for the ACCS channel under U-Push (com.taobao.accs): nothing to connect to; no-op.
package com.taobao.accs

import android.content.Context

class AccsClientConfig private constructor() {
    class Builder {
        fun setAppKey(key: String) = this
        fun setAppSecret(secret: String) = this
        fun setTag(tag: String) = this
        fun build() = AccsClientConfig()
    }
}

object ACCSClient {
    @JvmStatic
    fun init(context: Context, config: AccsClientConfig) {}
}
