/*
 * Shows one doctor's profile and the comments on them in a pull-to-refresh list. The activity
 * passes its "s_userid" intent extra to a fragment, which reads it back from its arguments,
 * fetches data through Api.get_doctor_info and parses the response into DoctorInfoTo. After a
 * successful load, the comments fill the list and the profile fields fill a header view that is
 * hidden until a non-null result arrives. The license button opens DoctorLicenseView with the
 * stored license fields.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.UIConfige;
import com.yd.kj.ebuy_u.ui.doctor.DoctorLicenseView;

import java.util.ArrayList;
import java.util.List;

/**咨询-医生详情
 */
@Deprecated
public class ConsultDoctorDetailActivity  extends BaseFragmentWrapActivity {
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return ConsultDoctorDetailFragment.getInstance(getIntent().getStringExtra("s_userid"));
    }
    /**
     * Gson target for the doctor info response, with JSON keys given by SerializedName rather than
     * by field names.
     */
    private static class DoctorInfoTo{
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("doctor_name")
        public String doctor_name;
        @SerializedName("honor")
        public String honor;
        @SerializedName("qa_number")
        public String qa_number;
        @SerializedName("rate")
        public String rate;
        @SerializedName("ability_rate")
        public int ability_rate;
        @SerializedName("service_rate")
        public int service_rate;
        @SerializedName("license_number")
        public String license_number;
        @SerializedName("license_image")
        public String license_image;
        @SerializedName("license_org")
        public String license_org;
        @SerializedName("license_name")
        public String license_name;
        /**
         * Field names differ from their keys: "service_rate" fills global_scores, which drives the
         * rating bar; "user_name" fills phone_mob, shown as the author; and "comment" fills
         * content.
         */
        private static class Comment{
            @SerializedName("add_time")
            public String add_time;
            @SerializedName("service_rate")
            public int global_scores;
            @SerializedName("user_name")
            public String phone_mob;
            @SerializedName("comment")
            public String content;
        }
        /**
         * In the outer object, the "comment" key holds the comment list; it is a different key
         * from the string "comment" inside each Comment.
         */
        @SerializedName("comment")
        public List<Comment> comments;
    }


    public static class ConsultDoctorDetailFragment extends LoadListPullToRefreshFragmentC<Object[]> implements View.OnClickListener{
        private ImageViewLoadHelp headImageViewLoadHelp;
        /**
         * The id goes into the argument bundle, which Android keeps when it recreates a fragment,
         * and initData reads it back from there.
         */
        public static ConsultDoctorDetailFragment getInstance(String s_userid) {
            ConsultDoctorDetailFragment f=new ConsultDoctorDetailFragment();
            Bundle data=new Bundle();
            data.putString("s_userid",s_userid);
            f.setArguments(data);
            return f;
        }
        private String s_userid;

        @Override
        protected void initData() {
            super.initData();
            s_userid=getArguments().getString("s_userid");
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_consult_doctor_detail;
        }

        @Override
        protected boolean configIsHoldLoadSuccess() {
            return true;
        }

        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, StopAble stopAble) {
            // Starting at -1 and pre-incrementing reads slots 0 and 1, matching the order
            // {context, s_userid} built in getParam. Change both together.
            int index = -1;
            Context context = (Context) param[++index];
            String s_userid = (String) param[++index];
            return ResponEntity.fromJson(Api.get_doctor_info(context, s_userid, stopAble), DoctorInfoTo.class);
        }

        @Override
        protected Object[] getParam(int pageindex) {
            return new Object[]{getActivity().getApplicationContext(), s_userid};
        }

        @Override
        protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
            return null;
        }

        private DoctorInfoTo mDoctorInfoTo;
        /**
         * A single final list that binDataAuto fills and MAdapter reads, so the adapter never
         * needs a new list.
         */
        private final List<DoctorInfoTo.Comment> resoulist = new ArrayList<>();

        @Override
        protected void onExecutEndSuccess(Object result, boolean hasNextPage) {
            mDoctorInfoTo = (DoctorInfoTo) result;
            // A null result passes a null comment list to binDataAuto.
            binDataAuto(resoulist, mDoctorInfoTo == null ? null : mDoctorInfoTo.comments, false);
            // The header is shown only for a non-null result. Once shown, a later null result does
            // not hide it again.
            if(result!=null){
                viewhead.setVisibility(View.VISIBLE);
                DoctorInfoTo info = ((DoctorInfoTo)result);
                ImageView img_head = (ImageView) findViewById(R.id.img_head);
                TextView tv_name = (TextView) findViewById(R.id.tv_name);
                TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
                TextView tv_num = (TextView) findViewById(R.id.tv_num);
                TextView tv_rate = (TextView) findViewById(R.id.tv_rate);
                RatingBar ratingBar_able = (RatingBar) findViewById(R.id.ratingBar_able);
                RatingBar ratingBar_service_rate = (RatingBar) findViewById(R.id.ratingBar_service_rate);
                headImageViewLoadHelp.setImage(img_head, info.avatar);
                // The "/" is added only when honor is not empty. For example, name "N" with honor
                // "H" shows "N/" followed by "H", while an empty honor shows just "N".
                tv_name.setText(info.doctor_name + (StringUtils.isEmpty(info.honor) ? "" : "/"));
                tv_desc.setText(info.honor);
                tv_num.setText(info.qa_number);
                tv_rate.setText(info.rate);
                ratingBar_able.setProgress(info.ability_rate);
                ratingBar_service_rate.setProgress(info.service_rate);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks before the first successful load are ignored, because mDoctorInfoTo is still
            // null.
            if(v.getId()==R.id.tv_license && mDoctorInfoTo!=null){
                DoctorLicenseView.show(getActivity(),
                        mDoctorInfoTo.license_image, mDoctorInfoTo.license_name,
                        mDoctorInfoTo.license_org, mDoctorInfoTo.license_number);
            }
        }

        View viewhead;
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            // The head image loader must exist before onExecutEndSuccess uses it, so it is created
            // here when the view is set up.
            headImageViewLoadHelp = UIConfige.createImageViewLoadHelpHead(getActivity(), false,
                    ViewHelp.getPX(getActivity(), R.dimen.dp80px), holdCycleHelp());
            viewhead=findViewById(R.id.view_head);
            // Hidden until data arrives, then added as a list header so it scrolls with the
            // comments.
            viewhead.setVisibility(View.GONE);
            addHeaderView(mlistView, viewhead);
            findViewById(R.id.tv_license).setOnClickListener(this);
            setAdapter(new MAdapter());
        }

        /**
         * Rows come from resoulist. Each call to createHoldView builds a new HoldView, ignoring
         * position and convertView.
         */
        private class MAdapter extends BaseHoldAdapter {


            public MAdapter() {
                super(ConsultDoctorDetailFragment.this.holdCycleHelp());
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
            public IHoldView<DoctorInfoTo.Comment> createHoldView(int position, View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }
        }


        public static class HoldView extends LinearLayout implements IHoldView<DoctorInfoTo.Comment>{
            private RatingBar ratingBar1;
            private TextView tv_date;
            private TextView tv_content;
            private TextView tv_name_user;
            private View mView;
            public HoldView(Context context) {
                this(context, null);
            }
            /**
             * With no view given, the comment layout is inflated into this LinearLayout; otherwise
             * the child views are looked up in the given view.
             */
            public HoldView(Context context, View view) {
                super(context);
                if (view == null) {
                    mView = LayoutInflater.from(getContext()).inflate(R.layout.item_doctor_comment, this);
                }else{
                    mView=view;
                }
                ratingBar1 = (RatingBar) mView.findViewById(R.id.ratingBar1);
                tv_date = (TextView) mView.findViewById(R.id.tv_date);
                tv_content = (TextView) mView.findViewById(R.id.tv_content);
                tv_name_user = (TextView) mView.findViewById(R.id.tv_name_user);
            }
            @Override
            public Object binData(DoctorInfoTo.Comment comment, int position, boolean isonPause) {
                ratingBar1.setProgress(comment.global_scores);
                tv_date.setText(comment.add_time);
                tv_content.setText(comment.content);
                tv_name_user.setText(comment.phone_mob);
                return null;
            }
        }
    }
}
