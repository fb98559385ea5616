/*
 * Shows a consultation's messages through the base ConsultViewActivity, with a fixed disclaimer
 * header above the list and a tips panel from the layout. After each successful load it keeps the
 * doctor id, shows a "医生资料" title button only for a positive numeric id, and shows the tips panel
 * only when the logged-in user is the consultation's patient or doctor. Depending on the status,
 * the panel offers a comment button or a waiting message, or the screen closes and opens the live
 * chat instead. A RESULT_OK from the comment or buy screens reloads the messages.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.consult_chat.BaseConsultActivity;
import com.fendabex.comlib.im.consult_chat.ConsultViewActivity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.ConsultHelp;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.List;

/**
 * 消息查看页面
 */
public class ConsultViewActivityM extends ConsultViewActivity {
    /**
     * Both request codes lead to the same reload in onActivityResult.
     */
    private final static int requestCodeDoctorCommentActivity = 1;
    private final static int requestCodeConsultBuyActivity = 2;
    /**
     * Filled once, from the first successful load that has a doctor, and never overwritten. It
     * stays null until then, which keeps the right title button hidden.
     */
    private String doctorId = null;
    /**
     * Latest load result. The comment button's Runnable reads it at click time, so a click after a
     * reload uses the newest doctor data.
     */
    protected BaseConsultActivity.LoadResult mLoadResult;
    /**
     * ViewTips finds its views with findViewById, so it is built in onCreate only after
     * super.onCreate.
     */
    private ViewTips viewTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewTips = new ViewTips();
    }


    @Override
    public void onClickRight(View v) {
        super.onClickRight(v);
        // Opens the doctor's home page with the id captured in onLoadEndSuccess.
        if (mFriendEntity != null) {
            ActivityRequest.goDoctorHomeActivity(activity, doctorId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from one of the two request codes reloads. Cancelled or unrelated
        // results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeDoctorCommentActivity:
                case requestCodeConsultBuyActivity:
                    forceLoadNew();
                    break;
            }
        }

    }

    @Override
    public int configeLayoutContentID() {
        return R.layout.activity_consultant_view;
    }

    @Override
    protected void onSetAdapter() {
        super.onSetAdapter();
        // Lists from the top so the disclaimer header stays first instead of the list being
        // anchored to the newest message.
        mListView.setStackFromBottom(false);
        TextView head_tips = new TextView(activity);
        head_tips.setTextColor(Color.BLACK);
        head_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelp.getPX(activity, R.dimen.sp28px));
        head_tips.setBackgroundResource(R.drawable.bg_corners_8fff_8);
        head_tips.setText("医生回复仅为建议，具体诊疗请前往医院进行");
        // The text gets 34px inner padding around its rounded background. The wrapping frame gets
        // the same padding outside it, so the background sits inset from the list edges.
        ViewGroup head_tips_w = ViewHelp.warpFrameLayout(activity, head_tips);
        int _34px = ViewHelp.getPX(activity, R.dimen.dp34px);
        head_tips.setPadding(_34px, _34px, _34px, _34px);
        head_tips.setGravity(Gravity.CENTER);
        head_tips_w.setPadding(_34px, _34px, _34px, _34px);
        ViewHelp.addHeaderView(mListView, head_tips_w);
    }

    @Override
    protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, final BaseConsultActivity.LoadResult data) {
        super.onLoadEndSuccess(listDatas, data);
        // Only the first load that carries a doctor sets the id.
        if (doctorId == null && doctor != null)
            doctorId = doctor.d_userid;
        // Shows the button only when the id parses to an int of at least 1. For example "0", or
        // "abc" (which falls back to 0), passes null instead of the label.
        mTitleBarView.setRightStr(StringUtils.isEmpty(doctorId) || StringUtils.toInt(doctorId, 0) < 1 ? null : "医生资料");
        String myUUID = MyApplication.getInstance(activity).getUserInfoCache().uuid;
        // True when the cached user uuid equals the patient's or the doctor's uuid. Any other
        // viewer gets the panel hidden.
        boolean isMe = myUUID.equals(data.user.uuid) || myUUID.equals(data.dcotor.uuid);
        mLoadResult = data;
        // setVisibility also hides the tips and both buttons, so each load starts from a blank
        // panel and only re-enables what the current status needs.
        if (!isMe) {
            viewTips.setVisibility(View.GONE);
        } else {
            viewTips.setVisibility(View.VISIBLE);
            // state_tips is rendered as HTML. A null value becomes "", which leaves tv_tips
            // hidden.
            viewTips.setTips(Html.fromHtml(data.state_tips == null ? "" : data.state_tips));
            // Only an uncommented status gets the "评论" button. It launches the evaluate screen
            // with requestCodeDoctorCommentActivity so that a RESULT_OK reloads this page.
            if (ConsultHelp.isUnComment(data.status)) {
                //评论支持回到列表刷新状态
                viewTips.setBtn_1("评论", new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadResult != null) {
                            ActivityRequest.goDoctorEvaluateActivity(activity, mLoadResult.dcotor.d_userid, mLoadResult.dcotor.name, mLoadResult.dcotor.avatar, "", consultId, requestCodeDoctorCommentActivity);
                        }
                    }
                });
            }
            // The waiting text appears only when the order is not yet received and the server gave
            // no tip of its own. It replaces the empty tip.
            if (ConsultHelp.isUnReceiveOrder(data.status) && StringUtils.isEmpty(data.state_tips)) {
                FXBM.D();
                viewTips.setTips("请耐心等待医生回复");
            } else if (ConsultHelp.isConsulting(data.status)) {
                finish();
                ActivityRequest.goConsultChat(activity, consultId);
            }
        }


    }

    /**
     * 信息提示面板
     */
    private class ViewTips implements View.OnClickListener {
        View contenView;
        TextView tv_tips;
        TextView btn_1;
        TextView btn_2;

        public ViewTips() {
            contenView = ConsultViewActivityM.this.findViewById(R.id.view_tips);
            tv_tips = (TextView) contenView.findViewById(R.id.tv_tips);
            btn_1 = (TextView) contenView.findViewById(R.id.btn_1);
            btn_2 = (TextView) contenView.findViewById(R.id.btn_2);
        }

        /**
         * A null or empty tip hides tv_tips rather than showing a blank line.
         */
        void setTips(CharSequence tips) {
            if (tips == null)
                tips = "";
            tv_tips.setVisibility(StringUtils.isEmpty(tips.toString()) ? View.GONE : View.VISIBLE);
            tv_tips.setText(tips);
        }

        /**
         * The Runnable is stored in the button's tag and runs from the shared onClick. An empty
         * label hides the button.
         */
        void setBtn_1(String tips, Runnable run) {
            btn_1.setVisibility(StringUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
            btn_1.setText(tips);
            btn_1.setTag(run);
            btn_1.setOnClickListener(this);
        }

        void setBtn_2(String tips, Runnable run) {
            btn_2.setVisibility(StringUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
            btn_2.setText(tips);
            btn_2.setTag(run);
            btn_2.setOnClickListener(this);
        }


        /**
         * 设置面板可见性，并隐藏其中的提示和按钮
         *
         * @param v
         */
        void setVisibility(int v) {
            contenView.setVisibility(v);
            tv_tips.setVisibility(View.GONE);
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
        }

        /**
         * Both buttons share this listener and run whatever Runnable their tag holds, so setBtn_1
         * or setBtn_2 must be called before a button can be clicked.
         */
        @Override
        public void onClick(View v) {
            ((Runnable) v.getTag()).run();
        }
    }

}
