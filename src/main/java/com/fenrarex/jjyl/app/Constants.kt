package com.fenrarex.jjyl.app

object Constants {
    /** Health-data ids the data-entry rows post on "EditHealthManagementData". */
    object ChartViewType {
        const val TYPE_BLOOD_SUGAR = 2
        const val TYPE_BLOOD_OXYGEN = 3
        const val TYPE_WEIGHT = 4
        const val TYPE_BLOOD_PRESSURE = 7
        const val TYPE_TEMPERATURE = 69
    }
}
