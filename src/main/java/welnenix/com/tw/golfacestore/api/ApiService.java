/*
 * Declares the Retrofit endpoints of the backend, and its nested Companion builds the proxies that
 * call them. init builds one shared OkHttpClient with a logging interceptor. create copies that
 * client, adds the session header when a session is given, and binds a Retrofit proxy to the
 * current baseUrl with Gson conversion and main-thread callbacks. The Companion also holds the
 * fixed key for deleteUser and the flag that keeps the maintenance notice from appearing twice,
 * and it shows the login or maintenance screen through a FragmentTransaction that the caller
 * passes in.
 */
package welnenix.com.tw.golfacestore.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import api.request.TypeRequestBody;
import api.request.TypeSpRequestBody;
import app.login.LoginFragment;
import maintenance.MaintenanceFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.response.ChangePhoneNumberResponse;
import welnenix.com.tw.golfacestore.api.response.CheckCouponDiscountResponse;
import welnenix.com.tw.golfacestore.api.response.CheckUsernameExistResponse;
import welnenix.com.tw.golfacestore.api.response.ClearOrderPlayerCacheResponse;
import welnenix.com.tw.golfacestore.api.response.GetOrderPlayerCacheResponse;
import welnenix.com.tw.golfacestore.api.response.RegisterDeviceResponse;
import welnenix.com.tw.golfacestore.api.response.SetPlayerInfoResponse;
import welnenix.com.tw.golfacestore.api.response.UserCardActionResponse;
import welnenix.com.tw.golfacestore.api.response.CouponEventGeneralResponse;
import welnenix.com.tw.golfacestore.api.response.CouponEventSPResponse;
import welnenix.com.tw.golfacestore.api.response.CouponListResponse;
import welnenix.com.tw.golfacestore.api.response.CourseInfoResponse;
import welnenix.com.tw.golfacestore.api.response.ForgotPasswordResponse;
import welnenix.com.tw.golfacestore.api.response.HeaderResponse;
import welnenix.com.tw.golfacestore.api.response.IndexResponse;
import welnenix.com.tw.golfacestore.api.response.MarkNotificationResponse;
import welnenix.com.tw.golfacestore.api.response.NewsInfoResponse;
import welnenix.com.tw.golfacestore.api.response.NewsListResponse;
import welnenix.com.tw.golfacestore.api.response.NotificationResponse;
import welnenix.com.tw.golfacestore.api.response.OrderChangeResponse;
import welnenix.com.tw.golfacestore.api.response.OrderCreateResponse;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.api.response.OrderListResponse;
import welnenix.com.tw.golfacestore.api.response.OrderPayResponse;
import welnenix.com.tw.golfacestore.api.response.OrderRefundResponse;
import welnenix.com.tw.golfacestore.api.response.OrderTransferResponse;
import welnenix.com.tw.golfacestore.api.response.PageContentResponse;
import welnenix.com.tw.golfacestore.api.response.RegisterResponse;
import welnenix.com.tw.golfacestore.api.response.ResetPasswordResponse;
import welnenix.com.tw.golfacestore.api.response.SaleItemInfoResponse;
import welnenix.com.tw.golfacestore.api.response.SaleItemListResponse;
import welnenix.com.tw.golfacestore.api.response.SearchUserInfoResponse;
import welnenix.com.tw.golfacestore.api.response.SendPhoneVerificationResponse;
import welnenix.com.tw.golfacestore.api.response.SetFavoriteCourseResponse;
import welnenix.com.tw.golfacestore.api.response.SetUserInfoResponse;
import welnenix.com.tw.golfacestore.api.response.TriggerGiftEventResponse;
import welnenix.com.tw.golfacestore.api.response.TriggerSPEventResponse;
import welnenix.com.tw.golfacestore.api.response.UserSessionResponse;
import welnenix.com.tw.golfacestore.api.response.ValidatePhoneVerificationResponse;

/**
 * The backend. Every call posts one JSON body built by api.request and answers
 * {status, statusCode, errorMsg, response}; deleteUser answers 204 with no body.
 * Proxies come from Companion.create(session).
 */
public interface ApiService {

    /**
     * The single Companion. As a field of an interface it is implicitly public, static and final,
     * so every caller shares its client, baseUrl and notice flag.
     */
    Companion Companion = new Companion();

    /**
     * Builds the shared HTTP client; each call is logged at this android.util.Log priority.
     */
    static void init(int logLevel) {
        // Calling this again builds a new client, while proxies made earlier keep the old one.
        // Their interceptor still reads the level from this same Companion, so they log at the new
        // level.
        Companion.init(logLevel);
    }

