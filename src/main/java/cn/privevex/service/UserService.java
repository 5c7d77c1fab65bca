/*
 * Wraps a set of asynchronous health-server requests so that callers deal with one ResponseHandler
 * instead of raw HTTP callbacks. Each public method passes its arguments and the stored Context to
 * a matching static IHealthClient call, along with an anonymous TextHttpResponseHandler, and then
 * returns at once. When a body arrives, fastjson parses it into a ValidateResult. A status code of
 * 1 hands the payload to onRequestSucceeded, and any other code hands the server's message to
 * onRequestFailed. A parse error shows a network_abnormal prompt and reports failure code 0. A
 * transport failure reports either the HTTP status or the throwable's text, depending on the
 * method.
 */
package cn.privevex.service;

import android.content.Context;
import android.util.Log;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.model.ValidateResult;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Holds no state per request, so one instance can issue any number of calls, including overlapping
 * ones. Each call gets its own anonymous callback that captures that call's handler.
 */
public class UserService {

    /**
     * Only the first six request methods log through this tagged logger, naming the method on each
     * line. The later ones write to android.util.Log under the shared tags "onSuccess" and
     * "onFailure".
     */
    private static final Logger LOGGER = Logger.getLogger(UserService.class);

    /**
     * The only field. It is set once in the constructor and used two ways: as the target for
     * PromptUtil toasts, and as the extra argument on every IHealthClient call.
     */
    private final Context mContext;

    /**
     * The Context is kept for the object's whole lifetime, so an instance lives at least as long
     * as the Context passed in.
     */
    public UserService(Context context) {
        mContext = context;
    }

