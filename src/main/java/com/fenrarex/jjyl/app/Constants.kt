package com.fenrarex.jjyl.app

object Constants {
    /** Health-data ids the data-entry rows post on "EditHealthManagementData". */
    object ChartViewType {
        const val TYPE_WEIGHT = 4
        const val TYPE_BLOOD_PRESSURE = 7
    }
}