    /**
     * Each endpoint path is relative, so it resolves under the path of baseUrl. A RequestBody
     * parameter is sent as it is, without going through the Gson converter.
     */
    @POST("api/getHeader")
    Call<HeaderResponse> getHeader(@Body RequestBody body);

    @POST("api/getIndex")
    Call<IndexResponse> getIndex(@Body RequestBody body);

    @POST("api/getSaleItemList")
    Call<SaleItemListResponse> getSaleItemList(@Body RequestBody body);

    @POST("api/getSaleItemInfo")
    Call<SaleItemInfoResponse> getSaleItemInfo(@Body RequestBody body);

    @POST("api/getCourseInfo")
    Call<CourseInfoResponse> getCourseInfo(@Body RequestBody body);

    @POST("api/setUserFavoriteCourse")
    Call<SetFavoriteCourseResponse> setUserFavoriteCourse(@Body RequestBody body);

    @POST("api/getCouponList")
    Call<CouponListResponse> getCouponList(@Body RequestBody body);

    @POST("api/checkCouponDiscount")
    Call<CheckCouponDiscountResponse> checkCouponDiscount(@Body RequestBody body);

    /** type "DURATION": the events running now. */
    @POST("api/getCouponEventInfo")
    Call<CouponEventGeneralResponse> getCouponEventInfo(@Body TypeRequestBody body);

    /** type and spMethod (e.g. "LONGTERM", "REFER"): that one event. */
    @POST("api/getCouponEventInfo")
    Call<CouponEventSPResponse> getCouponEventInfo(@Body TypeSpRequestBody body);

    @POST("api/triggerGiftEvent")
    Call<TriggerGiftEventResponse> triggerGiftEvent(@Body RequestBody body);

    @POST("api/triggerSPEvent")
    Call<TriggerSPEventResponse> triggerSPEvent(@Body RequestBody body);

    @POST("api/searchUserInfo")
    Call<SearchUserInfoResponse> searchUserInfo(@Body RequestBody body);

    @POST("api/orderTransfer")
    Call<OrderTransferResponse> orderTransfer(@Body RequestBody body);

    /**
     * As with every POST here, Gson parses the reply into the named response class. Keys the class
     * has no field for are ignored, and missing keys leave the field at its Java default.
     */
    @POST("api/getOrderList")
    Call<OrderListResponse> getOrderList(@Body RequestBody body);

    @POST("api/getOrderInfo")
    Call<OrderInfoResponse> getOrderInfo(@Body RequestBody body);

    @POST("api/userOrderRefund")
    Call<OrderRefundResponse> userOrderRefund(@Body RequestBody body);

    @POST("api/orderChange")
    Call<OrderChangeResponse> orderChange(@Body RequestBody body);

    @POST("api/orderCreate")
    Call<OrderCreateResponse> orderCreate(@Body RequestBody body);

    @POST("api/orderPay")
    Call<OrderPayResponse> orderPay(@Body RequestBody body);

    @POST("api/getUserSession")
    Call<UserSessionResponse> getUserSession(@Body RequestBody body);

    @POST("api/setUserInfo")
    Call<SetUserInfoResponse> setUserInfo(@Body RequestBody body);

    @POST("api/register")
    Call<RegisterResponse> register(@Body RequestBody body);

    @POST("api/checkUsernameExist")
    Call<CheckUsernameExistResponse> checkUsernameExist(@Body RequestBody body);

    @POST("api/sendPhoneVerification")
    Call<SendPhoneVerificationResponse> sendPhoneVerification(@Body RequestBody body);

    @POST("api/validatePhoneVerification")
    Call<ValidatePhoneVerificationResponse> validatePhoneVerification(@Body RequestBody body);

    @POST("api/changePhoneNumber")
    Call<ChangePhoneNumberResponse> changePhoneNumber(@Body RequestBody body);

    @POST("api/forgotPassword")
    Call<ForgotPasswordResponse> forgotPassword(@Body RequestBody body);

    @POST("api/resetPassword")
    Call<ResetPasswordResponse> resetPassword(@Body RequestBody body);

    /** Deletes the session's user; 204 when done. */
    @DELETE("api/deleteUser")
    Call<Void> deleteUser(@Header("apiKey") String apiKey);

    @POST("api/getPageContent")
    Call<PageContentResponse> getPageContent(@Body RequestBody body);

    @POST("api/getNewsList")
    Call<NewsListResponse> getNewsList(@Body RequestBody body);

    @POST("api/getNewsInfo")
    Call<NewsInfoResponse> getNewsInfo(@Body RequestBody body);

    @POST("api/getNotificationList")
    Call<NotificationResponse> getNotificationList(@Body RequestBody body);

