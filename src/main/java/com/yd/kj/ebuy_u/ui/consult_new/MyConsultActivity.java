/*
 * Shows the user's consultations in three tabs: all, replied and awaiting reply, each a
 * MyConsultFragment bound to one status code. The fragment loads pages through
 * LoadListPullToRefreshFragmentC. getParam packs context, page number and status; onExecuting
 * calls the API and parses a List of ConsultTo; onExecutEndSuccess merges the page into resoulist,
 * which the adapter reads. Each row is a HoldView showing the doctor, the question text and a
 * status badge. Tapping the avatar, the badge or the row opens the doctor page, an evaluation
 * screen or the consultation detail. Every resume forces a reload.
 */
package com.yd.kj.ebuy_u.ui.consult_new;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.OvalImageView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.ConsultHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.LazyShowDelayDelTabActivityM;
import com.yd.kj.ebuy_u.ui.UIConfige;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyConsultActivity extends LazyShowDelayDelTabActivityM {
    public List<ConsultTo> consultList = new ArrayList<> ();

    @Override
    public boolean isCanRemoveFragment(int item) {
        return true;
    }

    @Override
    public int getDelayDelSeconds(int item) {
        return 5;
    }

    @Override
    protected int getContentLayoutResID() {
        return R.layout.content_tab_3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlocks the pager so tabs can also be changed by swiping.
        mViewPager.setLocked(false);
        TitleBarView.initfromForceAttachBack(this).setTitleStr("我的咨询");


        // Labels follow createFragment's order: 0 is all, 1 is replied, 2 is awaiting reply.
        radioButtons[0].setText("全部");
        radioButtons[1].setText("已回复");
        radioButtons[2].setText("待回复");
    }

    @Override
    protected int getPageCount() {
        return 3;
    }

    @Override
    protected Fragment createFragment(int item) {
        // Tab 0 maps to status "0", tab 1 to "6", and any other index to "5". getPageCount keeps
        // the index within 0 to 2.
        return item == 0 ? MyConsultFragment.getInstance(MyConsultFragment.CONSULT_STATUS_All) : item == 1 ? MyConsultFragment.getInstance(MyConsultFragment.CONSULT_STATUS_REPLYED)
                : MyConsultFragment.getInstance(MyConsultFragment.CONSULT_STATUS_UNREPLY);
    }

    private static class ConsultTo {
        @SerializedName("cons_id")
        public long cons_id;
        @SerializedName("order_sn")
        public String order_sn;
        @SerializedName("type")
        public String type;
        @SerializedName("context")
        public String context;
        @SerializedName("p_userid")
        public String p_userid;
        @SerializedName("d_userid")
        public String d_userid;
        @SerializedName("d_uuid")
        public String d_uuid;

        @SerializedName("avatar")
        public String avatar;
        @SerializedName("d_username")
        public String d_username;
        @SerializedName("add_time")
        public String add_time;
        @SerializedName("status")
        public int status;
        @SerializedName("amount")
        public int amount;
        @SerializedName("job_title")
        public String job_title;
    }

    public static class MyConsultFragment extends
            LoadListPullToRefreshFragmentC<Object[]> implements
            AdapterView.OnItemClickListener {
        /**
         * These strings are sent as the status filter in each page request.
         */
        public static final String CONSULT_STATUS_All = "0";
        public static final String CONSULT_STATUS_REPLYED = "6";
        public static final String CONSULT_STATUS_UNREPLY = "5";
        /**
         * Rows shown by the adapter. They are filled only through binDataAuto in
         * onExecutEndSuccess.
         */
        private final ArrayList<ConsultTo> resoulist = new ArrayList<ConsultTo>();
        private MyConsultAdapter myConsultAdapter;
        private String consult_status;
        /**
         * Shared by all rows of this fragment and created by the first HoldView built.
         */
        private ImageViewLoadHelp headImageViewLoadHelp;

        public static MyConsultFragment getInstance(String status) {
            return getInstance(new MyConsultFragment(), status);
        }

        /**
         * Stores the status in the fragment's arguments under "status", which initData reads back.
         * Android requires setArguments before the fragment is added.
         */
        public static MyConsultFragment getInstance(MyConsultFragment myConsultFragment, String status) {
            MyConsultFragment consultFragment = myConsultFragment;
            Bundle data = new Bundle();
            data.putString("status", status);
            consultFragment.setArguments(data);
            return consultFragment;
        }

        @Override
        protected void initData() {
            super.initData();
            consult_status = getArguments()
                    .getString("status");
        }

        /**
         * Reuses an existing fragment instance and sets it to the all-status filter.
         */
        public static MyConsultFragment getInstanceSelect(
                MyConsultFragment myConsultFragment) {
            return getInstance(myConsultFragment, CONSULT_STATUS_All);
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_common_list_notitle;
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {

            // Set before super.onViewCreated so the base class reads it during setup. Loading is
            // then driven by onResume's forceRefresh.
            isInitLoad = false;
            super.onViewCreated(view, savedInstanceState);
            ViewHelp.setSelectorNull(mlistView);


            // The adapter reads resoulist directly, so it takes only the lifecycle helper.
            this.myConsultAdapter = new MyConsultAdapter(holdCycleHelp());
            setAdapter(myConsultAdapter);

            mlistView.setOnItemClickListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads each time the fragment resumes, so returning from the detail or evaluation
            // screens shows current statuses.
            forceRefresh();
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // r is the List of ConsultTo parsed in onExecuting. binDataAuto merges it into
            // resoulist together with hasNextPage.
            binDataAuto(resoulist, (Collection<ConsultTo>) r, hasNextPage);
        }

        private class MyConsultAdapter extends BaseHoldAdapter {

            public MyConsultAdapter(CycleHelp ch) {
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
            public IHoldView<ConsultTo> createHoldView(int position, View convertView,
                                                       ViewGroup parent) {
                return new HoldView(getActivity());
            }

        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] params, StopAble sa) {

            // Unpacks in the order getParam builds: context, page number string, status.
            int ip = -1;
            Context context = (Context) params[++ip];
            String page_no = (String) params[++ip];
            String consult_status = (String) params[++ip];

            // The TypeToken sets the parse target to a List of ConsultTo.
            return ResponEntity.fromJson(Api.get_my_consult(context, page_no, consult_status,
                    sa), new TypeToken<List<ConsultTo>>() {}.getType());
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // Application context, page index as a string (page 2 becomes "2") and this fragment's
            // status, in the order onExecuting expects.
            return new Object[]{getActivity().getApplicationContext(), String.valueOf(pageindex), consult_status
            };
        }

        public class HoldView extends LinearLayout implements IHoldView<ConsultTo>, View.OnClickListener {

            private TextView tv_consult_content;
            private HoldView holdView;
            private OvalImageView img_head;
            private TextView tv_name;
            private TextView tv_desc;
            private TextView tv_consult_time;
            private TextView tv_consult_evaluate;

            public HoldView(Context context) {
                super(context);
                // The first row built creates the shared avatar loader, with the default doctor
                // head as both the loading and the error image.
                if (headImageViewLoadHelp == null) {
                    headImageViewLoadHelp = UIConfige.createImageViewLoadHelpHead(getActivity(),
                            ViewHelp.getPX(getActivity(), R.dimen.dp100px), holdCycleHelp());
                    headImageViewLoadHelp.setLoadingImg(R.drawable.ic_doctor_head_default);
                    headImageViewLoadHelp.setErrorImg(R.drawable.ic_doctor_head_default);
                }

                // inflate with this as root returns this view, so the cast holds and holdView is
                // the row itself.
                holdView = (HoldView) getActivity().getLayoutInflater().inflate(R.layout.item_my_consult, this);
                img_head = (OvalImageView) holdView.findViewById(R.id.img_head);
                tv_consult_content = (TextView) holdView.findViewById(R.id.tv_consult_content);
                tv_consult_evaluate = (TextView) holdView.findViewById(R.id.tv_consult_evaluate);
                tv_name = (TextView) holdView.findViewById(R.id.tv_name);
                tv_desc = (TextView) holdView.findViewById(R.id.tv_desc);
                tv_consult_time = (TextView) holdView.findViewById(R.id.tv_consult_time);

                img_head.setOnClickListener(this);
                tv_consult_evaluate.setOnClickListener(this);

            }

            @Override
            public Object binData(ConsultTo obj, int position, boolean isonPause) {
                // The tag lets onClick and onItemClick recover the bound item.
                holdView.setTag(obj);
                headImageViewLoadHelp.setImage(img_head, obj.avatar);
                tv_consult_content.setText(obj.context);
                // With a job title, the name gets a trailing slash and the title goes into
                // tv_desc: name N and title T show as "N/" followed by "T". Without a title, only
                // the name shows.
                tv_name.setText(TextUtils.isEmpty(obj.job_title) ? obj.d_username : obj.d_username + "/");
                tv_desc.setText(obj.job_title);
                tv_consult_time.setText(obj.add_time);
                // Statuses are checked in this order and the first match wins; every branch makes
                // the badge visible. A status none of the helpers match shows ConsultHelp's status
                // text on the to-be-evaluated background.
                if (ConsultHelp.isUnReply(obj.status)) {
                    tv_consult_evaluate.setText("未回复");
                    tv_consult_evaluate.setBackgroundResource(R.drawable.shape_consult_unreply_bg);
                    tv_consult_evaluate.setVisibility(VISIBLE);

                } else if (ConsultHelp.isReply(obj.status)) {
                    tv_consult_evaluate.setText("已回复");
                    tv_consult_evaluate.setBackgroundResource(R.drawable.shape_consult_replyed_bg);
                    tv_consult_evaluate.setVisibility(VISIBLE);

                } else if (ConsultHelp.isUnComment(obj.status)) {
                    tv_consult_evaluate.setText("待评价");
                    tv_consult_evaluate.setBackgroundResource(R.drawable.shape_consult_unevaluate_bg);
                    tv_consult_evaluate.setVisibility(VISIBLE);

                } else if (ConsultHelp.isComment(obj.status)) {
                    tv_consult_evaluate.setText("已评价");
                    tv_consult_evaluate.setBackgroundResource(R.drawable.shape_consult_evaluated_bg);
                    tv_consult_evaluate.setVisibility(VISIBLE);
                } else {
                    tv_consult_evaluate.setText(ConsultHelp.getStatusStr(obj.status));
                    tv_consult_evaluate.setBackgroundResource(R.drawable.shape_consult_unevaluate_bg);
                    tv_consult_evaluate.setVisibility(VISIBLE);
                }
                return null;
            }

            @Override
            public void onClick(View view) {
                // The item comes from the tag binData set, so a click acts on the currently bound
                // item.
                ConsultTo obj = (ConsultTo) holdView.getTag();
                switch (view.getId()) {
                    case R.id.img_head:
                        // An empty id or "0" means there is no doctor page to open, so a tip is
                        // shown instead.
                        if (!TextUtils.isEmpty(obj.d_userid) && !TextUtils.equals("0", obj.d_userid)) {
                            ActivityRequest.goDoctorHomeActivity(getActivity(), obj.d_userid);
                        }else {
                            ViewHelp.showTips(getActivity(), "医生主页不存在！");
                        }

                        break;
                    case R.id.tv_consult_evaluate:
                        // The badge navigates only for the to-be-evaluated status, passing cons_id
                        // and 0; other statuses ignore the click.
                        if (ConsultHelp.isUnComment(obj.status)) {
                            ActivityRequest.goDoctorEvaluateActivity(getActivity(),
                                    obj.d_userid, obj.d_username, obj.avatar, obj.job_title, obj.cons_id, 0);
                        }
                        break;
                }
            }
        }

        /**
         * Reads the ConsultTo stored as the tag of the clicked row view and opens its detail by
         * cons_id.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConsultTo obj = (ConsultTo) view.getTag();
            ActivityRequest.goConsultViewActivity(getActivity(), obj.cons_id);
        }

    }

}
