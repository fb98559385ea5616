/*
 * Lets the user write a consultation question, typed or spoken, attach up to six images and submit
 * it to a doctor. The consultation kind comes from the intent's "type" index into Type, which
 * supplies the title bar text and the API call. onCommit checks the text and images, then hands
 * them to CommitTask. CommitTask posts them off the UI thread, saves the returned consultation
 * locally and, on success, refreshes consultation data and shows a confirmation that closes the
 * screen. Image changes reported by the base class switch which children of the image list's
 * parent are visible.
 */
package com.yd.kj.ebuy_u.ui.consult_new;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.o.ValueKeyImpl;
import com.fendabex.comlib.recognizer.VoiceRecognizer;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.GlobalUserCycleHandle;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.ConsultingPersistent;
import com.yd.kj.ebuy_u.biz.LoadConsultingServer;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.po.ImgTagPo;
import com.yd.kj.ebuy_u.ui.UpImageAbleActivity;

import java.util.List;

public class ConsultActivity extends UpImageAbleActivity implements HorizobtalADDImageLsLabelView.OnImageItemClickListener {

    /**
     * Limit handed to the base class through getIMAGE_MAX_COUNT.
     */
    private final static int IMAGE_MAX_COUNT = 6;
    private static final int REQUEST_CODE_ADDIMAGE = 1;
    private static final int REQUEST_CODE_ADDCarmen = 2;
    private static final int requestCodeConsultBuyActivity = 5 + 1;
    private static final int requestCodeImageSetLabel = 4 + 1;
    private Type type;
    private VoiceRecognizer mVoiceRecognizer;

    private String doctorId;
    private TextView tv_tips;
    private TextView tv_content;

