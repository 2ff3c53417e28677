package com.fenrarex.jjyl.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The step-to-distance / calorie rules MainActivity uploads with the daily steps, and the hour / minute split of durations. */
class RunUtilsTest {

    @Test
    fun stepsGiveKilometresAndCalories() {
        assertEquals(3.0f, RunUtils.getDistanceByStep(5000), 1e-4f)
        assertEquals(37.296f, RunUtils.getCalorieByStep(1000), 1e-3f)
        assertEquals(62.16, RunUtils.getCalorieByDistance(1.0), 1e-3)
    }

    @Test
    fun fractionalHoursSplitIntoHoursAndMinutes() {
        assertEquals("2", 2.5.toHour())
        assertEquals("30", 2.5.toMinute())
        assertEquals("0", 0.99.toHour())
        assertEquals("59", 0.99.toMinute())
    }
}
