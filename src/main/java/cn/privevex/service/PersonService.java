/*
 * Groups the account-related requests, each a one-line delegation to a static IHealthClient
 * method: family groups and members, health-circle membership, verification codes, profile and
 * ID-number saving, device binding, avatar upload and visit records. The shared Context is handed
 * to every request and is also used for the error toast. getHandler wraps the caller's
 * ResponseHandler anew for each call, so each request gets its own wrapper.
 */
package cn.privevex.service;

import android.content.Context;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.DeviceName;
import cn.privevex.model.HospitalRecord;
import cn.privevex.model.ValidateResult;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 家庭组、健康圈成员、验证码、个人信息、设备绑定和就诊记录请求。回调约定与UserService相同：statusCode为1时传data，
 * 其他状态传message，HTTP失败传状态码，无法解析时提示网络异常并传0。
 */
public class PersonService {

    private final Context mContext;

    public PersonService(Context context) {
        mContext = context;
    }

    /**
     * 获取健康圈列表，data为{myGroup:[...], groupCanJoin:[...]}
     */
    public void tryFetchFriendGroupList(ResponseHandler handler) {
        // The reply's data is passed on untyped. The caller converts it into the two lists.
        IHealthClient.tryFetchFriendGroup(getHandler(handler), mContext);
    }

    /**
     * 获取家庭组列表
     */
    public void tryFetchFamilyGroupList(ResponseHandler handler) {
        IHealthClient.tryFetchFamilyGroup(getHandler(handler), mContext);
    }

    /**
     * 创建家庭组
     */
    public void createFamilyGroup(String name, ResponseHandler handler) {
        IHealthClient.tryCreateFamilyGroup(name, getHandler(handler), mContext);
    }

    /**
     * 修改家庭组名称
     */
    public void updateFamilyGroup(long id, String name, ResponseHandler handler) {
        // id selects the existing family group, and only its name is sent for change.
        IHealthClient.tryUpdateFamilyGroup(id, name, getHandler(handler), mContext);
    }

    /**
     * 退出（或解散）家庭组
     */
    public void quitFamilyGroup(long id, ResponseHandler handler) {
        // One request covers both quitting and dissolving; this method does not choose between
        // them.
        IHealthClient.tryQuitFamilyGroup(id, getHandler(handler), mContext);
    }

    /**
     * 获取家庭组成员
     */
    public void tryFetchFamilyListByFamilyId(long familyId, ResponseHandler handler) {
        IHealthClient.tryFetchFamilyListByFamilyId(familyId, getHandler(handler), mContext);
    }

    /**
     * 邀请家人，data为新的成员列表
     */
    public void tryInviteFamily(long familyId, String username, ResponseHandler handler) {
        // The invitee is named by username rather than an id. On success the whole updated member
        // list comes back.
        IHealthClient.tryInviteFamily(familyId, username, getHandler(handler), mContext);
    }

    /**
     * 根据用户名发送验证码，data为验证码
     */
    public void sendAuthCodeByUsername(String username, ResponseHandler handler) {
        IHealthClient.sendAuthCodeByUsername(username, getHandler(handler), mContext);
    }

    /**
     * 退出健康圈
     */
    public void tryQuitGroup(long groupId, ResponseHandler handler) {
        IHealthClient.tryQuitFriendCircle(groupId, getHandler(handler), mContext);
    }

    /**
     * 加入健康圈
     */
    public void tryAddFriendCircle(long groupId, ResponseHandler handler) {
        IHealthClient.tryAddFriendCircle(groupId, getHandler(handler), mContext);
    }

    /**
     * 绑定手环
     */
    public void tryBindSansuiID(String version, String id, ResponseHandler handler) {
        // The band's version string travels with its id in the same request.
        IHealthClient.tryBindSansuiID(version, id, getHandler(handler), mContext);
    }

    /**
     * 绑定体重秤或血压计
     */
    public void tryBindDevice(DeviceName deviceName, String deviceID, ResponseHandler handler) {
        // DeviceName picks which kind of device the id is bound to, so one method serves both the
        // scale and the blood-pressure monitor.
        IHealthClient.tryBindDevice(deviceName, deviceID, getHandler(handler), mContext);
    }

    /**
     * 保存个人信息
     */
    public void startPostPersonInfoRequest(String personInfo, ResponseHandler handler) {
        // personInfo is already a serialised string and is sent without parsing or checks here.
        IHealthClient.startPostPersonInfoRequest(personInfo, getHandler(handler), mContext);
    }

    /**
     * 绑定身份证号码
     */
    public void tryBindIDNO(String idNo, ResponseHandler handler) {
        IHealthClient.tryBindIDNO(idNo, getHandler(handler), mContext);
    }

    /**
     * 上传头像，data为头像的相对地址
     */
    public void tryPostUserAvatar(File file, ResponseHandler handler) {
        IHealthClient.tryPostUserAvatar(file, getHandler(handler), mContext);
    }

    /**
     * 获取就诊记录列表
     */
    public void tryGetHealthyRecord(ResponseHandler handler) {
        IHealthClient.tryGetHealthyRecord(getHandler(handler), mContext);
    }

    /**
     * 添加或修改就诊记录
     */
    public void tryUpdateHospitalRecord(HospitalRecord record, boolean isAdd, ResponseHandler handler) {
        // isAdd chooses between adding and updating. The same record object is passed whole in
        // both cases.
        IHealthClient.tryUpdateHospitalRecord(record, isAdd, getHandler(handler), mContext);
    }

    /**
     * 删除就诊记录
     */
    public void tryDeleteHospitalRecord(long id, ResponseHandler handler) {
        IHealthClient.tryDeleteHospitalRecord(id, getHandler(handler), mContext);
    }

    /**
     * Same routing as the other services' getHandler. A change to envelope handling has to be made
     * in each of them.
     */
    private TextHttpResponseHandler getHandler(final ResponseHandler handler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    // Only status 1 is success. Any other status passes the server's message
                    // string, not a code.
                    if (result.getStatusCode() == 1) {
                        handler.onRequestSucceeded(result.getData());
                    } else {
                        handler.onRequestFailed(result.getMessage());
                    }
                } catch (Exception e) {
                    // A body fastjson cannot parse, or a callback that throws, ends here with a
                    // toast and onRequestFailed(0).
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
