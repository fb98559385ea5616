/*
 * Shows a store's goods filtered by a topic and by a side list of categories. getInstance adds the
 * topic id to the arguments, initData reads it back, and getParam appends it as the last request
 * parameter, where onExecuting_ reads it. onExecuting_ fetches through the subclass-supplied
 * get_store_goods, parses the reply and packs goods, categories and fees into an ExecuResult.
 * onExecutEndSuccess then fills the category list that onViewCreated built. Tapping a category
 * clears the goods and reloads them for that category.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo.Gcategory;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo.Good;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示点菜商品
 */
public abstract class CategoryGoodsFragment extends StoreGoods2Fragment {
    /**
     * Set from the arguments in initData; getParam passes it as the last request parameter.
     */
    private String topicId;

    /**
     * The superclass call must create the arguments Bundle first, since the topic id is put into
     * that same Bundle.
     */
    public static CategoryGoodsFragment getInstance(CategoryGoodsFragment mCategoryGoodsFragment, String storeId, String gcategoryCur, String topicId) {
        CategoryGoodsFragment f = (CategoryGoodsFragment) StoreGoods2Fragment.getInstance(mCategoryGoodsFragment, storeId, gcategoryCur);
        f.getArguments().putString("topicId", topicId);
        return f;
    }

    @Override
    protected void initData() {
        super.initData();
        topicId = getArguments().getString("topicId");
    }

    @Override
    protected int configLayoutItemStoreGood() {
        return R.layout.item_topic_store_good;
    }

    /**
     * Subclasses supply the network call; topic_id is the value getParam appended.
     */
    protected abstract Result get_store_goods(Context c,
                                              String store_id, String parent_id,
                                              String cate_id,
                                              String topic_id,
                                              boolean need_cate,
                                              String page_no,
                                              StopAble sa);

    /**
     * Reads params by position: context, store id, parent id, category id, need_cate, page number,
     * then topic id. This order has to match the superclass getParam with topicId appended at the
     * end.
     */
    @Override
    protected ResponEntity<GoodsFragment.ExecuResult> onExecuting_(Object[] param, StopAble sa) {
        int ip = -1;
        ip++;
        Context c = (Context) param[ip];
        ip++;
        String store_id = (String) param[ip];
        ip++;
        String parent_id = (String) param[ip];
        ip++;
        String cate_id = (String) param[ip];
        ip++;
        boolean need_cate = (boolean) param[ip];
        ip++;
        String page_no = (String) param[ip];
        ip++;
        String topicId = (String) param[ip];

        Result mResult = get_store_goods(c, store_id, parent_id, cate_id, topicId, need_cate, page_no, sa);
        // If the reply has no data, mStoreAllGoodTo and goods stay null, and the ExecuResult below
        // falls back to an empty list, zero fees and not postable.
        ResponEntity<Object> re = ResponEntity.fromJson(mResult, StoreAllGoodTo.class);

        StoreAllGoodTo mStoreAllGoodTo = (StoreAllGoodTo) re.getData();
        List<Good> goods = null;
        if (mStoreAllGoodTo != null) {
            // Data without goods (an empty store) gets empty goods and category lists before they
            // are read.
            if (mStoreAllGoodTo.goods == null) {
                mStoreAllGoodTo.goods = new StoreAllGoodTo.Goods();
            }
            if (mStoreAllGoodTo.goods.goods == null) {
                mStoreAllGoodTo.goods.goods = new ArrayList<Good>();
            }
            if (mStoreAllGoodTo.goods.gcategory == null) {
                mStoreAllGoodTo.goods.gcategory = new ArrayList<Gcategory>();
            }
            // Each avatar becomes image_url plus the relative path, e.g. "base/" and "a.png" give
            // "base/a.png"; null entries are skipped.
            for (Good s : mStoreAllGoodTo.goods.goods) {
                if (s != null) {
                    s.avatar = mStoreAllGoodTo.image_url + s.avatar;
                }
            }
            List<Gcategory> topGcategory = null;
            Map<String, Gcategory> catetoryMap = null;
            // Categories and the id lookup are built only when the caller asked for them.
            // Otherwise both stay null in the packed array.
            if (need_cate) {
                topGcategory = mStoreAllGoodTo.goods.gcategory;
                catetoryMap = new HashMap<String, StoreAllGoodTo.Gcategory>();
                for (Gcategory gc : mStoreAllGoodTo.goods.gcategory) {
                    // Keyed by cate_id; a repeated id keeps the later category.
                    catetoryMap.put(gc.cate_id, gc);
                }

            }
            // Replaces the parsed object with a five-slot array: goods, top categories, id map,
            // the whole reply and need_cate. The same array goes into the ExecuResult as its last
            // argument.
            re.setData(new Object[]{goods = mStoreAllGoodTo.goods.goods, topGcategory, catetoryMap, mStoreAllGoodTo, need_cate});
        }
        ResponEntity<GoodsFragment.ExecuResult> ree = new ResponEntity<GoodsFragment.ExecuResult>(re);
        ree.setData(new GoodsFragment.ExecuResult(
                goods == null ? new ArrayList() : goods,
                mStoreAllGoodTo == null ? 0 : mStoreAllGoodTo.mix_payed,
                mStoreAllGoodTo == null ? 0 : mStoreAllGoodTo.pack_payed,
                mStoreAllGoodTo == null ? false : mStoreAllGoodTo.isPostable,
                re.getData()));
        return ree;
    }

