package com.fenrarex.jjyl.entity.healthmanger

/**
 * rankInfoList holds at most the first 10; myRank is null when the user has no steps in the range.
 */
data class StepRankEntity(
    val rankInfoList: List<RankInfo>,
    val myRank: RankInfo?
) {
    data class RankInfo(
        val stepRank: Int,
        val stepCount: Int,
        val userName: String,
        val headImg: String?
    )
}
