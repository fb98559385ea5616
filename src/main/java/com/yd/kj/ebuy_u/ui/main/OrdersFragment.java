/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list in which each row can be slid
 * open to reveal a delete button and carries one action button chosen from the order status. Pages
 * are fetched in the background through getParam and onExecuting, then merged into resoulist,
 * which the adapter reads. Confirm-receipt, cancel and delete each run as their own task that
 * shows a progress bar and refreshes the list when it succeeds. Returning with RESULT_OK from the
 * detail or comment screens also forces a refresh.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.OrderCancelTask;
import com.yd.kj.ebuy_u.biz.OrderHelp;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends LoadListPullToRefreshFragmentC<Object[]>
        implements AdapterView.OnItemClickListener {

    /**
     * The two request codes are told apart only in onActivityResult, and both lead to the same
     * refresh.
     */
    private static final int requestCodeOrderCommentUp = 1;
    private static final int requestCodeOrderDetailActivity = 2;

    public static OrdersFragment getInstance() {
        OrdersFragment f = new OrdersFragment();
        Bundle data = new Bundle();
        f.setArguments(data);
        return f;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private static class OrderTo {
        @SerializedName("order_sn")
        public String order_sn;
        @SerializedName("status")
        public int status;
        @SerializedName("status_text")
        public String status_text;

        @SerializedName("add_time")
        public String add_time;
        @SerializedName("seller_id")
        public String seller_id;
        @SerializedName("seller_name")
        public String seller_name;
        @SerializedName("order_amount")
        public String order_amount;
        @SerializedName("payment")
        public String payment;
        @SerializedName("quantity")
        public String quantity;
        @SerializedName("avatar")
        public String avatar;

        @SerializedName("had_comment")
        public boolean had_comment;
    }

    private static class OrderWarp {
        @SerializedName("image_url")
        public String image_url;
        @SerializedName("orders")
        public List<OrderTo> orders;
    }

    @Override
    protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
        int ip = -1;
        // The ++ip indexing reads param[0] and then param[1], in the order getParam builds them:
        // the context first, then the page number.
        Context c = (Context) param[++ip];
        String page_no = (String) param[++ip];

        ResponEntity<Object> re = ResponEntity.fromJson(
                Api.orders(c, page_no, sa), OrderWarp.class);

        // Only the wrapper's data is touched here; when fromJson yields no data the response is
        // returned as it is.
        if (re.getData() != null) {
            OrderWarp o = (OrderWarp) re.getData();
            List<OrderTo> ls = o.orders;
            if (ls != null)
                for (OrderTo l : ls) {
                    // avatar is delivered relative to image_url
                    if (l != null)
                        l.avatar = o.image_url + l.avatar;
                }
        }
        return re;
    }

    @Override
    protected Object[] getParam(int pageindex) {
        // The page index is sent as a string, so page 3 becomes "3".
        return new Object[]{
                getActivity().getApplicationContext(),
                pageindex + ""
        };
    }

    /**
     * Holds every row the adapter shows; binDataAuto fills it from each page, and getCount and
     * getItem read it directly.
     */
    private final List<OrderTo> resoulist = new ArrayList<>();

    @Override
    protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
        OrderWarp o = (OrderWarp) r;
        // A null wrapper is passed on as a null list, so binDataAuto still receives hasNextPage.
        binDataAuto(resoulist, o == null ? null : o.orders,
                hasNextPage);
    }

    private ImageViewLoadHelp mImageViewLoadHelp;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off the base class's isInitLoad flag; the first load here comes from forceRefresh
        // in onResume.
        isInitLoad = false;

        TitleBarView.init(this).setTitleStr("订单");
        mlistView.setOnItemClickListener(this);
        ViewHelp.setSelectorNull(mlistView);
        mlistView.setDividerHeight(0);

        // The adapter must be built before any row binds, because its constructor sets color_ccc
        // and color_base, which binData reads.
        setAdapter(new MAdapter());
        mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(),
                R.dimen.dp180px), holdCycleHelp());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the fragment resumes and checkGuest returns false, the list reloads after 200
        // ms, unless a refresh is already running.
        if (!UserInfoCache.getInstance(application).checkGuest(getActivity()))
            mlistView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getListViewHelp().getIsRefresh()) {
                        forceRefresh();
                    }
                }
            }, 200);
    }

    @Deprecated
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderTo o = (OrderTo) view.getTag();
        ActivityRequest.goOrderDetailActivity(this, o.order_sn, requestCodeOrderDetailActivity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeOrderCommentUp) {
                forceRefresh();
            } else if (requestCode == requestCodeOrderDetailActivity) {
                forceRefresh();
            }
        }
    }

    /**
     * Colours for the action button, set by the MAdapter constructor: color_ccc for the muted and
     * disabled states, color_base for active ones.
     */
    int color_ccc, color_base;

    /**
     * One list row: a SlideView whose content is the inflated order layout and whose second view
     * is a delete button. Click handling for the row, its button and its delete button is routed
     * through this view.
     */
    private class HoldView extends LinearLayout implements
            IHoldView<OrderTo>, View.OnClickListener {

        SlideView slideView;
        private TextView btn_del;
        View contentView;

        public HoldView(Context context) {
            super(context);

            slideView = new SlideView(context);

            // The layout is inflated against slideView.mViewContent so that it takes that parent's
            // layout params, but it is attached later through setContentView.
            contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout
                    .item_order, slideView.mViewContent,
                    false);


            LinearLayout.LayoutParams slideViewl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            slideViewl.topMargin = getResources().getDimensionPixelSize(R.dimen.dp22px);


            addView(slideView, slideViewl);

            // The content must be attached before the findViewById calls below, because they
            // search this view's descendants.
            slideView.setContentView(contentView);

            // delete button revealed by sliding the item
            btn_del = new TextView(getActivity());
            btn_del.setLayoutParams(new LayoutParams(getResources().
                    getDimensionPixelSize(R.dimen.dp200px), LayoutParams.MATCH_PARENT));
            btn_del.setText("删除");
            btn_del.setGravity(Gravity.CENTER);
            btn_del.setTextColor(Color.WHITE);
            btn_del.setTextSize(16);
            btn_del.setBackgroundResource(R.drawable.sl_common_selector);
            // The 22px top margin is reused here as the button's left and right padding.
            btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
            btn_del.setId(R.id.btn_del);
            btn_del.setClickable(true);
            btn_del.setOnClickListener(this);
            slideView.setSecondView(btn_del);

            slideView.setBackgroundResource(R.drawable.sl_bg_line_white_top_bottom);
            slideView.setClickable(true);
            slideView.setOnClickListener(this);

            setOrientation(HORIZONTAL);

            tv_state = (TextView) findViewById(R.id.tv_state);
            img = (ImageView) findViewById(R.id.img);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_num = (TextView) findViewById(R.id.tv_num);
            tv_price = (TextView) findViewById(R.id.tv_price);
            tv_date = (TextView) findViewById(R.id.tv_date);
            btn = (TextView) findViewById(R.id.btn);
            btn.setOnClickListener(this);
        }

        private TextView tv_state;
        private ImageView img;
        private TextView tv_name;
        private TextView tv_num;
        private TextView tv_price;
        private TextView tv_date;
        private TextView btn;

        @Override
        public Object binData(OrderTo o,
                              int position, boolean isonPause) {
            // The row tag is what onItemClick reads. The delete button also holds the order and
            // its SlideView, so its click handler can close the slide and find the order.
            setTag(o);

            btn_del.setTag(o);
            btn_del.setTag(R.id.content, slideView);
            // A recycled row may have been left slid open by its previous order, so it is closed
            // on every bind.
            slideView.shrink();
            slideView.setTag(o);


            // When isonPause is true, the image is cleared rather than loaded.
            if (isonPause) {
                img.setImageDrawable(null);
            } else {
                mImageViewLoadHelp.setImage(img, o.avatar);
            }
            tv_state.setText(o.status_text);
            tv_name.setText(o.seller_name);
            tv_num.setText(o.quantity + "份");
            tv_price.setText("\uffe5" + o.order_amount);
            tv_date.setText(o.add_time);


            if (OrderHelp.isCancel(o.status)) {
                // For a cancelled order each text is moved into its hint and the text is emptied.
                // The same values then show in the hint colour, which marks the row as cancelled.
                tv_state.setHint(tv_state.getText());
                tv_name.setHint(tv_name.getText());
                tv_num.setHint(tv_num.getText());
                tv_price.setHint(tv_price.getText());
                tv_date.setHint(tv_date.getText());

                tv_state.setText("");
                tv_name.setText("");
                tv_num.setText("");
                tv_price.setText("");
                tv_date.setText("");
            }

            //已取消 待付款 待发货 待收货 已完成
            btn.setEnabled(true);
            btn.setVisibility(VISIBLE);
            // The keyed tag picks the click action. It is reset to -1 on every bind, so a recycled
            // row never keeps an earlier order's action, and -1 leads to the comment screen in
            // onClick.
            btn.setTag(R.id.btn, -1);
            // The checks run in order and the first match wins. A completed order gets a comment
            // button, disabled once it has been commented. Then come confirm-receipt and cancel,
            // and any other status hides the button.
            if (OrderHelp.isCmplete(o.status)) {
                if (o.had_comment) {
                    btn.setText("已评论");
                    btn.setEnabled(false);
                    btn.setTextColor(color_ccc);
                    btn.setBackgroundResource(R.drawable.bg_box_corners_ccc_8);
                } else {
                    btn.setText("评论");
                    btn.setTextColor(color_base);
                    btn.setBackgroundResource(R.drawable.bg_box_corners_base_8);
                }

            } else if (OrderHelp.userCanConfirm(o.status)) { //待收货
                btn.setText("确认收货");
                // The task class's hashCode is used only as a marker, which onClick compares
                // against the same expression.
                btn.setTag(R.id.btn, OkTask.class.hashCode());
                btn.setTextColor(color_base);
                btn.setBackgroundResource(R.drawable.bg_box_corners_base_8);
            } else if (OrderHelp.userCanCancel(o.status)) {
                btn.setText("取消订单");
                btn.setTag(R.id.btn, CancelTask.class.hashCode());
                btn.setTextColor(color_ccc);
                btn.setBackgroundResource(R.drawable.bg_box_corners_ccc_8);
            } else if (OrderHelp.isCancel(o.status)) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.GONE);
            }


            // The plain tag stores the order beside the keyed action tag. onClick reads the order
            // from here.
            btn.setTag(o);


            return null;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_del) {
                final OrderTo o = (OrderTo) v.getTag();
                ((SlideView) v.getTag(R.id.content)).shrink();

                // Only completed or cancelled orders may be deleted; any other status only shows a
                // tips dialog.
                if (!OrderHelp.isCmplete(o.status) && !OrderHelp.isCancel(o.status))
                    ViewHelp.showAlertTipsDialog(getActivity(), "该订单未完成，不可删除", "确定", null);
                else {
                    ViewHelp.showAlertDialog(getActivity(), "确定删除该订单？", "确定", "取消"
                            , new Runnable() {
                                @Override
                                public void run() {
                                    new DeleteTask(application).exec(o
                                            .order_sn);


                                }
                            }, null);
                }
                return;
            }
            // A click on the row body opens the order detail. The request code makes
            // onActivityResult refresh the list when that screen returns OK.
            if (v instanceof SlideView) {

                final OrderTo o = (OrderTo) v.getTag();
                ActivityRequest.goOrderDetailActivity(OrdersFragment.this, o.order_sn, requestCodeOrderDetailActivity);

            } else {

                final OrderTo o = (OrderTo) btn.getTag();

                if (btn == v) {
                    if ((Integer) btn.getTag(R.id.btn) == CancelTask.class.hashCode()) {


                        // A second cancel is blocked while one is running. The check is repeated
                        // inside the dialog callback, because a task may have started while the
                        // dialog was open.
                        if (oldCancelTask == null) {
                            ViewHelp.showAlertDialog(getActivity(), "确认取消订单？", "确认", "不取消"
                                    , new Runnable() {
                                        @Override
                                        public void run() {

                                            if (oldCancelTask == null) {
                                                oldCancelTask = new CancelTask(application);
                                                oldCancelTask.exec(o.order_sn);
                                            }

                                        }
                                    }, null);
                        }
                    } else if ((Integer) btn.getTag(R.id.btn) == OkTask.class.hashCode()) {

                        if (oldOkTask == null) {
                            ViewHelp.showAlertDialog(getActivity(), "确认收货", "货已到手", "取消"
                                    , new Runnable() {
                                        @Override
                                        public void run() {

                                            if (oldOkTask == null) {
                                                oldOkTask = new OkTask(application);
                                                oldOkTask.exec(o.order_sn);
                                            }


                                        }
                                    }, null);
                        }
                    } else
                        ActivityRequest.goOrderCommentUpActivity(OrdersFragment.this, o.order_sn, o.seller_name, requestCodeOrderCommentUp, true);
                }
            }
        }
    }

    /**
     * Rows come from resoulist, and a new HoldView is created each time createHoldView is called.
     */
    private class MAdapter extends BaseHoldAdapter {

        public MAdapter() {
            super(holdCycleHelp());
            color_ccc = getResources().getColor(R.color.com_line);
            color_base = getResources().getColor(R.color.base_color);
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
        public IHoldView<OrderTo> createHoldView(int position, View convertView,
                                                 ViewGroup parent) {
            return new HoldView(getActivity());
        }

    }

    /**
     * Set in onPreExecute and cleared in onEnd; while it is non-null, the confirm-receipt dialog
     * is not offered again.
     */
    private OkTask oldOkTask;

    /**
     * Sends the confirm-receipt request for one order and refreshes the list when it succeeds.
     */
    private class OkTask extends
            AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

        public OkTask(Context context) {
            super(OkTask.class.getName(), context, null);
        }

        @Override
        public void onPreExecute() {
            oldOkTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(getActivity(), "确认订单", false,
                    this, null);
        }

        public int exec(String order_sn) {
            // The application context and order_sn go in that order, which is the order
            // onExecuting reads them back.
            return super.execTask(new Object[]{
                    getActivity().getApplication(), order_sn,
            });
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            String order_sn = (String) param[++ip];


            // A null class is passed because the response carries no data to parse.
            return ResponEntity.fromJson(Api.order_receive(c, order_sn, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // The field is cleared only if it still points to this task, so a newer task's
            // reference is left in place.
            if (oldOkTask == this)
                oldOkTask = null;

            ViewHelp.disTaskProgressBar(this);
            // Once the task has been cancelled or the fragment is exiting, the tips and the
            // refresh are skipped; the progress bar is still dismissed first.
            if (isCancel || OrdersFragment.this.isExit()) {
                return;
            }
            r.showTips(getActivity());
            if (r.isSuccess()) {
                forceRefresh();
            }
        }

    }

    /**
     * Set while a cancel task is running and cleared in its onEnd; onClick checks it before
     * showing the cancel dialog.
     */
    private CancelTask oldCancelTask;

    /**
     * Cancels an order; the request and its execution come from OrderCancelTask. This class adds
     * the progress bar and the tracking in oldCancelTask.
     */
    private class CancelTask extends OrderCancelTask {
        public CancelTask(Context context) {
            super(CancelTask.class.getName(), context, null);
        }

        @Override
        public void onPreExecute() {
            oldCancelTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(getActivity(), "取消订单", false,
                    this, null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            if (oldCancelTask == this)
                oldCancelTask = null;

            ViewHelp.disTaskProgressBar(this);
            if (isCancel || OrdersFragment.this.isExit()) {
                return;
            }
            r.showTips(getActivity());

            if (r.isSuccess()) {
                forceRefresh();
            }


        }

    }


    /**
     * Set in onPreExecute and cleared in onEnd, like the other task fields, but the delete path in
     * onClick does not check it.
     */
    private DeleteTask deleteTask;

    /**
     * Deletes one order through Api.order_delete and refreshes the list when it succeeds. Its
     * parameter handling mirrors OkTask.
     */
    private class DeleteTask extends
            AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

        public DeleteTask(Context context) {
            super(DeleteTask.class.getName(), context, null);
        }

        @Override
        public void onPreExecute() {
            deleteTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除订单", false,
                    this, null);
        }

        public int exec(String order_sn) {
            return super.execTask(new Object[]{
                    getActivity().getApplication(), order_sn,
            });
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            String order_sn = (String) param[++ip];


            return ResponEntity.fromJson(Api.order_delete(c, order_sn, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            if (deleteTask == this)
                deleteTask = null;

            ViewHelp.disTaskProgressBar(this);
            if (isCancel || OrdersFragment.this.isExit()) {
                return;
            }

            r.showTips(getActivity());
            if (r.isSuccess()) {
                forceRefresh();
            }

        }

    }
}
