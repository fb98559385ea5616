/*
 * Shows one order in a two-page screen: page 0 is the status timeline with an action button, page
 * 1 lists the goods, amounts, delivery and buyer details. The activity loads the order with
 * LoadTask on every resume and on each forceRefresh, stores it in mOrderDetailTo and pushes it to
 * whichever page already exists. Both fragments read that shared field through getActivity()
 * instead of keeping their own copy, and they replay onLoadSuccess in onViewCreated when the data
 * arrived first. User actions (cancel, confirm receipt, confirm in-store pick-up) run as tasks
 * guarded by old* fields so that only one of each runs at a time. On success each action sets
 * RESULT_OK and reloads the order.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.OrderCancelTask;
import com.yd.kj.ebuy_u.biz.OrderHelp;
import com.yd.kj.ebuy_u.cache.UIInfoCache;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.to.OrderDetailTo;
import com.yd.kj.ebuy_u.to.OrderDetailTo.Goods;
import com.yd.kj.ebuy_u.to.OrderDetailTo.Status;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.LazyShowTabActivityM;
import com.yd.kj.ebuy_u.ui.coupons.CouponsHorizontalView;

import java.util.List;

/**
 * Tab host with two pages. mOrderDetailTo is the one copy of the loaded order that both pages
 * read, and it stays null until the first successful load.
 */
public class OrderDetailActivity extends LazyShowTabActivityM implements TitleBarView.TitlebarBC {
    /**
     * Request code passed to the comment screen when the status page's button opens it.
     */
    private static final int requestCodeOrderCommentUp = 1;

    /**
     * Non-null while a pick-up confirmation runs. It is set in onPreExecute and cleared in onEnd,
     * so repeated taps do not start a second request.
     */
    private ConfirmPickupInStoreTask oldConfirmPickupInStoreTask;

    /**
     * Status page: a list of Status entries plus one button whose label and action depend on the
     * order's current status.
     */
    public static class OrderStatesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
        private TextView btn;
        private ListView mListView;
        private MAdapter mAdapter;
        /**
         * Copied from the last loaded order so that a tap on a list row can open tracking without
         * reading the activity again.
         */
        private String order_sn, store_id;
        /**
         * Same guard pattern as the activity's pick-up task: non-null only while that request
         * runs.
         */
        private CancelTask oldCancelTask;
        private OkTask oldOkTask;

        public static OrderStatesFragment getInstance() {
            return new OrderStatesFragment();
        }

        /**
         * Called by the activity after each load, and by onViewCreated when the order is already
         * present. The keyed tag under R.id.btn records which action the button runs, and the
         * plain tag holds the order itself; onClick reads both.
         */
        void onLoadSuccess(OrderDetailTo odt) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            ((View) (btn.getParent())).setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            OrderDetailTo o = odt;
            // -1 matches neither task's class hash, so onClick treats it as the comment action.
            btn.setTag(R.id.btn, -1);

