/*
 * Lets the user rate an order on two scores and optionally write a comment, then posts them to the
 * server. The activity only hosts OrderCommentUpFragment, passing it the order_sn and storeName
 * extras, and forwards its onSubmit click to it. The fragment's network load runs only when
 * onSubmit passes the length check. getParam reads both rating bars and the text into an array,
 * and onExecuting unpacks it in the same order for Api.order_comment. On success the activity
 * returns RESULT_OK and goes back.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class OrderCommentUpActivity extends BaseFragmentWrapActivity {

    private OrderCommentUpFragment mOrderCommentUpFragment;

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {

        return mOrderCommentUpFragment = OrderCommentUpFragment.getInstance(
                getIntent().getStringExtra("order_sn"),
                getIntent().getStringExtra("storeName"));
    }

    /**
     * Forwards the click to the fragment, which holds the views and does the validation;
     * mOrderCommentUpFragment is assigned only in createFragment, so this relies on that having
     * run first.
     */
    public void onSubmit(View v) {
        mOrderCommentUpFragment.onSubmit();
    }

    public static class OrderCommentUpFragment extends LoadFragmentNormal<Object[]> implements OnRatingBarChangeListener {

        private RatingBar ratingBar_speed_scores;

        private RatingBar ratingBar_attitude_scores;
        private TextView tv_content;

        private String order_sn, storeName;

        /**
         * Stores both values in the fragment's arguments bundle; initData reads them back under
         * the same keys, so the keys must stay in step.
         */
        public static OrderCommentUpFragment getInstance(String order_sn,
                                                         String storeName) {
            OrderCommentUpFragment mOrderCommentUpFragment = new OrderCommentUpFragment();
            Bundle b = new Bundle();
            b.putString("order_sn", order_sn);
            b.putString("storeName", storeName);
            mOrderCommentUpFragment.setArguments(b);
            return mOrderCommentUpFragment;
        }

        @Override
        protected void initData() {
            super.initData();
            order_sn = getArguments().getString("order_sn");
            storeName = getArguments().getString("storeName");

        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_order_commentup;
        }

        @Override
        protected boolean isDataNull() {
            return false;
        }

        @Override
        protected ResponEntity<Object> onExecuting(Object[] params,
                                                   StopAble stopAble) {
            // Starts at -1 so each ++i yields the next slot: 0 context, 1 order_sn, 2 speed score,
            // 3 attitude score, 4 comment, matching the array getParam builds.
            int i = -1;

            Context mContext = (Context) params[++i];

            String order_sn = (String) params[++i];

            String speed_scores = (String) params[++i];

            String attitude_scores = (String) params[++i];

            String content = (String) params[++i];

            Result result = Api.order_comment(mContext, order_sn, speed_scores, attitude_scores, content, stopAble);

            // Passes null as the body type; onExecutEndSucess uses only the fact that the call
            // succeeded.
            return ResponEntity.fromJson(result,
                    null);
        }

        @Override
        protected Object[] getParam() {
            // Scores are sent as the rating bars' progress values turned into strings, not as
            // their float ratings; the comment text may be empty.
            return new Object[]{getActivity().getApplicationContext(), order_sn,
                    ratingBar_speed_scores.getProgress() + "", ratingBar_attitude_scores.getProgress() + "", tv_content.getText().toString()};
        }

        @Override
        protected void onExecutEndSucess(Object result) {
            // Sets RESULT_OK before leaving so the activity that started this screen receives a
            // success result.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            ratingBar_speed_scores = (RatingBar) findViewById(R.id.ratingBar_speed_scores);
            ratingBar_attitude_scores = (RatingBar) findViewById(R.id.ratingBar_attitude_scores);
            // Each bar carries its own tip TextView as its tag, so the single onRatingChanged
            // listener knows which label to update.
            ratingBar_speed_scores.setTag(findViewById(R.id.tv_tips));
            ratingBar_attitude_scores.setTag(findViewById(R.id.tv_tips1));
            ratingBar_speed_scores.setOnRatingBarChangeListener(this);
            ratingBar_attitude_scores.setOnRatingBarChangeListener(this);
            // Listeners are attached first so these initial 5.0 ratings run through
            // onRatingChanged and fill both tip labels at startup.
            ratingBar_speed_scores.setRating(5.0f);
            ratingBar_attitude_scores.setRating(5.0f);

            tv_content = (TextView) findViewById(R.id.tv_content);
            TextView tv_name_store= (TextView) findViewById(R.id.tv_name_store);
            tv_name_store.setText(storeName);
        }

        public void onSubmit() {
            // Length rule: 0 characters submits because the comment is optional, 1 to 9 shows a
            // tip and stops, and 10 or more submits; for example, 6 characters is refused.
            int len = tv_content.getText().length();
            if (len > 0 && len < 10) {
                ViewHelp.showTipsView(getActivity(), "评论不足10个字");
            } else {
                LoadData();
            }
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            // Ratings below one star are pushed back to 1.0, so a bar is never left at zero and
            // the label logic below always sees at least 1.
            if (rating < 1.0f) {
                ratingBar.setRating(1.0f);
                rating = 1.0f;
            }
            TextView tips = (TextView) ratingBar.getTag();

            // Picks one of five labels by strict thresholds: 4.5 gives the first, 3.5 the second,
            // 2.5 the third, and 1.5 the fourth. Exactly 1.0 falls to the last branch because 1 >
            // 1 is false.
            if (rating > 4) {
                tips.setText("很好");
            } else if (rating > 3) {
                tips.setText("好");
            } else if (rating > 2) {
                tips.setText("一般");
            } else if (rating > 1) {
                tips.setText("差");
            } else if (rating > 0) {
                tips.setText("很差");
            }

        }

    }
}
