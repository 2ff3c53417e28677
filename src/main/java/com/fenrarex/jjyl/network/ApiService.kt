/*
 * Declares the Retrofit service the app uses to reach its backends. Each method maps one HTTP
 * endpoint: Retrofit builds the request from the annotations and converts the response body into
 * the declared return type. Paths have no host and no leading slash, so they resolve against the
 * base URL of whichever Retrofit instance creates the proxy, and the companion keeps the host
 * strings such an instance can be built with. Nearly every method is a suspend function that
 * returns ApiResponse wrapping a payload type; the two WeChat calls carry a url_name header and
 * parse their own types, and one method returns a Call instead. The interface holds no state and
 * imposes no call order, and every request body arrives already built as a RequestBody.
 */
package com.fenrarex.jjyl.network

import com.fenrarex.jjyl.entity.ArticleEntity
import com.fenrarex.jjyl.entity.BoundDeviceListEntity
import com.fenrarex.jjyl.entity.CheckAppUpdateEntity
import com.fenrarex.jjyl.entity.ClockInDaysEntity
import com.fenrarex.jjyl.entity.DeviceEmergencyListEntity
import com.fenrarex.jjyl.entity.DeviceSleepMattressInfoEntity
import com.fenrarex.jjyl.entity.DeviceSleepMattressSettingEntity
import com.fenrarex.jjyl.entity.DevicesListForBindEntity
import com.fenrarex.jjyl.entity.DietAnalysisEntity
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity
import com.fenrarex.jjyl.entity.DietCategoryEntity
import com.fenrarex.jjyl.entity.DrugInfoEntity
import com.fenrarex.jjyl.entity.DrugTakingHistoryEntity
import com.fenrarex.jjyl.entity.EventListEntity
import com.fenrarex.jjyl.entity.FeedBackReplyEntity
import com.fenrarex.jjyl.entity.FeedbackListEntity
import com.fenrarex.jjyl.entity.FoodNutrientContentEntity
import com.fenrarex.jjyl.entity.FoodNutrientEntity
import com.fenrarex.jjyl.entity.HealthDeviceBindEntity
import com.fenrarex.jjyl.entity.HealthDeviceGroupEntity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity
import com.fenrarex.jjyl.entity.LocationDeviceEntity
import com.fenrarex.jjyl.entity.LocationLinkageEntity
import com.fenrarex.jjyl.entity.MapPathEntity
import com.fenrarex.jjyl.entity.MyInviteCodeEntity
import com.fenrarex.jjyl.entity.NBDeviceInfoEntity
import com.fenrarex.jjyl.entity.NoticeRemindStatusEntity
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.PromptEntity
import com.fenrarex.jjyl.entity.RecommendedDietEntity
import com.fenrarex.jjyl.entity.RewardPointsQuestEntity
import com.fenrarex.jjyl.entity.RewardPointsQuestHistoryEntity
import com.fenrarex.jjyl.entity.RiskAndDeviceRecordEntity
import com.fenrarex.jjyl.entity.RiskEventListEntity
import com.fenrarex.jjyl.entity.SearchDrugEntity
import com.fenrarex.jjyl.entity.SystemNotificationEntity
import com.fenrarex.jjyl.entity.ThatDayDrugTakingRecordEntity
import com.fenrarex.jjyl.entity.TuYaRegisterEntity
import com.fenrarex.jjyl.entity.WeChatInfoEntity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.entity.family.HomeListEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveDayEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveMonthEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveWeekEntity
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.MovementEntity
import com.fenrarex.jjyl.entity.healthmanger.StepRankEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceCancelReasonEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboListEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceHistoryEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderCommentEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceRelativeDetailsEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceWorkOrderInfoEntity
import com.fenrarex.jjyl.entity.jiai.JiAiAlarmEntity
import com.fenrarex.jjyl.entity.jiai.JiAiDeviceDetailsEntity
import com.fenrarex.jjyl.entity.jiai.JiAiFrequencyEntity
import com.fenrarex.jjyl.entity.jiai.JiAiHomeVoiceEntity
import com.fenrarex.jjyl.entity.jiai.JiAiLocationModeEntity
import com.fenrarex.jjyl.entity.jiai.JiAiRiskMessageEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorConsultEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorInfoEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorServiceEntity
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReportEntity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReserveHistoryEntity
import com.fenrarex.jjyl.entity.medicalcare.HeathCheckReserveTimeLimitedEntity
import com.fenrarex.jjyl.entity.medicalcare.PersonalHealthInfoEntity
import com.fenrarex.jjyl.entity.medicalcare.SignAgreementHistoryEntity
import com.fenrarex.jjyl.entity.medicalcare.SignProjectEntity
import com.fenrarex.jjyl.entity.relatives.MyRelativesEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseHandlerEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseProcessDetailsEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseProcessEventEntity
import com.fenrarex.jjyl.entity.shareprovider.ClockInShareEntity
import com.fenrarex.jjyl.ui.mine.ServiceCareLineActivity

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit.create implements this interface at runtime. Each abstract method needs exactly one
 * HTTP method annotation such as GET, POST or DELETE, or Retrofit rejects the method with an
 * IllegalArgumentException when it is first loaded.
 */
interface ApiService {

    /**
     * An interface cannot hold instance fields, so the host strings live here. Kotlin reads them
     * as ApiService.Base_URL and the like, while Java reaches them through ApiService.Companion.
     */
    companion object {

        /**
         * Ends with a slash because Retrofit.Builder.baseUrl rejects a base URL whose path does
         * not end in one. With the slash, a path such as zuul/data/data/sendCode is appended after
         * the host.
         */
        val Base_URL: String  = "http://main.example/"
        /**
         * Base_URL and base_URL would both compile to a getter named getBase_URL and clash on the
         * JVM. JvmName renames this getter to base_URL(), and because it reads Base_URL on each
         * access, the two always return the same string.
         */
        @get:JvmName("base_URL") val base_URL: String get() = Base_URL

        /**
         * Follows the same trailing-slash rule as Base_URL. It is a plain val read through a
         * getter, not a compile-time constant, so it cannot appear inside an annotation argument.
         */
        val BASE_URL_FOR_MEDICAL_CARE: String = "http://medical.example/"

        /**
         * The host a call reaches depends only on the Retrofit instance used, not on the path. A
         * pension-backend path sent through an instance built on another host goes to that other
         * host.
         */
        val BASE_URL_FOR_HOME_SERVICE:String = "http://homeservice.example/"


        /**
         * Only this host is const, so it is inlined at compile time and can be used in annotation
         * arguments. Its trailing slash lets sns/oauth2/access_token resolve directly under the
         * host.
         */
        const val WECHAT_INFO_URL = "https://api.weixin.qq.com/"
    }