            // The checks run in this order, so a status accepted by more than one helper is
            // decided by the first match.
            if (OrderHelp.isCmplete(o.getStatus())) {
                if (o.had_comment) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setText("评论");
                }
            } else if (OrderHelp.userCanCancel(o.getStatus())) {
                btn.setText("取消订单");
                btn.setTag(R.id.btn, CancelTask.class.hashCode());
            } else if (OrderHelp.userCanConfirm(o.getStatus())) {
                btn.setText("确认收货");
                btn.setTag(R.id.btn, OkTask.class.hashCode());
            } else {
                if (OrderHelp.isCancel(o.getStatus())) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
            btn.setTag(o);
            // btn1 is tagged as well, although onClick reads the order from btn's tag for both
            // views.
            getView().findViewById(R.id.btn1).setTag(o);

            // The pick-up confirmation view is visible only while the order waits for in-store
            // pick-up.
            findViewById(R.id.tv_confirm_PickupInStore).setVisibility(OrderHelp.isWaitPickupInStore(o.getStatus()) ? View.VISIBLE : View.GONE);
            order_sn = odt.order_sn;
            store_id = odt.store_id;


        }

        @Override
        public void onClick(View v) {
            // Both buttons act on the order that onLoadSuccess stored in btn's plain tag.
            OrderDetailTo o = (OrderDetailTo) btn.getTag();
            if (btn == v) {
                // The tag holds a class hashCode as an Integer. The cast unboxes it, so ==
                // compares int values, not object identity.
                if ((Integer) btn.getTag(R.id.btn) == CancelTask.class.hashCode()) {
                    // The guard is checked twice. Here it stops the dialog from opening while a
                    // cancel is running. Inside the runnable it stops a second task when two
                    // dialogs were opened by quick taps and both are confirmed.
                    if (oldCancelTask == null) {
                        ViewHelp.showAlertDialog(getActivity(), "确认取消订单？", "确认", "不取消", new Runnable() {
                            @Override
                            public void run() {
                                if (oldCancelTask == null) {
                                    oldCancelTask = new CancelTask(getActivity().getApplicationContext());
                                    oldCancelTask.exec(o.order_sn);
                                }
                            }
                        }, null);
                    }

                } else if ((Integer) btn.getTag(R.id.btn) == OkTask.class.hashCode()) {
                    if (oldOkTask == null) {
                        ViewHelp.showAlertDialog(getActivity(), "确认收货", "货已到手", "取消", new Runnable() {
                            @Override
                            public void run() {
                                if (oldOkTask == null) {
                                    oldOkTask = new OkTask(getActivity().getApplicationContext());
                                    oldOkTask.exec(o.order_sn);
                                }
                            }
                        }, null);
                    }
                } else {
                    // Any other tag value, including the -1 set for a completed order, opens the
                    // comment screen with this fragment as the caller.
                    ActivityRequest.goOrderCommentUpActivity(this, o.order_sn, o.store_name, requestCodeOrderCommentUp, true);
                }
            } else if (v.getId() == R.id.btn1) {
                // Opens the complaint screen for the order that is shown.
                ActivityRequest.goOrderComplaintActivity(getActivity(), o.order_sn);
            }
        }

        /**
         * Row view for one Status entry in the timeline.
         */
        private class HoldView extends LinearLayout implements IHoldView<OrderDetailTo.Status> {
            private ImageView img;
            private TextView tv_state, tv_time, tv_tips, tv_date;

            public HoldView(Context context) {
                super(context);
                getActivity().getLayoutInflater().inflate(R.layout.item_order_state, this);
                setOrientation(LinearLayout.HORIZONTAL);
                img = (ImageView) findViewById(R.id.img);
                tv_state = (TextView) findViewById(R.id.tv_state);
                tv_time = (TextView) findViewById(R.id.tv_time);
                tv_tips = (TextView) findViewById(R.id.tv_tips);
                tv_date = (TextView) findViewById(R.id.tv_date);
            }

            @Override
            public Object binData(Status o, int position, boolean isonPause) {
                // The tag lets onItemClick read the Status back from the clicked row.
                setTag(o);
                tv_state.setText(o.title);
                tv_time.setText(o.time);
                tv_tips.setText(o.sub_title);
                tv_date.setText(o.date);
                // If getStatusIcon throws, the exception is swallowed and the image keeps the
                // resource it had before.
                try {
                    img.setImageResource(OrderHelp.getStatusIcon(o.status));
                } catch (Exception e) {
                }
                // Only shipped or completed entries get the arrow. All other entries pass null,
                // which also clears an arrow left from an earlier bind of the same view.
                Drawable more = null;
                if (OrderHelp.isPost(o.status) || OrderHelp.isCmplete(o.status)) {
                    more = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_more);
                }

                tv_tips.setCompoundDrawables(null, null, more, null);
                return null;
            }

        }

        /**
         * Reads the list from the activity on every call, so notifyDataSetChanged after a load is
         * enough to show the new entries.
         */
        private class MAdapter extends BaseHoldAdapter {

            public MAdapter() {
                super(null);
            }

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist());
            }

            @Override
            public Object getItem(int position) {
                // Valid only for positions below getCount, which means the list must be non-null.
                return resoulist().get(position);
            }

            @Override
            public IHoldView<Status> createHoldView(int position, View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }

        }

        /**
         * Delegates to the activity. The cast assumes the host is OrderDetailActivity.
         */
        public void forceRefresh() {
            ((OrderDetailActivity) getActivity()).forceRefresh();
        }

        /**
         * Returns null until an order has been loaded.
         */
        public List<Status> resoulist() {
            OrderDetailTo mOrderDetailTo = ((OrderDetailActivity) getActivity()).mOrderDetailTo;
            return mOrderDetailTo == null ? null : mOrderDetailTo.status;
        }

        public OrderDetailTo getOrderDetailTo() {
            return ((OrderDetailActivity) getActivity()).mOrderDetailTo;
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_order_states;
        }

        /**
         * Wires the click listeners and the adapter. If the order loaded before this page existed,
         * it then replays onLoadSuccess so that the button matches the order.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mListView = (ListView) view.findViewById(android.R.id.list);
            btn = (TextView) view.findViewById(R.id.btn);
            btn.setOnClickListener(this);
            view.findViewById(R.id.btn1).setOnClickListener(this);
            mListView.setDividerHeight(0);
            ViewHelp.setSelectorNull(mListView);
            mListView.setAdapter(mAdapter = new MAdapter());
            mAdapter.notifyDataSetChanged();
            // The check is on the status list, not on the order, so an order whose status list is
            // null skips the button setup here.
            if (resoulist() != null) {
                onLoadSuccess(getOrderDetailTo());
            }
            mListView.setOnItemClickListener(this);
        }

        /**
         * Only shipped or completed rows open tracking, using the order_sn and store_id saved by
         * onLoadSuccess.
         */
        @Override
        public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
            OrderDetailTo.Status dto = (Status) view.getTag();
            if (OrderHelp.isPost(dto.status) || OrderHelp.isCmplete(dto.status)) {
                ActivityRequest.goOrderTrackActivity(getActivity(), order_sn, store_id);
            }
        }

        /**
         * Extends OrderCancelTask with the guard field, a progress bar and a reload after success.
         * It passes null instead of a task collection.
         */
        private class CancelTask extends OrderCancelTask {

            public CancelTask(Context c) {
                super(CancelTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                // Set here as well as at creation, so the guard is held from the moment the task
                // starts.
                oldCancelTask = this;
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "取消订单", false, this, null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // Cleared only if the field still points to this task, so a newer task's reference
                // is never dropped.
                if (oldCancelTask == this) {
                    oldCancelTask = null;
                }
                ViewHelp.disTaskProgressBar(this);
                // When the task was cancelled or the screen has exited, nothing is shown; the
                // empty branch is that no-op case.
                if (isCancel || isExit()) {

                } else {
                    r.showTips(getActivity());
                    if (r.isSuccess()) {
                        // RESULT_OK tells the caller that the order changed, and the refresh then
                        // reloads the new state.
                        getActivity().setResult(RESULT_OK);
                        forceRefresh();
                    }
                }
            }
        }

        /**
         * Confirms receipt of a delivered order through Api.order_receive.
         */
        private class OkTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

            public OkTask(Context c) {
                super(OkTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                oldOkTask = this;
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "确认订单", false, this, null);
            }

            public int exec(String order_sn) {
                // Packs the parameters as [application context, order number]; onExecuting reads
                // them back in the same order.
                return super.execTask(new Object[]{getActivity().getApplication(), order_sn});
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                // ip starts at -1, so ++ip yields 0 and then 1, matching the array built in exec.
                int ip = -1;
                Context c = (Context) param[++ip];
                String order_sn = (String) param[++ip];
                // No data class is given, which matches the Void payload of this response.
                return ResponEntity.fromJson(
                        Api.order_receive(c, order_sn, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                if (oldOkTask == this) {
                    oldOkTask = null;
                }
                ViewHelp.disTaskProgressBar(this);
                if (isCancel || isExit()) {

                } else {
                    r.showTips(getActivity());
                    if (r.isSuccess()) {
                        getActivity().setResult(RESULT_OK);
                        forceRefresh();
                    }
                }
            }
        }

    }

    /**
     * Info page: the goods list, with header and footer views that hold the store, the amounts,
     * the delivery person, the buyer details and a coupon strip.
     */
    public static class OrderInforFragment extends BaseFragment {
        private TextView btn;
        private ListView mListView;
        private MAdapter mAdapter;
        private ImageViewLoadHelp mImageViewLoadHelp;
        private CouponsHorizontalView mCouponsHorizontalView;

        public static OrderInforFragment getInstance() {
            return new OrderInforFragment();
        }

        /**
         * Fills the header and footer from the activity's order; only dm_info is read from the
         * parameter. Amounts get a ￥ prefix and the discount gets ￥-, so a discount of 5 shows as
         * ￥-5.
         */
        void onLoadSuccess(OrderDetailTo odt) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                if (getOrderDetailTo() != null) {
                    ((TextView) findViewById(R.id.tv_name_store)).setText(getOrderDetailTo().store_name);
                    ((TextView) findViewById((R.id.tv_price))).setText("￥" + getOrderDetailTo().goods_amount);
                    ((TextView) findViewById((R.id.tv_price_post))).setText("￥" + getOrderDetailTo().shipping_fee);
                    ((TextView) findViewById((R.id.tv_price_discount))).setText("￥-" + getOrderDetailTo().discount);
                    ((TextView) findViewById((R.id.tv_price_order))).setText("￥" + getOrderDetailTo().order_amount);
                    // The delivery-person row is shown only for courier delivery when a name or
                    // mobile number is present. For any other delivery method it is hidden.
                    if (getOrderDetailTo().isKuaiDiPosting()) {

                        if (odt.dm_info != null && (!StringUtils.isEmpty(odt.dm_info.dm_name) || !StringUtils.isEmpty(odt.dm_info.dm_mobile))) {
                            ((LinearLayout) findViewById(R.id.ll_order_detail_delive)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_order_deliver_name)).setText(odt.dm_info.dm_name);
                            ((TextView) findViewById(R.id.tv_order_deliver_phone)).setText(odt.dm_info.dm_mobile);

                        }
                    } else {
                        ((LinearLayout) findViewById(R.id.ll_order_detail_delive)).setVisibility(View.GONE);
                    }


                    ((TextView) findViewById(R.id.tv_order_sn)).setText(getOrderDetailTo().order_sn);
                    ((TextView) findViewById(R.id.tv_order_date)).setText(getOrderDetailTo().add_time);
                    ((TextView) findViewById(R.id.tv_payment)).setText(getOrderDetailTo().payment_name);
                    ((TextView) findViewById(R.id.tv_name)).setText(getOrderDetailTo().consignee);
                    ((TextView) findViewById(R.id.tv_phone)).setText(getOrderDetailTo().phone_mob);
                    ((TextView) findViewById(R.id.tv_address)).setText(getOrderDetailTo().address);
                    ((TextView) findViewById(R.id.tv_postscript)).setText(getOrderDetailTo().postscript);
                    // The coupon is wrapped in a one-element array, or passed as null when the
                    // order has none. LoadTask turns an empty coupon array from the server into
                    // null for this case.
                    mCouponsHorizontalView.binData(getOrderDetailTo().coupon == null ? null : new CouponPreTo[]{getOrderDetailTo().coupon});
                }

            }
        }

        /**
         * Row view for one ordered item.
         */
        private class HoldView extends LinearLayout implements IHoldView<OrderDetailTo.Goods> {
            private ImageView img;
            private TextView tv_name, tv_specs, tv_num, tv_price;

            public HoldView(Context context) {
                super(context);
                getActivity().getLayoutInflater().inflate(R.layout.item_order_infor_goods, this);
                setOrientation(LinearLayout.HORIZONTAL);
                img = (ImageView) findViewById(R.id.img);
                tv_name = (TextView) findViewById(R.id.tv_name);
                tv_specs = (TextView) findViewById(R.id.tv_specs);
                tv_num = (TextView) findViewById(R.id.tv_num);
                tv_price = (TextView) findViewById(R.id.tv_price);
            }

            @Override
            public Object binData(Goods o, int position, boolean isonPause) {
                tv_name.setText(o.goods_name);
                tv_specs.setText(o.specification);
                // Quantity is shown after a "quantity" label.
                tv_num.setText("数量：" + o.quantity);
                tv_price.setText("￥" + o.totail);
                // avatar already carries the image_url prefix that LoadTask added.
                mImageViewLoadHelp.setImage(img, o.avatar);
                return null;
            }

        }

        private class MAdapter extends BaseHoldAdapter {

            public MAdapter() {
                super(null);
            }

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist());
            }

            @Override
            public Object getItem(int position) {
                return resoulist().get(position);
            }

            @Override
            public IHoldView<Goods> createHoldView(int position, View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }

        }

        /**
         * Returns null until an order has been loaded.
         */
        public List<Goods> resoulist() {
            OrderDetailTo mOrderDetailTo = ((OrderDetailActivity) getActivity()).mOrderDetailTo;
            return mOrderDetailTo == null ? null : mOrderDetailTo.goods;
        }

        public OrderDetailTo getOrderDetailTo() {
            return ((OrderDetailActivity) getActivity()).mOrderDetailTo;
        }

        /**
         * The header and footer views are taken out of the inflated layout and added to the
         * ListView before setAdapter, because older ListView versions reject header views added
         * after the adapter is set.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Image loader sized from the dp150px dimension; onDestroy releases it.
            mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp150px), null);
            mListView = (ListView) view.findViewById(android.R.id.list);
            mListView.setDividerHeight(0);
            View viewHead = view.findViewById(R.id.view_head);
            // A view can have only one parent, so it must be detached from the layout before the
            // list can take it.
            ViewHelp.removeParentView(viewHead);
            ViewHelp.addHeaderView(mListView, viewHead);

            View viewFoot = view.findViewById(R.id.view_foot);
            ViewHelp.removeParentView(viewFoot);
            ViewHelp.addFooterView(mListView, viewFoot);

            // Added after view_foot, so the coupon strip appears below it.
            mCouponsHorizontalView = new CouponsHorizontalView(getActivity(), holdCycleHelp());
            addFooterView(mListView, mCouponsHorizontalView.getView());
            // Coupons are shown for display only; tapping them does nothing.
            mCouponsHorizontalView.setIsClickItemAble(false);
            mListView.setAdapter(mAdapter = new MAdapter());
            mAdapter.notifyDataSetChanged();
            btn = (TextView) findViewById(R.id.btn);
            // Replays the data when the order loaded before this page was created.
            if (getOrderDetailTo() != null) {
                onLoadSuccess(getOrderDetailTo());
            }
        }

        @Override
        public void onDestroy() {
            // Releases the image loader before the fragment is torn down.
            if (mImageViewLoadHelp != null) {
                mImageViewLoadHelp.destroy();
            }
            super.onDestroy();
        }

        public void forceRefresh() {
            ((OrderDetailActivity) getActivity()).forceRefresh();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_order_infor;
        }

    }

    /**
     * Order number from the intent extra "order_sn". It is used for every load and to match order
     * notifications.
     */
    private String order_sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager.setLocked(false);
        mTitleBarView = TitleBarView.initfromForceAttachBack(this).setRightStr("咨询");
        // Read here, and the first load starts in onResume, which runs after onCreate, so the
        // number is set by then.
        order_sn = getIntent().getStringExtra("order_sn");
        radioButtons[0].setText("订单状态");
        radioButtons[1].setText("订单详情");
    }

    /**
     * Reloads only when the given number equals this screen's order; null or any other number is
     * ignored. Exceptions from the reload are swallowed.
     */
    public void onReceiverOrderHandle(String order_sn) {
        if (this.order_sn != null && this.order_sn.equals(order_sn)) {
            try {
                forceRefresh();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers this screen in UIInfoCache while it is in the foreground and reloads on every
     * resume, so returning from the comment or complaint screen shows fresh state.
     */
    @Override
    protected void onResume() {
        UIInfoCache.OrderDetailActivityShowing = this;
        super.onResume();
        forceRefresh();
    }

    @Override
    protected void onPause() {
        // Cleared on pause, so notifications only reach a visible screen.
        UIInfoCache.OrderDetailActivityShowing = null;
        super.onPause();
    }

    /**
     * The load currently running. forceRefresh cancels it before it starts another.
     */
    private LoadTask oldLoadTask;
    private TitleBarView mTitleBarView;

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    /**
     * Offers two numbers, the store's and customer service's. The label list and the number list
     * share their index order, so which picks the matching number. Before the first load the tap
     * does nothing.
     */
    @Override
    public void onClickRight(View v) {

        if (mOrderDetailTo != null) {
            ViewHelp.showSingleChoiceList(this, getTelStr(), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExtendsApp.startTel(OrderDetailActivity.this, getTel()[which]);
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Needs a loaded order, because it reads mOrderDetailTo without a null check.
     */
    public void onNav(View v) {
        ExtendsApp.startMap(activity, mOrderDetailTo.store_address);
    }

    /**
     * Index 0 is the store number and index 1 the service number, matching getTelStr.
     */
    public String[] getTel() {
        return new String[]{mOrderDetailTo.tel, mOrderDetailTo.contact_telphone};
    }

    public String[] getTelStr() {
        return new String[]{"药店电话：" + mOrderDetailTo.tel, "客服电话：" + mOrderDetailTo.contact_telphone};
    }

    /**
     * Cancels any running load and starts a new one. The cancelled task's onEnd returns early, so
     * only the newest load shows a result.
     */
    public void forceRefresh() {
        if (oldLoadTask != null) {
            oldLoadTask.cancel();
        }
        oldLoadTask = new LoadTask(activity);
        oldLoadTask.exec();
    }

    /**
     * Fetches the order, patches the raw JSON, parses it, and adds the full image prefix to each
     * goods item. It is registered in holdTaskCollection.
     */
    private class LoadTask extends AutoAuthoTask<Object[], Void, ResponEntity<OrderDetailTo>> {

        public LoadTask(Context c) {
            super(LoadTask.class.getName(), c, holdTaskCollection());
        }

        @Override
        public void onPreExecute() {
            oldLoadTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(activity, "", false, this, null);
        }

        public int exec() {
            // Parameters are [application context, order number], read back in this order by
            // onExecuting.
            return super.execTask(new Object[]{getApplicationContext(), order_sn});
        }

        @Override
        public ResponEntity<OrderDetailTo> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            String order_sn = (String) param[++ip];
            Result mResult = Api.get_order_info(c, order_sn, this);
            // Empty arrays in place of objects are rewritten so the JSON can be parsed into OrderDetailTo
            if (mResult != null && mResult.content != null) {
                // For example, a body containing "coupon":[],"dm_info":[] becomes
                // "coupon":null,"dm_info":{}.
                mResult.content = mResult.content.replace("\"coupon\":[]",
                        "\"coupon\":null").replace("\"dm_info\":[]", "\"dm_info\":{}");
            }
            ResponEntity<OrderDetailTo> re = ResponEntity.fromJson(mResult,
                    OrderDetailTo.class);
            // Each goods avatar is relative. With image_url "img/" and avatar "a.jpg" it becomes
            // "img/a.jpg". Every load parses new objects, so the prefix is added only once per
            // item.
            if (re.getData() != null) {
                OrderDetailTo o = re.getData();
                List<Goods> ls = o.goods;
                if (ls != null) {
                    for (Goods l : ls) {
                        if (l != null) {
                            l.avatar = o.image_url + l.avatar;
                        }
                    }
                }

            }
            return re;
        }

        @Override
        public void onEnd(ResponEntity<OrderDetailTo> r, boolean isCancel) {
            if (oldLoadTask == this) {
                oldLoadTask = null;
            }
            ViewHelp.disTaskProgressBar(this);
            // If the screen has already exited, no dialog or update is shown.
            if (isExit()) {
                return;
            }
            if (!isCancel) {
                r.showTips(activity);
                // Code 102 shows an "order does not exist" dialog, and closing it finishes the
                // screen. It returns before the retry logic runs.
                if (r.getCode() == 102) {
                    ViewHelp.showAlertTipsDialog(activity, "该订单不存在", "确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }
            }
            // A cancelled load was replaced by a newer one, which shows its own result.
            if (isCancel) {
                return;
            }
            // A failed response or an empty body lead to the retry dialog. Retry re-runs this
            // task, and the other choice closes the screen.
            if (!r.isSuccess() || r.getData() == null) {
                UIViewHelp.showLoadFailReLoadDialog(activity,
                        new RerunTaskRunable(this), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
            } else {
                // Only a successful response with data reaches the activity's onLoadSuccess.
                onLoadSuccess(r.getData());
            }
        }

    }

    /**
     * Package-private so that both fragments can read it through getActivity().
     */
    OrderDetailTo mOrderDetailTo;

    @Override
    protected int getContentLayoutResID() {
        return R.layout.content_tab_2;
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    /**
     * Index 0 builds the status page and every other index builds the info page; getPageCount
     * limits this to two pages.
     */
    @Override
    protected Fragment createFragment(int item) {
        return item == 0 ? OrderStatesFragment.getInstance() : OrderInforFragment.getInstance();
    }

    /**
     * Same action as onRe.
     */
    public void onStore(View v) {
        onRe(v);
    }

    /**
     * Opens the store's home page with the order's store_id. Before the first load it does
     * nothing.
     */
    public void onRe(View v) {
        if (mOrderDetailTo != null) {
            ActivityRequest.goTopicStoreHomeGcategoryActivity(activity,
                    mOrderDetailTo.store_id, "");
        }

    }

    /**
     * Stores the order first, so that the fragments' getOrderDetailTo already sees it. Pages for
     * which getFragmentNotCreate returns null are skipped; they pick up the data in their own
     * onViewCreated.
     */
    private void onLoadSuccess(OrderDetailTo odt) {
        mOrderDetailTo = odt;
        OrderStatesFragment of = (OrderStatesFragment) getFragmentNotCreate(0);
        if (of != null) {
            of.onLoadSuccess(odt);
        }
        OrderInforFragment oif = (OrderInforFragment) getFragmentNotCreate(1);
        if (oif != null) {
            oif.onLoadSuccess(odt);
        }
        mTitleBarView.setTitleStr(odt.store_name);
    }

    /**
     * Dials whatever text the tapped view shows, so the view must be a TextView.
     */
    public void callPhone(View view) {
        ExtendsApp.startTel(this, ((TextView) view).getText().toString());
    }

    /**
     * Opens the dialog only when no pick-up confirmation is running and an order is loaded. The
     * runnable checks the guard again in case two dialogs were confirmed.
     */
    public void onConfirmPickupInStore(View v) {
        if (oldConfirmPickupInStoreTask == null && mOrderDetailTo != null) {
            ViewHelp.showAlertDialog(activity, "确认收货", "货已到手", "取消",
                    new Runnable() {
                        @Override
                        public void run() {

                            if (oldConfirmPickupInStoreTask == null) {
                                oldConfirmPickupInStoreTask = new ConfirmPickupInStoreTask(activity.getApplicationContext());
                                oldConfirmPickupInStoreTask.exec(mOrderDetailTo.order_sn);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Confirms in-store pick-up with the same Api.order_receive call as OkTask. It runs on the
     * activity and is registered in holdTaskCollection.
     */
    private class ConfirmPickupInStoreTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

        public ConfirmPickupInStoreTask(Context c) {
            super(ConfirmPickupInStoreTask.class.getName(), c, holdTaskCollection());
        }

        @Override
        public void onPreExecute() {
            oldConfirmPickupInStoreTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(activity, "确认已经取货", false, this, null);
        }

        public int exec(String order_sn) {
            // Parameters are [application, order number], read back in this order by onExecuting.
            return super.execTask(new Object[]{getApplication(), order_sn});
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            String order_sn = (String) param[++ip];
            return ResponEntity.fromJson(
                    Api.order_receive(c, order_sn, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // Cleared only if the field still points to this task, matching the guard check in
            // onConfirmPickupInStore.
            if (oldConfirmPickupInStoreTask == this) {
                oldConfirmPickupInStoreTask = null;
            }
            ViewHelp.disTaskProgressBar(this);
            if (isCancel || isExit()) {

            } else {
                r.showTips(activity);
                if (r.isSuccess()) {
                    // RESULT_OK lets the caller see that the order changed.
                    setResult(RESULT_OK);
                    forceRefresh();
                }
            }
        }
    }
}
