/*
 * Supplies the app-specific half of AppBridge. It maps push type codes to handler classes, passes
 * screen navigation to ActivityRequest and builds head-image loaders. Each chat, upload, token and
 * error-report call goes straight to the matching Api method and returns its Result. The
 * MyApplication given to the constructor is read only by getUserCycle.
 */
package com.yd.kj.ebuy_u;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.im.consult_chat.ConsultChatActivity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.push.ConsultMsgPushHandle;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.mj.hx.yl.push.PushType;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.push.ConsultNewHandle;
import com.yd.kj.ebuy_u.push.OrderHandle;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;

public class AppBridgeImpl extends AppBridge {

    /**
     * Kept only so getUserCycle can pass it to GlobalUserCycleHandle.getInstance.
     */
    private MyApplication application;

    public AppBridgeImpl(MyApplication application) {
        this.application = application;
    }

    @Override
    public PushType[] getPushTypes() {
        // Each PushType pairs a numeric code with the handler class for that code: 1000 goes to
        // OrderHandle, 1001 to ConsultMsgPushHandle and 1002 to ConsultNewHandle.
        return new PushType[]{new PushType(1000, OrderHandle.class),
                new PushType(1001, ConsultMsgPushHandle.class)
                , new PushType(1002, ConsultNewHandle.class)
        };
    }

    /**
     * Left empty, so calling it starts no activity.
     */
    @Override
    public void goLaunchActivity(Context c) {

    }

    @Override
    public void goImageSetLabelCameraActivity(Fragment c, int requestCode) {
        ActivityRequest.goImageSetLabelCameraActivity(c, requestCode);

    }

    @Override
    public void goImageSetLabelCameraActivity(Activity c, int requestCode) {
        ActivityRequest.goImageSetLabelCameraActivity(c, requestCode);
    }

    @Override
    public ImageViewLoadHelp createImageViewLoadHelpHead(Context c, int maxw) {
        // Delegates with null as the third argument, unlike the four-argument overload below,
        // which builds its loader here.
        return UIConfige.createImageViewLoadHelpHead(c, maxw, null);
    }

    @Override
    public void goImageSetLabelActivity(Activity c, String imageUrl, int requestCode) {
        ActivityRequest.goImageSetLabelActivity(c, imageUrl, requestCode);
    }

    @Override
    public void goImageSetLabelActivityEdit(Activity c, String imageUrl, long ImageLabelId, int requestCode) {
        ActivityRequest.goImageSetLabelActivityEdit(c, imageUrl, ImageLabelId, requestCode);
    }

    @Override
    public ImageViewLoadHelp createImageViewLoadHelpHead(Context c, boolean isDoctor, int maxw, CycleHelp mCycleHelp) {
        // isDoctor is not read, so doctor and user heads get the same loader for the given maximum
        // width.
        ImageViewLoadHelp headImageViewLoadHelp = new ImageViewLoadHelp(c, maxw);
        headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
        headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
        headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
        // The loader is registered with mCycleHelp only when a helper is given and CheckObjectAble
        // returns a non-null result. Otherwise it is returned unregistered.
        if (mCycleHelp != null) {
            CycleHelp.CheckResult cr = CycleHelp.CheckObjectAble(headImageViewLoadHelp);
            if (cr != null)
                mCycleHelp.addCheckResult(cr);
        }
        return headImageViewLoadHelp;
    }

    @Override
    public Result UpImageChatConsult(Context c, String images, String tag_id, String uuid, String to_uuid, String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
        return Api.UpImageChatConsult(c, images, tag_id, uuid, to_uuid, cons_id, sa, pua);
    }

    @Override
    public Result UpVoiceChatConsult(Context c, String images, String length, String uuid, String to_uuid, String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
        return Api.UpVoiceChatConsult(c, images, length, uuid, to_uuid, cons_id, sa, pua);
    }

    @Override
    public Result getConsultMsgs(Context c, String cons_id, String last_id, StopAble sa) {
        return Api.getConsultMsgs(c, cons_id, last_id, sa);
    }

    @Override
    public Result sendText(Context c, String s_userid, String consulte_id, String content, StopAble sa) {
        return Api.sendText(c, s_userid, consulte_id, content, sa);
    }

    @Override
    public UserCycle getUserCycle() {
        return GlobalUserCycleHandle.getInstance(application);
    }

    @Override
    public Result upError(Context c, String app_name, String app_version, String error) {
        return Api.upError(c, app_name, app_version, error);
    }

    @Override
    public Result UpImageFreeConsult(Context c, String images, String tag, StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
        return Api.UpImageFreeConsult(c, images, tag, sa, pua);
    }

    @Override
    public String getImageUrlByBig(Context c, String imageUrl) {
        return Api.getImageUrlByBig(c, imageUrl);
    }

    @Override
    public Result updataClientID(Context c, String userid, String clientid) {
        // userid is not sent. Only clientid reaches Api.post_xgtoken, with null as the last
        // argument.
        return Api.post_xgtoken(c, clientid, null);
    }

    @Override
    public int disChatDelayedSecond() {
        // Evaluates to 1000 × 60 × 15 = 900000.
        return 1000 * 60 * 15;
    }

    @Override
    public boolean isCanDisChat() {
        // Returns false only while the most recent activity is a ConsultChatActivity. If
        // getLastActivity returns null, instanceof is false, so the result is true.
        return !(BaseFragmentActivity.getLastActivity() instanceof ConsultChatActivity);
    }

    @Override
    public String getChatWebSocketUri() {
        return Api.getChatWebsocketUri();
    }

    @Override
    public Result upDataResolveFail(Context c, String apiInfo, String error) {
        return Api.upDataResolveFail(c, apiInfo, error);
    }


}
