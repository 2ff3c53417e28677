package com.fenrarex.jjyl.entity.jiai

import com.chad.library.adapter.base.entity.MultiItemEntity

data class JiAiHomeVoiceEntity(
    val items: List<JiAiHomeVoiceEntityItem>
) {
    /**
     * itemType 0 is a message from the watch, 1 one sent from the app. audioTime is in
     * milliseconds.
     */
    data class JiAiHomeVoiceEntityItem(
        override val itemType: Int,
        val voiceText: String?,
        val headImage: String?,
        val audioTime: String?,
        val voiceAddress: String
    ) : MultiItemEntity {
        val audioDurationString: String get() = "${(audioTime?.toLongOrNull() ?: 0) / 1000}\""
    }
}
