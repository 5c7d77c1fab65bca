/*
 * Sends health-circle requests through IHealthClient and turns each asynchronous reply into a
 * ResponseHandler callback. Every public method wraps the caller's handler with getHandler, which
 * parses the reply envelope. Status 1 passes data to onRequestSucceeded and other statuses pass
 * the message. HTTP failures pass the status code, and bodies that cannot be handled show a
 * network-error toast and pass 0.
 */
package cn.privevex.service;

import android.content.Context;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.ValidateResult;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 健康圈的查询、搜索和创建。回调约定与UserService相同。
 */
public class CircleService {

    private final Context mContext;

    public CircleService(Context context) {
        mContext = context;
    }

    /**
     * 获取健康圈详情，data为{group:{...}, userList:[...]}
     */
    public void tryFetchFriendGroupInfo(String circleId, ResponseHandler handler) {
        IHealthClient.tryFetchFriendGroupInfo(circleId, getHandler(handler), mContext);
    }

    /**
     * 按名称搜索健康圈，data为健康圈数组
     */
    public void trySearchCircle(String keyword, ResponseHandler handler) {
        // The keyword is sent by GET as the query parameter name, with no trimming or empty check
        // here.
        IHealthClient.get("group/search.do", getHandler(handler), mContext, "name", keyword);
    }

    /**
     * 创建（id为-1）或修改健康圈，头像可为空；data为保存后的健康圈
     */
    public void tryCreateCircle(long id, String name, String description, String type,
                                File avatar, ResponseHandler handler) {
        // The id goes into the params unconditionally, so -1 is sent as-is for a new circle.
        RequestParams params = new RequestParams("id", id, "name", name,
                "description", description, "type", type);
        if (avatar != null) {
            try {
                // Adding a File can throw FileNotFoundException. The caller then gets the
                // exception text and no request is sent, which is why this returns early.
                params.put("avatar", avatar);
            } catch (FileNotFoundException e) {
                handler.onRequestFailed(e.toString());
                return;
            }
        }
        IHealthClient.post(params, "group/save.do", getHandler(handler), mContext);
    }

    /**
     * A new wrapper is built on each call. It captures mContext only for the error toast.
     */
    private TextHttpResponseHandler getHandler(final ResponseHandler handler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    // Only status 1 counts as success. For example, status 0 with message "x"
                    // reaches onRequestFailed("x").
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    // The caller's callbacks run inside this try. An exception thrown from them is
                    // caught here too, so that caller then also receives onRequestFailed(0).
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The int overload carries the HTTP status, kept apart from the String overload
                // used for server messages.
                handler.onRequestFailed(statusCode);
            }
        };
    }
}
