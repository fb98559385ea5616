/*
 * Extends the shared consult chat screen with a "doctor profile" title button, a retry-or-close
 * dialog for failed loads, a voice recording panel inside the more-input area, and button handlers
 * for text, image and doctor evaluation. The doctor id is taken from the first successful load
 * that has a doctor and reused by the profile and evaluation actions. The recording panel is
 * created on demand and thrown away when hidden, so each opening builds a new one.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.consult_chat.BaseConsultActivity;
import com.fendabex.comlib.im.consult_chat.ConsultChatActivity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.List;

/**
 * 咨询会话聊天
 */
public class ConsultChatActivityM extends ConsultChatActivity implements RecordView.RecordViewBC {
    /**
     * Holds the failure dialog while it is showing, so repeated failures do not stack dialogs.
     * Clearing it on dismiss lets the next failure show a new one.
     */
    private Dialog LoadFailReLoadDialog;
    private RecordView recordInputView;//语音输入View

    @Override
    protected void showLoadFailReLoadDialog() {
        if (LoadFailReLoadDialog == null) {
            LoadFailReLoadDialog = UIViewHelp.showLoadFailReLoadDialog(activity, new Runnable() {
                @Override
                public void run() {
                    forceLoadNew();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            LoadFailReLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LoadFailReLoadDialog = null;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBarView.setRightStr("医生资料");
    }

    /**
     * Stays null until a load succeeds with a doctor, so profile or evaluation requests made
     * before then pass null.
     */
    String doctorId = null;

    @Override
    protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, final BaseConsultActivity.LoadResult data) {
        super.onLoadEndSuccess(listDatas, data);
        // Only the first non-null doctor sets the id, and later loads do not overwrite it.
        if (doctorId == null && doctor != null)
            doctorId = doctor.d_userid;
    }

    @Override
    public void onClickRight(View v) {
        super.onClickRight(v);
        // This checks mFriendEntity, not doctorId, so the profile screen can be opened with a null
        // id.
        if (mFriendEntity != null) {
            //跳转医生资料界面
            ActivityRequest.goDoctorHomeActivity(activity, doctorId);
        }
    }

    @Override
    public com.fendabex.comlib.netapi.Result getConsultMsgs(Context context, String cons_id, String last_id, StopAble stopAble) {
        // String concatenation turns a null id into the text "null"; for example, a null last_id
        // is sent as "null".
        return Api.getConsultMsgs(context, "" + cons_id, "" + last_id, stopAble);
    }

    @Override
    protected View createMoreInputView() {
        return getLayoutInflater().inflate(R.layout.include_chat_more_input, null);
    }

    public void onSend(View v) {
        startSendText();
    }

    public void onInputImg(View v) {
        startSendImage(true);
    }

    public void onVoiceInput(View v) {
        showOrHideRecordView();
    }

    /**
     * Toggles the panel. A missing panel is first created hidden and added to moreView. A visible
     * panel is removed and dropped. Otherwise the more panel is hidden, the recording panel is
     * shown, the keyboard is closed, and the list scrolls to the last message 200 ms later.
     */
    private void showOrHideRecordView() {
        if (recordInputView == null) {
            recordInputView = new RecordView(activity);
            recordInputView.setRecordViewBC(ConsultChatActivityM.this);
            moreView.addView(recordInputView);
            recordInputView.setVisibility(View.GONE);
        }
        if (recordInputView.getVisibility() == View.VISIBLE) {
            ViewHelp.removeParentView(recordInputView);
            recordInputView = null;
        } else {
            hideMore();
            recordInputView.setVisibility(View.VISIBLE);
            ViewHelp.hideSoftInputFromWindow(this, edit_content);
            recordInputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goListLast();
                }
            }, 200);
        }
    }

    @Override
    public void onRecordOK(String file, int duration) {
        onSendRecord(file, duration);
        // The panel is visible here, so this call removes it.
        showOrHideRecordView();
    }

    @Override
    public void onRecordCancel() {
        // The first call removes the visible panel. The second finds none, creates a fresh hidden
        // one and then shows it, so cancelling leaves a new empty recording panel open.
        showOrHideRecordView();
        showOrHideRecordView();
    }

    protected void onSendRecord(String file, int duration) {
        ChatMsgEntity cm = ChatMsgEntity.createSend(new ChatMsgEntity(), consultId, ChatMsgEntity.TYPE_VOICE, file, UserInfoCache.getInstance(application).uuid, mFriendEntity.getId());
        // The duration travels as text in Tag; for example, 5 becomes "5".
        cm.Tag = "" + duration;
        FileEntity fe = cm.ceateFile();
        sendImageOrVoice(cm, fe, false);
    }

    public void onMoreInput(View v) {
        showOrHideMoreInput();
    }

    public void onDoctorCommentUpActivity(View v) {
        ActivityRequest.goDoctorEvaluateActivity(this,
                doctorId, mFriendEntity.getName(), mFriendEntity.getPhoto(),
                "", consultId, 0);
    }
}