    @Override
    protected Object[] getParam(int pageindex) {
        // Copies the superclass parameters unchanged and adds topicId as one extra slot. With six
        // base params, topicId lands at index 6, the last one onExecuting_ reads.
        Object[] os = super.getParam(pageindex);
        Object[] newos = new Object[os.length + 1];
        for (int i = 0; i < os.length; i++) {
            newos[i] = os[i];
        }
        newos[os.length] = topicId;
        return newos;

    }

    @Override
    protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
        super.onExecutEndSuccess(r, hasNextPage);
        // gcategoryTop is inherited. When it has entries and no category is chosen yet, the first
        // category becomes current.
        if (!CollectionHelp.isEmpty(gcategoryTop)) {
            if (StringUtils.isEmpty(gcategoryCur)) {
                gcategoryCur = gcategoryTop.get(0).cate_id;
            }
            categoryListView.setVisibility(View.VISIBLE);
            mProvinceAdapter.notifyDataSetChanged(gcategoryTop);
        } else {
            // A page without categories hides the list only when the adapter is still empty, so a
            // list already shown stays visible.
            if (mProvinceAdapter.getCount() == 0)
                categoryListView.setVisibility(View.GONE);
        }

    }

    private ListView categoryListView;
    private CategoryAdapter mProvinceAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inserted at index 0 of the goods list's parent so it comes before the goods list, at a
        // fixed width.
        categoryListView = new ListView(getActivity());
        ((ViewGroup) mPullToRefreshListView.getParent()).addView(categoryListView, 0);
        ViewHelp.setViewWidth(categoryListView, ViewHelp.getPX(getActivity(), R.dimen.dp200px));

        // Bottom padding equals the goods-car bar height.
        categoryListView.setPadding(0, 0, 0, ViewHelp.getPX(getActivity(), R.dimen.view_goodsCarBar_h));
        categoryListView.setAdapter(mProvinceAdapter = new CategoryAdapter(getContext()));
        categoryListView.setOnItemClickListener(mProvinceAdapter);
        // Stays hidden until onExecutEndSuccess receives categories.
        categoryListView.setVisibility(View.GONE);

    }

    /**
     * Clears and redraws the current goods before forceRefresh, so the old category's items
     * disappear at once instead of when the reload finishes.
     */
    public void onCategoryChange(String gcategoryId) {
        gcategoryCur = gcategoryId;
        resoulist.clear();
        getListViewHelp().getApater().notifyDataSetChanged();
        forceRefresh();
    }

    private Context getContext() {
        return getActivity();
    }

    private class CategoryAdapter extends ValueKeyAdapter implements OnItemClickListener {
        /**
         * Holds a resource colour for unselected text, loaded in the constructor.
         */
        private int _535353 = -1;
        private int selectedTextColor = CategoryGoodsFragment.this.getContext().getResources().getColor(R.color.base_color);
        private int selectBackground;

        public CategoryAdapter(Context context) {
            super(context);
            _535353 = CategoryGoodsFragment.this.getContext().getResources().getColor(R.color._535353);
            selectBackground = CategoryGoodsFragment.this.getContext().getResources().getColor(R.color._f6f6f6);
        }

        @Override
        public void onGetView(int po, TextView tv, ViewGroup vs, ValueKey vk) {
            super.onGetView(po, tv, vs, vk);
            // Only the row whose id equals gcategoryCur gets the highlight colour. A null
            // gcategoryCur leaves every row in the plain colour.
            if (gcategoryCur != null && gcategoryCur.equals(vk.getID())) {
                tv.setTextColor(selectedTextColor);
            } else {
                tv.setTextColor(_535353);
            }
            // onItemClick reads this tag back to get the category id.
            tv.setTag(vk);
        }

        public View getView(int po, View v, ViewGroup vs) {
            View vv = super.getView(po, v, vs);
            // The background is set only on newly created rows; recycled rows already carry it.
            if (v == null) {
                vv.setBackgroundColor(selectBackground);
            }
            return vv;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onCategoryChange((String) ((ValueKey) view.getTag()).getID());
            // Redraws the rows so the highlight moves to the category just chosen.
            notifyDataSetChanged();
        }

    }

}