    /**
     * 获取个人健康服务器首页数据
     */
    public void tryGetMainIndexDataFromPersonalServer(final ResponseHandler handler) {
        // This call only starts the request. No result is returned here, and the handler is
        // reached later from onSuccess or onFailure.
        IHealthClient.tryGetMainIndexDataFromPersonalServer(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logs the raw body before parsing, so a malformed reply that then reaches the
                // catch branch can still be seen in the log.
                LOGGER.method("tryGetMainIndexDataFromPersonalServer").debug("onSuccess", responseString);
                try {
                    // A body that fails to parse throws, and so does a null result once
                    // getStatusCode is called, since that is a NullPointerException. Either way,
                    // control goes to the catch block below.
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    // Only the exact value 1 counts as success. A body such as
                    // {"statusCode":0,"message":"x"} goes to the else branch and reports "x".
                    if (result.getStatusCode() == 1) {
                        // Passes only the data part of the envelope; the status code and message
                        // are dropped once success is known.
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    // The catch covers everything in the try, including an exception thrown by
                    // handler.onRequestSucceeded itself. In that case the handler is first called
                    // for success and then told it failed with code 0.
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    // Uses the numeric overload with 0, which is distinct from the message
                    // overload used when the server answers with a non-1 status.
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Appending "" turns a null body into the text "null", so the debug call always
                // receives a non-null string.
                LOGGER.method("tryGetMainIndexDataFromPersonalServer").debug("onFailure", responseString + "");
                // These first six methods report the HTTP status code on transport failure.
                // Callers therefore get a number here, not a server message.
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取健康资讯
     */
    public void tryGetHealthyNewsData(String idNum, int start, int limit, final ResponseHandler handler) {
        // start and limit are passed through unchanged; this class does no paging arithmetic of
        // its own.
        IHealthClient.tryGetHealthyNewsData(idNum, start, limit, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthyNewsData").debug("onSuccess", responseString);
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetHealthyNewsData").debug("onFailure", responseString + "");
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取专家医生服务器主页所需数据
     */
    public void getMainIndexDataFromDoctorServer(String idNum, final ResponseHandler handler) {
        // Follows the same parse-and-dispatch steps as the two requests above; only the
        // IHealthClient endpoint and the log name differ.
        IHealthClient.getMainIndexDataFromDoctorServer(idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("getMainIndexDataFromDoctorServer").debug("onSuccess", responseString);
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("getMainIndexDataFromDoctorServer").debug("onFailure", responseString + "");
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取医生评价列表
     */
    public void tryGetDoctorEvaluationList(String userToken, String idNum, String limit,
                                           String nextID, final ResponseHandler handler) {
        // limit and nextID arrive as strings and are forwarded as they are, so any number
        // formatting is the caller's job.
        IHealthClient.tryGetDoctorEvaluationList(userToken, idNum, limit, nextID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetDoctorEvaluationList").debug("onSuccess", responseString);
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetDoctorEvaluationList").debug("onFailure", responseString + "");
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取干预对象信息
     */
    public void tryGetHealthInterveneInfoByIdNum(String userToken, String interveneId, final ResponseHandler handler) {
        // The user token and interveneId are passed straight to the client. This class never
        // checks that either is non-null or non-empty.
        IHealthClient.tryGetHealthInterveneInfoByIdNum(userToken, interveneId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthInterveneInfoByIdNum").debug("onSuccess", responseString);
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetHealthInterveneInfoByIdNum").debug("onFailure", responseString + "");
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 提交评价
     */
    public void tryUpdateEvaluate(String userToken, String id, String score, final ResponseHandler handler) {
        // score is a String and goes to the client as given; no range or format check happens
        // here.
        IHealthClient.tryUpdateEvaluate(userToken, id, score, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryUpdateEvaluate").debug("onSuccess", responseString);
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Logged under this method's own name, so failures of this submission can be told
                // apart from those of the other logged requests.
                LOGGER.method("tryUpdateEvaluate").debug("onFailure", responseString + "");
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取健康树列表
     */
    public void tryGetHealthyTreeCountList(String token, String idNum, final ResponseHandler handler) {
        // From this method on, transport failures are reported as throwable text instead of the
        // HTTP status, and logging moves to android.util.Log.
        IHealthClient.tryGetHealthyTreeCountList(token, idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Every method from here down logs under the same tag, so a log line alone does
                // not show which request produced it.
                Log.d("onSuccess", responseString);
                try {
                    // JSONObject extends fastjson's JSON, so this static call is the same
                    // parseObject used by the earlier methods.
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                // Passes a string built from the throwable rather than statusCode. This reaches
                // the same overload that receives server messages, so a caller cannot tell a
                // transport failure from a server refusal by type alone.
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取健康树详情
     */
    public void tryGetHealthyTreeDetailList(String token, String idNum, String itemType, final ResponseHandler handler) {
        // itemType is forwarded unchanged. The reply is parsed like the list request above, with
        // one extra prompt on refusal.
        IHealthClient.tryGetHealthyTreeDetailList(token, idNum, itemType, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        // This is the only method that, besides informing the handler, also shows
                        // the server's message to the user. The handler is called first, then the
                        // prompt appears.
                        handler.onRequestFailed(result.getMessage());
                        PromptUtil.show(mContext, result.getMessage());
                    }
                } catch (Exception e) {
                    // Reached on malformed bodies, and also if either call in the else branch
                    // throws. The user then sees a second prompt after the message prompt.
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * Looks up by resident ID only, with no token argument, unlike most other requests here.
     */
    public void tryGetServicePackList(String residentID, final ResponseHandler handler) {
        IHealthClient.tryGetServicePackList(residentID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    // Code 0 here means the body could not be handled, not an HTTP status.
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * Takes a single ID value and follows the same envelope handling as the other list requests.
     */
    public void tryGetServicePackCompleteList(String idNum, final ResponseHandler handler) {
        IHealthClient.tryGetServicePackCompleteList(idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * Both IDs are passed as strings in the order packageID, then residentID, which must match the
     * client method's parameter order.
     */
    public void tryGetServicePackDetailList(String packageID, String residentID, final ResponseHandler handler) {
        IHealthClient.tryGetServicePackDetailList(packageID, residentID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取健康体检列表
     */
    public void tryGetMyTjList(String token, String sfzh, int page, int pageSize, final ResponseHandler handler) {
        // page and pageSize are ints passed through as they are. For example, page 2 with pageSize
        // 10 goes to the client exactly as 2 and 10.
        IHealthClient.tryGetMyTjList(token, sfzh, page, pageSize, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取家庭关怀信息，成功时回传完整响应
     */
    public void tryGetFamilyCareInfo(String token, int page, int limit, final ResponseHandler handler) {
        // Unlike every other request here, this one checks the envelope but gives the caller the
        // whole response text on success.
        IHealthClient.tryGetFamilyCareInfo(token, page, limit, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        // Passes responseString, not result.getData(). The caller receives the
                        // full JSON, status and message included, and must parse it again to reach
                        // the payload.
                        handler.onRequestSucceeded(responseString);
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取居民健康档案列表
     */
    public void tryGetRecordMlList(String token, String idNum, String name, int pageNo, int pageSize, final ResponseHandler handler) {
        // The name is forwarded along with idNum. Either may be null or empty, because nothing
        // here checks them before the request is sent.
        IHealthClient.tryGetRecordMlList(token, idNum, name, pageNo, pageSize, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取档案明细
     */
    public void tryGetRecordMxList(String token, String typeCode, String orgCode, String diagNo, int pageNo, int pageSize, final ResponseHandler handler) {
        // Forwards six query values in the given order: token, typeCode, orgCode, diagNo, pageNo,
        // pageSize.
        IHealthClient.tryGetRecordMxList(token, typeCode, orgCode, diagNo, pageNo, pageSize, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取居民列表
     */
    public void tryGetResidentList(String residentIDNum, int nextID, int limit, final ResponseHandler handler) {
        // nextID is an int here, while the evaluation-list request passes it as a String, so the
        // two paging styles are not interchangeable.
        IHealthClient.tryGetResidentList(residentIDNum, nextID, limit, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * Takes only a card number, with no token. The success payload is whatever the server puts in
     * the data field.
     */
    public void tryGetQRCodeByIDCard(String cardNo, final ResponseHandler handler) {
        IHealthClient.tryGetQRCodeByIDCard(cardNo, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 对居民电子健康卡二维码的数据上传行处理
     */
    public void trySetDzjkQRCode(String token, String residentID, String cardNo, String name, String sex, String nation, final ResponseHandler handler) {
        // This is the only upload-style request. It sends six resident values and applies the same
        // status-code-1 rule to decide success.
        IHealthClient.trySetDzjkQRCode(token, residentID, cardNo, name, sex, nation, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", responseString);
                try {
                    ValidateResult result = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode()== 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", responseString + "");
                // The last request follows the same failure path as those above: the throwable
                // text goes to the message overload, and no prompt is shown.
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

}
