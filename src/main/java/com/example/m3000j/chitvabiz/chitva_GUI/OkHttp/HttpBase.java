package com.example.m3000j.chitvabiz.chitva_GUI.OkHttp;

import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Backend addresses and the HTTP client. A new instance is made for each request: it reads the
 * base address (Operations.Domain) and the stored access token at construction, and its client
 * sends "Authorization: Bearer <token>" with every request while a token is stored.
 */
public class HttpBase {

    // One connection pool and dispatcher for the whole app; each instance derives its client
    // from it. The long write timeout leaves room for multipart image uploads.
    private static final OkHttpClient baseClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Built for each instance from baseClient. It shares baseClient's pool and timeouts and adds
     * the token header only when a token was stored at construction.
     */
    public OkHttpClient mClient;

    private final String domain;

    public String
            apiBankAccount,
            apiBlogDesc,
            apiChargeList,
            apiChangeAppointmentStatus,
            apiCheckStatusAppointment,
            apiClientList,
            apiClientRemovePhoto,
            apiClientSavePhoto,
            apiConfirmPhone,
            apiCreateAppointment,
            apiCreateContact,
            apiCreateGroup,
            apiCreatePortfolio,
            apiCreateService,
            apiCreateSettlement,
            apiCreateStaff,
            apiCreateTimeReservation,
            apiCreateTransaction,
            apiDeleteContact,
            apiDeleteGroup,
            apiDeleteService,
            apiDeleteStaff,
            apiDeleteTimeReservation,
            apiDetailContact,
            apiFlayerDetail,
            apiFlayerImageList,
            apiFlayerList,
            apiGetAppointmentDetails,
            apiGetAppointments,
            apiGetBlogCategories,
            apiGetBusinessInfo,
            apiGetContactInfo,
            apiGetDocuments,
            apiGetGroupList,
            apiGetLocation,
            apiGetMessageCount,
            apiGetMessages,
            apiGetNotifications,
            apiGetPortfolio,
            apiGetProvinceAndCities,
            apiGetServiceData,
            apiGetServiceDetail,
            apiGetServiceList,
            apiGetStaff,
            apiGetStaffInfo,
            apiGetStatus,
            apiGetWorkPlaceImage,
            apiGetWorkingTimesDefault,
            apiGetWorkingTimesSpecial,
            apiGroupOrder,
            apiImportContact,
            apiListForClient,
            apiListSettlement,
            apiLogForOpeningHour,
            apiLogin,
            apiNotificationCount,
            apiPayCreate,
            apiPlayerId,
            apiPortfolioOrder,
            apiPostWorkingTimes,
            apiRecoverPassword,
            apiRegister,
            apiRemovePortfolio,
            apiRemoveWorkPlaceImage,
            apiRequestCode,
            apiReservableTimes,
            apiSaveBankAccount,
            apiSaveContactInfo,
            apiSaveLocation,
            apiSaveWorkPlaceImage,
            apiSeenNotification,
            apiSendDocuments,
            apiSendMessage,
            apiServiceOrder,
            apiSetFinalPrice,
            apiStaffDetails,
            apiSupportAndFaq,
            apiTransactionList,
            apiUpdateAppointment,
            apiUpdateBusinessInfo,
            apiUpdateContact,
            apiUpdateGroup,
            apiUpdatePortfolio,
            apiUpdateService,
            apiUpdateStaff,
            apiUpdateTimeReservation,
            apiWorkPlaceImageOrder;

