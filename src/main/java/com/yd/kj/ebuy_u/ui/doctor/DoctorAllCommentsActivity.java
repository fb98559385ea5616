/*
 * Shows every patient comment on one doctor as a paged pull-to-refresh list. The activity takes
 * the doctor id from its intent and hands it to the fragment through the fragment's arguments. For
 * each page index the fragment builds request parameters and fetches that page. It parses the JSON
 * into a list of comment entities and passes each page to binDataAuto together with resoulist, the
 * list the adapter reads for its count and rows. Each row is a HoldView, which the doctor home
 * screen in this document also uses for its comment preview.
 */
package com.yd.kj.ebuy_u.ui.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.entity.DoctorCommentSimpleEntity;
import com.yd.kj.ebuy_u.netapi.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 所有医生评论
 */
public class DoctorAllCommentsActivity extends BaseFragmentWrapActivity {

    /**
     * The intent extra "doctorId" is passed unchanged into the fragment argument of the same key,
     * which initData reads back.
     */
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return DoctorAllCommentsFragment.getInstance(
                getIntent().getStringExtra("doctorId"));
    }

    public static class DoctorAllCommentsFragment extends LoadListPullToRefreshFragmentC<Object[]> {

        private String doctorId;
        /**
         * Comment rows shown by the list; getCount and getItem read this list directly, and in the
         * shown code only binDataAuto is given it to fill.
         */
        private final List<DoctorCommentSimpleEntity> resoulist = new ArrayList<>();

        /**
         * @param doctorId 医生id
         */
        public static DoctorAllCommentsFragment getInstance(String doctorId) {
            // The id goes into the arguments bundle rather than a field, so it is kept when
            // Android recreates the fragment from its arguments.
            DoctorAllCommentsFragment f = new DoctorAllCommentsFragment();
            Bundle data = new Bundle();
            data.putString("doctorId", doctorId);
            f.setArguments(data);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
            doctorId = getArguments().getString("doctorId");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this)
                    .setBtnLeftIc(R.drawable.btn_back)
                    .setTitleStr("全部评价");
            // The adapter shares the fragment's CycleHelp and always reads resoulist, so it shows
            // whatever binDataAuto has put there.
            DoctorAllCommentAdapter doctorAllCommentAdapter = new DoctorAllCommentAdapter(getCycleHelp());
            setAdapter(doctorAllCommentAdapter);
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            // Reads the parameters in the order getParam builds them. Pre-incrementing from -1
            // takes indexes 0, 1 and 2: context, doctor id and page index as a string. The
            // TypeToken makes the response data parse as a List of DoctorCommentSimpleEntity.
            int i = -1;
            Context c = (Context) param[++i];
            String doctor_id = (String) param[++i];
            String page_no = (String) param[++i];
            return ResponEntity.fromJson(Api
                    .getDoctorAllComments(c, doctor_id, page_no, sa), new TypeToken<List<DoctorCommentSimpleEntity>>() {
            }.getType());
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // The page index is sent as text, e.g. page 2 becomes "2", to match the String cast in
            // onExecuting.
            return new Object[]{MyApplication.getInstance(getActivity()), doctorId, String.valueOf(pageindex)};
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // The unchecked cast holds because onExecuting parses the data as a list of
            // DoctorCommentSimpleEntity.
            binDataAuto(resoulist, (Collection<? extends DoctorCommentSimpleEntity>) r, hasNextPage);
        }

        private class DoctorAllCommentAdapter extends BaseHoldAdapter {

            public DoctorAllCommentAdapter(CycleHelp ch) {
                super(ch);
            }

            @Override
            public int getCount() {
                return resoulist.size();
            }

            @Override
            public Object getItem(int position) {
                return resoulist.get(position);
            }

            @Override
            public IHoldView<DoctorCommentSimpleEntity> createHoldView(int position, View convertView, ViewGroup parent) {
                // Each call builds a fresh row view; the given position and convertView are not
                // used here.
                return new HoldView(getActivity());
            }
        }

        /**
         * Fills one comment row from a DoctorCommentSimpleEntity. It is public and static so other
         * screens can build rows without this fragment.
         */
        public static class HoldView extends RelativeLayout implements IHoldView {
            private String phone;
            private TextView
                    tv_commentor,
                    tv_comment_content,
                    tv_comment_question;
            private RatingBar rb_comment_ratingBar;

            public HoldView(Context context) {
                super(context);
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_doctor_all_comments, this);

                tv_commentor = (TextView) view.findViewById(R.id.tv_commentor);
                rb_comment_ratingBar = (RatingBar) view.findViewById(R.id.rb_comment_ratingBar);
                tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
                tv_comment_question = (TextView) view.findViewById(R.id.tv_comment_question);
            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {
                DoctorCommentSimpleEntity comment = (DoctorCommentSimpleEntity) obj;
                phone = comment.telephone;
                // Numbers longer than 7 characters keep the first three and everything from index
                // 7, with four stars in between. For example, "13812345678" shows as
                // "138****5678", and an 8-character value keeps only its last character after the
                // stars. Seven characters or fewer show the anonymous label.
                if (phone.length() > 7) {
                    tv_commentor.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                } else {
                    tv_commentor.setText("匿名用户");
                }
                // The cast drops any fraction of the star value, e.g. 4.5 becomes 4.
                rb_comment_ratingBar.setProgress((int) comment.star);//评论星级
                tv_comment_content.setText(comment.commnet);//评论内容
                tv_comment_question.setText("问题：" + comment.question);
                return null;
            }
        }
    }
}
