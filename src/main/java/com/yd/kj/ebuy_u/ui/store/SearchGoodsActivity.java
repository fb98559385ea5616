/*
 * Shows a pull-to-refresh list of goods found by keyword, or by a goods code, near the user's
 * cached location, and opens a store page when a row is tapped. The activity reads longitude and
 * latitude from UserInfoCache and hands them to GoodsFragment through its arguments bundle, along
 * with the intent's goodsCode. On each load the fragment builds a parameter array from the search
 * box and those arguments, and calls Api.searchGoodAll on the load task. It then prefixes every
 * avatar with the response's image_url and refills resoulist, which StoreGoodsAdapter and HoldView
 * read to draw rows. A failed load offers a retry or closes the screen.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseFragmentWrapActivity {


    @Override
    protected Fragment createFragment(Bundle mBundle) {
        // The cached location parameters supply the coordinates. The goods code comes from the
        // launching intent and may be absent, in which case the search box stays visible.
        StoresFragment.StoresFragmentParam mStoresFragmentParam = UserInfoCache.getInstance(application).getStoresFragmentParam(application);
        return GoodsFragment.getInstance(new GoodsFragment(), mStoresFragmentParam.longitude_y, mStoresFragmentParam.latitude_x, getIntent().getStringExtra("goodsCode"));
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Gson shape of the search response: goods holds the result rows, and image_url is the base
     * that onExecuting prepends to each relative avatar path.
     */
    private static class SearchGoodsTo {
        @SerializedName("goods")
        private List<Good> goods;
        @SerializedName("image_url")
        public  String image_url;
        public static class Good {
            @SerializedName("avatar")
            public  String avatar;
            @SerializedName("closed")
            public  String closed;
            @SerializedName("default_spec")
            public  String default_spec;
            /**
             * Distance in metres and travel time in minutes; HoldView.binData shows the two
             * together.
             */
            @SerializedName("distance")
            public  int distance;
            @SerializedName("distance_time")
            public  int distance_time;
            @SerializedName("goods_id")
            public  String goods_id;
            @SerializedName("goods_name")
            public  String goods_name;
            @SerializedName("price")
            public  String price;
            @SerializedName("short_desc")
            public  String short_desc;
            @SerializedName("store_id")
            public  String store_id;
            @SerializedName("store_name")
            public  String store_name;
        }
    }

    /**
     * Loads with an Object[] built by getParam and unpacked by position in onExecuting, so the two
     * methods must keep the same slot order.
     */
    public static class GoodsFragment extends LoadListPullToRefreshFragmentC<Object[]> implements AdapterView.OnItemClickListener {

        private ListView list;

        /**
         * Backing list for StoreGoodsAdapter. It is cleared on refresh and refilled by
         * onExecutEndSuccess.
         */
        protected final List<SearchGoodsTo.Good> resoulist = new ArrayList<SearchGoodsTo.Good>();
        private ImageViewLoadHelp mImageViewLoadHelp;
        private TextView tv_search;
        protected String longitude_y;
        protected String latitude_x;
        protected String goodsCode;

        /**
         * Stores the three values as string arguments so they survive fragment recreation, and
         * initData reads them back under the same keys. The caller passes in the instance, so a
         * subclass instance can be set up the same way.
         */
        public static GoodsFragment getInstance(GoodsFragment mGoodsFragment, String longitude_y, String latitude_x, String goodsCode) {
            Bundle data = new Bundle();
            data.putString("longitude_y", longitude_y);
            data.putString("latitude_x", latitude_x);
            data.putString("goodsCode", goodsCode);

            mGoodsFragment.setArguments(data);
            return mGoodsFragment;
        }

        @Override
        protected void initData() {
            super.initData();
            longitude_y = getArguments().getString("longitude_y");
            latitude_x = getArguments().getString("latitude_x");
            goodsCode = getArguments().getString("goodsCode");
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_search_goods;
        }

        @Override
        protected void onExecutEnd(
                ResponEntityAbs<Object> r,
                boolean isCancel) {
            super.onExecutEnd(r, isCancel);
            // Nothing is shown if the load was cancelled or the fragment is exiting.
            if (isCancel || isExit())
                return;
            if (!r.isSuccess()) {//请求失败 判断是否重新加载
                // The retry choice reruns the same load task; the other choice closes the whole
                // activity.
                UIViewHelp.showLoadFailReLoadDialog(getActivity(),
                        new RerunTaskRunable(this.mLoadTask),
                        new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        });
            }
        }

        @Override
        protected ResponEntity<Object> onExecuting(
                Object[] param,
                StopAble sa) {
            // ip starts at -1, so each pre-increment reads slots 0 to 4 in getParam's order:
            // context, keyword, x, y and goods code.
            int ip = -1;
            Context c = (Context) param[++ip];
            String keyword = (String) param[++ip];
            String x = (String) param[++ip];
            String y = (String) param[++ip];
            String goodsCode = (String) param[++ip];

            ResponEntity<Object> re = ResponEntity.fromJson(
                    Api.searchGoodAll(c, keyword, x, y, goodsCode, sa), SearchGoodsTo.class);
            if (re.getData() != null) {
                SearchGoodsTo sgt = (SearchGoodsTo) re.getData();
                if (sgt.goods != null) {
                    for (SearchGoodsTo.Good g : sgt.goods) {
                        if (g != null) {
                            // Null rows are skipped. For example, an image_url of "img/" and an
                            // avatar of "a.jpg" give "img/a.jpg".
                            g.avatar = sgt.image_url + g.avatar;
                        }
                    }
                }
            }
            return re;
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // pageindex is ignored, so every call sends the same query apart from the current box
            // text. Latitude goes in the x slot and longitude in the y slot.
            return new Object[]{getActivity().getApplicationContext(), tv_search.getText().toString(), latitude_x, longitude_y, goodsCode};
        }

        @Override
        protected ListFooterLoadView initListFooterLoadView(
                ListView mListView) {
            // No footer load view is supplied for this list.
            return null;
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            SearchGoodsTo er = (SearchGoodsTo) r;

            // On a pull-to-refresh the old rows are dropped first. Otherwise the existing rows are
            // kept and passed to binDataAuto together with the new list.
            if (getListViewHelp().getIsRefresh())
                resoulist.clear();

            if (r == null) {
                // A null result is bound as a null list rather than skipped.
                this.binDataAuto(resoulist, (List<SearchGoodsTo.Good>) null, false);
            } else {
                List<SearchGoodsTo.Good> newList = er.goods;
                this.binDataAuto(resoulist, newList, false);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The flag is cleared before the base setup runs, and it is set back further down only
            // when a goods code was given.
            this.isInitLoad = false;
            super.onViewCreated(view, savedInstanceState);
            TitleBarView mTitleBarView = TitleBarView
                    .initfromForceAttachBack(this);

            list = (ListView) findViewById(R.id.list);
            int _110px = ViewHelp.getPX(getActivity(), R.dimen.dp110px);

            // A blank frame, as tall as the dp110px dimension, is added as the list footer to
            // leave space below the last row. It carries no tag, and onItemClick depends on that.
            View list_f = ViewHelp.warpFrameLayout(getActivity(), null);
            ViewHelp.setViewHeigth(list_f, _110px);
            ViewHelp.addFooterView(list, list_f);

            ViewHelp.setSelectorNull(list);
            // The adapter and the image loader below are built with the same cycle helper.
            this.setAdapter(new StoreGoodsAdapter(this.holdCycleHelp()));

            list.setOnItemClickListener(this);

            // One image loader, sized from the dp200px dimension, is shared by all rows.
            this.mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
                    ViewHelp.getPX(getActivity(), R.dimen.dp200px),
                    holdCycleHelp());

            tv_search = (TextView) findViewById(R.id.tv_search);
            tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The search IME action is always consumed, but a refresh starts only when the
                    // box holds text. Other actions return false and fall through to default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!StringUtils.isEmpty(tv_search.getText().toString())) {
                            GoodsFragment.this.forceRefresh();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            // A goods-code search hides the keyword box and shows the code in the title, so the
            // query carries the code with an empty keyword. In this case isInitLoad is turned back
            // on.
            if (!StringUtils.isEmpty(goodsCode)) {
                mTitleBarView.setTitleStr("搜索商品码：" + goodsCode);
                tv_search.setVisibility(View.GONE);
                isInitLoad = true;
            }

            ViewHelp.removeParentView(findViewById(R.id.GoodsCarBarView));
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row view carries its Good as a tag, set in binData; the blank footer has none.
            if (parent == list && view.getTag() != null) {
                SearchGoodsTo.Good g = (SearchGoodsTo.Good) view.getTag();
                // Opens the store page for the tapped row, using its store_id and goods_id.
                ActivityRequest.goTopicStoreHomeGcategoryActivity(getActivity(), g.store_id, g.goods_id);
            }
        }

        /**
         * Reads resoulist directly, so its count follows whatever onExecutEndSuccess last bound.
         */
        private class StoreGoodsAdapter extends BaseHoldAdapter {

            public StoreGoodsAdapter(CycleHelp ch) {
                super(ch);
                _64px = ViewHelp.getPX(getActivity(), R.dimen.dp64px);
            }

            private int _64px;

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist);
            }

            @Override
            public Object getItem(int position) {
                return resoulist.get(position);
            }

            @Override
            public IHoldView<SearchGoodsTo.Good> createHoldView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a fresh HoldView from item_good_search_all.
                return new HoldView(getActivity());
            }
        }

        private class HoldView extends LinearLayout implements IHoldView<SearchGoodsTo.Good> {

            private ImageView img;

            private TextView tv_name_store;

            private TextView tv_title;
            private TextView tv_num;

            private TextView tv_content;
            private TextView tv_price;

            private TextView tv_date;

            public HoldView(Context context) {
                super(context);
                getActivity().getLayoutInflater().inflate(R.layout.item_good_search_all, this);

                this.img = (ImageView) findViewById(R.id.img);

                this.tv_name_store = (TextView) findViewById(R.id.tv_name_store);
                this.tv_title = (TextView) findViewById(R.id.tv_title);
                this.tv_num = (TextView) findViewById(R.id.tv_num);
                this.tv_content = (TextView) findViewById(R.id.tv_content);
                this.tv_price = (TextView) findViewById(R.id.tv_price);
                this.tv_date = (TextView) findViewById(R.id.tv_date);
            }

            @Override
            public Object binData(SearchGoodsTo.Good o, int position, boolean isonPause) {
                // The row is tagged with its Good so that onItemClick can recover the store and
                // goods ids.
                this.setTag(o);

                // While paused the image is cleared, and setImage is not called for that row.
                if (isonPause) {
                    this.img.setImageDrawable(null);
                } else {
                    mImageViewLoadHelp.setImage(this.img, o.avatar);
                }

                this.tv_title.setText(o.goods_name);
                this.tv_num.setText(o.default_spec);
                this.tv_content.setText(o.short_desc);
                // The price string is shown after a yen sign, for example "12.50" becomes ￥12.50.
                this.tv_price.setText("￥" + o.price);
                this.tv_name_store.setText(o.store_name);
                // For example, a distance_time of 12 and a distance of 800 show as 12分钟/800米,
                // minutes first and then metres.
                this.tv_date.setText(o.distance_time + "分钟/" + o.distance + "米");
                return null;
            }

        }


    }
}
