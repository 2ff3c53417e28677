/*
 * Splits reward-point tasks into motion and task lists that share one Task record type.
 */
package com.fenrarex.jjyl.entity

data class RewardPointsQuestEntity(
    val motion: List<Task>,
    val task: List<Task>
) {
    data class Task(
        val name: String,
        val score: Int,
        val state: Int,
        val type: Int
    )
}
