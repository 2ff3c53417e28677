/*
 * Keeps one process-wide current relative, which falls back to the user themselves built from
 * stored preferences. Assigning a relative with a new userId replaces it and posts true on the
 * "relative_selected" LiveEventBus channel.
 */
package com.fenrarex.jjyl.ui.relatives

import com.torsavik.comment.ext.util.getSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity

class RelativesManger private constructor() {

    private var current: RelativesInfoEntity? = null

    companion object {
        fun getInstance() = instance
        /**
         * SYNCHRONIZED lazy ensures concurrent first access still creates a single instance.
         */
        @get:JvmName("instance") val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RelativesManger()
        }
    }

    fun getCurrentRelative() = currentRelative
    @get:JvmName("currentRelative") var currentRelative: RelativesInfoEntity
        get() {
            // The first read fills in the self entry, so the getter never returns null.
            if (current == null) {
                resetRelativeToMyself()
            }
            return current!!
        }
        set(value) {
            // Equal userId means no replacement and no event, even if other fields differ.
            if (value.userId == current?.userId) {
                return
            }
            current = value
            LiveEventBus.get("relative_selected", Boolean::class.java).post(true)
        }

    fun setMyHeadImage(headImg: String) {

    }

    /**
     * Unlike the setter, this posts no "relative_selected" event.
     */
    fun resetRelativeToMyself() {
        current = RelativesInfoEntity(
            0,
            getSpValue("NotSaveSpKey", "userId", ""),
            "我",
            getSpValue("NotSaveSpKey", "headImage", ""),
            checked = true
        )
    }
}
