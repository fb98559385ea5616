/*
 * Shows a doctor's home page: a header with avatar, name, title line and hospital, and two tabs,
 * one for the introduction and one for a comment preview. On each pull-to-refresh the fragment
 * loads the doctor detail into mDoctorHomeTo. Its success callback fills the header and then
 * rebinds every tab view created so far. onCheckedChanged builds the tab views lazily and caches
 * them in contentViews. Each tab view also binds itself when it is constructed, so a tab opened
 * before or after the load ends up with the same data. The comment tab reuses the row view of the
 * all-comments screen and links to that screen with the same doctor id.
 */
package com.yd.kj.ebuy_u.ui.doctor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseView;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadPullToRefreshFragmentM;
import com.fendabex.comlib.ui.widget.OvalImageView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.DoctorHomeTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;

/**
 * 医生主页
 */
public class DoctorHomeActivity extends BaseFragmentWrapActivity {
    private DoctorHomeFragment mDoctorHomeFragment;
    private String doctorId;

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Both intent extras are copied into the fragment arguments; "is_cheaps" defaults to false
        // when the extra is absent.
        mDoctorHomeFragment = DoctorHomeFragment.getInstance(doctorId = getIntent().getStringExtra("doctorId"), getIntent().getBooleanExtra("is_cheaps", false));
        return mDoctorHomeFragment;
    }

    public static class DoctorHomeFragment extends LoadPullToRefreshFragmentM<Object[]>
            implements RadioGroup.OnCheckedChangeListener {
        private ImageViewLoadHelp headImageViewLoadHelp;
        private OvalImageView img_head;
        private TextView
                tv_name,
                tv_dec,
                tv_hospital;
        private ViewGroup content;
        private String doctorId;

        /**
         * One slot per tab view, indexed as chosen in onCheckedChanged: 0 for the introduction, 2
         * for comments. Slot 1 stays null in the shown switch, and the bind loop in
         * onExecutEndSucess skips null slots.
         */
        private IHoldView[] contentViews = new IHoldView[3];
        /**
         * Last successfully loaded detail; it stays null until the first load succeeds, and the
         * tab views check it before binding.
         */
        private DoctorHomeTo mDoctorHomeTo;
        private TitleBarView mTitleBarView;

        public static DoctorHomeFragment getInstance(String doctorId, boolean is_cheaps) {
            DoctorHomeFragment f = new DoctorHomeFragment();
            Bundle data = new Bundle();
            data.putString("doctorId", doctorId);
            data.putBoolean("is_cheaps", is_cheaps);
            f.setArguments(data);
            return f;
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_doctor_home;
        }

        @Override
        protected void initData() {
            super.initData();
            doctorId = getArguments().getString("doctorId");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mTitleBarView = TitleBarView.initfromForceAttachBack(this);
            // The avatar loader gets the dp120px size and the fragment's cycle help. It uses the
            // default doctor head both while loading and on error, and is released in
            // onDestroyView.
            headImageViewLoadHelp = UIConfige.createImageViewLoadHelpHead(activity,
                    getResources().getDimensionPixelSize(R.dimen.dp120px)
                    , holdCycleHelp());
            headImageViewLoadHelp.setLoadingImg(R.drawable.ic_doctor_head_default);
            headImageViewLoadHelp.setErrorImg(R.drawable.ic_doctor_head_default);
            // The scroll view's content starts hidden; the success callback later makes content1
            // visible.
            mPullToRefreshScrollView.getRefreshableView().setVisibility(View.GONE);

            img_head = (OvalImageView) findViewById(R.id.img_head);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_dec = (TextView) findViewById(R.id.tv_doctor_job_title);
            tv_hospital = (TextView) findViewById(R.id.tv_hospital);
            content = (ViewGroup) findViewById(R.id.content);
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
            radioGroup.setOnCheckedChangeListener(this);
            // The change listener fires only when the checked button changes, so this direct call
            // builds and shows the introduction tab at start.
            onCheckedChanged(radioGroup, R.id.rb_1);
        }

        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
            int i = -1;
            Context c = (Context) param[++i];
            String doctorId = (String) param[++i];
            // The response is parsed as a single DoctorHomeTo.
            ResponEntity<Object> re = ResponEntity.fromJson(Api
                    .get_doctor_detail(c, doctorId, sa), DoctorHomeTo.class);
            if (re.isSuccess()) {
                // On success the message is cleared, so the code that gets this response sees an
                // empty message instead of the server's text.
                re.setMsg("");
            }
            return re;
        }

        @Override
        protected Object[] getParam() {
            return new Object[]{MyApplication.getInstance(getActivity()), doctorId};
        }

        @Override
        protected boolean getIsBlankUI() {
            // Returns true once any detail has loaded; isDataNull returns the opposite.
            return mDoctorHomeTo != null;
        }

        @Override
        protected void onExecutEndSucess(Object r) {
            // A null result leaves the screen and mDoctorHomeTo as they were.
            if (r != null) {
                findViewById(R.id.content1).setVisibility(View.VISIBLE);
                mDoctorHomeTo = (DoctorHomeTo) r;
                headImageViewLoadHelp.setImage((ImageView) findViewById(R.id.img_head), mDoctorHomeTo.avatar);
                mTitleBarView.setTitleStr(mDoctorHomeTo.doctorUserName + " 的主页");
                tv_name.setText(mDoctorHomeTo.doctorUserName);
                // Both status words are three characters long, so the span over the last three
                // characters colours exactly that word. For example, in "主任医师 内科 已认证" only "已认证"
                // turns red.
                SpannableString msp = new SpannableString(mDoctorHomeTo.info.jobTitle + " " + mDoctorHomeTo.info.department + " " + (mDoctorHomeTo.info.isIdentification() ? "已认证" : "未认证"));
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#f6616f")), msp.length() - 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_dec.setText(msp);
                tv_hospital.setText(mDoctorHomeTo.info.hospital_Name);
                ((TextView) findViewById(R.id.tv_good)).setText(mDoctorHomeTo.info.praiseRate + "%");
                ((TextView) findViewById(R.id.tv_consult)).setText(mDoctorHomeTo.info.cons_num);
                // Tabs already built are rebound with the new detail. Tabs not yet opened pick it
                // up in their constructors when first selected.
                for (IHoldView iv : contentViews) {
                    if (iv != null) {
                        iv.binData(mDoctorHomeTo, 0, false);
                    }
                }
            }
        }

        @Override
        public void onDestroyView() {
            // The null check covers the case where the view is destroyed before onViewCreated set
            // up the loader; the loader is released before the base class tears down the view.
            if (headImageViewLoadHelp != null) {
                headImageViewLoadHelp.destroy();
            }
            super.onDestroyView();
        }

        @Override
        public void onCheckedChanged(RadioGroup r, int checkedId) {
            int index = -1;
            switch (checkedId) {
                case R.id.rb_1: {
                    index = 0;
                    // Each tab view is built once and cached, so switching back reuses it with the
                    // data already bound.
                    if (contentViews[index] == null) {
                        contentViews[index] = new Doctor_home_intro_view(activity);
                    }
                }
                break;
                case R.id.rb_2: {
                    index = 2;
                    if (contentViews[index] == null) {
                        contentViews[index] = new Doctor_home_comment_View(activity);
                    }
                }
                break;
            }
            // Only one tab view is attached at a time: the container is emptied and then gets the
            // selected view.
            content.removeAllViews();
            content.addView(((BaseView) contentViews[index]).getView());
        }

        @Override
        protected PullToRefreshScrollView initPullToRefreshScrollView() {
            return (PullToRefreshScrollView) findViewById(R.id.scv_pull);
        }

        @Override
        protected boolean isDataNull() {
            return mDoctorHomeTo == null;
        }

        private class Doctor_home_intro_view extends BaseView implements IHoldView {

            public Doctor_home_intro_view(Context context) {
                super(context);
                // Inflating with content as parent but without attaching gives the view the
                // container's layout params; onCheckedChanged attaches it.
                mView = getActivity().getLayoutInflater().inflate(R.layout.view_doctor_home_intro,
                        content, false);
                // Binding right after inflation fills the text when the detail has already loaded;
                // otherwise the next successful load fills it.
                binData(null, 0, false);
            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {
                if (mDoctorHomeTo != null) {
                    TextView tv_content1 = (TextView) findViewById(R.id.tv_content1);
                    // An empty profile shows the placeholder text; any other profile is rendered
                    // as HTML.
                    tv_content1.setText(StringUtils.isEmpty(mDoctorHomeTo.info.profile) ? "暂无简介"
                            : Html.fromHtml(mDoctorHomeTo.info.profile));
                }
                return null;
            }
        }

        private class Doctor_home_comment_View extends BaseView implements IHoldView, View.OnClickListener {
            private TextView tv_comment_not, tv_comment_all;
            private ViewGroup contentView;

            public Doctor_home_comment_View(Context context) {
                super(context);
                mView = getActivity().getLayoutInflater().inflate(R.layout.view_doctor_home_comment,
                        content, false);
                // The container holding the preview comment rows, looked up through this view.
                contentView = (ViewGroup) findViewById(R.id.content);
                tv_comment_not = (TextView) mView.findViewById(R.id.tv_comment_not);
                tv_comment_all = (TextView) mView.findViewById(R.id.tv_comment_all);
                tv_comment_all.setOnClickListener(this);
                binData(null, 0, false);
            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {
                // Before the detail has loaded there is nothing to show; the load binds it later.
                if (mDoctorHomeTo == null)
                    return null;
                // binData runs again after every successful refresh, so old rows are removed
                // first; without this, each refresh would add another copy of the preview.
                contentView.removeAllViews();
                // show at most two comments
                int size = CollectionHelp.getSize(mDoctorHomeTo.comment) <= 2 ?
                        CollectionHelp.getSize(mDoctorHomeTo.comment) : 2;
                // At most two comments are previewed, e.g. 5 comments show 2 and 1 comment shows
                // 1. With none, the placeholder is shown and the "all" link is hidden; comments
                // from a later refresh show it again.
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        // Each preview row is a new list row view from the all-comments screen,
                        // added to the container and then bound to one comment.
                        DoctorAllCommentsActivity.DoctorAllCommentsFragment.HoldView itemView
                                = new DoctorAllCommentsActivity
                                .DoctorAllCommentsFragment.HoldView(getActivity());
                        contentView.addView(itemView);
                        itemView.binData(mDoctorHomeTo.comment.get(i), 0, false);
                    }
                    tv_comment_not.setVisibility(View.GONE);
                    tv_comment_all.setVisibility(View.VISIBLE);
                } else {
                    tv_comment_not.setVisibility(View.VISIBLE);
                    tv_comment_all.setVisibility(View.GONE);
                }
                return null;
            }


            @Override
            public void onClick(View view) {
                // Opens the full comment list for the doctor whose id this fragment was given.
                ActivityRequest.goDoctorAllCommentsActivity(getActivity(), doctorId);
            }
        }
    }
}
