/*
 * Holds one page of risk events, with rows plus a total count. Each RiskEvent can be sent through
 * an Android Parcel: writeToParcel writes its fields in a fixed order, and the CREATOR field
 * rebuilds it by reading them back in that same order. The computed properties turn the numeric
 * processStatus and eventType codes into display text and a status color.
 */
package com.fenrarex.jjyl.entity

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

data class RiskEventListEntity(
    val rows: List<RiskEvent>,
    val total: Int
) {
    data class RiskEvent(
        val alertTime: String,
        val processTime: String,
        val eventType: Int,
        val homeAddress: String,
        val id: Long,
        val phone: String,
        val position: String,
        val processDetails: String,
        val processStatus: Int,
        val responderName: String,
        val responderPhone: String,
        val sex: String,
        val userName: String,
        val eventSource: String
    ) : Parcelable {

        /**
         * Returns 0 because none of the written fields is a file descriptor, so no special
         * contents flag applies.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in a fixed order and read back by position in createFromParcel, so
         * any added, removed or reordered field must be changed there too, or values shift into
         * the wrong properties.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(alertTime)
            parcel.writeString(processTime)
            parcel.writeInt(eventType)
            parcel.writeString(homeAddress)
            parcel.writeLong(id)
            parcel.writeString(phone)
            parcel.writeString(position)
            parcel.writeString(processDetails)
            parcel.writeInt(processStatus)
            parcel.writeString(responderName)
            parcel.writeString(responderPhone)
            parcel.writeString(sex)
            parcel.writeString(userName)
            parcel.writeString(eventSource)
        }

        class Creator : Parcelable.Creator<RiskEvent> {
            override fun createFromParcel(parcel: Parcel): RiskEvent {
                // Reads in exactly the order writeToParcel wrote; each !! throws
                // NullPointerException if a string comes back null.
                return RiskEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),//id
                    parcel.readString()!!,//phone
                    parcel.readString()!!,//position
                    parcel.readString()!!,//processDetails
                    parcel.readInt(),//processStatus
                    parcel.readString()!!,//responderName
                    parcel.readString()!!,//responderPhone
                    parcel.readString()!!,//sex
                    parcel.readString()!!,//userName
                    parcel.readString()!!//eventSource
                )
            }

            override fun newArray(size: Int): Array<RiskEvent?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RiskEvent> = Creator()
        }

        /**
         * Status 0 and any code outside 0–3 share the same color, and codes 2 and 3 share another.
         */
        val eventStatusColor: Int get() {
            return when (processStatus) {
                //0 ＝ 未处理，1=处理中
                0 -> Color.parseColor("#FF6D6D")
                1 -> Color.parseColor("#05BE00")
                2, 3 -> Color.parseColor("#C2C2C2")
                else -> Color.parseColor("#FF6D6D")
            }

        }

        /**
         * Codes 2 and 3 both read as safe. An unlisted code such as 5 gets the status-unknown
         * text, whereas eventStatusColor gives it status 0's color.
         */
        val eventStatusString: String get() {
            return when (processStatus) {
                //0 ＝ 未处理，1=处理中
                0 -> "未处理"
                1 -> "处理中"
                2, 3 -> "安全"
                else -> "状态未知"
            }
        }

        /**
         * No branch exists for code 5, so eventType 5, or any unlisted value such as 10, falls
         * through to the generic emergency-alarm text.
         */
        val eventTypeString: String get() {
            return when (eventType) {
                //0：防盗事件，1：火灾事件，2：室外突发事件，3：室内突发事件，4.走丢事件，6：燃气事件，7 ：夜间异常事件，8:水浸风险，9:健康风险
                0 -> "防盗事件报警"
                1 -> "火灾事件报警"
                2 -> "室外突发事件报警"
                3 -> "室内突发事件报警"
                4 -> "走丢事件报警"
                6 -> "燃气泄漏事件报警"
                7 -> "夜间异常事件报警"
                8 -> "水浸风险事件报警"
                9 -> "健康风险事件报警"
                else -> "紧急事件报警"
            }
        }
    }
}
