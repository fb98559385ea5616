/*
 * Collects a store-claim application and sends it to the server. onCreate fills the store name and
 * address from intent extras, wires up the form and starts LoadTask, which fetches the selectable
 * services and binds them into the two-column ChoiceCard. ImageAddView manages four photo slots,
 * and each one keeps the path of its compressed photo as its tag. onSubmit requires every text
 * field and all four photos, then SubmitTask packs the form, chosen service IDs, opening hours in
 * seconds and photo paths into one request.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ChoiceItem;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.BaseView;
import com.fendabex.comlib.ui.widget.ChoiceCard;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.UIConfige;
import com.yd.kj.ebuy_u.ui.common.TimeSelectStartEndDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreClaimActivity extends BaseFragmentActivity implements TimeSelectStartEndDialog.TimeSelectStartEndDialogBC {

    private TextView tv_name_store;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_phone_doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_claim);
        TitleBarView.initfromForceAttachBack(this);
        tv_name_store = (TextView) findViewById(R.id.tv_name_store);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name_store.setText(getIntent().getStringExtra("storeName"));
        tv_address.setText(getIntent().getStringExtra("address"));
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone_doctor = (TextView) findViewById(R.id.tv_phone_doctor);

        tv_time_start_end = (TextView) findViewById(R.id.tv_time);

        mChoiceCard = (ChoiceCard) findViewById(R.id.ChoiceCard);
        UIConfige.initChoiceCardItem(mChoiceCard);
        mChoiceCard.initData(true);
        mChoiceCard.setNumColumns(2);

        tv_name_user = (TextView) findViewById(R.id.tv_name_user);
        tv_phone_user = (TextView) findViewById(R.id.tv_phone_user);

        mImageAddView = new ImageAddView(activity, findViewById(R.id.img_add)
                , holdCycleHelp(), requestCodeADDIMAGE, requestCodeADDCarmen);

        // The coordinates are not shown anywhere; they are only carried through to the submit
        // request.
        latitude_x = getIntent().getStringExtra("latitude_x");
        longitude_y = getIntent().getStringExtra("longitude_y");
        // Service options are loaded once here, and SubmitTask reads whichever items the
        // ChoiceCard holds at submit time.
        new LoadTask(activity).execTask();

        TextView tv_phone_server = (TextView) findViewById(R.id.tv_phone_server);
        // The number is kept as the view's tag because onTel dials the tag of the clicked view,
        // not its text.
        tv_phone_server.setTag("" + UserInfoCache.getInstance(activity).getUserInfoTo().services_telphone);
        tv_phone_server.setText(tv_phone_server.getTag().toString());
    }

    public void onTel(View v) {
        // Any view wired to onTel must carry a tag, since its text is never read.
        ExtendsApp.startTel(activity, v.getTag().toString());
    }

    private ImageAddView mImageAddView;
    private static final int requestCodeADDIMAGE = 1;
    private static final int requestCodeADDCarmen = 2;

    /**
     * The checks run in order and stop at the first empty field because || short-circuits; photos
     * are checked only after every text field passes.
     */
    public void onSubmit(View v) {
        //check
        if (
                ValidatorHelp.validatorIsEmpty(tv_name_store) ||
                        ValidatorHelp.validatorIsEmpty(tv_address) ||
                        ValidatorHelp.validatorIsEmpty(tv_phone) ||
                        ValidatorHelp.validatorIsEmpty(tv_phone_doctor) ||
                        ValidatorHelp.validatorIsEmpty(tv_time_start_end) ||
                        ValidatorHelp.validatorIsEmpty(tv_name_user) ||
                        ValidatorHelp.validatorIsEmpty(tv_phone_user)
                ) {
            return;
        }
        // All four photo slots must hold a compressed image; a partly filled set shows the alert
        // and nothing is submitted.
        if (!mImageAddView.check()) {
            ViewHelp.showAlertTipsDialog(activity, "请按要求上传完药店资料照片", "确定", null);
            return;
        }

        // While a SubmitTask is pending, oldSubmitTask stays set, so repeated taps start no second
        // request until onEnd clears it.
        if (oldSubmitTask == null) {
            oldSubmitTask = new SubmitTask(activity);
            oldSubmitTask.exec();
        }
    }


    /**
     * Each child of the given container must be a ViewGroup whose first child is an ImageView, and
     * there can be at most four children, the size of imgs; check then needs all four filled.
     */
    public static class ImageAddView extends BaseView implements View.OnClickListener, CycleHelp.ActivityResultAble {

        private ImageView curImg;
        private ImageSelectHelp mImageSelectHelp;
        private ImageViewLoadHelp mImageViewLoadHelp;
        private ImageView[] imgs;

        public ImageAddView(Activity context, View view, CycleHelp mCycleHelp, int requestCodeADDIMAGE, int requestCodeADDCarmen) {
            super(context);
            mView = view;
            ViewGroup vg = (ViewGroup) mView;
            // Runs once, after the first layout when widths are known. The listener removes
            // itself, builds the image loader sized to the first slot's width and sets each slot's
            // height to its own width.
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(getContext(), imgs[0].getWidth(), mCycleHelp);
                    // make each image square
                    for (ImageView img : imgs) {
                        ViewHelp.setViewHeigth(img, img.getWidth());
                    }
                }
            });
            imgs = new ImageView[4];
            int cSize = vg.getChildCount();
            for (int i = 0; i < cSize; i++) {
                imgs[i] = (ImageView) ((ViewGroup) vg.getChildAt(i)).getChildAt(0);
                imgs[i].setOnClickListener(this);
            }
            // The picker is created on a posted runnable, so it only exists after this constructor
            // has returned and the view's queue has run it.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    mImageSelectHelp = new ImageSelectHelp(null, mCycleHelp, requestCodeADDIMAGE
                            , requestCodeADDCarmen, 1000, 1000, 0) {
                        @Override
                        protected void onCompresFinish(boolean isSuccess, String source, String target, int index) {
                            // A photo that failed to compress does not fill the slot.
                            if (isSuccess) {
                                mImageViewLoadHelp.setImage(curImg, target);
                                curImg.setTag(target);
                            }
                        }
                    };
                }
            });

            // Registered as an ActivityResultAble with mCycleHelp, so results routed through it
            // can reach onActivityResult and from there the picker.
            mCycleHelp.joinManage(this);
        }

        @Override
        public void onClick(View v) {
            // Remembers the tapped slot; onCompresFinish fills whichever slot was tapped last.
            curImg = (ImageView) v;
            mImageSelectHelp.startSelectBoth(1);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Paths come back in slot order and slots with no tag are skipped, so with slot 2 empty
         * the result has three paths whose indexes no longer match the slots.
         */
        public String[] getImages() {
            List<String> ss = new ArrayList<>();
            for (ImageView img : imgs) {
                if (img.getTag() != null)
                    ss.add(img.getTag().toString());
            }
            return ss.toArray(new String[ss.size()]);
        }

        public boolean check() {
            // Exactly four paths means every slot holds a successfully compressed photo.
            return CollectionHelp.getSize(getImages())==4;
        }
    }

    private String latitude_x;
    private String longitude_y;
    private TextView tv_time_start_end;
    private ChoiceCard mChoiceCard;
    private TextView tv_name_user;
    private TextView tv_phone_user;

    public void onOpenTime(View v) {
        // Reads back the text written by onSelectTime, such as 9:30-18:0; when the split yields
        // fewer than two parts, both ends open at 0:00.
        String[] time = tv_time_start_end.getText().toString().split("-");
        String start = "0:00";
        String end = "0:00";
        if (CollectionHelp.getSize(time) > 1) {
            start = time[0];
            end = time[1];
        }
        TimeSelectStartEndDialog.show(activity, start, end).setTimeSelectStartEndDialogBC(this);
    }

    @Override
    public void onSelectTime(TimeSelectStartEndDialog mTimeSelectStartEndDialog, int startH, int startM, int endH, int endM) {
        // Minutes are not zero-padded, so 9:05 to 18:00 is shown as 9:5-18:0; SubmitTask later
        // splits this text on '-' and ':' to get the numbers back.
        tv_time_start_end.setText(startH + ":" + startM + "-" + endH + ":" + endM);
    }


    private SubmitTask oldSubmitTask;

    private class SubmitTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>> {
        private ProgressDialog d;

        public SubmitTask(Context c) {
            super(SubmitTask.class.getName(), c, holdTaskCollection());
        }

        /**
         * Builds the request parameters on the calling thread before handing them to execTask; the
         * thirteen entries must stay in the order in which onExecuting reads them.
         */
        public int exec() {
            String[] service = null;
            // With no ChoiceCard data the service array stays null; otherwise it holds the string
            // IDs of the checked items only.
            if (mChoiceCard.getData() != null) {
                List<String> service_ = new ArrayList<>();
                for (int i = 0; i < mChoiceCard.getData().length; i++) {
                    if (mChoiceCard.getData()[i].getIsChoice()) {
                        service_.add((mChoiceCard.getData()[i]).getID().toString());
                    }
                }
                service = service_.toArray(new String[service_.size()]);
            }

            // Both stay 0 if the time text can't be split into a start and an end with hours and
            // minutes, because the exception is caught and only printed.
            long startt = 0;
            long endt = 0;
            try {
                String[] time = tv_time_start_end.getText().toString().split("-");
                String[] startTime = time[0].split(":");
                String[] endTime = time[1].split(":");
                // 转换为秒数（小时减去8小时时差，加24保持非负）
                startt = ((StringUtils.toInt(startTime[0]) + 24 - 8) * 60 * 60 + StringUtils.toInt(startTime[1]) * 60);
                // For a start of 9:30 the line above gives (9 + 24 - 8) * 3600 + 30 * 60 = 91800
                // seconds; for an end of 18:0 this line gives 34 * 3600 = 122400. The sums are not
                // wrapped to a single day.
                endt = ((StringUtils.toInt(endTime[0]) + 24 - 8) * 60 * 60 + StringUtils.toInt(endTime[1]) * 60);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.execTask(new Object[]{
                    getApplication()
                    , tv_name_store.getText().toString()
                    , tv_address.getText().toString()
                    , latitude_x
                    , longitude_y
                    , tv_phone.getText().toString()
                    , tv_phone_doctor.getText().toString()
                    , "" + startt
                    , "" + endt
                    , service
                    , tv_name_user.getText().toString()
                    , tv_phone_user.getText().toString()
                    , mImageAddView.getImages()
            });
        }

        @Override
        public void onPreExecute() {
            oldSubmitTask = this;
            super.onPreExecute();
            // The dialog is kept so that onProgressUpdate can replace its message with the text
            // each update carries.
            d = ViewHelp.showTaskProgressBar(activity, "提交资料", false, this, null);
        }

        @Override
        public void onProgressUpdate(ProgressData<String> pd) {
            super.onProgressUpdate(pd);
            if (d != null && pd != null)
                d.setMessage(pd.getData());
        }

        private ProgressData<String> mProgressData;

        @Override
        public ProgressData<String> getDataInstance(boolean isNew) {
            if (isNew || mProgressData == null)
                mProgressData = new ProgressDataImpl<String>();
            return mProgressData;
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            // ip starts at -1 and is pre-incremented, so the first read is param[0] and the reads
            // follow exec's array order.
            int ip = -1;
            Context c = (Context) param[++ip];
            String store_name = (String) param[++ip];
            String address = (String) param[++ip];
            String gd_location_x = (String) param[++ip];
            String gd_location_y = (String) param[++ip];
            String tel_store = (String) param[++ip];
            String tel_doctor = (String) param[++ip];
            String open_time = (String) param[++ip];
            String close_time = (String) param[++ip];
            String[] service = (String[]) param[++ip];
            String real_name = (String) param[++ip];
            String contact_tel = (String) param[++ip];
            String[] images = (String[]) param[++ip];
            // The task itself fills the last two arguments, and the reply is parsed with a null
            // type, matching the Void data of the result.
            return ResponEntity.fromJson(Api.apply_store(c, store_name, address, gd_location_x, gd_location_y
                    , tel_store, tel_doctor, open_time, close_time, service, real_name, contact_tel,images
                    ,this, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // Only clears the marker when it still refers to this task.
            if (oldSubmitTask == this) {
                oldSubmitTask = null;
            }
            d = null;
            ViewHelp.disTaskProgressBar(this);
            // A cancelled task or an exiting activity shows nothing. Otherwise the tips show
            // first, and on success a dialog shows the server's message, or 数据提交成功 when that
            // message is empty, and closes the activity once confirmed.
            if (!isCancel && !isExit()) {
                r.showTips(activity);
                if (r.isSuccess()) {
                    ViewHelp.showAlertTipsDialog(activity, StringUtils.isEmpty(r.getMsg()) ? "数据提交成功" : r.getMsg(), "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }


    }

    private LoadTask oldLoadTask;

    private class LoadTask extends AutoAuthoTask<Object[], Void, ResponEntity<List<StoreApplyServiceTo>>> {
        public LoadTask(Context c) {
            super(LoadTask.class.getName(), c, holdTaskCollection());
        }

        @Override
        public void onPreExecute() {
            oldLoadTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(activity, "加载数据", false, this, null);
        }

        @Override
        public int execTask() {
            return super.execTask(new Object[]{getApplication()});
        }

        @Override
        public ResponEntity<List<StoreApplyServiceTo>> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            return ResponEntity.fromJson(Api.get_store_apply_service(c, this)
                    , new TypeToken<List<StoreApplyServiceTo>>() {
                    }.getType());
        }

        @Override
        public void onEnd(ResponEntity<List<StoreApplyServiceTo>> r, boolean isCancel) {
            // Only clears the marker when it still refers to this task.
            if (oldLoadTask == this) {
                oldLoadTask = null;
            }
            ViewHelp.disTaskProgressBar(this);
            // Cancelling the load closes the activity.
            if (isCancel) {
                finish();
            }
            if (!isCancel && !isExit()) {
                r.showTips(activity);
                if (r.isSuccess()) {
                    // Each service becomes a ChoiceItem built from its numeric id, its name and
                    // the id as a string; exec later submits getID().toString() of the checked
                    // ones.
                    ChoiceItem[] choiceItems = new ChoiceItem[CollectionHelp.getSize(r.getData())];
                    for (int i = 0; i < choiceItems.length; i++) {
                        StoreApplyServiceTo ss = r.getData().get(i);
                        ChoiceItem choiceItem = new ChoiceItem(ss.id, ss.name, "" + ss.id);
                        choiceItems[i] = choiceItem;
                    }
                    mChoiceCard.binData(choiceItems);
                } else {
                    // On failure the user can either rerun this same task through RerunTaskRunable
                    // or leave, which finishes the activity.
                    UIViewHelp.showLoadFailReLoadDialog(activity, new RerunTaskRunable(this), new Runnable() {
                        @Override
                        public void run() {
                            StoreClaimActivity.this.finish();
                        }
                    });
                }

            }
        }
    }

    /**
     * Gson fills id from the key field and name from the value field of each entry in the list.
     */
    private static class StoreApplyServiceTo {
        @SerializedName("key")
        public long id;
        @SerializedName("value")
        public String name;
    }
}
