/*
 * Builds and sends the app's HTTP calls to two backends, a personal API and a doctor API, through
 * the loopj asynchronous client. Each request method collects form fields or RequestParams and
 * picks an endpoint from a private URL builder. It then takes one of the two shared clients and
 * hands all of it to AsyncHttpClientUtil or to the client itself, and the result arrives in the
 * caller's response handler. URL builders append a relative path to getPersonalBaseUrl or
 * getDoctorBaseUrl, which cache their base on first use and let the privevex.api system property
 * replace scheme and host. The two clients, their headers and the cached bases are static and
 * shared by every caller, and each client getter call sets the auth headers again before the
 * request goes out.
 */
package cn.privevex.http;

import android.content.Context;

import cn.privevex.application.Version;
import cn.privevex.gps.SportsType;
import cn.privevex.log.Logger;
import cn.privevex.model.DeviceName;
import cn.privevex.model.HospitalRecord;
import cn.privevex.util.MD5;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class IHealthClient {

    private static final Logger LOGGER = Logger.getLogger(IHealthClient.class);

    /**
     * Private so the class is used only through its static members and never instantiated.
     */
    private IHealthClient() {
    }

    /**
     * Lazily created by getAsyncPersonalHttpClient and cleared by resetAsyncHttpClient; a null
     * here means the next getter call builds a new client with a 30 second timeout.
     */
    private static AsyncHttpClient ASYNC_HTTP_CLIENT_PERSONAL;
    /**
     * Same lifecycle as the personal client, but built and signed by getAsyncDoctorHttpClient for
     * the doctor endpoints.
     */
    private static AsyncHttpClient ASYNC_HTTP_CLIENT_DOCTOR;
    private static final String EXTRANET_BASE_URL_PERSONAL = "https://203.0.113.10:9999/mobileapi/";
    private static final String EXTRANET_BASE_URL_DOCTOR = "https://203.0.113.20:9999/jnyl/mysdapi/";
    private static final String INTRANET_BASE_URL_PERSONAL = "https://203.0.113.10:9999/mobileapi/";
    private static final String INTRANET_BASE_URL_DOCTOR = "https://203.0.113.20:9999/jnyl/mysdapi/";
    /**
     * Filled on the first getPersonalBaseUrl call; it holds the base before withApiHost, so the
     * host override is applied anew each time the URL is read.
     */
    private static String sBasePersonalUrl;
    /**
     * Doctor-side counterpart of sBasePersonalUrl, filled by getDoctorBaseUrl and likewise stored
     * without the host override.
     */
    private static String sBaseDoctorUrl;
    /**
     * Returned as is by getWxUrl, so unlike the personal and doctor bases it is not rewritten by
     * the privevex.api property.
     */
    private static final String WX_BASE_URL = "https://wx-portal.example/jnyl/";
    /**
     * Form field names reused across several request bodies; changing one changes the wire format
     * of every method that sends it, for example username goes out from the login, registration,
     * password reset, auth-code and family invite calls.
     */
    private static final String CHANNEL_ID = "channelId";
    private static final String USER_NAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";
    private static final String USER_ID = "pushUserId";

    /**
     * 个人api的httpclient
     */
    public static AsyncHttpClient getAsyncPersonalHttpClient(Context context) {
        // The client is built once and later calls reuse it, skipping the timeout and redirect
        // setup, so those settings only change after resetAsyncHttpClient.
        if (ASYNC_HTTP_CLIENT_PERSONAL == null) {
            ASYNC_HTTP_CLIENT_PERSONAL = new AsyncHttpClient();
            // The timeout is given in milliseconds, so 30 * 1000 is 30 seconds.
            ASYNC_HTTP_CLIENT_PERSONAL.setTimeout(30 * 1000);
            HttpParams httpParams = ASYNC_HTTP_CLIENT_PERSONAL
                    .getHttpClient().getParams();
            // Lets the underlying Apache client follow a redirect chain that revisits a URL
            // instead of rejecting it as circular.
            httpParams.setParameter("http.protocol.allow-circular-redirects",
                    true);
        }
        // Headers are set on every call, after the null check, so a token saved to preferences
        // after the client was created is still sent; the same stored token goes out twice, once
        // as a Bearer Authorization header and once as a plain token header.
        ASYNC_HTTP_CLIENT_PERSONAL.addHeader("Authorization", "Bearer " + getToken(context));
        ASYNC_HTTP_CLIENT_PERSONAL.addHeader("token", getToken(context));
        return ASYNC_HTTP_CLIENT_PERSONAL;
    }

    /**
     * 医生api的httpclient
     */
    public static AsyncHttpClient getAsyncDoctorHttpClient(Context context) {
        if (ASYNC_HTTP_CLIENT_DOCTOR == null) {
            ASYNC_HTTP_CLIENT_DOCTOR = new AsyncHttpClient();
            ASYNC_HTTP_CLIENT_DOCTOR.setTimeout(30 * 1000);
            HttpParams httpParams = ASYNC_HTTP_CLIENT_DOCTOR
                    .getHttpClient().getParams();
            httpParams.setParameter("http.protocol.allow-circular-redirects",
                    true);
        }
        // The doctor API gets three headers instead of a Bearer token: sign is MD5.MD5Salt over
        // the token and timestamp strings joined in that order with a fixed salt. The timestamp
        // moves every second, so all three are rebuilt on each call and belong together.
        String token = "";
        String timestamp = getTimestamps(context);
        String sign = MD5.MD5Salt(token + timestamp, "YOUR_SIGN_SALT");
        ASYNC_HTTP_CLIENT_DOCTOR.addHeader("token", token);
        ASYNC_HTTP_CLIENT_DOCTOR.addHeader("timestamp", timestamp);
        ASYNC_HTTP_CLIENT_DOCTOR.addHeader("sign", sign);
        return ASYNC_HTTP_CLIENT_DOCTOR;
    }

    /**
     * Dropping both clients discards their headers and settings; the next getter call for each
     * side constructs a new client with the timeout and redirect setup.
     */
    public static void resetAsyncHttpClient() {
        ASYNC_HTTP_CLIENT_PERSONAL = null;
        ASYNC_HTTP_CLIENT_DOCTOR = null;
    }

    /**
     * Returns the current time as whole seconds since the Unix epoch, written as a decimal string.
     */
    public static String getTimestamps(Context context) {
        // Formatting to second precision and parsing back drops the milliseconds, so a moment 250
        // ms past a second yields the same value as that whole second. Both the format and the
        // deprecated Date.parse use the default local time zone, so the round trip lands on the
        // same instant.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Prints the formatted time to standard output; the value actually sent comes from the
        // next line's own new Date.
        System.out.println(df.format(new Date()));
        String SendTime = df.format(new Date());
        // Date.parse accepts this yyyy/MM/dd HH:mm:ss layout and returns milliseconds, so dividing
        // by 1000 gives seconds.
        long timestamp = (Date.parse(SendTime)) / 1000;
        return timestamp + "";
    }

    /**
     * Posts username, authCode and newPassword as a form to login/resetPassword.do on the personal
     * API; the method returns at once and the reply only reaches handler.
     */
    public static void resetPassword(String userName, String authCode, String password,
                                     TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair(USER_NAME_KEY, userName));
        postValues.add(new BasicNameValuePair("authCode", authCode));
        postValues.add(new BasicNameValuePair("newPassword", password));
        // UnsupportedEncodingException is a checked exception, but ISO-8859-1 and UTF-8 are
        // charsets every Java platform must support, so this catch and its prompt, repeated in the
        // other form posts, are a fallback the constructor should not reach in practice.
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getResetpassword(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Posts only the username form field to sendAuthCodeByUsername.do on the personal API.
     */
    public static void sendAuthCodeByUsername(String userName,
                                              TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair(USER_NAME_KEY, userName));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getAuthCodeByUsernameUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1),
                    handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Registration form with five fields; cardNo and cardPassword use the same field names that
     * tryBindCompanyNum sends.
     */
    public static void tryRegister(String userName, String password,
                                   String phoneNum, String cardNum, String cardPassword,
                                   TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair(USER_NAME_KEY, userName));
        postValues.add(new BasicNameValuePair(PASSWORD_KEY, password));
        postValues.add(new BasicNameValuePair("mobile", phoneNum));
        postValues.add(new BasicNameValuePair("cardNo", cardNum));
        postValues.add(new BasicNameValuePair("cardPassword", cardPassword));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getRegisterUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Posts a mobile number to sendMobileAuthCode.do, keyed by phone rather than by account name
     * as in sendAuthCodeByUsername.
     */
    public static void tryFeychCheckCode(String mobile,
                                         TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("mobile", mobile));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getsendMobileAuthCodeUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1),
                    handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Takes the wider AsyncHttpResponseHandler rather than the text handler, so the caller can
     * work with the raw response bytes from login/v1.do.
     */
    public static void startPostLoginRequest(String userName, String password,
                                             AsyncHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair(USER_NAME_KEY, userName));
        postValues.add(new BasicNameValuePair(PASSWORD_KEY, password));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getLoginBaseUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }

    }

    /**
     * Sends a push user id and channel id under the pushUserId and channelId field names to
     * user/syncPushId.do.
     */
    public static void startPostPushRequest(String userID, String channelId,
                                            AsyncHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair(USER_ID, userID));
        postValues.add(new BasicNameValuePair(CHANNEL_ID, channelId));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getPushBaseUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Sends regId as the jpushId field to push/syncId.do, an endpoint separate from the one
     * startPostPushRequest uses.
     */
    public static void startPostJPushID(String regId,
                                        TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("jpushId", regId));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getSyncJPushIdUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The sports type picks the field name and the endpoint together: Wrist sends the JSON as json
     * to motion/syncWristbandMotion.do, and every other type sends it as motionJson to
     * motion/newSyncMotion.do.
     */
    public static void startPostMotionDataRequest(String jsonString,
                                                  SportsType sportsType, AsyncHttpResponseHandler handler, Context context) {
        boolean isWrist = sportsType == SportsType.Wrist;
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        // isWrist is tested again when the URL is chosen below, so the field name and the endpoint
        // always match.
        if (isWrist) {
            postValues.add(new BasicNameValuePair("json", jsonString));
        } else {
            postValues.add(new BasicNameValuePair("motionJson", jsonString));
        }
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    isWrist ? getSyncsyncWristbandMotionUrl()
                            : getMotionDataUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1),
                    handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The heart rate int is sent as a decimal string in a single value field to HeartRate/save.do.
     */
    public static void startWristHeartRateDataRequest(int heartRate,
                                                      AsyncHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("value", String.valueOf(heartRate)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getPostWristHeartRateDataUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1),
                    handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * personInfo is a prebuilt string placed whole into the userJson field; UTF-8 keeps non-ASCII
     * text in it intact through the form encoding.
     */
    public static void startPostPersonInfoRequest(String personInfo,
                                                  TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();

        postValues.add(new BasicNameValuePair("userJson", personInfo));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getSavePersonInfoBaseUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Paged ranking request: start and limit select the slice, days carries the date string, and
     * source is added only when rankBy is non-empty as StringUtil.isEmpty decides, so an empty
     * rankBy leaves the field out.
     */
    public static void tryGetMotionRanks(long groupId, String date,
                                         String rankBy, int limit, int start, TextHttpResponseHandler handler,
                                         Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
        postValues.add(new BasicNameValuePair("start", String.valueOf(start)));
        postValues.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        postValues.add(new BasicNameValuePair("days", date));
        if (!StringUtil.isEmpty(rankBy)) {
            postValues.add(new BasicNameValuePair("source", rankBy));
        }
        try {
            // A groupId of -1 goes to rank/list.do and any other id, for example 42, goes to
            // group/rank.do; groupId is in the body in both cases, so the first call carries
            // groupId=-1.
            AsyncHttpClientUtil.post(
                    getAsyncPersonalHttpClient(context),
                    groupId == -1L ? getMotionRankUrl()
                            : getGroupMotionRankUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Plain GET with no parameters; the account is identified only by the token headers set by
     * getAsyncPersonalHttpClient.
     */
    public static void tryGetPersonInfo(TextHttpResponseHandler handler,
                                        Context context) {
        String url = getPersonInfoBaseUrl();
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), url,
                context, handler);
    }

    /*
     * 运动速递
	 */
    public static void tryGetHealthyNews(int clickID, int nextID, int limit,
                                         TextHttpResponseHandler handler, Context context) {
        // start and limit are shared by both branches below, with nextID sent under the name
        // start.
        RequestParams requestParams = new RequestParams();
        requestParams.put("limit", String.valueOf(limit));
        requestParams.put("start", String.valueOf(nextID));
        // Only 1 (news) and 2 (activities) are handled; any other clickID sends no request, so the
        // handler is never called.
        switch (clickID) {
            case 1:
                AsyncHttpClientUtil.get(
                        IHealthClient.getAsyncPersonalHttpClient(context),
                        IHealthClient.getHealthyNewsUrl(), context,
                        requestParams, handler);
                break;
            case 2:
                AsyncHttpClientUtil.get(
                        IHealthClient.getAsyncPersonalHttpClient(context),
                        IHealthClient.getactivitiesUrl(), context,
                        requestParams, handler);
                break;
        }

    }

    public static void tryPostUserAvatar(File upLoadFile,
                                         TextHttpResponseHandler handler, Context context) {
        // The avatar is attached as a multipart file part named avatar.
        RequestParams params = new RequestParams();
        try {
            params.put("avatar", upLoadFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // This AsyncHttpClientUtil.post overload takes RequestParams and no Context, unlike the
        // form-entity posts elsewhere.
        AsyncHttpClientUtil.post(
                IHealthClient.getAsyncPersonalHttpClient(context),
                getUpLoadAvatarUrl(), params, handler);
    }

    /**
     * GET of family/v1/findMyFamilyPerson.do with no parameters.
     */
    public static void tryGetFamilyPersons(TextHttpResponseHandler handler,
                                           Context context) {
        AsyncHttpClientUtil.get(
                IHealthClient.getAsyncPersonalHttpClient(context),
                getFamilyPersonUrl(), context, handler);
    }

    public static void tryInviteFamily(long familyID, String username,
                                       TextHttpResponseHandler handler, Context context) {
        // Sized for two because two fields follow; the capacity is only a hint and the list still
        // grows if more are added.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("familyId", String
                .valueOf(familyID)));
        postValues.add(new BasicNameValuePair(USER_NAME_KEY, username));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getInviteFamilyUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Sends id and version as wristbandId and wristbandVersion to user/v1/upWristbandId.do; the
     * parameters arrive version first, then id.
     */
    public static void tryBindSansuiID(String version, String id,
                                       TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("wristbandId", id));
        postValues.add(new BasicNameValuePair("wristbandVersion", version));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getBindSansuiIDUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Posts a title and content to push/toFamilyUser.do for the family user given by Userid, in
     * UTF-8 so Chinese text in them is kept.
     */
    public static void tryMindFamilyUser(String Userid, String title,
                                         String content, TextHttpResponseHandler handler,
                                         Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("familyUserId", Userid));
        postValues.add(new BasicNameValuePair("title", title));
        postValues.add(new BasicNameValuePair("content", content));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getMindFamilyUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Binds a card number and password pair, using the cardNo and cardPassword names that
     * tryRegister also sends.
     */
    public static void tryBindCompanyNum(String num, String password,
                                         TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("cardNo", num));
        postValues.add(new BasicNameValuePair("cardPassword", password));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getBindCompanyNumUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Sends the identity number as idNo to user/idNo.do.
     */
    public static void tryBindIDNO(String num,
                                   TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("idNo", num));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getBindIDNOUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Sends the new number as newMobile to user/modifyMobile.do.
     */
    public static void tryChangeMobile(String mobile,
                                       TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("newMobile", mobile));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getChangeMobileUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * deviceName is sent in its toString form; a null deviceName throws NullPointerException
     * before any request is built.
     */
    public static void tryBindDevice(DeviceName deviceName, String deviceID,
                                     TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues
                .add(new BasicNameValuePair("deviceName", deviceName.toString()));
        postValues.add(new BasicNameValuePair("deviceId", deviceID));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getBindDevice(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Creates a family group from one familyName field, in UTF-8 so a non-ASCII name survives.
     */
    public static void tryCreateFamilyGroup(String familyName,
                                            TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("familyName", familyName));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getCreateFamilyUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The name is logged at debug level before sending, and id and name go to family/update.do.
     */
    public static void tryUpdateFamilyGroup(long id, String name,
                                            TextHttpResponseHandler handler, Context context) {
        LOGGER.method("tryUpdateFamilyGroup").debug("name=" + name);
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("id", String.valueOf(id)));
        postValues.add(new BasicNameValuePair("name", name));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getUpdateFamilyUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Posts the group id to family/quit.do.
     */
    public static void tryQuitFamilyGroup(long id,
                                          TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("id", String.valueOf(id)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getQuitFamilyUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Parameterless GET of family/list.do.
     */
    public static void tryFetchFamilyGroup(TextHttpResponseHandler handler,
                                           Context context) {
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getFamilyGroupUrl(), context, handler);
    }

    /**
     * Unlike the form posts, the id travels in the GET query string through RequestParams.
     */
    public static void tryFetchFamilyListByFamilyId(long familyId,
                                                    TextHttpResponseHandler handler, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", String.valueOf(familyId));
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getFamilyPersonsListByFamilyIdUrl(), context, requestParams,
                handler);
    }

    /**
     * Parameterless GET of family/listFamilyPersons.do.
     */
    public static void tryFetchAllFamilyPersonList(TextHttpResponseHandler handler,
                                                   Context context) {
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getAllFamilyPersonList(), context, handler);
    }

    /**
     * Parameterless GET of group/list.do.
     */
    public static void tryFetchFriendGroup(TextHttpResponseHandler handler,
                                           Context context) {
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getFriendGroupUrl(), context, handler);
    }

    /**
     * Join and quit send the same groupId field and differ only in endpoint, group/join.do here
     * and group/quit.do in tryQuitFriendCircle.
     */
    public static void tryAddFriendCircle(long circleID,
                                          TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("groupId", String
                .valueOf(circleID)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getAddFriendGroupUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Mirror of tryAddFriendCircle aimed at group/quit.do.
     */
    public static void tryQuitFriendCircle(long circleID,
                                           TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("groupId", String
                .valueOf(circleID)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getQuitFriendGroupUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The weight is rendered by String.valueOf(double), so 70 becomes "70.0" and 65.5 stays
     * "65.5".
     */
    public static void tryUpLoadWeightData(double weight,
                                           TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("weight", String.valueOf(weight)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getUpLoadWeightUrl(), context, new UrlEncodedFormEntity(
                            postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Extra query parameters are forwarded to AsyncHttpClientUtil.get as alternating key and value
     * objects.
     */
    public static void tryGetHealthyRecord(TextHttpResponseHandler handler,
                                           Context context, Object... keysAndValues) {
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getHealthyRecordUrl(), context, handler, keysAndValues);
    }

    /**
     * One body serves both add and update: isAdd picks personArchives/addHospitalRecord.do or
     * updateHospitalRecord.do, and recordId is sent either way.
     */
    public static void tryUpdateHospitalRecord(HospitalRecord hospitalRecord,
                                               boolean isAdd, TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        // A null hospitalRecord throws NullPointerException on getId before anything is sent.
        postValues.add(new BasicNameValuePair("recordId", String
                .valueOf(hospitalRecord.getId())));
        postValues.add(new BasicNameValuePair("hospitalName", hospitalRecord
                .getHospitalName()));
        postValues.add(new BasicNameValuePair("date", hospitalRecord.getDate()));
        postValues.add(new BasicNameValuePair("medical", hospitalRecord
                .getMedical()));
        postValues.add(new BasicNameValuePair("result", hospitalRecord
                .getResult()));
        try {
            AsyncHttpClientUtil.post(
                    getAsyncPersonalHttpClient(context),
                    isAdd ? getAddHospitalRecordUrl()
                            : getUpdateHospitalRecordUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Uploads several images for one record in a single multipart post, with the parts numbered
     * img0, img1 and so on.
     */
    public static void postHospitalRecordImage(
            Map<Object, File> imageUris, long recordId, TextHttpResponseHandler handler, Context context) {
        // The log call reads imageUris.size(), so a null map throws here.
        LOGGER.method("postHospitalRecordImage").debug(imageUris.size());
        RequestParams requestParams = new RequestParams();
        int i = 0;
        try {
            // Part names follow the map's value iteration order, so three files yield img0, img1
            // and img2. The loop sits inside the try, so if the second file is missing only img0
            // is attached, and the post below still goes out.
            for (File file : imageUris.values()) {
                requestParams.put("img" + i, file);
                i++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // recordId is added after the files whether or not the loop finished.
        requestParams.put("recordId", String.valueOf(recordId));

        AsyncHttpClientUtil
                .post(getAsyncPersonalHttpClient(context),
                        getUploadHospitalImageUrl(), requestParams, handler);

    }

    /**
     * Deletes a hospital record by posting its id as recordId.
     */
    public static void tryDeleteHospitalRecord(long id,
                                               TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("recordId", String.valueOf(id)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getDeleteHospitalRecordUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The circle id becomes part of the path, so circleID "12" requests group/12.do; no body or
     * query is sent.
     */
    public static void tryFetchFriendGroupInfo(String circleID,
                                               TextHttpResponseHandler handler, Context context) {
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getFetchFriendGroupInfoUrl(circleID), context, handler);
    }

    /**
     * nextID travels as start, with limit as the page size, in the GET query string.
     */
    public static void tryGetCheckUps(int nextID, int limit,
                                      TextHttpResponseHandler handler, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", String.valueOf(nextID));
        requestParams.put("limit", String.valueOf(limit));
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getFetchCheckUpUrl(), context, requestParams, handler);
    }

    /**
     * The share date string is sent unchanged as the date query parameter.
     */
    public static void tryGetShareData(String shareDate,
                                       TextHttpResponseHandler handler, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("date", shareDate);
        AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context),
                getMotionShareUrl(), context, requestParams, handler);
    }

    /**
     * Posts the numeric userId to heathyManage/infoWithUserId.do.
     */
    public static void tyeGetPersonHealthyManageInfoByUserId(long userId,
                                                             TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getPersonHealthyManageInfoByUserIdUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Same body as the manage-info call, sent to personArchives/listHealthyRecordWithUserId.do.
     */
    public static void tyeGetPersonHealthyReportByUserId(long userId,
                                                         TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getPersonHealthyReportByUserIdUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * The id string picks the backend: an id containing "personal" goes to the personal server's
     * group/userInfo_V2.do, and any other goes to the doctor server's mVendor/mGetRongUserInfo.htm
     * with signed headers. A null userId gets past String.valueOf but then throws
     * NullPointerException on contains.
     */
    public static void tyeGetUserInfoByUid(String userId,
                                           TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<>();
        postValues.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        try {
            if (userId.contains("personal")) {
                AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                        getPersonalUserInfoByUidUrl(), context,
                        new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
            } else {
                AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context),
                        getDoctorUserInfoByUidUrl(), context,
                        new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
            }
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Posts groupId to group/groupInfo_V2.do on the personal server.
     */
    public static void tyeGetGroupInfoByGid(String groupId,
                                            TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
        try {
            AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
                    getGroupInfoByGidUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * Calls the client's own get instead of AsyncHttpClientUtil, so no Context goes with the
     * request.
     */
    public static void get_group_getToken(TextHttpResponseHandler handler,
                                          Context context) {
        String url = getPersonalBaseUrl() + "group/getToken.do";
        getAsyncPersonalHttpClient(context).get(url, handler);
    }

    /**
     * url is relative and is appended to the personal base, so "user/x.do" becomes that base
     * followed by user/x.do.
     */
    public static void post(RequestParams requestParams, String url,
                            TextHttpResponseHandler handler, Context context) {
        getAsyncPersonalHttpClient(context).post(getPersonalBaseUrl() + url,
                requestParams, handler);
    }

    /**
     * keysAndValues alternate key, value, key, value; loopj's RequestParams needs an even count,
     * so an odd count fails before any request is made.
     */
    public static void post(String url, TextHttpResponseHandler handler,
                            Context context, Object... keysAndValues) {
        post(new RequestParams(keysAndValues), url, handler, context);
    }

    /**
     * Same relative-URL and key-value rules as post, with the parameters sent as a query string.
     */
    public static void get(String url, AsyncHttpResponseHandler handler,
                           Context context, Object... keysAndValues) {
        getAsyncPersonalHttpClient(context).get(getPersonalBaseUrl() + url,
                new RequestParams(keysAndValues), handler);
    }

    /**
     * Only the first call fills sBasePersonalUrl; later calls reuse it but still run withApiHost,
     * so setting the property later takes effect without a reset.
     */
    public static String getPersonalBaseUrl() {
        if (sBasePersonalUrl == null) {
            if (Version.getApiSource().equals(Version.ApiSource.INTRANET)) {
            }
            sBasePersonalUrl = INTRANET_BASE_URL_PERSONAL;
        }
        return withApiHost(sBasePersonalUrl);
    }

    /**
     * Same caching and host rewriting as getPersonalBaseUrl, applied to the doctor base.
     */
    public static String getDoctorBaseUrl() {
        if (sBaseDoctorUrl == null) {
            if (Version.getApiSource().equals(Version.ApiSource.INTRANET)) {
            }
            sBaseDoctorUrl = INTRANET_BASE_URL_DOCTOR;
        }
        return withApiHost(sBaseDoctorUrl);
    }

    /**
     * 系统属性privevex.api（如http://127.0.0.1:8090/）存在时替换地址的协议和主机
     */
    private static String withApiHost(String url) {
        String api = System.getProperty("privevex.api");
        return api == null ? url : api.replaceAll("/+$", "") + url.substring(url.indexOf('/', 8));
    }

    /**
     * Removes the mobileapi/ segment and keeps the server root with its trailing slash, which
     * tryGetMyTjListUrl builds on.
     */
    public static String getBaseUrlWithoutMobileapi() {
        return getPersonalBaseUrl().replace("mobileapi/", "").trim();
    }

    /**
     * Removes the mysdapi/ segment, leaving the path ending in jnyl/ with its trailing slash.
     */
    public static String getBaseUrlWithoutMysdapi() {
        return getDoctorBaseUrl().replace("mysdapi/", "").trim();
    }

    public static String getWxUrl() {
        return WX_BASE_URL;
    }

    /**
     * Built on the personal base at each call, so it follows the privevex.api override like the
     * other endpoints.
     */
    public static String getIsConnectUrl() {
        return getPersonalBaseUrl() + "isConnect.do";
    }

    /**
     * 推送id
     */
    private static String getPushBaseUrl() {
        return getPersonalBaseUrl() + "user/syncPushId.do";
    }

    /**
     * 登陆
     */
    private static String getLoginBaseUrl() {
        return getPersonalBaseUrl() + "login/v1.do";
    }

    /**
     * 注册
     */
    private static String getRegisterUrl() {
        return getPersonalBaseUrl() + "register.do";
    }

    /**
     * 重置密码
     */
    private static String getResetpassword() {
        return getPersonalBaseUrl() + "login/resetPassword.do";
    }

    /**
     * 根据用户名发送验证码
     */
    private static String getAuthCodeByUsernameUrl() {
        return getPersonalBaseUrl() + "sendAuthCodeByUsername.do";
    }

    private static String getsendMobileAuthCodeUrl() {
        return getPersonalBaseUrl() + "sendMobileAuthCode.do";
    }

    private static String getSavePersonInfoBaseUrl() {
        return getPersonalBaseUrl() + "user/upUserInfo.do";
    }

    private static String getUpLoadAvatarUrl() {
        return getPersonalBaseUrl() + "user/uploadAvatar.do";
    }

    /**
     * 获取个人资料
     */
    private static String getPersonInfoBaseUrl() {
        return getPersonalBaseUrl() + "user/v2/fetchUserInfo.do";
    }

    /**
     * 绑定SANSUI
     */
    private static String getBindSansuiIDUrl() {
        return getPersonalBaseUrl() + "user/v1/upWristbandId.do";
    }

    /**
     * 绑定企业编号
     */
    private static String getBindCompanyNumUrl() {
        return getPersonalBaseUrl() + "user/bindCardNo.do";
    }

    /**
     * 绑定身份证
     */
    private static String getBindIDNOUrl() {
        return getPersonalBaseUrl() + "user/idNo.do";
    }

    /**
     * 修改手机号
     */
    private static String getChangeMobileUrl() {
        return getPersonalBaseUrl() + "user/modifyMobile.do";
    }

    /**
     * 绑定设备
     */
    private static String getBindDevice() {
        return getPersonalBaseUrl() + "device/bind.do";
    }

    /**
     * 获取健康资讯
     */
    private static String getHealthyNewsUrl() {
        return getPersonalBaseUrl() + "heathyNews/get.do";
    }

    /**
     * 获取活动
     */
    private static String getactivitiesUrl() {
        return getPersonalBaseUrl() + "activities/get.do";
    }

    /**
     * 用于同步运动数据
     */
    private static String getMotionDataUrl() {
        return getPersonalBaseUrl() + "motion/newSyncMotion.do";
    }

    private static String getPostWristHeartRateDataUrl() {
        return getPersonalBaseUrl() + "HeartRate/save.do";
    }

    /**
     * 获取排行榜单
     */
    private static String getMotionRankUrl() {
        return getPersonalBaseUrl() + "rank/list.do";
    }


    private static String getSyncsyncWristbandMotionUrl() {
        return getPersonalBaseUrl() + "motion/syncWristbandMotion.do";
    }

    /**
     * 运动分享
     */
    private static String getMotionShareUrl() {
        return getPersonalBaseUrl() + "motion/newMotionShare.do";
    }

    private static String getFamilyPersonUrl() {
        return getPersonalBaseUrl() + "family/v1/findMyFamilyPerson.do";
    }

    private static String getInviteFamilyUrl() {
        return getPersonalBaseUrl() + "family/invitePerson.do";
    }

    private static String getMindFamilyUrl() {
        return getPersonalBaseUrl() + "push/toFamilyUser.do";
    }

    /**
     * 群组
     */
    private static String getFamilyGroupUrl() {
        return getPersonalBaseUrl() + "family/list.do";
    }

    private static String getCreateFamilyUrl() {
        return getPersonalBaseUrl() + "family/create.do";
    }

    private static String getUpdateFamilyUrl() {
        return getPersonalBaseUrl() + "family/update.do";
    }

    private static String getQuitFamilyUrl() {
        return getPersonalBaseUrl() + "family/quit.do";
    }

    private static String getPersonHealthyManageInfoByUserIdUrl() {
        return getPersonalBaseUrl() + "heathyManage/infoWithUserId.do";
    }

    private static String getPersonHealthyReportByUserIdUrl() {
        return getPersonalBaseUrl() + "personArchives/listHealthyRecordWithUserId.do";
    }

    private static String getFamilyPersonsListByFamilyIdUrl() {
        return getPersonalBaseUrl() + "family/familyPersons.do";
    }

    /**
     * 获取所有的家人及其家庭成员列表
     */
    private static String getAllFamilyPersonList() {
        return getPersonalBaseUrl() + "family/listFamilyPersons.do";
    }

    /*
     * 运动圈
     */
    private static String getFriendGroupUrl() {
        return getPersonalBaseUrl() + "group/list.do";
    }

    private static String getAddFriendGroupUrl() {
        return getPersonalBaseUrl() + "group/join.do";
    }

    /**
     * 获取群组排名
     */
    private static String getGroupMotionRankUrl() {
        return getPersonalBaseUrl() + "group/rank.do";
    }

    private static String getQuitFriendGroupUrl() {
        return getPersonalBaseUrl() + "group/quit.do";
    }

    private static String getFetchFriendGroupInfoUrl(String circleID) {
        return getPersonalBaseUrl() + "group/" + circleID + ".do";
    }

    /**
     * 同步jpush id
     */
    private static String getSyncJPushIdUrl() {
        return getPersonalBaseUrl() + "push/syncId.do";
    }


    /**
     * 上传体重数据
     */
    private static String getUpLoadWeightUrl() {
        return getPersonalBaseUrl() + "weight/save.do";
    }

    /**
     * 获取健康档案数据
     */
    private static String getHealthyRecordUrl() {
        return getPersonalBaseUrl() + "personArchives/listHealthyRecord.do";
    }

    /**
     * 更新就诊记录
     */
    private static String getUpdateHospitalRecordUrl() {
        return getPersonalBaseUrl()
                + "personArchives/updateHospitalRecord.do";
    }

    /**
     * 添加就诊记录
     */
    private static String getAddHospitalRecordUrl() {
        return getPersonalBaseUrl() + "personArchives/addHospitalRecord.do";
    }

    /**
     * 上传就诊记录图片
     */
    private static String getUploadHospitalImageUrl() {
        return getPersonalBaseUrl() + "personArchives/uploadImg.do";
    }

    /**
     * 删除就诊记录
     */
    private static String getDeleteHospitalRecordUrl() {
        return getPersonalBaseUrl()
                + "personArchives/deleteHospitalRecord.do";
    }

    /**
     * 获取体检记录
     */
    private static String getFetchCheckUpUrl() {
        return getPersonalBaseUrl() + "checkUp/list.do";
    }

    /**
     * Read through PreferenceUtils on every call of getAsyncPersonalHttpClient, so personal
     * requests carry whatever token is saved at that moment.
     */
    private static String getToken(Context context) {
        return PreferenceUtils.getPreferToken(context);
    }


    /**
     * 根据用户id获取用户信息
     */
    private static String getPersonalUserInfoByUidUrl() {
        return getPersonalBaseUrl() + "group/userInfo_V2.do";
    }

    /**
     * 根据用户id获取用户信息
     */
    private static String getDoctorUserInfoByUidUrl() {
        return getDoctorBaseUrl() + "mVendor/mGetRongUserInfo.htm";
    }

    private static String getGroupInfoByGidUrl() {
        return getPersonalBaseUrl() + "group/groupInfo_V2.do";
    }


    /**
     * 获取主页WebView的URL
     */
    public static String getMainWebviewUrl() {
        // Built on the personal base, so it follows the privevex.api override like the API URLs.
        return getPersonalBaseUrl() + "jikong/mainwebview.do";
    }

    /**
     * 获取商城地址
     */
    public static String getStoreURL() {
        return "http://weidian.com/?userid=000000000&wfr=c";
    }

    /**
     * 获取医生评价列表地址
     */
    public static String getDoctorEvaluationUrl() {
        // This and the next two doctor URL getters are public, unlike most builders, and the
        // matching try methods below post to them.
        return getDoctorBaseUrl() + "mPersonalUser/mGetEvaluateListByidNum.htm";
    }


    public static String tryGetHealthInterveneInfoByIdNumById() {
        return getDoctorBaseUrl() + "mPersonalUser/mGetHealthInterveneInfoByIdNum.htm";
    }

    public static String tryUpdateEvaluateUrl() {
        return getDoctorBaseUrl() + "mPersonalUser/mUpdateEvaluate.htm";
    }

    /**
     * 获取医生评价列表
     */
    public static void tryGetDoctorEvaluationList(String userToken, String idNum, String limit,
                                                  String nextID, TextHttpResponseHandler handler, Context context) {
        // The caller's userToken goes in the body, while the signed headers come from
        // getAsyncDoctorHttpClient; limit and nextID arrive already as strings.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("userToken", userToken));
        postValues.add(new BasicNameValuePair("idNum", idNum));
        postValues.add(new BasicNameValuePair("limit", limit));
        postValues.add(new BasicNameValuePair("nextID", nextID));
        try {
            AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context),
                    getDoctorEvaluationUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取干预对象信息
     */
    public static void tryGetHealthInterveneInfoByIdNum(String userToken, String interveneId,
                                                        TextHttpResponseHandler handler, Context context) {
        // Posts interveneId with the caller's userToken to the URL returned by
        // tryGetHealthInterveneInfoByIdNumById.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("userToken", userToken));
        postValues.add(new BasicNameValuePair("interveneId", interveneId));
        try {
            AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context),
                    tryGetHealthInterveneInfoByIdNumById(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 提交评价
     */
    public static void tryUpdateEvaluate(String userToken, String id, String score,
                                         TextHttpResponseHandler handler, Context context) {
        // score is sent exactly as the caller formats it, as a string.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("userToken", userToken));
        postValues.add(new BasicNameValuePair("id", id));
        postValues.add(new BasicNameValuePair("score", score));
        try {
            AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context),
                    tryUpdateEvaluateUrl(), context,
                    new UrlEncodedFormEntity(postValues, HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }


    /*************************健康圈的接口*******************************/
    /**
     * 从个人服务器获取主页信息
     */
    public static void tryGetMainIndexDataFromPersonalServer(TextHttpResponseHandler handler, Context context) {

        // The list stays empty, so the post carries an empty form body, and the account is
        // identified only by the personal token headers.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncPersonalHttpClient(context),
                    getMainIndexDataFromPersonalServer(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 根据身份证获取健康教育和健康资讯，从医生服务器获取
     */
    public static void tryGetHealthyNewsData(String idNum, int nextID, int limit,
                                             TextHttpResponseHandler handler, Context context) {

        // Paging uses nextID and limit, converted from ints, alongside idNum, and the request goes
        // to the doctor server.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", idNum));
        postValues.add(new BasicNameValuePair("nextID", String.valueOf(nextID)));
        postValues.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getHealthyNewsData(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }


    /**
     * 根据身份证获取主页信息，从医生服务器获取
     */
    public static void getMainIndexDataFromDoctorServer(String idNum, TextHttpResponseHandler handler, Context context) {

        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        // String.valueOf on a String only turns null into the text "null", so a null idNum is sent
        // as that text instead of throwing.
        postValues.add(new BasicNameValuePair("idNum", String.valueOf(idNum)));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getMainIndexDataFromDoctorServer(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取健康云数据指标树
     */
    public static void tryGetHealthyTreeCountList(String regisitID,
                                                  String idNum, TextHttpResponseHandler handler, Context context) {

        // Sends idNum alone to mPersonalUser/mGetHealthTreeData.htm through the signed doctor
        // client.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", idNum));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getHealthTreeUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取健康云数据体检时间点列表
     */
    public static void tryGetHealthyTreeDetailList(String regisitID,
                                                   String idNum, String itemType,
                                                   TextHttpResponseHandler handler, Context context) {

        // Sends idNum and itemType to mPersonalUser/mGetHealthTreeUserTagData.htm.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", idNum));
        postValues.add(new BasicNameValuePair("itemType", itemType));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getHealthTreeDetailUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取服务包列表
     */
    public static void tryGetServicePackList(String residentID,
                                             TextHttpResponseHandler handler, Context context) {
        // residentID is sent under the field name idNum.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", residentID));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getServicePackListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取已完成服务包列表
     */
    public static void tryGetServicePackCompleteList(String residentID,
                                                     TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", residentID));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getServicePackListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 获取服务包详细列表
     */
    public static void tryGetServicePackDetailList(String packageID,
                                                   String residentID, TextHttpResponseHandler handler,
                                                   Context context) {
        // packageID and the resident's idNum go together to
        // mServicePackage/mGetSPOrderInfoDetailsByIdNum.htm.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("packageID", packageID));
        postValues.add(new BasicNameValuePair("idNum", residentID));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getServicePackDetailListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    /**
     * 从个人服务器获取主页信息的地址
     */
    private static String getMainIndexDataFromPersonalServer() {
        return getPersonalBaseUrl() + "jkjn/getIndex.do";
    }

    /**
     * 根据身份证获取主页信息，从医生服务器获取的地址
     */
    private static String getMainIndexDataFromDoctorServer() {
        return getDoctorBaseUrl() + "mPersonalUser/mGetPersonalIndexData.htm";
    }

    /**
     * 获取资讯资讯列表URL
     */
    private static String getHealthyNewsData() {
        return getDoctorBaseUrl() + "mPersonalUser/mGetHealthNewsAndEducationList.htm";
    }

    /**
     * 获取医生数量列表URL
     */
    private static String getDoctorListData() {
        return "" + getDoctorBaseUrl();
    }

    /**
     * 获取健康云数据指标树URL
     */
    public static String getHealthTreeUrl() {
        return getDoctorBaseUrl() + "mPersonalUser/mGetHealthTreeData.htm";
    }

    /**
     * 获取健康云数据指标详情URL
     */
    public static String getHealthTreeDetailUrl() {
        return getDoctorBaseUrl() + "mPersonalUser/mGetHealthTreeUserTagData.htm";
    }

    /**
     * 获取服务包列表URL
     */
    private static String getServicePackListUrl() {
        return getDoctorBaseUrl() + "mServicePackage/mGetSPOrderInfoListByIdNum.htm";
    }

    /*
    服务包详情列表
     */
    private static String getServicePackDetailListUrl() {
        return getDoctorBaseUrl() + "mServicePackage/mGetSPOrderInfoDetailsByIdNum.htm";
    }

    /**************************体检结果接口**********************************/

    /*
   体检结果列表
    */
    public static void tryGetMyTjList(String token, String cardNo,
                                      int pageNow, int pageSize, TextHttpResponseHandler handler, Context context) {
        // The caller's token goes in the body as well as in the header; cardNo is sent as sfzh and
        // the page number as page.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("token", token));
        postValues.add(new BasicNameValuePair("sfzh", cardNo));
        postValues.add(new BasicNameValuePair("page", String.valueOf(pageNow)));
        postValues.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        try {
            AsyncHttpClientUtil.post(
                    getAsyncPersonalHttpClient(context),
                    tryGetMyTjListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    private static String tryGetMyTjListUrl() {
        return getBaseUrlWithoutMobileapi() + "jktj/mobileapi/gwytj/getTjlist.htm";
    }

    /*
  家庭健康信息
   */
    public static void tryGetFamilyCareInfo(String token, int pageNow, int pageSize, TextHttpResponseHandler handler, Context context) {
        // pageSize is sent under the name limit here, while tryGetMyTjList sends it as pageSize.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("token", token));
        postValues.add(new BasicNameValuePair("page", String.valueOf(pageNow)));
        postValues.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
        try {
            AsyncHttpClientUtil.post(
                    getAsyncPersonalHttpClient(context),
                    tryGetFamilyCareInfoUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.ISO_8859_1), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    private static String tryGetFamilyCareInfoUrl() {
        return getPersonalBaseUrl() + "family/getFamilyCareInfo.do";
    }


    public static void tryGetRecordMlList(String token, String sfzh, String name,
                                          int pageNow, int pageSize, TextHttpResponseHandler handler, Context context) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("idNum", sfzh));
        postValues.add(new BasicNameValuePair("name", name));
        postValues.add(new BasicNameValuePair("pageNo", String.valueOf(pageNow)));
        postValues.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        try {
            AsyncHttpClientUtil.post(
                    getAsyncDoctorHttpClient(context),
                    tryGetRecordMlListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    private static String tryGetRecordMlListUrl() {
        return getDoctorBaseUrl() + "wsClient/queryJzml.htm";
    }

    /*
    档案明细
     */

    public static void tryGetRecordMxList(String token, String jzjh, String hosptialCode,
                                          String mlCode, int pageNow, int pageSize, TextHttpResponseHandler handler, Context context) {
        // The three codes are renamed on the wire: jzjh becomes typeCode, hosptialCode becomes
        // orgCode and mlCode becomes diagNo.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("typeCode", jzjh));
        postValues.add(new BasicNameValuePair("orgCode", hosptialCode));
        postValues.add(new BasicNameValuePair("diagNo", mlCode));
        postValues.add(new BasicNameValuePair("pageNo", String.valueOf(pageNow)));
        postValues.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        try {
            AsyncHttpClientUtil.post(
                    getAsyncDoctorHttpClient(context),
                    tryGetRecordMxListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    private static String tryGetRecordMxListUrl() {
        return getDoctorBaseUrl() + "wsClient/queryJzjlmx.htm";
    }

    /**************************体检结果接口完毕*******************************/

    /************************个人健管接口*********************************/

    //  个人健管列表
    public static void tryGetResidentList(String sfzh,
                                          int nextID, int limit,
                                          TextHttpResponseHandler handler, Context context) {

        // sfzh goes out as keyStr, paged by nextID and limit, to
        // mUser/mQueryPersonalRecordList_jmd.htm.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("keyStr", sfzh));
        postValues.add(new BasicNameValuePair("nextID", String.valueOf(nextID)));
        postValues.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    getResidentListUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }


    //  个人健管列表
    private static String getResidentListUrl() {
        return getDoctorBaseUrl() + "mUser/mQueryPersonalRecordList_jmd.htm";
    }


    //  根据身份证生成二维码
    public static void tryGetQRCodeByIDCard(String idcardNo,
                                            TextHttpResponseHandler handler, Context context) {
        // Sends the identity number as cardNo to mUser/getQRCodeByIDCard.htm.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("cardNo", idcardNo));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    tryGetQRCodeByIDCardUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }

    private static String tryGetQRCodeByIDCardUrl() {
        return getDoctorBaseUrl() + "mUser/getQRCodeByIDCard.htm";
    }


    /**
     * set二维码信息
     */
    public static void trySetDzjkQRCode(String regisitID,
                                        String residentID, String idcardNo,
                                        String personName, String sex,
                                        String nation,
                                        TextHttpResponseHandler handler, Context context) {
        // registName comes from the stored login name rather than from a parameter, and registFrom
        // is the fixed value jm; the other six fields come from the arguments.
        String userName = PreferenceUtils.getPreferLoginName(context);
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("regisitID", regisitID));
        postValues.add(new BasicNameValuePair("residentID", residentID));
        postValues.add(new BasicNameValuePair("registName", userName));
        postValues.add(new BasicNameValuePair("registFrom", "jm"));
        postValues.add(new BasicNameValuePair("cardNo", idcardNo));
        postValues.add(new BasicNameValuePair("name", personName));
        postValues.add(new BasicNameValuePair("sex", sex));
        postValues.add(new BasicNameValuePair("nation", nation));
        try {
            AsyncHttpClientUtil.post(
                    IHealthClient
                            .getAsyncDoctorHttpClient(context),
                    trySetDzjkQRCodeUrl(), context,
                    new UrlEncodedFormEntity(postValues,
                            HTTP.UTF_8), handler);
        } catch (UnsupportedEncodingException e) {
            PromptUtil.show(context, "网络连接异常，请检查");
        }
    }


    //  设置二维码信息的地址
    private static String trySetDzjkQRCodeUrl() {
        return getDoctorBaseUrl() + "mUser/setQRCode.htm";
    }
}
