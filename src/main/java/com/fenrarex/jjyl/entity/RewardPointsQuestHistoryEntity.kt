/*
 * Holds reward-point history as a list of rows plus a separate integer total, with each row
 * turning its integer type into a Chinese label.
 */
package com.fenrarex.jjyl.entity

data class RewardPointsQuestHistoryEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val createTime: String,
        val identification: Int,
        val score: Int,
        val type: Int
    ) {
        /**
         * The label is computed from type on every read. Values 1 through 10 map to fixed labels,
         * so type 7 gives the 100~2000 step range. Any other value, including 0 or a negative,
         * gets the unknown label.
         */
        val typeString: String
            get() {
                return when (type) {
                    1 -> "上传健康数据"
                    2 -> "阅读文章"
                    3 -> "视听学习"
                    4 -> "分享健康报告"
                    5 -> "新用户积分"
                    6 -> "登录打卡"
                    7 -> "步数100~2000"
                    8 -> "步数2000~8000"
                    9 -> "步数8000以上"
                    10 -> "邀请好友"
                    else -> {
                        "未知"
                    }
                }
            }
    }
}
