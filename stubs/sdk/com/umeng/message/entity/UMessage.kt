// Stand-in for U-Push's message entity (com.umeng.message.entity).
package com.umeng.message.entity

class UMessage {
    @JvmField var title: String? = null
    @JvmField var text: String? = null
    @JvmField var ticker: String? = null
    @JvmField var sound: String? = null
    @JvmField var play_sound = false
    @JvmField var extra: Map<String, String> = HashMap()
}