    public HttpBase() {
        // Read once. A later change to Operations.Domain reaches only instances made after it.
        domain = Operations.Domain;
        // Also read once: a login or logout after construction leaves this client unchanged, so a
        // new HttpBase is needed to send the new token.
        final String token = Operations.getSharedPreferences().getString("access_token", "");
        OkHttpClient.Builder builder = baseClient.newBuilder();
        // With no stored token, the client adds no Authorization header at all.
        if (token != null && !token.isEmpty()) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header replaces any Authorization header the caller already put on the
                    // request.
                    Request request = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + token)
                            .build();
                    return chain.proceed(request);
                }
            });
        }
        // newBuilder leaves baseClient unchanged, so the interceptor belongs to this client only.
        mClient = builder.build();

        // Each address is domain + "/" + name. With a Domain of D, apiBankAccount becomes D +
        // "/apiBankAccount".
        apiBankAccount = url("apiBankAccount");
        // An address ending in "/" expects the caller to append one more path part.
        apiBlogDesc = url("apiBlogDesc") + "/";
        apiChargeList = url("apiChargeList");
        apiCheckStatusAppointment = url("apiCheckStatusAppointment");
        apiClientList = url("apiClientList");
        apiChangeAppointmentStatus = url("apiChangeAppointmentStatus");
        apiClientRemovePhoto = url("apiClientRemovePhoto");
        apiClientSavePhoto = url("apiClientSavePhoto");
        apiConfirmPhone = url("apiConfirmPhone");
        apiCreateAppointment = url("apiCreateAppointment");
        apiCreateContact = url("apiCreateContact");
        apiCreateGroup = url("apiCreateGroup");
        apiCreatePortfolio = url("apiCreatePortfolio");
        apiCreateService = url("apiCreateService");
        apiCreateSettlement = url("apiCreateSettlement");
        apiCreateStaff = url("apiCreateStaff");
        apiCreateTimeReservation = url("apiCreateTimeReservation");
        apiCreateTransaction = url("apiCreateTransaction");
        apiDeleteContact = url("apiDeleteContact");
        apiDeleteGroup = url("apiDeleteGroup");
        apiDeleteService = url("apiDeleteService");
        apiDeleteStaff = url("apiDeleteStaff");
        apiDeleteTimeReservation = url("apiDeleteTimeReservation");
        apiDetailContact = url("apiDetailContact") + "/";
        apiFlayerDetail = url("apiFlayerDetail") + "/";
        apiFlayerImageList = url("apiFlayerImageList") + "/";
        apiFlayerList = url("apiFlayerList");
        apiGetAppointmentDetails = url("apiGetAppointmentDetails") + "/";
        // Ends in "?", so the caller appends the query parameters without a leading "?" of its
        // own.
        apiGetAppointments = url("apiGetAppointments") + "?";
        apiGetBlogCategories = url("apiGetBlogCategories");
        apiGetBusinessInfo = url("apiGetBusinessInfo");
        apiGetContactInfo = url("apiGetContactInfo");
        apiGetDocuments = url("apiGetDocuments");
        apiGetGroupList = url("apiGetGroupList");
        apiGetLocation = url("apiGetLocation");
        apiGetMessageCount = url("apiGetMessageCount");
        apiGetMessages = url("apiGetMessages") + "/";
        apiGetNotifications = url("apiGetNotifications") + "/";
        apiGetPortfolio = url("apiGetPortfolio");
        apiGetProvinceAndCities = url("apiGetProvinceAndCities") + "/";
        apiGetServiceData = url("apiGetServiceData");
        apiGetServiceDetail = url("apiGetServiceDetail") + "/";
        apiGetServiceList = url("apiGetServiceList");
        apiGetStaff = url("apiGetStaff");
        apiGetStaffInfo = url("apiGetStaffInfo");
        apiGetStatus = url("apiGetStatus");
        apiGetWorkPlaceImage = url("apiGetWorkPlaceImage");
        apiGetWorkingTimesDefault = url("apiGetWorkingTimesDefault");
        apiGetWorkingTimesSpecial = url("apiGetWorkingTimesSpecial");
        apiGroupOrder = url("apiGroupOrder");
        apiImportContact = url("apiImportContact");
        apiListForClient = url("apiListForClient") + "/";
        apiListSettlement = url("apiListSettlement");
        apiLogForOpeningHour = url("apiLogForOpeningHour");
        apiLogin = url("apiLogin");
        apiNotificationCount = url("apiNotificationCount");
        apiPayCreate = url("apiPayCreate");
        apiPlayerId = url("apiPlayerId");
        apiPortfolioOrder = url("apiPortfolioOrder");
        apiPostWorkingTimes = url("apiPostWorkingTimes");
        apiRecoverPassword = url("apiRecoverPassword");
        apiRegister = url("apiRegister");
        apiRemovePortfolio = url("apiRemovePortfolio");
        apiRemoveWorkPlaceImage = url("apiRemoveWorkPlaceImage") + "/";
        apiRequestCode = url("apiRequestCode");
        // Ends in "?", like apiGetAppointments: the caller appends the query string.
        apiReservableTimes = url("apiReservableTimes") + "?";
        apiSaveBankAccount = url("apiSaveBankAccount");
        apiSaveContactInfo = url("apiSaveContactInfo");
        apiSaveLocation = url("apiSaveLocation");
        apiSaveWorkPlaceImage = url("apiSaveWorkPlaceImage") + "/";
        apiSeenNotification = url("apiSeenNotification") + "/";
        apiSendDocuments = url("apiSendDocuments");
        apiSendMessage = url("apiSendMessage");
        apiServiceOrder = url("apiServiceOrder");
        apiSetFinalPrice = url("apiSetFinalPrice");
        apiStaffDetails = url("apiStaffDetails") + "/";
        apiSupportAndFaq = url("apiSupportAndFaq");
        apiTransactionList = url("apiTransactionList");
        apiUpdateAppointment = url("apiUpdateAppointment");
        apiUpdateBusinessInfo = url("apiUpdateBusinessInfo");
        apiUpdateContact = url("apiUpdateContact");
        apiUpdateGroup = url("apiUpdateGroup");
        apiUpdatePortfolio = url("apiUpdatePortfolio");
        apiUpdateService = url("apiUpdateService");
        apiUpdateStaff = url("apiUpdateStaff");
        apiUpdateTimeReservation = url("apiUpdateTimeReservation");
        apiWorkPlaceImageOrder = url("apiWorkPlaceImageOrder");
    }

    /**
     * name is joined as given, with no encoding and no check for a trailing "/" on domain.
     */
    private String url(String name) {
        return domain + "/" + name;
    }

    /**
     * Both values go into the query unencoded, so callers must pass values that need no URL
     * encoding. Version "2.1" and lastMessage "5" give url + "?version=2.1&lastMessage=5".
     */
    public String apiCheckMessage(String version, String lastMessage) {
        return url("apiCheckMessage") + "?version=" + version + "&lastMessage=" + lastMessage;
    }

    public String apiCheckUpdates(int version) {
        // Version 12 gives url + "?version=12".
        return url("apiCheckUpdates") + "?version=" + version;
    }

    public String apiGetBlogList(int lastId, int categoryId) {
        return url("apiGetBlogList") + "?lastId=" + lastId + "&categoryId=" + categoryId;
    }

    /**
     * salonId 7 and lastReviewId 0 give url + "?salonId=7&lastReviewId=0".
     */
    public String apiGetSalonComments(int salonId, int lastReviewId) {
        return url("apiGetSalonComments") + "?salonId=" + salonId + "&lastReviewId=" + lastReviewId;
    }
}
