/*
 * Holds one home-service institution's profile as nullable fields and turns its coded values into
 * Chinese display text. The nature code becomes an institution type, the work day and business
 * hours become one service-time string, and the comma-separated service-object codes become their
 * labels. Each derived string is recomputed from the constructor values on every read.
 */
package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceOrganInfoEntity(
    val businessDay: String?,
    val businessEndTime: String?,
    val businessLicense: String?,//营业执照
    val businessStartTime: String?,
    val foodBusinessLicense: String?,//食品经营许可证
    val mechanismAddress: String?,//机构地址
    val natureOfInstitution: Int?,//机构性质
    val organizationIntroduction: String?,//机构介绍
    val serviceContact: String?,//服务联系人
    val serviceContactInformation: String?,//服务联系电话
    val serviceObject: String?,//服务对象选项(1能力完好，2轻度失能，3中度失能，4重度失能)  字符串逗号隔开
    val workDay: String?//服务日
) {

    val proStr: String get() {
        // Codes 1 to 6 get fixed labels. Null gives the unknown label, and any other number, such
        // as 0 or 7, gives the other label.
        return when (natureOfInstitution) {
            null -> {
                "未知"
            }

            1 -> {
                "福利院"
            }

            2 -> {
                "敬老院"
            }

            3 -> {
                "社会办养老机构"
            }

            4 -> {
                "街道(乡镇)养老服务中心"
            }

            5 -> {
                "社区养老服务站"
            }

            6 -> {
                "村级养老服务站（农村幸福院）"
            }

            else -> {
                "其他"
            }
        }
    }

    val serviceTimeStr: String get() {
        // A null or blank work day drops the day prefix. A null start or end time is concatenated
        // as the text null. With workDay "1,2" and hours 08:00 to 17:00, the result is
        // "1,2,08:00-17:00".
        if (workDay.isNullOrBlank()) {
            return businessStartTime + "-" + businessEndTime
        } else {
            return workDay + "," + businessStartTime + "-" + businessEndTime
        }
    }

    private fun getWeekStr(dayInWeek: String): String {
        var dayStr = ""
        // Only the strings "1" to "6" map to Monday through Saturday. Any other input, including
        // "7" or an empty string, yields Sunday.
        when (dayInWeek) {
            "1" -> {
                dayStr = "周一"
            }

            "2" -> {
                dayStr = "周二"
            }

            "3" -> {
                dayStr = "周三"
            }

            "4" -> {
                dayStr = "周四"
            }

            "5" -> {
                dayStr = "周五"
            }

            "6" -> {
                dayStr = "周六"
            }

            else -> {
                dayStr = "周日"
            }
        }
        return dayStr
    }

    val serviceObjStr: String get() {
        if (serviceObject.isNullOrBlank()) {
            return "未知"
        }
        // Each code appends its label plus a comma, and the final substring strips the last comma.
        // Split always returns at least one piece, so the builder is never empty here. "1,3" gives
        // 能力完好,中度失能, and "1," gives 能力完好,其他.
        var serviceObjArray = serviceObject.split(",")
        val serviceObjBuilder = StringBuilder()
        serviceObjArray.forEach {
            when (it) {
                "1" -> {
                    serviceObjBuilder.append("能力完好,")
                }

                "2" -> {
                    serviceObjBuilder.append("轻度失能,")
                }

                "3" -> {
                    serviceObjBuilder.append("中度失能,")
                }

                "4" -> {
                    serviceObjBuilder.append("重度失能,")
                }

                else -> {
                    serviceObjBuilder.append("其他,")
                }
            }
        }
        return serviceObjBuilder.substring(0, serviceObjBuilder.length - 1)
    }
}
