/*
 * An ArrayList of messages, each with a creation time, a type string and info text.
 */
package com.fenrarex.jjyl.entity.jiai

class JiAiRiskMessageEntity : ArrayList<JiAiRiskMessageEntity.JiAiRiskMessageEntityItem>() {
    data class JiAiRiskMessageEntityItem(
        val createTime: String,
        val type: String,
        val info: String
    )
}
