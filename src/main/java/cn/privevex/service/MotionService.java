/*
 * Forwards motion-ranking queries and motion-data uploads to IHealthClient. Each caller's handler
 * is wrapped with getHandler, so every reply arrives through the same callbacks: data on status 1,
 * the message on other statuses, and the HTTP status on transport failure. When the body cannot be
 * handled, a network-error toast is shown and 0 is passed.
 */
package cn.privevex.service;

import android.content.Context;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.gps.SportsType;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.ValidateResult;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 运动排行和运动数据上传。由Application用应用上下文创建一次。回调约定与UserService相同。
 */
public class MotionService {

    private final Context mContext;

    public MotionService(Context context) {
        mContext = context;
    }

    /**
     * 获取排行榜。groupId为-1时是公共排行，否则是健康圈排行；flag为yesterday、one、seven或all；
     * data为{rankNum:int, rankList:[...]}
     */
    public void getMotionRanks(long groupId, String flag, String source, int limit, int start,
                               ResponseHandler handler) {
        // Nothing is checked here. groupId, flag, source and the paging values limit and start are
        // forwarded exactly as given.
        IHealthClient.tryGetMotionRanks(groupId, flag, source, limit, start, getHandler(handler), mContext);
    }

    /**
     * 上传运动数据（运动记录的JSON数组），手环数据与手机数据分开上传
     */
    public void tryPostMotionData(String jsonArray, SportsType sportsType, ResponseHandler handler) {
        // jsonArray is already a serialised string and is not parsed here. sportsType is forwarded
        // unchanged alongside it.
        IHealthClient.startPostMotionDataRequest(jsonArray, sportsType, getHandler(handler), mContext);
    }

    private TextHttpResponseHandler getHandler(final ResponseHandler handler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    // Status 1 is the only success code. The untyped data goes to the caller, who
                    // converts it to the rank shape.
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
                handler.onRequestFailed(statusCode);
            }
        };
    }
}