    @Override
    public void onBackPressed() {
        // Asks before leaving. Only the second button's action finishes the activity; the first
        // has no action, so the draft is kept.
        ViewHelp.showAlertDialog(activity, "是否退出编辑？", "不", "退出", null, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected int configeContentLayout() {
        return R.layout.activity_consult_up;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarView.initfromForceAttachBack(this);

        // The intent's "type" int indexes Type.values(). With quick as the only constant, only 0
        // is valid, and 0 is also the default when the extra is absent.
        type = Type.values()[getIntent().getIntExtra("type", 0)];
        doctorId = getIntent().getStringExtra("doctorId");
        TitleBarView.initfromForceAttachBack(this).setTitleStr(type.title);
        SpannableString msp = new SpannableString(getString(R.string.tips_consult_upimage));
        // Colors characters 0 to 2, the first three, of the tip string.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._f6616f)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips.setText(msp);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Voice input starts on ACTION_DOWN. Returning false leaves the event unconsumed, so the
        // button still gets its normal touch handling.
        findViewById(R.id.btn_voice_middle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onVoiceRecognizer(v);
                }
                return false;
            }
        });
    }

    @Override
    protected UpFileServer.Type getUpFileServerType() {
        return UpFileServer.Type.FreeConsult;
    }

    /**
     * Relies on the image list's parent holding three children in a fixed order. Index 0 is hidden
     * and 1 and 2 are shown once at least one image exists.
     */
    private void showImgsIfNeed() {
        if (getImgs() != null && getImgs().getCount() > 0) {
            ViewGroup vg = (ViewGroup) getImgs().getParent();
            vg.getChildAt(0).setVisibility(View.GONE);
            vg.getChildAt(1).setVisibility(View.VISIBLE);
            vg.getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The recognizer exists only after the first voice press, hence the null check.
        if (mVoiceRecognizer != null) {
            mVoiceRecognizer.destroy();
        }
        super.onDestroy();
    }

    public void onAddImage(View v) {
        startAddImage();
    }

    /**
     * Created once and then reused. The cast requires tv_content to be an EditText in the layout.
     */
    public void onVoiceRecognizer(View v) {
        if (mVoiceRecognizer == null) {
            mVoiceRecognizer = new VoiceRecognizer(activity, (EditText) tv_content);
        }
        mVoiceRecognizer.show();
    }

    public void onCommit(View v) {

        // A true result from the length check with bounds 10 and 200 ends the commit here.
        boolean shouldreturndown = ValidatorHelp.validatorLengthIsNotIn(tv_content, 10, 200);

        if (shouldreturndown) {
            return;
        }

        // A null list means the images are not ready to send, so nothing is submitted.
        List<FileEntity> imags = checkImageIsUpOk();

        if (imags != null) {
            FXBM.D();
            new CommitTask(activity).exec(imags);
        }
    }

    @Override
    public int getIMAGE_MAX_COUNT() {
        return IMAGE_MAX_COUNT;
    }

    @Override
    public int getREQUEST_CODE_ADDIMAGE() {
        return REQUEST_CODE_ADDIMAGE;
    }

    @Override
    public int getREQUEST_CODE_ADDCarmen() {
        return REQUEST_CODE_ADDCarmen;
    }

    @Override
    public int getrequestCodeImageSetLabel() {
        return requestCodeImageSetLabel;
    }

    /**
     * Base-class hook that runs the same validation and submission as the commit button.
     */
    @Override
    protected void onRequestCommitIfCan() {
        onCommit(null);
    }

    @Override
    protected void onImagesChange(List<FileEntity> change, boolean isAdd) {
        // Posted to the image view's queue so the visibility check runs after the current UI work,
        // when getCount reflects the change.
        getImgs().post(new Runnable() {
            @Override
            public void run() {
                showImgsIfNeed();
            }
        });
    }

    private static class SymptomsTo {
        @SerializedName("symptoms")
        public ValueKeyImpl[] symptoms;
    }

    /**
     * Each constant carries a title for the title bar and its own API call. The intent's index
     * selects the constant, so constant order matters.
     */
    public enum Type {
        quick("快速咨询") {
            @Override
            public Result addConsult(Context c, ImgTagPo[] imageID, String description, String patientid, String doctor_id, StopAble sa) {
                return Api.addConsultQuick(c, imageID, description, patientid, doctor_id, sa);
            }
        };
        public String title;

        Type(String title) {
            this.title = title;
        }

        public abstract Result addConsult(Context c, ImgTagPo[] imageID, String description, String patientid, String doctor_id, StopAble sa);
    }

    /**
     * Background submission. Its parameters travel as one Object[], which exec builds and
     * onExecuting unpacks.
     */
    private class CommitTask extends AutoAuthoTask<Object[], Void, ResponEntity<ConsultsMyPreEntity>> {

        public CommitTask(Context c) {
            super(CommitTask.class.getName(), c, null);
        }

        public int exec(List<FileEntity> imags) {
            // Order is context, images, description, doctor id, type. onExecuting reads them back
            // with ++i in exactly this order, so both must change together.
            return execTask(new Object[]{MyApplication.getInstance(activity), imags, tv_content.getText().toString(), doctorId, type});
        }

        @Override
        public void onPreExecute() {
            ViewHelp.showTaskProgressBar(activity, "提交咨询", false, this);
            super.onPreExecute();
        }

        @Override
        public ResponEntity<ConsultsMyPreEntity> onExecuting(Object[] param) {
            int i = -1;
            Context c = (Context) param[++i];
            List<FileEntity> imags = (List<FileEntity>) param[++i];
            String description = (String) param[++i];
            String doctorId = (String) param[++i];
            Type type = (Type) param[++i];
            // Converts the uploaded file entities into the image records the API call takes.
            ImgTagPo[] imagesID = ImgTagPo.gets(imags);

            // The patient id is sent as an empty string. The raw Result is parsed into a
            // ResponEntity holding a ConsultsMyPreEntity.
            ResponEntity<ConsultsMyPreEntity> re = ResponEntity.fromJson(type.addConsult(c, imagesID, description, "", doctorId, this), ConsultsMyPreEntity.class);
            if (re.isSuccess()) {
                ConsultsMyPreEntity p = re.getData();
                if (p != null) {
                    // A missing doctor name is replaced with the generic "医生" (doctor), so the
                    // saved record has a display name.
                    if (StringUtils.isEmpty(p.doctor_name)) {
                        p.doctor_name = "医生";
                    }
                    // Saved while still on the background thread, before onEnd runs.
                    ConsultingPersistent.save(c, p, 0);
                }
            }
            return re;
        }

        @Override
        public void onEnd(ResponEntity<ConsultsMyPreEntity> r, boolean isCancel) {
            // The progress dialog is dismissed first, so it also closes on cancel or when the
            // activity is exiting.
            ViewHelp.disTaskProgressBar(this);
            if (isExit() || isCancel)
                return;
            if (r.isSuccess()) {
                LoadConsultingServer.loadData(application);
                // Passes the new consultation's id, or 0 when the response carries no data.
                GlobalUserCycleHandle.getInstance(application).onConsultNew(application, r.getData() == null ? 0 : r.getData().id);
                // Shows the server message when present, otherwise a default success text.
                // Confirming closes the screen.
                ViewHelp.showAlertTipsDialog(activity, StringUtils.isEmpty(r.getMsg()) ?

                        "您的咨询提交成功" : r.getMsg(), "\t确定", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                r.showTips(activity);
            }
        }

    }


}