    /**
     * The url_name:wechat header is added to the outgoing request. Only this method and
     * getWeChatUserInfo set it, which marks them apart from every backend call. The body is parsed
     * straight into WeChatInfoEntity rather than the ApiResponse envelope all other methods use.
     * The four query values are URL-encoded and appended in parameter order.
     */
    @Headers("url_name:wechat")
    @GET("sns/oauth2/access_token")
    suspend fun getWeChatInfo(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): WeChatInfoEntity

    /**
     * Takes the access_token and openid pair that WeChat's OAuth code exchange returns. It carries
     * the same url_name header as getWeChatInfo, so any handling keyed on that header treats both
     * calls alike.
     */
    @Headers("url_name:wechat")
    @GET("sns/userinfo")
    suspend fun getWeChatUserInfo(
        @Query("access_token") token: String,
        @Query("openid") openid: String
    ): ApiResponse<String>

    //修改账户手机号码
    @POST("zuul/data/data/PensionUser/updatePhone")
    suspend fun changeAccountPhone(
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * The phone number travels URL-encoded in the query string of a GET, not in a body, so it
     * appears in the request URL.
     */
    @GET("zuul/data/data/sendCode")
    suspend fun sendSMSCode(@Query("phone") phone: String): ApiResponse<String>

    /**
     * Retrofit hands a RequestBody to OkHttp without running a converter, so the media type and
     * serialized JSON or form content are whatever the caller built. The payload shares its
     * PersonalInfoEntity type with getByUserId.
     */
    @POST("zuul/data/data/PensionUser/login")
    suspend fun login(@Body body: RequestBody): ApiResponse<PersonalInfoEntity>

    /**
     * A write call whose payload is declared as String.
     */
    @POST("zuul/data/data/PensionUser/updateAddress")
    suspend fun updateAddress(@Body body: RequestBody): ApiResponse<String>

    /**
     * Writes a clock-in record from the caller-built body. clockDayList and clockCount read the
     * clock-in data back.
     */
    @POST("zuul/data/data/clockin/add")
    suspend fun clockIn(@Body body: RequestBody): ApiResponse<String>

    /**
     * Unlike the neighbouring write calls, the envelope here carries a TuYaRegisterEntity payload
     * instead of a String.
     */
    @POST("zuul/data/data/PensionUser/addUserToTuya")
    suspend fun addUserToTuya(@Body body: RequestBody): ApiResponse<TuYaRegisterEntity>

    /**
     * The userId is sent as a query parameter, and the payload uses the same PersonalInfoEntity
     * model that login fills.
     */
    @GET("zuul/data/data/PensionUser/getByUserId")
    suspend fun getByUserId(@Query("userId") userId: String): ApiResponse<PersonalInfoEntity>

    /**
     * A multipart request whose text fields travel in the URL query, not as form parts: each map
     * entry becomes key=value using its toString(). JvmSuppressWildcards is needed because Kotlin
     * would otherwise compile Map<String, Any> with a wildcard value type, which Retrofit refuses
     * for a QueryMap. A MultipartBody.Part must be declared without a part name, and a null key or
     * value in the map makes Retrofit throw.
     */
    @Multipart
    @POST("zuul/data/data/PensionUser/update")
    suspend fun update(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>,
        @Part file: MultipartBody.Part
    ): ApiResponse<String>

    /**
     * Uses the same layout as update, with fields in the query map and exactly one file part, so a
     * caller without a file still has to supply some Part.
     */
    @Multipart
    @POST("zuul/data/data/PensionUser/add")
    suspend fun addUserInfo(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>,
        @Part file: MultipartBody.Part
    ): ApiResponse<String>

    /**
     * Posts to PensionUser/updateStatus, so the status written depends entirely on the body the
     * caller builds.
     */
    @POST("zuul/data/data/PensionUser/updateStatus")
    suspend fun unregisterAccount(@Body body: RequestBody): ApiResponse<String>

    /**
     * The date range or filter goes in the POST body, and the payload is a ClockInDaysEntity.
     */
    @POST("zuul/data/data/clockin/clockDayList")
    suspend fun clockDayList(@Body body: RequestBody): ApiResponse<ClockInDaysEntity>

    /**
     * Takes no parameters, so the request URL is the bare path under the base URL.
     */
    @GET("zuul/data/data/dict/groupMap")
    suspend fun healthModule(): ApiResponse<HealthModuleEntity>

    /**
     * Returns a list of the nested HealthModuleEntity.MBF type, the same element type
     * getDrugUnitList uses.
     */
    @GET("zuul/data/data/dict/getRelativesList")//亲属关系类型
    suspend fun getRelationshipList(): ApiResponse<List<HealthModuleEntity.MBF>>

    /**
     * Shares the HealthModuleEntity.MBF element type with getRelationshipList, so one adapter can
     * render both dictionaries.
     */
    @GET("zuul/data/data/dict/getDrugUnitList")
    suspend fun getDrugUnitList(): ApiResponse<List<HealthModuleEntity.MBF>>

    /**
     * The filter and paging values go in the POST body, and the envelope wraps a single
     * ArticleEntity.
     */
    @POST("zuul/data/data/healthInformation/queryInformationList")//获取资讯列表
    suspend fun queryInformationList(@Body body: RequestBody): ApiResponse<ArticleEntity>

    /**
     * Adding and modifying go through one endpoint, so the body alone decides which of the two
     * happens.
     */
    @POST("zuul/data/data/dataModule/addOrModifyUserHomePageModule")//首页功能模块修改
    suspend fun addOrModifyUserHomePageModule(@Body body: RequestBody): ApiResponse<String>

    //首页模块信息查询
    @GET("zuul/data/data/dataModule/queryHomeModule")
    suspend fun queryHomeModule(
        @Query("userId") userId: String,
        @Query("OldAgeModelFlag") oldAgeModelFlag: Boolean
    ): ApiResponse<HealthMangerEntity>

    /**
     * A POST that reads data. Its payload type, StepRankEntity, is the same one queryRankToday
     * returns.
     */
    @POST("zuul/data/data/movementData/queryRankWeekend")//查询当前及前一周排名
    suspend fun queryRankWeekend(@Body body: RequestBody): ApiResponse<StepRankEntity>

    /**
     * Returns the same StepRankEntity as queryRankWeekend, keyed only by userId.
     */
    @GET("zuul/data/data/movementData/queryRankToday")//查询用户当天排名
    suspend fun queryRankToday(@Query("userId") userId: String): ApiResponse<StepRankEntity>

    /**
     * parentId is a nullable Long. When it is null, Retrofit leaves the parameter out of the URL
     * entirely instead of sending parentId=null. The Kotlin name token is local only, and the
     * server sees parentId.
     */
    @GET("zuul/data/data/district/selectUserAddress")//根据上级id查询用户选择的所有地址
    suspend fun selectUserAddress(@Query("parentId") token: Long?): ApiResponse<LocationLinkageEntity>

    /**
     * The first of four sleepCount reads; each takes a body and returns its own entity type.
     */
    @POST("zuul/data/data/sleepCount/querySleep")//查询用户当天及前6天睡眠记录
    suspend fun querySleep(@Body body: RequestBody): ApiResponse<FamilyActiveEntity>

    /**
     * Same request shape as querySleep, but the payload is FamilyActiveWeekEntity.
     */
    @POST("zuul/data/data/sleepCount/querySleepByWeek")//查询家庭成员统计近7天内活跃情况
    suspend fun querySleepByWeek(@Body body: RequestBody): ApiResponse<FamilyActiveWeekEntity>

    /**
     * The day variant, with a FamilyActiveDayEntity payload.
     */
    @POST("zuul/data/data/sleepCount/querySleepByDay")//查询家庭成员当天活跃情况
    suspend fun querySleepByDay(@Body body: RequestBody): ApiResponse<FamilyActiveDayEntity>

    /**
     * The month variant, with a FamilyActiveMonthEntity payload.
     */
    @POST("zuul/data/data/sleepCount/querySleepByMonth")//查询家庭成员当前月活跃情况
    suspend fun querySleepByMonth(@Body body: RequestBody): ApiResponse<FamilyActiveMonthEntity>

    /**
     * The payload is a bare Int, so callers compare the code rather than read fields.
     */
    @GET("zuul/data/data/sleepCount/bindingStatus")//查询绑定状态
    suspend fun bindingStatus(@Query("userId") userId: String): ApiResponse<Int>

    /**
     * The payload is a MovementEntity, looked up by userId.
     */
    @GET("zuul/data/data/movementData/selectMovement")//查询运动数据
    suspend fun selectMovement(@Query("userId") userId: String): ApiResponse<MovementEntity>

    /**
     * Writes the settings that getFit reads back, under the same appWarnFit path group.
     */
    @POST("zuul/data/data/appWarnFit/updateFit")
    suspend fun updateFit(
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Returns the NoticeRemindStatusEntity that updateFit and updateTheftRisk write to.
     */
    @GET("zuul/data/data/appWarnFit/getFit")//获取用户管理信息
    suspend fun getFit(@Query("userId") userId: String): ApiResponse<NoticeRemindStatusEntity>

    /**
     * Another appWarnFit write, separate from updateFit, driven by the caller's body.
     */
    @POST("zuul/data/data/appWarnFit/updateTheftRisk")
    suspend fun updateTheftRisk(@Body body: RequestBody): ApiResponse<String>

    /**
     * Appends a device record; getRiskAndDeviceRecord reads such records together with risk data.
     */
    @POST("zuul/data/data/deviceRecord/addDeviceRecord")
    suspend fun addDeviceRecord(@Body body: RequestBody): ApiResponse<String>

    /**
     * A single call whose RiskAndDeviceRecordEntity payload combines risk and device-record data
     * for one userId.
     */
    @GET("zuul/data/data/riskEvent/getRiskAndDeviceRecord")
    suspend fun getRiskAndDeviceRecord(@Query("userId") userId: String): ApiResponse<RiskAndDeviceRecordEntity>

    /**
     * Updates reminder state and returns only a String payload, so callers reload any list they
     * show.
     */
    @POST("zuul/data/data/riskEvent/updateRiskEventStates")//修改风险事件设备提醒状态
    suspend fun updateRiskEventStates(@Body body: RequestBody): ApiResponse<String>

    /**
     * The method name differs from the riskEvent/getMessageRecord path it calls, and the payload
     * is an Int count.
     */
    @GET("zuul/data/data/riskEvent/getMessageRecord")//未处理消息数量
    suspend fun getUnreadMessageCount(@Query("userId") userId: String): ApiResponse<Int>

    /**
     * Sends two query values. The payload is the nested RiskEvent type of the RiskEventListEntity
     * that selectRiskEventListByUserId returns.
     */
    @GET("zuul/data/data/riskEvent/getRiskEventDetails")//根据id查询风险事件下的设备记录信息
    suspend fun getRiskEventDetails(@Query("riskId") riskId: Long,@Query("eventSource")eventSource: String): ApiResponse<RiskEventListEntity.RiskEvent>

    /**
     * A POST read whose filter or paging lives in the body and whose result is a
     * RiskEventListEntity.
     */
    @POST("zuul/data/data/riskEvent/selectRiskEventListByUserId")  //根据id查询设备和风险事件记录
    suspend fun selectRiskEventListByUserId(@Body body: RequestBody): ApiResponse<RiskEventListEntity>

    /**
     * A POST that reads data; the body selects which sleep mattress is reported.
     */
    @POST("zuul/data/data/pensionBedBeltData/querySleepBedBeltInfo")
    suspend fun getSleepMattressDeviceInfo(
        @Body body: RequestBody
    ): ApiResponse<DeviceSleepMattressInfoEntity>

    /**
     * Unbinding goes through the generic DeviceDetails/removeDevice path, so the body decides
     * which device is removed.
     */
    @POST("zuul/data/data/DeviceDetails/removeDevice")
    suspend fun unbindSleepMattressDevice(
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Looked up by deviceSn. It returns the settings that setSleepMattressDeviceSetting saves.
     */
    @GET("zuul/data/data/device/echoBedAlarmConfig")
    suspend fun getSleepMattressDeviceSetting(
        @Query("deviceSn") deviceSn: String
    ): ApiResponse<DeviceSleepMattressSettingEntity>

    /**
     * Saves or updates the bed alarm settings in one call; the server tells the two cases apart
     * from the body.
     */
    @POST("zuul/data/data/device/saveOrUpdateBedAlarmConfig")
    suspend fun setSleepMattressDeviceSetting(
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Adding and modifying diet records share this endpoint, as with the other addOrModify calls.
     */
    @POST("zuul/data/data/dietData/addOrModifyDietRecords")
    suspend fun addOrModifyDietRecords(@Body body: RequestBody): ApiResponse<String>

    /**
     * The time string is sent as given, with no format check here, so the caller must match what
     * the server parses.
     */
    @GET("zuul/data/data/dietData/queryTodayDietaryIntake")
    suspend fun queryTodayDietaryIntake(
        @Query("userId") userId: String,
        @Query("time") time: String
    ): ApiResponse<FoodNutrientEntity>

    //饮食分析
    @GET("zuul/data/data/dietData/dietAnalysis")
    suspend fun dietAnalysis(
        @Query("userId") userId: String,
        @Query("timeDay") timeDay: String
    ): ApiResponse<DietAnalysisEntity>

    /**
     * Has the same signature and payload as change, and only the path differs.
     */
    @GET("zuul/data/data/foodInfo/dietRecommendation")
    suspend fun dietRecommendation(
        @Query("userId") userId: String,
        @Query("type") type: Int
    ): ApiResponse<RecommendedDietEntity>

    /**
     * Mirrors dietRecommendation: same userId and type query values, same RecommendedDietEntity
     * payload.
     */
    @GET("zuul/data/data/foodInfo/change")
    suspend fun change(
        @Query("userId") userId: String,
        @Query("type") type: Int
    ): ApiResponse<RecommendedDietEntity>


    /**
     * Lives under zuul/manager rather than zuul/data and sends no paging parameters, so whatever
     * page the server defaults to is returned.
     */
    @GET("zuul/manager/manager/pensionEquipmentTypeFront/pETFPaget")//查询所有可绑定的设备分页
    suspend fun getDevicesListForBind(): ApiResponse<List<DevicesListForBindEntity>>


    /**
     * The value passed as homeId is sent under the query key userId, together with type and
     * handleId.
     */
    @GET("zuul/data/data/device/getByUser")//查询用户绑定的所有设备
    suspend fun getBoundDeviceList(
        @Query("type") type: Int,
        @Query("userId") homeId: String,
        @Query("handleId") handleId: String
    ): ApiResponse<List<BoundDeviceListEntity>>

    /**
     * A GET that removes a binding. The Kotlin devId is sent as deviceId.
     */
    @GET("zuul/data/data/device/unbindDevice")//删除设备绑定关系
    suspend fun unbindDevice(@Query("deviceId") devId: String): ApiResponse<String>

    /**
     * Binds a health device through the hme path. getHealthBindDevices lists the bound devices and
     * unbindHealthDevices removes one.
     */
    @POST("zuul/data/data/hme/bind")//绑定设备
    suspend fun bindHealthDevices(@Body body: RequestBody): ApiResponse<String>

    /**
     * Paging and filter conditions go in the POST body, and the result is a
     * HealthDeviceBindEntity.
     */
    @POST("zuul/data/data/hme/pageByUserId")//条件分页设备信息
    suspend fun getHealthBindDevices(@Body body: RequestBody): ApiResponse<HealthDeviceBindEntity>

    /**
     * Removes a device under the hme path, driven by the caller's body.
     */
    @POST("zuul/data/data/hme/unbind")//删除设备
    suspend fun unbindHealthDevices(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adding and modifying a drug entry share this endpoint, so the body decides which happens.
     */
    @POST("zuul/data/data/medicationReminder/addOrModifyMedicationReminder")//客户端新增或修改药品信息
    suspend fun addOrModifyMedicationReminder(@Body body: RequestBody): ApiResponse<String>

    //查询用药提醒
    @GET("zuul/data/data/medicationReminder/queryMedicationReminderList")
    suspend fun queryMedicationReminderList(@Query("userId") userId: String): ApiResponse<ThatDayDrugTakingRecordEntity>

    /**
     * Sends userId, the reminder id and an integer state as three query parameters on a GET that
     * changes data.
     */
    @GET("zuul/data/data/medicationReminder/taMedicine")//用药提醒List接口修改状态
    suspend fun taMedicine(
        @Query("userId") userId: String,
        @Query("id") id: Int,
        @Query("state") state: Int
    ): ApiResponse<String>

    /**
     * Reads history with a POST body, returning a DrugTakingHistoryEntity.
     */
    @POST("zuul/data/data/medicationReminder/appMedicationRecordList")//app查询药品服药记录
    suspend fun queryMedicationHistoryList(@Body body: RequestBody): ApiResponse<DrugTakingHistoryEntity>

    /**
     * Adds a detection event; queryList reads these events back by userId.
     */
    @POST("zuul/data/data/detectionEvent/addDetectionEvent")//客户端新增检测事件
    suspend fun addDetectionEvent(@Body body: RequestBody): ApiResponse<String>

    /**
     * Returns an EventListEntity for the given userId.
     */
    @GET("zuul/data/data/detectionEvent/queryList")//客户端根据用户id查询检测事件列表
    suspend fun queryList(@Query("userId") userId: String): ApiResponse<EventListEntity>

    /**
     * A GET that deletes: it needs both userId and the event id, and the payload is a String.
     */
    @GET("zuul/data/data/detectionEvent/deleteReminderEvent")//客户端根据用户id删除检测事件
    suspend fun deleteReminderEvent(
        @Query("userId") userId: String,
        @Query("id") id: Int
    ): ApiResponse<String>

    /**
     * Same userId and id pair as deleteReminderEvent, but on the medicationReminder path.
     */
    @GET("zuul/data/data/medicationReminder/deleteMedicationReminder")//删除药品信息
    suspend fun deleteMedicationReminder(
        @Query("userId") userId: String,
        @Query("id") id: Int
    ): ApiResponse<String>

    /**
     * The payload is a bare Int, not a weight record.
     */
    @GET("zuul/data/data/PensionUser/queryWeightInformation")
    suspend fun queryWeightInformation(@Query("userId") userId: String): ApiResponse<Int>

    /**
     * Like the measurement writes below, it posts a caller-built body and gets back a String
     * payload.
     */
    @POST("zuul/data/data/sleepingTime/addSleepingTime")
    suspend fun addSleepingTime(@Body body: RequestBody): ApiResponse<String>

    /**
     * Writes through the PensionUser path, separate from addWeight on the bodyWeight path.
     */
    @POST("zuul/data/data/PensionUser/addWeightInformation")
    suspend fun addWeightInformation(@Body body: RequestBody): ApiResponse<String>

    /**
     * Writes a weight reading; compare addWeightInformation above.
     */
    @POST("zuul/data/data/bodyWeight/addWeight")
    suspend fun addWeight(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adding and modifying blood glucose data share this one endpoint.
     */
    @POST("zuul/data/data/bloodSugar/addOrModifyBloodGlucoseData")
    suspend fun addOrModifyBloodGlucoseData(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adds a blood pressure reading.
     */
    @POST("zuul/data/data/bloodPressure/addBloodPressure")
    suspend fun addBloodPressure(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adds a temperature reading.
     */
    @POST("zuul/data/data/Temperature/addTemperature")
    suspend fun addTemperature(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adds a heart rate reading.
     */
    @POST("zuul/data/data/heartRate/addHeartRate")
    suspend fun addHeartRate(@Body body: RequestBody): ApiResponse<String>

    /**
     * Adds a blood oxygen reading.
     */
    @POST("zuul/data/data/bloodOxygen/addBloodOxygen")
    suspend fun addBloodOxygen(@Body body: RequestBody): ApiResponse<String>

    /**
     * The only method that is not a suspend function. It returns a Call, so no request is made
     * until the caller runs execute(), which blocks, or enqueue(). A Call runs once, so clone() is
     * needed to send it again. The payload is String?, so it may be null.
     */
    @POST("zuul/data/data/customEvent/recordCustomEvent")
    fun customEvent(@Body body: RequestBody): Call<ApiResponse<String?>>

    /**
     * Takes only userId, so the request records a click without identifying any article.
     */
    @GET("zuul/data/data/customEvent/healthKnowledgeClick")
    suspend fun healthKnowledgeClick(@Query("userId") userId: String): ApiResponse<String>

    /**
     * Uploads movement data; selectMovement reads it.
     */
    @POST("zuul/data/data/movementData/addMovement")
    suspend fun addMovement(@Body body: RequestBody): ApiResponse<String>

    /**
     * Sends the video id as a Long query value on a GET.
     */
    @GET("zuul/data/data/customEvent/addHealthVideoPlayback")
    suspend fun addHealthVideoPlayback(@Query("videoId") videoId: Long): ApiResponse<String>

    /**
     * A POST that returns the grouped device names as a HealthDeviceGroupEntity.
     */
    @POST("zuul/data/data/hme/groupDeviceName")
    suspend fun getHealthDeviceGroup(@Body body: RequestBody): ApiResponse<HealthDeviceGroupEntity>

    /**
     * The invite state comes back as a String payload.
     */
    @GET("zuul/data/data/PensionUser/inviteState")
    suspend fun getInviteState(@Query("userId") userId: String): ApiResponse<String>

    /**
     * Submits the code typed in by the user inside a caller-built body.
     */
    @POST("zuul/data/data/PensionUser/enterInviteCode")
    suspend fun submitInviteCode(@Body body: RequestBody): ApiResponse<String>

    /**
     * Returns the user's own code wrapped in a MyInviteCodeEntity.
     */
    @GET("zuul/data/data/PensionUser/gainInviteCode")
    suspend fun getMyInviteCode(@Query("userId") userId: String): ApiResponse<MyInviteCodeEntity>

    /**
     * Returns a LocationDeviceEntity for the userId.
     */
    @GET("zuul/data/data/PensionUser/queryLocationDevice")
    suspend fun queryLocationDevice(@Query("userId") userId: String): ApiResponse<LocationDeviceEntity>

    /**
     * The time range or device goes in the body, and the path points come back as a MapPathEntity.
     */
    @POST("zuul/data/data/PensionUser/queryLocationList")
    suspend fun queryLocationList(@Body body: RequestBody): ApiResponse<MapPathEntity>

    /**
     * The search keyword goes in a POST body. Compare queryDrugList, which filters by type in the
     * query string.
     */
    @POST("zuul/data/data/drugInfo/findByQuery")//查询药品
    suspend fun searchDrug(@Body body: RequestBody): ApiResponse<SearchDrugEntity>

    /**
     * drugType is sent as a String query value.
     */
    @GET("zuul/data/data/drugInfo/queryDrugList")//按类型查询药品列表
    suspend fun queryDrugList(@Query("drugType") drugType: String): ApiResponse<DrugInfoEntity>

    /**
     * Adds an alarm on a jiaiapp device. getJiAiAlarmList, updateJiAiAlarm and deleteJiAiAlarm
     * manage the same alarms.
     */
    @POST("zuul/data/data/jiaiapp/insertClock")
    suspend fun insertClock(@Body body: RequestBody): ApiResponse<String>

    /**
     * Updates an alarm from the caller-built body.
     */
    @POST("zuul/data/data/jiaiapp/updateClock")
    suspend fun updateJiAiAlarm(@Body body: RequestBody): ApiResponse<String>

    /**
     * The jiaiapp reads are keyed by the device imei instead of userId.
     */
    @GET("zuul/data/data/jiaiapp/getClock")
    suspend fun getJiAiAlarmList(@Query("imei") imei: String): ApiResponse<JiAiAlarmEntity>

    /**
     * Reads the device home page data by imei.
     */
    @GET("zuul/data/data/jiaiapp/getHomepage")
    suspend fun getJiAiDeviceDetails(@Query("imei") imei: String): ApiResponse<JiAiDeviceDetailsEntity>

    /**
     * Reads the health cycle that updateJiAiFrequency writes.
     */
    @GET("zuul/data/data/jiaiapp/getHealthCycle")
    suspend fun getJiAiFrequency(@Query("imei") imei: String): ApiResponse<JiAiFrequencyEntity>

    /**
     * Writes the health cycle that getJiAiFrequency reads.
     */
    @POST("zuul/data/data/jiaiapp/updateHealthCycle")
    suspend fun updateJiAiFrequency(@Body body: RequestBody): ApiResponse<String>

    /**
     * Writes the location cycle that getJiAiLocationMode reads.
     */
    @POST("zuul/data/data/jiaiapp/updateLocationCycle")
    suspend fun updateJiAiLocationMode(@Body body: RequestBody): ApiResponse<String>

    /**
     * Deletes an alarm by its integer id, as a GET.
     */
    @GET("zuul/data/data/jiaiapp/delClock")
    suspend fun deleteJiAiAlarm(@Query("id") id: Int): ApiResponse<String>

    /**
     * homeId is a String here, whereas the Home/getByHomeId and addHomeAndCode calls take it as a
     * Long.
     */
    @GET("zuul/data/data/jiaiapp/homeMember")
    suspend fun getJiAiHomeMember(
        @Query("homeId") homeId: String
    ): ApiResponse<List<PersonalInfoEntity>>

    /**
     * A POST returning a JiAiHomeVoiceEntity list wrapper.
     */
    @POST("zuul/data/data/jiaiapp/homeVoice")
    suspend fun getJiAiHomeVoiceList(@Body body: RequestBody): ApiResponse<JiAiHomeVoiceEntity>

    /**
     * The risk message filter goes in the body.
     */
    @POST("zuul/data/data/jiaiapp/getRiskMessage")
    suspend fun getJiAiRiskMessage(@Body body: RequestBody): ApiResponse<JiAiRiskMessageEntity>

    /**
     * Reads the location cycle by imei.
     */
    @GET("zuul/data/data/jiaiapp/getLocationCycle")
    suspend fun getJiAiLocationMode(@Query("imei") imei: String): ApiResponse<JiAiLocationModeEntity>

    /**
     * Sends a voice message built by the caller into the body.
     */
    @POST("zuul/data/data/jiaiapp/sendVoice")
    suspend fun sendJiAiVoiceMessage(@Body body: RequestBody): ApiResponse<String>

    /**
     * The unbind goes to hme/braceletUnbind rather than a jiaiapp path.
     */
    @POST("zuul/data/data/hme/braceletUnbind")
    suspend fun unbindJiAiDevice(@Body body: RequestBody): ApiResponse<String>

    /**
     * Updates the ring phone setting from the body.
     */
    @POST("zuul/data/data/jiaiapp/updateRingPhone")
    suspend fun updateJiAiRingPhone(@Body body: RequestBody): ApiResponse<String>

    //添加or修改家庭信息
    @POST("zuul/data/data/HomeAndUser/addOrUpdateInfo")
    suspend fun addOrUpdateInfo(@Body body: RequestBody): ApiResponse<String>

    //查询家庭信息
    @GET("zuul/data/data/Home/selectByUserId")
    suspend fun selectByUserId(@Query("userId") userId: String): ApiResponse<HomeInfoEntity>

    /**
     * The payload is a list of HomeListEntity, one entry per home the user belongs to.
     */
    @GET("zuul/data/data/Home/getByUserId")//根据用户ID查询家庭列表
    suspend fun getHomeListByUserId(@Query("userId") userId: String): ApiResponse<List<HomeListEntity>>

    /**
     * homeId is a Long here.
     */
    @GET("zuul/data/data/Home/getByHomeId")//根据家庭ID查询家庭信息
    suspend fun getHomeInfoByHomeId(@Query("homeId") homeId: Long): ApiResponse<HomeInfoEntity>

    /**
     * Creates and returns an invite code as a String payload.
     */
    @GET("zuul/data/data/Home/addHomeAndCode")//家庭信息分享给他人，生成邀请码
    suspend fun getHomeInviteCode(@Query("homeId") homeId: Long): ApiResponse<String>

    /**
     * Looks up the details behind an invite code that the caller puts in the body.
     */
    @POST("zuul/data/data/HomeAndUser/inviteInfo")//根据邀请码查询相关信息
    suspend fun inviteMember(@Body body: RequestBody): ApiResponse<String>

    //根据用户ID返回家庭成员所有信息
    @GET("zuul/data/data//Home/getMemberByUserId")
    suspend fun getHomeMemberByUserId(
        @Query("userId") userId: String
    ): ApiResponse<List<PersonalInfoEntity>>

    //邀请成员加入家庭
    @POST("zuul/data/data/HomeAndUser/joinHome")
    suspend fun joinHome(@Body body: RequestBody): ApiResponse<String>

    /**
     * Joins a home using a code, through the Home path rather than HomeAndUser/joinHome.
     */
    @POST("zuul/data/data/Home/joinHomeByCode")
    suspend fun joinHomeByCode(@Body body: RequestBody): ApiResponse<String>

    //移除家庭成员
    @GET("zuul/data/data/HomeAndUser/deleteMember")
    suspend fun deleteMember(
        @Query("homeId") homeId: Long,
        @Query("userId") userId: String
    ): ApiResponse<String>

    //修改家庭信息
    @POST("zuul/data/data/Home/update")
    suspend fun updateHomeInfoByHomeId(@Body body: RequestBody): ApiResponse<String>

    //查询风险事件处理进度
    @GET("zuul/data/data/responseProcessApp/riskEventList")
    suspend fun getResponseProcessEvents(): ApiResponse<List<ResponseProcessEventEntity>>

    //app检查是否已申请处理进度
    @GET("zuul/data/data/responseProcessApp/inspect")
    suspend fun checkResponseProcess(@Query("userId") userId: String): ApiResponse<String>

    //app处理进度申请验证
    @POST("zuul/data/data/responseProcessApp/checkRegister")
    suspend fun checkResponseProcessHandler(@Body body: RequestBody): ApiResponse<ResponseHandlerEntity>

    //详情
    @GET("zuul/data/data/responseProcessApp/details")
    suspend fun getResponseProcessDetails(@Query("userId") userId: String): ApiResponse<ResponseProcessDetailsEntity>

    /**
     * Writes back the data getResponseProcessDetails reads for the user.
     */
    @POST("zuul/data/data/responseProcessApp/updateDetails")
    suspend fun updateResponseProcessDetails(@Body body: RequestBody): ApiResponse<String>

    //增加反馈
    @Multipart
    @POST("zuul/data/data/feedback/addFeedback")
    suspend fun feedback(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>,
        @Part file: List<MultipartBody.Part>
    ): ApiResponse<String>

    //回复反馈
    @POST("zuul/data/data/feedback/replyFeedback")
    suspend fun replyFeedback(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<String>

    //获取反馈收到的回复信息
    @GET("zuul/data/data/feedback/pageReplyInfo")
    suspend fun pageReplyInfo(
        @Query("feedbackId") userId: Int, @Query("pageSize") pageSize: Int, @Query(
            "pageNum"
        ) pageNum: Int
    ): ApiResponse<FeedBackReplyEntity>

    //获取反馈信息
    @GET("zuul/data/data/feedback/pageFeedback")
    suspend fun pageFeedback(
        @Query("userId") userId: String,
        @Query("pageSize") pageSize: Int, @Query("pageNum") pageNum: Int
    ): ApiResponse<FeedbackListEntity>

    //取消反馈
    @DELETE("zuul/data/data/feedback/deleteFeedback")
    suspend fun deleteFeedback(
        @Query("userId") userId: String,
        @Query("id") id: Int
    ): ApiResponse<String>

    //获取当前版本信息
    @GET("zuul/data/data/appVersion/checkVersion")
    suspend fun checkVersion(
        @Query("appVersion") appVersion: String,
        @Query("appType") appType: Int
    ): ApiResponse<CheckAppUpdateEntity>

    //获取是否有点亮的模块和运动里程
    @GET("zuul/data/data/medicalPoint/pointTask")
    suspend fun getRewardPointsQuest(@Query("userId") userId: String): ApiResponse<RewardPointsQuestEntity>

    //获取历史点亮的模块和ID
    @GET("zuul/data/data/medicalPoint/selectPointDetail")
    suspend fun getRewardPointsQuestHistory(
        @Query("userId") userId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<RewardPointsQuestHistoryEntity>

    /**
     * This path starts with medical-care/ instead of zuul/, unlike the other medicalPoint calls.
     */
    @GET("medical-care/point/queryTotalPoints")
    suspend fun getRewardTotalPoints(@Query("userId") userId: String): ApiResponse<String>

    //查询完成专属打卡图片模块名
    @GET("zuul/data/data/dataModule/queryTodayModule")
    suspend fun queryTodayModule(
        @Query("userId") userId: String,
        @Query("dayTime") dayTime: String
    ): ApiResponse<ClockInShareEntity>

    //获取专属打卡图片
    @GET("zuul/data/data/app/img/getImgByType")
    suspend fun getImgByType(@Query("type") type: Int): ApiResponse<String>

    //专属完成模块数量
    @GET("zuul/data/data/clockin/clockCount")
    suspend fun clockCount(@Query("userId") userId: String): ApiResponse<String>

    //获取食物成分
    @GET("zuul/data/data/foodInfo/queryElements")
    suspend fun queryElements(@Query("id") id: Int): ApiResponse<FoodNutrientContentEntity>

    //查询已保存进数据库的所有的食物名称
    @GET("zuul/data/data/dict/getList")
    suspend fun getList(@Query("type") type: Int): ApiResponse<DietCategoryEntity>

    //跟据关键字查找数据库食物
    @POST("zuul/data/data/foodInfo/findByQuery")
    suspend fun findByQuery(@Body body: RequestBody): ApiResponse<DietCategoryDetailEntity>

    //上传图片到云端
    @Multipart
    @POST("medical-care/common/uploadFile/FullPath")
    suspend fun uploadImg(
        @Part file: MultipartBody.Part
    ): ApiResponse<String>

    //获取地址列表
    @GET("zuul/data/data/district/selectDistrictId")
    suspend fun selectDistrictId(
        @Query("address") address: String
    ): ApiResponse<LocationLinkageEntity>

    //找回密码
    @POST("zuul/data/data/PensionUser/retrievePassword")
    suspend fun forgotPassword(@Body body: RequestBody): ApiResponse<String>

    /**
     * The payload is an Int count of continuous days.
     */
    @GET("zuul/data/data/medicalPoint/punchTheClock")
    suspend fun getClockInContinueDays(@Query("userId") userId: String): ApiResponse<Int>

    //提醒
    @GET("zuul/data/data/ubid/prompt")
    suspend fun prompt(
        @Query("userId") userId: String,
        @Query("type") type: Int
    ): ApiResponse<PromptEntity>

    //功能按钮文案及跳转地址
    @GET("zuul/manager/manager/manager/startPage/getHomePage")
    suspend fun getHomePage(): ApiResponse<String>

    //增加家属
    @POST("zuul/data/data/kinInformation/send/apply")
    suspend fun sendRelativeApply(@Body body: RequestBody): ApiResponse<Any>

    //同意加入
    @POST("zuul/data/data/kinInformation/approve")
    suspend fun approveRelative(@Body body: RequestBody): ApiResponse<Any>

    //取消家属
    @POST("zuul/data/data/kinInformation/cancel")
    suspend fun cancelRelative(@Body body: RequestBody): ApiResponse<Any>

    /**
     * Returns the user's kinCode as a String. getPhoneByRelativeCode below takes a kinCode string
     * as its query value.
     */
    @GET("zuul/data/data/kinInformation/kinCode")
    suspend fun getRelativeCode(@Query("userId") userId: String): ApiResponse<String>

    /**
     * Looks up a phone number for the given kinCode, sent as a query value.
     */
    @GET("zuul/data/data/kinInformation/getPhone")
    suspend fun getPhoneByRelativeCode(@Query("kinCode") kinCode: String): ApiResponse<String>

    //邀请加入
    @POST("zuul/data/data/kinInformation/send/invitations")
    suspend fun sendRelativeInvitation(@Body body: RequestBody): ApiResponse<Any>

    //修改家属信息
    @POST("zuul/data/data/kinInformation/update/kinInfo")
    suspend fun updateRelativeInfo(@Body body: RequestBody): ApiResponse<Any>

    //获取家属列表
    @GET("zuul/data/data/kinInformation/kinList")
    suspend fun getRelativesList(@Query("userId") userId: String): ApiResponse<MyRelativesEntity>

    //获取我的家属
    @GET("zuul/data/data/kinInformation/myKin")
    suspend fun getMyRelatives(@Query("userId") userId: String): ApiResponse<List<RelativesInfoEntity>>

    //诊疗护项目
    @GET("medical-care/medicalSignProject/signProjectList")
    suspend fun getSignProjectList(@Query("userId") userId: String): ApiResponse<List<SignProjectEntity>>

    //签约详情
    @GET("medical-care/medicalSignProject/signProjectDetail")
    suspend fun getSignProjectSingle(@Query("id") id: Int): ApiResponse<SignProjectEntity>

    //查询签约历史
    @POST("medical-care/contract/pageByUserId")
    suspend fun getSignAgreementHistory(@Body body: RequestBody): ApiResponse<SignAgreementHistoryEntity>

    //添加签约进数据库
    @POST("medical-care/contract/add")
    suspend fun addSignAgreement(@Body body: RequestBody): ApiResponse<String>

    //查询用户是否签约
    @GET("medical-care/contract/checkSign")
    suspend fun checkSign(@Query("userId") userId: String): ApiResponse<Int>

    //取消签约
    @GET("medical-care/contract/noRenew")
    suspend fun cancelSignAgreement(
        @Query("userId") userId: String,
        @Query("teamId") id: Int
    ): ApiResponse<String>

    /**
     * Looked up by teamId, the same integer key cancelSignAgreement and recallMessage send.
     */
    @GET("medical-care/team/member/list")
    suspend fun getDoctorList(@Query("teamId") teamId: Int): ApiResponse<DoctorInfoEntity>

    /**
     * Returns the DoctorServiceEntity for a userId, under the doctor/team path.
     */
    @GET("medical-care/doctor/team/sureSignList")
    suspend fun sureSignList(@Query("userId") userId: String): ApiResponse<DoctorServiceEntity>

    //医生问诊信息列表
    @POST("medical-care/consult/singleConsultList")
    suspend fun getConsultList(@Body body: RequestBody): ApiResponse<DoctorConsultEntity>

    //获取个人健康数据
    @GET("medical-care/healthRecord/getPersonalInfo")
    suspend fun getPersonalHealthInfo(@Query("userId") userId: String): ApiResponse<PersonalHealthInfoEntity>

    //获取最新体检报告
    @GET("medical-care/healthRecord/getMedicalReport")
    suspend fun getHealthCheckReport(
        @Query("userId") userId: String,
        @Query("id") id: Long?
    ): ApiResponse<HealthCheckReportEntity>

    //获取体检历史记录
    @GET("medical-care/healthRecord/getMedicalReportList")
    suspend fun getHealthCheckReportHistory(@Query("userId") userId: String): ApiResponse<List<HealthCheckReportEntity>>

    //撤回医生消息
    @GET("medical-care/consult/recallMessage")
    suspend fun recallMessage(
        @Query("id") id: Int,
        @Query("userId") userId: String,
        @Query("teamId") teamId: Int
    ): ApiResponse<String>

    //医生发送消息
    @POST("medical-care/consult/add")
    suspend fun sendConsultMessage(@Body body: RequestBody): ApiResponse<DoctorConsultEntity.Row>

    //查询服务热线
    @GET("zuul/data/data/serviceHotline/getHotlineList")
    suspend fun getCarelineList(): ApiResponse<ServiceCareLineActivity.ServiceHotlines>

    //查询机构成员信息
    @GET("medical-care/sign/HomeMember/getMemberByUserId")
    suspend fun getMemberByUserId(@Query("userId") userId: String): ApiResponse<FamilyMemberEntity>

    //查询医院时间限制
    @GET("medical-care/medical/rezPe/getQuotaCale")
    suspend fun getReservedPeopleByMonth(@Query("time") time: String): ApiResponse<List<HeathCheckReserveTimeLimitedEntity>>

    //查询当前日期预约人数
    @GET("medical-care/medical/rezPe/getQuota")
    suspend fun getReservedPeopleByDay(@Query("time") time: String): ApiResponse<Int>

    //查询用户预约历史
    @POST("medical-care/medical/rezPe/pageByUserId")
    suspend fun getHealthCheckReserveHistory(@Body body: RequestBody): ApiResponse<HealthCheckReserveHistoryEntity>

    //体检预约
    @POST("medical-care/medical/rezPe/add")
    suspend fun reserveHealthCheck(@Body body: RequestBody): ApiResponse<String>

    //体检预约取消
    @POST("medical-care/medical/rezPe/offRezPe")
    suspend fun cancelHealthCheckReserve(@Body body: @JvmSuppressWildcards RequestBody): ApiResponse<String>

    //绑定手环
    @POST("zuul/data/data/device/addDevice")
    suspend fun addDevice(@Body body: RequestBody): ApiResponse<String>

    //获取未读系统通知
    @GET("zuul/data/data/kinInformation/homePageMsg")
    suspend fun getHomePageNotifications(@Query("userId") userId: String): ApiResponse<List<SystemNotificationEntity.Record>>

    //获取用户系统通知信息
    @GET("zuul/data/data/kinInformation/information")
    suspend fun getSystemNotifications(
        @Query("userId") userId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<SystemNotificationEntity>

    //获取设备内所有警告消息
    @POST("zuul/data/data/healthWarning/queryHealthWarningList")
    suspend fun getDeviceEmergencyList(@Body body: RequestBody): ApiResponse<List<DeviceEmergencyListEntity>>

    //设置已读消息列表
    @POST("zuul/data/data/kinInformation/read")
    suspend fun readSystemNotification(@Body body: RequestBody): ApiResponse<Any>

    //查询已绑定设备详情
    @GET("zuul/manager/manager/pensionEquipmentTypeFront/boundDeviceDetail")
    suspend fun getBoundDeviceDetail(
        @Query("deviceSn") deviceSn: String, @Query("type") type: Int
    ): ApiResponse<NBDeviceInfoEntity>


    //查询未完成的服务订单list
    @GET("pension-backend/pensionServices/selectFixedServiceList")
    suspend fun getHomeServiceList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 100
    ): ApiResponse<HomeServiceEntity>

    /**
     * A pension-backend path looked up by userId, returning a HomeServiceRelativeDetailsEntity.
     */
    @GET("pension-backend/hks/order/getKinUserInfo")
    suspend fun getKinUserInfo(@Query("userId") userId: String): ApiResponse<HomeServiceRelativeDetailsEntity>

    //查询服务分页列表
    @POST("pension-backend/pensionServiceCombos/servicePagList")
    suspend fun getHomeServiceComboList(@Body body: RequestBody): ApiResponse<HomeServiceComboListEntity>

    //查询服务同行支持列表
    @GET("pension-backend/pensionServices/selectServiceNameList")
    suspend fun getHomeServiceSupportList(@Query("userId") userId: String): ApiResponse<List<HomeServiceEntity>>

    //查询当前psid是否订购过此套餐，返回值为0代表未订购，1为已订购
    @GET("pension-backend/pensionServiceCombos/getAssociatedOrNot")
    suspend fun getAssociatedOrNot(
        @Query("id") id: Int,
        @Query("userId") userId: String
    ): ApiResponse<Int>

    //查询服务充值套餐列表
    @POST("pension-backend/pensionServiceCombos/selectServicePackageList")
    suspend fun selectServicePackageList(@Body body: RequestBody): ApiResponse<HomeServicePackageListEntity>

    /**
     * Returns the same HomeServiceHistoryEntity type as getHomeServiceHistory, but reads it from
     * the work-order path, so one screen can show either source.
     */
    @POST("pension-backend/hksWorkOrder/appWorkOrderPageList")
    suspend fun getHomeServiceHistoryForWorkOrder(@Body body: RequestBody): ApiResponse<HomeServiceHistoryEntity>

    //查询服务订单list
    @POST("pension-backend/hks/order/userOrderList")
    suspend fun getHomeServiceHistory(@Body body: RequestBody): ApiResponse<HomeServiceHistoryEntity>

    //查询服务工单提交信息
    @POST("pension-backend/hksWorkOrder/workOrderInfo")
    suspend fun getHomeServiceOrderInfoForWorkOrder(@Body body: RequestBody): ApiResponse<HomeServiceWorkOrderInfoEntity>

    //查询服务订单信息
    @GET("pension-backend/hks/order/appOrderDetails")
    suspend fun getHomeServiceOrderInfo(@Query("orderId") orderId: String): ApiResponse<HomeServiceOrderInfoEntity>

    //查询服务套餐详情
    @GET("pension-backend/pensionServiceCombos/getInfoById")
    suspend fun getHomeServiceComboDetails(@Query("id") id: Int): ApiResponse<HomeServiceComboEntity>

    //取消服务套餐订单
    @POST("pension-backend/hks/order/app/cancelAppt")
    suspend fun cancelHomeServiceOrder(@Body body: RequestBody): ApiResponse<String>

    //取消服务套餐订单原因
    @GET("pension-backend/hks/order/cancellationReasonList")
    suspend fun cancelHomeServiceReason(): ApiResponse<HomeServiceCancelReasonEntity>

    //增加服务订单
    @POST("pension-backend/hks/order/addOrder")
    suspend fun addHomeServiceOrder(@Body body: RequestBody): ApiResponse<String>

    //评论服务套餐订单
    @POST("pension-backend/hks/order/app/appraise")
    suspend fun commentHomeServiceOrder(@Body body: RequestBody): ApiResponse<String>

    //查询服务所有机构详细评论信息
    @POST("pension-backend/pensionServiceCombos/getAllRate")
    suspend fun getHomeServiceComboCommentList(@Body body: RequestBody): ApiResponse<HomeServiceOrderCommentEntity>

    //查询详细服务评论信息
    @POST("pension-backend/hks/order/app/ratePage")
    suspend fun getHomeServiceOrderCommentList(@Body body: RequestBody): ApiResponse<HomeServiceOrderCommentEntity>

    //查询服务具体机构详细评论信息
    @GET("pension-backend/shopData/viewCommentsBySysId")
    suspend fun getHomeServiceOrganComboCommentList(
        @Query("sysId") sysId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<HomeServiceOrderCommentEntity>


    //查询服务机构详细信息
    @GET("pension-backend/shopData/viewDetailsBySysId")
    suspend fun getHomeServiceOrganInfo(@Query("sysId") sysId: Int): ApiResponse<HomeServiceOrganInfoEntity>

    //查询所有服务机构
    @GET("pension-backend/shopData/appMapHomePage")
    suspend fun getHomeServiceOrganList(): ApiResponse<List<HomeServiceOrganEntity>>

    //查询服务机构信息
    @GET("pension-backend/shopData/appMapHomePageTwo")
    suspend fun getHomeServiceOrganDetail(@Query("sysId") sysId: Int): ApiResponse<HomeServiceOrganEntity>

    //随访活动banner
    @GET("zuul/data/data/activity/rotationInfo")
    suspend fun getHomeActivityBannerList(): ApiResponse<HomeActivityBannerEntity>
}
