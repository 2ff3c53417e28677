package com.fenrarex.jjyl.util

/**
 * @Description: 跑步工具类
 */
object RunUtils
{
    /**
     * 根据里程数获取卡路里
     * @param distance Double
     * @return Double
     */
    fun getCalorieByDistance(distance: Double): Double
    {
        // 获取体重
        val weight = 60
        //单位：kcal/公里  公式：卡路里（kcal）=体重（kg）×距离（公里）×1.036
        return distance * weight * 1.036f
    }

    /**
     * 根据步数获取卡路里
     * @param steps Int
     * @return Float
     */
    fun getCalorieByStep(steps: Int): Float
    {
        // 获取体重
        val weight = 60

        // Assumed stride in metres. E.g. 1000 steps × 0.6 × 60 × 1.036 / 1000 ≈ 37.3 kcal.
        val strid = 0.6f

        //单位：kcal/公里  公式：卡路里（kcal）=体重（kg）×距离（公里）×1.036
        return ((steps * strid * weight * 1.036f)) / 1000
    }

    /**
     * 根据步数获取里程  单位：公里
     * @param steps Int
     * @return Float
     */
    fun getDistanceByStep(steps: Int): Float
    {
        // E.g. 5000 steps × 0.6 m = 3000 m, divided by 1000 gives 3.0 km.
        return steps * 0.6f / 1000 // 公里
    }
}