    @POST("api/markNotificationRead")
    Call<MarkNotificationResponse> markNotificationRead(@Body RequestBody body);

    @POST("api/clearOrderPlayerCache")
    Call<ClearOrderPlayerCacheResponse> clearOrderPlayerCache(@Body RequestBody body);

    @POST("api/getOrderPlayerCache")
    Call<GetOrderPlayerCacheResponse> getOrderPlayerCache(@Body RequestBody body);

    @POST("api/setPlayerInfo")
    Call<SetPlayerInfoResponse> setPlayerInfo(@Body RequestBody body);

    @POST("api/registerDevice")
    Call<RegisterDeviceResponse> registerDevice(@Body RequestBody body);

    @POST("api/userCardAction")
    Call<UserCardActionResponse> userCardAction(@Body RequestBody body);

    /**
     * A static nested class of the interface. Its constructor is private, so the Companion field
     * is its only instance.
     */
    final class Companion {
        private static final String TAG = "ApiService";
        /** Names this app to the server on deleteUser. */
        private static final String API_KEY = "golfacestore-android";

        /** Until setBaseUrl is called; runs and tests point it at their server. */
        private String baseUrl = "https://api.golfacestore.example/";
        /**
         * The default level until init is given another one; create falls back to it when no
         * client exists yet.
         */
        private int logLevel = Log.INFO;
        /**
         * Null until init runs.
         */
        private OkHttpClient client;
        /** The main screen shows the header's maintenance notice; a 503 then adds no second one. */
        private boolean mainMaintainNotice;

        private Companion() {
        }

        void init(int logLevel) {
            this.logLevel = logLevel;
            // The interceptor captures this Companion, not the level, so each request is logged at
            // whatever logLevel holds when the request runs.
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // The log line is written after the reply arrives, so it carries the
                        // status code. A failed connection throws from proceed and logs nothing.
                        okhttp3.Response response = chain.proceed(request);
                        Log.println(this.logLevel, TAG, request.method() + " " + request.url() + " -> " + response.code());
                        return response;
                    })
                    .build();
        }

        /**
         * The server every proxy made after this call talks to.
         */
        public void setBaseUrl(String baseUrl) {
            // Retrofit rejects a base URL whose path does not end in a slash, so create would
            // throw unless the value given here ends with one.
            this.baseUrl = baseUrl;
        }

        /**
         * A proxy whose calls carry the session in the "session" header; null for anonymous calls.
         */
        public ApiService create(String session) {
            // A client is built at the remembered level on first use, so create works even if init
            // was never called.
            if (client == null) {
                init(logLevel);
            }
            // newBuilder starts from the shared client, so every proxy shares its connection pool,
            // dispatcher and logging interceptor. Only this copy gets the session interceptor.
            OkHttpClient.Builder builder = client.newBuilder();
            if (session != null) {
                // This interceptor is added after the logging one, so it runs inside it, and the
                // header is set on the request that goes on to the network. header replaces any
                // session header already present.
                builder.addInterceptor(chain -> chain.proceed(
                        chain.request().newBuilder().header("session", session).build()));
            }
            // baseUrl is read at this point, so a later setBaseUrl does not move proxies that
            // already exist.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // replies come back on the main thread, where the screens handle them
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }

        /**
         * The body of the calls that send only the base block (device, version, location, lang).
         */
        public RequestBody getLanguage() {
            return TypeRequestBody.FACTORY.build(null);
        }

        public String getApiKey() {
            return API_KEY;
        }

        /**
         * Shows the login screen, for a reply saying the session has expired.
         */
        public void showLoginPrompt(FragmentTransaction transaction) {
            // addToBackStack lets Back leave the login screen for the screen it replaced.
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // but the change is lost if that state is restored.
            transaction.replace(R.id.content, LoginFragment.newInstance(0, null))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void setMainMaintainNotice(boolean shown) {
            // While this is true, clearStack adds no maintenance notice, so it has to be set back
            // to false for later replies to show one.
            this.mainMaintainNotice = shown;
        }

        /**
         * Shows the maintenance notice, for a reply saying the server is down for maintenance.
         */
        public void clearStack(FragmentTransaction transaction) {
            MaintenanceFragment notice = MaintenanceFragment.Companion.getSharedInstance();
            // One shared dialog: a later reply while it shows adds nothing. Added at once, so
            // the next reply already finds it.
            if (!notice.isAdded() && !mainMaintainNotice) {
                // Tagged with the class name, so findFragmentByTag can find it again.
                transaction.add(notice, MaintenanceFragment.class.getName()).commitNowAllowingStateLoss();
            }
        }
    }
}
