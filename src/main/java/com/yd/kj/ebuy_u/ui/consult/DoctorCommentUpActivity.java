/*
 * Lets a patient rate and comment on a doctor for one consultation. The activity copies the doctor
 * id, name, avatar, job title and consult id from its intent into the fragment's arguments.
 * onSubmit(View) forwards to the fragment, which requires at least 10 characters before starting
 * the LoadFragmentNormal cycle. getParam packs the request values into an array that onExecuting
 * unpacks and sends through Api.get_doctor_comment_up. The end callbacks either show a failure
 * dialog, or set RESULT_OK and go back after a success dialog.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.UIConfige;

public class DoctorCommentUpActivity extends BaseFragmentWrapActivity {

    private DoctorCommentUpFragment mDoctorCommentUpFragment;

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {

        // cons_id falls back to 0 when the intent lacks it. The fragment is kept so that onSubmit
        // can reach it.
        return mDoctorCommentUpFragment = DoctorCommentUpFragment.getInstance(getIntent().getStringExtra("d_userid"), getIntent().getStringExtra("d_username"), getIntent().getStringExtra("avatar"), getIntent().getStringExtra("job_title"), getIntent().getLongExtra("cons_id", 0));
    }

    /**
     * Depends on createFragment having already set mDoctorCommentUpFragment.
     */
    public void onSubmit(View v) {
        mDoctorCommentUpFragment.onSubmit();
    }

    public static class DoctorCommentUpFragment extends LoadFragmentNormal<Object[]> implements RatingBar.OnRatingBarChangeListener {

        public static DoctorCommentUpFragment getInstance(String d_userid, String d_username, String avatar, String job_title, long cons_id) {
            DoctorCommentUpFragment f = new DoctorCommentUpFragment();
            Bundle data = new Bundle();
            data.putString("d_userid", d_userid);
            data.putString("d_username", d_username);
            data.putString("avatar", avatar);
            data.putString("job_title", job_title);
            data.putLong("cons_id", cons_id);
            f.setArguments(data);
            return f;
        }

        /**
         * Read from the arguments in initData and sent unchanged with the comment.
         */
        private long cons_id;
        private String d_userid;
        private TextView tv_content;
        /**
         * Sent as the anonymous flag with every comment, since nothing in this screen changes it.
         */
        private String anonymous = "1";

        private RatingBar ratingBar_service_rate;
        private RatingBar ratingBar_ability_rate;

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_doctor_commentup;
        }

        @Override
        protected void initData() {
            super.initData();
            d_userid = getArguments().getString("d_userid");
            cons_id = getArguments().getLong("cons_id");

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            ratingBar_service_rate = (RatingBar) findViewById(R.id.ratingBar_service_rate);
            // The tag holds the label TextView that onRatingChanged rewrites, so the listener
            // needs no field for it.
            ratingBar_service_rate.setTag(findViewById(R.id.tv_tips1));
            ratingBar_service_rate.setOnRatingBarChangeListener(this);
            // The listener is attached first, so this initial 5 already runs onRatingChanged: 5 >
            // 4 sets the label to "很好".
            ratingBar_service_rate.setRating(5);
            ratingBar_service_rate.setMax(10);
            tv_content = (TextView) findViewById(R.id.tv_content);


            String d_username = getArguments().getString("d_username");
            String job_title = getArguments().getString("job_title");
            TextView tv_name = (TextView) findViewById(R.id.tv_name);
            // A "/" is appended only when a job title exists, to separate the name from
            // tv_job_title next to it.
            tv_name.setText(TextUtils.isEmpty(job_title) ? d_username : (d_username + "/"));

            ((TextView) findViewById(R.id.tv_job_title)).setText(job_title);
            int img_size = ViewHelp.getPX(getActivity(), R.dimen.dp164px);
            UIConfige.createImageViewLoadHelpHead(getActivity(), true, img_size, holdCycleHelp())
                    .setImage((ImageView) findViewById(R.id.img_head), getArguments().getString("avatar"));
        }

        @Override
        protected Object[] getParam() {
            // The order must match the reads in onExecuting: context, doctor id, cons_id (boxed as
            // Long), the bar's progress as a string, then the comment text. The rate sent is
            // getProgress, not getRating.
            return new Object[]{getActivity().getApplicationContext(), d_userid, cons_id, String.valueOf(ratingBar_service_rate.getProgress()), tv_content.getText().toString()};
        }

        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
            // Starts at -1 so each pre-increment reads indexes 0 to 4 in the order getParam wrote
            // them.
            int ip = -1;
            Context c = (Context) param[++ip];
            String d_userid = (String) param[++ip];
            Long cons_id = (Long) param[++ip];
            String service_rate = (String) param[++ip];
            String content = (String) param[++ip];
            // cons_id is turned into a string by concatenation, e.g. 42 becomes "42".
            return ResponEntity.fromJson(Api.get_doctor_comment_up(c, d_userid, cons_id + "", service_rate, content, anonymous, sa), null);
        }

        @Override
        protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
            super.onExecutEnd(r, isCancel);
            // The failure dialog shows in every case except a cancel that produced no result.
            if (!(isCancel && r == null)) {
                ViewHelp.showAlertTipsDialog(activity, "评价失败", "确定", null);
            }
        }

        @Override
        protected void onExecutEndSucess(Object r) {
            // The caller sees RESULT_OK. ConsultViewActivityM reloads on it for the comment
            // request code.
            getActivity().setResult(Activity.RESULT_OK);
            ViewHelp.showAlertTipsDialog(activity, "评价成功", "确定", new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }

        public void onSubmit() {

            // Taps during a running request are ignored, so the same comment is not submitted
            // twice.
            if (!isLoading()) {
                // Counts characters of the text. For example, a 9-character comment only shows the
                // tip and sends nothing.
                if (tv_content.getText().length() < 10)
                    ViewHelp.showTipsView(getActivity(), "评论不足10个字");
                else
                    LoadData();
            }
        }

        @Override
        protected boolean isDataNull() {
            // Returning false means the response is never treated as empty data.
            return false;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Ratings below 1 are raised to 1, so 0.5 becomes 1 and is labelled "很差".
            if (rating < 1) {
                ratingBar.setRating(rating = 1);
            }
            TextView tv = (TextView) ratingBar.getTag();
            // Strict thresholds: 5 or 4.5 gives 很好, 4 or 3.5 gives 好, 3 gives 一般, 2 gives 差, and 1
            // gives 很差.
            if (rating > 4) {
                tv.setText("很好");
            } else if (rating > 3) {
                tv.setText("好");
            } else if (rating > 2) {
                tv.setText("一般");
            } else if (rating > 1) {
                tv.setText("差");
            } else if (rating > 0) {
                tv.setText("很差");
            }
        }
    }
}
