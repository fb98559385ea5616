/*
 * Loads a store's goods page by page and, on the first load, builds the category tree used to
 * filter them. getParam packs the context, the store id, the parent id of the current category,
 * the current category id, a flag that asks for categories while gcategoryTop is empty, and the
 * page number. onExecuting_ unpacks these in that order, calls Api.get_store_goods and prefixes
 * image paths. When categories were asked for, it links them into parents and children and adds
 * "全部" entries. It then wraps everything in an ExecuResult, whose tags array onExecutEndSuccess_
 * reads back to store the category list and id map that the getters consult.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo.Gcategory;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreGoods2Fragment extends GoodsFragment implements AdapterView.OnItemClickListener,
        GoodsDetailActivity.GoodsDetailFragment.GoodsDetailFragmentBC, NumInputView.NumInputViewBC {
    protected List<Gcategory> gcategoryTop;
    private Map<String, Gcategory> catetoryMap;
    protected String gcategoryCur;
    protected StoreAllGoodTo mStoreAllGoodTo;

    @Override
    public boolean onBack() {
        // The cart bar view decides the back press, and its result tells the activity whether the
        // press was consumed.
        return mGoodsCarBarView.onBack();
    }

    public static StoreGoods2Fragment getInstance(StoreGoods2Fragment mStoreGoods2Fragment, String storeId, String gcategoryCur) {
        // The cast holds as long as GoodsFragment.getInstance returns the fragment it was given;
        // gcategoryCur is then added to the same arguments bundle.
        StoreGoods2Fragment f = (StoreGoods2Fragment) GoodsFragment.getInstance(mStoreGoods2Fragment, storeId);
        Bundle data = f.getArguments();
        data.putString("gcategoryCur", gcategoryCur);
        f.setArguments(data);
        return f;
    }

    public static StoreGoods2Fragment getInstance(String storeId, String gcategoryCur) {
        return getInstance(new StoreGoods2Fragment(), storeId, gcategoryCur);
    }

    @Override
    protected void initData() {
        super.initData();
        gcategoryCur = getArguments().getString("gcategoryCur");
    }

    @Override
    protected ResponEntity<ExecuResult> onExecuting_(Object[] param, StopAble sa) {
        int ip = -1;
        Context c = (Context) param[++ip];
        String store_id = (String) param[++ip];
        String parent_id = (String) param[++ip];
        String cate_id = (String) param[++ip];
        boolean need_cate = (boolean) param[++ip];

        // "0" is the id of the top-level "全部" entry built below, so choosing that entry sends an
        // empty cate_id.
        if ("0".equals(cate_id)) {
            cate_id = "";
        }

        String page_no = (String) param[++ip];
        Result mResult = Api.get_store_goods(c, store_id, parent_id, cate_id, need_cate, page_no, sa);
        ResponEntity<Object> re = ResponEntity.fromJson(mResult, StoreAllGoodTo.class);

        StoreAllGoodTo mStoreAllGoodTo = (StoreAllGoodTo) re.getData();
        List<StoreAllGoodTo.Good> goods = null;
        if (mStoreAllGoodTo != null) {
            // Data without goods (an empty store) gets an empty goods list before it is read.
            if (mStoreAllGoodTo.goods == null) {
                mStoreAllGoodTo.goods = new StoreAllGoodTo.Goods();
            }
            if (mStoreAllGoodTo.goods.goods == null) {
                mStoreAllGoodTo.goods.goods = new ArrayList<>();
            }
            for (StoreAllGoodTo.Good s : mStoreAllGoodTo.goods.goods) {
                if (s != null) {
                    // Each good gets the store's image_url base put in front of its avatar path.
                    s.avatar = mStoreAllGoodTo.image_url + s.avatar;
                }
            }

            List<Gcategory> topGcategory = null;
            Map<String, Gcategory> catetoryMap = null;
            if (need_cate) {
                if (mStoreAllGoodTo.goods.gcategory == null) {
                    mStoreAllGoodTo.goods.gcategory = new ArrayList<>();
                }

                catetoryMap = new HashMap<>();
                topGcategory = new ArrayList<>();
                // The first pass fills the top list and the full id map. The second pass needs the
                // complete map so that a parent listed after its child is still found.
                for (Gcategory gc : mStoreAllGoodTo.goods.gcategory) {
                    if (!gc.hasParent()) {
                        topGcategory.add(gc);
                    }
                    catetoryMap.put(gc.cate_id, gc);
                }
                for (Gcategory gc : mStoreAllGoodTo.goods.gcategory) {
                    String p_id = gc.p_id;
                    if (gc.hasParent()) {
                        Gcategory p = catetoryMap.get(p_id);
                        if (p != null) {
                            if (p.childs == null) {
                                p.childs = new ArrayList<>();
                            }
                            p.childs.add(gc);
                        }
                    }
                    // Every category gets its parent reference, which stays null when p_id matches
                    // no id in the map.
                    gc.parent = catetoryMap.get(p_id);
                }
                for (Gcategory gc : topGcategory) {
                    if (gc.childs == null) {
                        gc.childs = new ArrayList<>();
                    }
                    // Each top category gets a "全部" clone at the front of its children. The
                    // clone's p_id is the parent's id and its own id comes from
                    // getSelfToSelfChildID. It is registered in the map so getGcategory can
                    // resolve it.
                    Gcategory mGcategory = gc.clone("全部");
                    mGcategory.parent = gc;
                    mGcategory.p_id = gc.cate_id;
                    mGcategory.cate_id = gc.getSelfToSelfChildID();
                    gc.childs.add(0, mGcategory);
                    catetoryMap.put(mGcategory.cate_id, mGcategory);
                }
                // Both ids are "0", so this front entry is stored under key "0", which matches the
                // check on cate_id above.
                Gcategory mGcategory = new Gcategory("0", "0", "全部");
                topGcategory.add(0, mGcategory);
                catetoryMap.put(mGcategory.cate_id, mGcategory);
            }
            // The tags layout is [goods, top list, map, store data, need_cate], and
            // onExecutEndSuccess_ reads it by these indexes, so the two must change together.
            re.setData(new Object[]{goods = mStoreAllGoodTo.goods.goods, topGcategory, catetoryMap, mStoreAllGoodTo, need_cate});
        }
        ResponEntity<ExecuResult> ree = new ResponEntity(re);
        if (mStoreAllGoodTo != null) {
            // When parsing yields no store data, no ExecuResult is set, and onExecutEndSuccess_
            // skips its work on a null result.
            ree.setData(new ExecuResult(goods == null ? new ArrayList<StoreAllGoodTo.Good>() : goods, mStoreAllGoodTo.mix_payed,
                    mStoreAllGoodTo.pack_payed, mStoreAllGoodTo.isPostable, re.getData()));
        }

        return ree;
    }

    @Override
    protected Object[] getParam(int pageindex) {
        Gcategory curG = getGcategoryCur();
        // This is empty until the map is loaded or when gcategoryCur is not in it.
        String s = curG != null ? curG.p_id : "";
        // The need_cate flag is true while gcategoryTop is null or empty. On the first page it is
        // true; a successful load then stores a top list that always holds at least the "0" entry,
        // so later pages send false.
        return new Object[]{getActivity().getApplicationContext(), storeId, s, gcategoryCur, (CollectionHelp.isEmpty(gcategoryTop)), pageindex + ""};
    }

    @Override
    protected void onExecutEndSuccess_(ExecuResult er, boolean hasNextPage) {
        super.onExecutEndSuccess_(er, hasNextPage);
        if (er != null) {
            Object[] os = (Object[]) er.tags;
            mStoreAllGoodTo = (StoreAllGoodTo) os[3];

            boolean need_cate = (boolean) os[4];
            // The tree is replaced only when this load asked for categories, so later pages keep
            // the tree already built.
            if (need_cate) {
                List<Gcategory> gcategoryTop = (List<Gcategory>) os[1];
                Map<String, Gcategory> catetoryMap = (Map<String, Gcategory>) os[2];
                this.gcategoryTop = gcategoryTop;
                this.catetoryMap = catetoryMap;
            }
        }

    }


    public List<Gcategory> getGcategoryTop() {
        return gcategoryTop;
    }


    public Gcategory getGcategoryCur() {
        // This returns null until a load with categories has filled catetoryMap.
        return catetoryMap == null ? null : catetoryMap.get(gcategoryCur);
    }

    public Gcategory getGcategory(String id) {
        return catetoryMap == null ? null : catetoryMap.get(id);
    }
}
