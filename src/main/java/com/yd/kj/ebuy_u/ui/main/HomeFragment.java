/*
 * Runs the home tab of the store list. It loads stores for the current location, adds a search
 * box, a banner pager, a head block and the inline filter bar as list headers, and shows a grid of
 * top categories. Location is settled once after the view is created: either by waiting for a
 * running locate call behind a skippable dialog, or by loading from stored parameters after a
 * delay. A result from the location picker screen also reloads. The inline filter bar only
 * forwards taps to the floating bar, whose chosen ValueKeys feed paramSort and paramDiscount on
 * the next refresh.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.entity.BannerEntity;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

public class HomeFragment extends StoresFragment implements HomeFilterFolatView.HomeFilterFolatViewBC, TitleBarView.TitlebarBC, LocationHelp.LocationListener {
    private static final int requestCodeLocationActivity = 1;
    private HomeFilterFolatView mHomeFilterFolatView;
    private HomeFilterView mHomeFilterView;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static HomeFragment getInstance(){
        HomeFragment f=new HomeFragment();
        Bundle data = new Bundle();
        f.setArguments(data);
        return f;
    }

    protected TitleBarView mTitleBarView;

    @Override
    protected void initData() {
        super.initData();
    }



    @Override
    protected StoresFragment.StoresFragmentParam getStoresFragmentParam() {
        return UserInfoCache.getInstance(application).getStoresFragmentParam(application);
    }

    /**
     * Returns true when the floating bar had an open list and closed it, so the back press is
     * consumed.
     */
    public boolean onBack() {
       return mHomeFilterFolatView.onBack();
    }

    @Override
    protected int configLayoutResID() {
        return R.layout.fragment_home;
    }

    /**
     * Shows the address title, then refreshes when asked to or when isDataNull reports nothing
     * loaded yet.
     */
    protected void onLocationChanged(StoresFragment.StoresFragmentParam param, boolean isReload) {
        if (mTitleBarView != null)
            mTitleBarView.setLeftStr(param.addressTitle);
        if (isReload || isDataNull()) {
            forceRefresh();
        }
    }

    @Override
    public void onPause() {
        // The banner pager is stopped and resumed with the fragment; the null check covers calls
        // made before onSetAdapter has set it.
        if (mHomeImagerPager != null)
            mHomeImagerPager.onStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mHomeImagerPager != null)
            mHomeImagerPager.onResume();
        super.onResume();
    }

    private HomeImagerPager mHomeImagerPager;

    @Override
    protected void onExecutEndSuccess(Object result, boolean isReqFresh) {
        super.onExecutEndSuccess(result, isReqFresh);
        // Header updates only happen for the first page of a response that carried home data, so
        // loading later pages leaves the headers as they are.
        if (getListViewHelp().getPage().getPageIndex() == getListViewHelp().getPage().getFirstPageIndex() && mHomeTo != null) {
            // The headers stay hidden from onSetAdapter until this first successful load.
            setHeadViewVisibility(View.VISIBLE);
            //刷新分类数据
            mHomeFilterFolatView.setData(HomeFilterFolatView.Item_Sort, HomeTo.initSort_params(mHomeTo.sort_params));
            mHomeFilterFolatView.setData(HomeFilterFolatView.Item_Discount, HomeTo.initDiscount_params(mHomeTo.discount_params));
            String[] imgs = BannerEntity.getImages(mHomeTo.banner);
            mHomeImagerPager.startLoad(imgs);
            // The banner is hidden when there are no images to show.
            mHomeImagerPager.setVisibility(CollectionHelp.isEmpty(imgs) ? View.GONE : View.VISIBLE);
            // The grid refresh is posted to run after this callback; the grid is hidden when there
            // are no topics.
            if (gv_categoryTop != null)
                gv_categoryTop.post(new Runnable() {
                    @Override
                    public void run() {
                        gv_categoryTopAdapter.notifyDataSetChanged();
                        gv_categoryTop.setVisibility(gv_categoryTopAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the location picker is handled; its chosen parameters
        // arrive as a serializable extra and force a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeLocationActivity:
                    onLocationChanged((StoresFragment.StoresFragmentParam) data.getSerializableExtra("mStoresFragmentParam"), true);
                    break;
            }
        }
    }

    @Override
    public void onClickLeft(View v) {
        // Opens the location picker; its answer comes back in onActivityResult under
        // requestCodeLocationActivity.
        ActivityRequest.goLocationActivity(this, requestCodeLocationActivity, true);
    }

    @Override
    public void onClickRight(View v) {
        ((MainActivity) getActivity()).onSearch(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar, the load delay and isInitLoad are set before super.onViewCreated so they
        // are already in place when it runs.
        mTitleBarView = TitleBarView.initfrom(this);
        delayInitLoadMillis = 800;
        isInitLoad = false;
        super.onViewCreated(view, savedInstanceState);
        mTitleBarView.tx_left.setCompoundDrawables(ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_address_nav_w), null, ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_more_lable_w), null);
        mTitleBarView.tx_left.setTextColor(Color.WHITE);
        ((ViewGroup) mTitleBarView.getChildAt(0)).getChildAt(0).setBackgroundResource(R.color.bg_titlebar_home);
        mTitleBarView.findViewById(R.id.di).setVisibility(View.GONE);
        mTitleBarView.img_right.setVisibility(View.GONE);
        // Location handling is posted, so it runs after this method has returned.
        mTitleBarView.post(new Runnable() {
            @Override
            public void run() {
                // While a locate call is still running, this fragment listens for its result, and
                // a dialog offers to skip it and load with the stored parameters instead.
                if (LocationHelp.isLocaling()) {
                    LocationHelp.local(getActivity(), HomeFragment.this);
                    diaLocaling = ViewHelp.showAlertTipsDialog(getActivity(), "定位中...", "跳过定位", new Runnable() {
                        @Override
                        public void run() {
                            onLocationChanged(getStoresFragmentParam(), true);
                        }
                    });
                    // Clearing the field on dismiss lets the location callback skip a dialog that
                    // is already gone.
                    diaLocaling.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            diaLocaling = null;
                        }
                    });
                } else {
                    // Otherwise a failure tip appears when the stored parameters are defaults, and
                    // loading waits delayInitLoadMillis, which is 800 ms here.
                    if (paramIsHome() && getStoresFragmentParam().isDefaultData)
                        ViewHelp.showTipsView(getActivity(), "定位失败");
                    mTitleBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLocationChanged(getStoresFragmentParam(), true);
                        }
                    }, delayInitLoadMillis);
                }
            }
        });
        mHomeImagerPager.setMainADImagerPagerBC(new HomeImagerPager.MainADImagerPagerBC() {
            @Override
            public void onImagerPagerClickItem(int index) {
                // Any error here, such as no home data yet or an index past the banner array, is
                // caught and printed.
                try {
                    mHomeTo.banner[index].handle(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onSetAdapter() {
        super.onSetAdapter();
        View tv_search = findViewById(R.id.tv_search);
        // Each view is detached from the layout before becoming a list header, since an Android
        // view can have only one parent.
        ViewHelp.removeParentView(tv_search);
        ViewHelp.addHeaderView(mlistView, tv_search);//搜索头
        mHomeImagerPager = (HomeImagerPager) findViewById(R.id.banner);
        ViewHelp.removeParentView(mHomeImagerPager);
        ViewHelp.addHeaderView(mlistView, ViewHelp.warpFrameLayout(getActivity(), mHomeImagerPager));//轮播图
        addHeaderView(mlistView, findViewById(R.id.view_head));//头部
        initFilterView();
        // headViews holds the four headers whose visibility is toggled together; they start
        // hidden.
        headViews = new View[]{tv_search, mHomeImagerPager, findViewById(R.id.view_head), mHomeFilterView.getView()};
        setHeadViewVisibility(View.GONE);
        // gv_categoryTop must be assigned before the adapter is built, because the adapter's
        // constructor registers it as the grid's click listener.
        gv_categoryTop = (GridView) findViewById(R.id.gv_menu);
        gv_categoryTop.setAdapter(gv_categoryTopAdapter = new CategoryTopAdapter());
    }

    private View[] headViews;

    /**
     * headViews is only set in onSetAdapter, so this cannot run before that.
     */
    private void setHeadViewVisibility(int visibility) {
        for (View v : headViews) v.setVisibility(visibility);
    }

    private void initFilterView() {
        mHomeFilterView = new HomeFilterView(getActivity(), findViewById(R.id.view_filter));
        // The floating bar starts hidden and is shown by the scroll listener or by a tap on the
        // inline bar.
        mHomeFilterFolatView = new HomeFilterFolatView(getActivity(), findViewById(R.id.view_filter_float));
        mHomeFilterFolatView.GONE();
        // Both bars report to this fragment; onCheck tells them apart by identity.
        mHomeFilterView.setHomeFilterViewBC(this);
        mHomeFilterFolatView.setHomeFilterFolatViewBC(this);
        ViewHelp.removeParentView(mHomeFilterView.getView());
        ViewHelp.addHeaderView(mlistView, mHomeFilterView.getView());//过滤头
        // Scroll events are forwarded to the pull-to-refresh view before this listener's own
        // checks.
        getListViewHelp().setOnScrollListener(new AbsListView.OnScrollListener() {
            int index_view_filter = 3;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPullToRefreshListView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mPullToRefreshListView.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                // With index_view_filter at 3, the title's right icon shows once the first visible
                // item is 3 or more; for example, 3 shows it and 2 hides it.
                if(firstVisibleItem>= index_view_filter){
                    if(mTitleBarView.img_right.getVisibility()==View.GONE){
                        mTitleBarView.img_right.setVisibility(View.VISIBLE);
                    }
                }else if(mTitleBarView.img_right.getVisibility()==View.VISIBLE){
                    mTitleBarView.img_right.setVisibility(View.GONE);
                }
                // The floating bar shows from item 4 on; below that it hides only when its list is
                // closed, so scrolling up does not close an open dropdown.
                if(firstVisibleItem>= index_view_filter +1){
                    mHomeFilterFolatView.VISIBLE();
                } else if (!mHomeFilterFolatView.isShowSelectView())
                    mHomeFilterFolatView.GONE();
            }
        });
    }

    @Override
    public void onCheck(HomeFilterView mHomeFilterView, int index, boolean isChecked) {//home
        // Only taps on the inline bar act here; the floating bar's own performCheck also reports
        // onCheck, and those calls are ignored.
        if (mHomeFilterView== this.mHomeFilterView) {
            //定位顶部
            mlistView.setFocusable(true);
            mlistView.setFocusableInTouchMode(true);
            mlistView.requestFocus();
            mlistView.requestFocusFromTouch();
            mlistView.setSelectionFromTop(2, 0);
            mHomeFilterFolatView.VISIBLE();
            mHomeFilterFolatView.setCheck(index);
            // Showing the bar again on a later pass undoes a hide that the scroll listener may
            // apply after the jump, for instance when the tap closed the list.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mHomeFilterFolatView.VISIBLE();
                }
            });
        }
    }

    @Override
    public void onCheckItem(HomeFilterFolatView mHomeFilterFolatView, int index, int indexItem, ValueKey vk) {//home
        // The inline bar copies the floating bar's labels, and the refresh reads the new choice
        // through paramSort and paramDiscount.
        mHomeFilterFolatView.syncTextTo(mHomeFilterView);
        forceRefresh();
    }

    @Override
    public void onColseSelectView(HomeFilterFolatView mHomeFilterFolatView) {//home
        // Hides the floating bar once its list closes; the scroll listener shows it again when it
        // next sees the first visible item at 4 or more.
        mHomeFilterFolatView.GONE();
    }

    @Override
    protected String paramDiscount() {//home
        // Returns the chosen discount's ID as text, or null when no discount row has been picked.
        ValueKey key=mHomeFilterFolatView.getSelectData(HomeFilterFolatView.Item_Discount);
        return key==null?null:key.getID().toString();
    }

    @Override
    protected String paramSort() {//home
        // Works like paramDiscount, for the sort slot.
        ValueKey key=mHomeFilterFolatView.getSelectData(HomeFilterFolatView.Item_Sort);
        return key==null?null:key.getID().toString();
    }

    @Override
    protected String paramkeyword() {//home
        // The home tab sends no keyword.
        return null;
    }

    @Override
    protected boolean paramIsHome() {//home
        return true;
    }

    protected GridView gv_categoryTop;
    private BaseAdapter gv_categoryTopAdapter;
    private class CategoryTopAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private CategoryTopAdapter() {
            gv_categoryTop.setOnItemClickListener(this);
        }

        @Override
        public int getCount() {
            // Zero until home data arrives, so the grid stays empty before the first load.
            return mHomeTo == null ? 0 : CollectionHelp.getSize(mHomeTo.topics);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private ImageViewLoadHelp iconImageViewLoadHelp;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_home_category_top, parent, false);
            // The icon loader is built once, on the first row requested, and reused for all later
            // rows.
            if (iconImageViewLoadHelp == null) {
                iconImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp100px), holdCycleHelp());
                iconImageViewLoadHelp.setErrorImg(R.drawable.bg_corners_9000_12);
            }
            HomeTo.CategoryTop ct = mHomeTo.topics.get(position);
            iconImageViewLoadHelp.setImage((ImageView) convertView.findViewById(R.id.img), ct.pic);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(ct.name);
            // The row is tagged with its topic so onItemClick can read it back.
            convertView.setTag(ct);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeTo.CategoryTop categoryTop = (HomeTo.CategoryTop) view.getTag();
            // Type 1 opens the topic screen, type 2 opens the doctor team unless the guest check
            // returns true, -1 shows a tip, and any other type does nothing.
            if (categoryTop.type == 1) {
                ActivityRequest.goTopicHomeActivity(getActivity(), categoryTop.topic_id, categoryTop.name);
            } else if (categoryTop.type == 2) {
                if (!UserInfoCache.getInstance(application).checkGuest(getActivity())) {
                    ActivityRequest.goDoctorTeamActivity(getActivity());
                }
            } else if (categoryTop.type == -1) {
                ViewHelp.showTipsView(getActivity(), "敬请期待！");
            }
        }
    }

    /**
     * The skippable locating dialog, non-null only while it is showing.
     */
    Dialog diaLocaling = null;

    @Override
    public void onLocationChanged(boolean isSuccess, LocationHelp.LocationResult locationResult) {
        // The locate result closes the waiting dialog first, if it is still showing.
        if (diaLocaling != null)
            diaLocaling.dismiss();
        // Success reloads with parameters built from the result; failure shows a tip and loads
        // with empty parameters only when isDataNull reports nothing loaded.
        if (isSuccess)
            onLocationChanged(new StoresFragment.StoresFragmentParam(locationResult), true);
        else {
            ViewHelp.showTipsView(getActivity(), "定位失败");
            onLocationChanged(new StoresFragment.StoresFragmentParam(), false);
        }
    }
}
