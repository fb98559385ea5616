/*
 * Shows two tabs, one for searching goods and one for searching stores, each built lazily as a
 * fragment subclass that swaps in a layout without a back button.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.ui.LazyShowTabActivityM;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.SearchStoreActivity;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

public class SearchGoodsOrStoreActivity extends LazyShowTabActivityM {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarView titleBarView = TitleBarView.initfromForceAttachBack(this);
        titleBarView.setTitleBarBackground(R.color.white);
        titleBarView.setBtnLeftIc(R.drawable.btn_back_gray);
        // The radio buttons are set up by LazyShowTabActivityM and hold labels for page 0 and page
        // 1, matching getPageCount.
        radioButtons[0].setText("搜索商品");
        radioButtons[1].setText("搜索药店");
    }

    @Override
    protected int getContentLayoutResID() {
        return R.layout.activity_consult_doctor_tab;
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected Fragment createFragment(int item) {
        Fragment f;
        if (item == 0) {
            // The goods search takes its coordinates from the cached stores-fragment parameters.
            // They are passed longitude_y first, then latitude_x, with an empty string as the last
            // argument.
            StoresFragment.StoresFragmentParam mStoresFragmentParam = UserInfoCache.getInstance
                    (application).getStoresFragmentParam(application);

            f = SearchGoodsActivity.GoodsFragment.getInstance(new SearchGoodsFragment(),
                    mStoresFragmentParam.longitude_y
                    , mStoresFragmentParam.latitude_x, "");
        } else
            f = SearchStoreActivity.SearchFragment.getInstance(new SearchStoreFragment(), "");

        return f;
    }

    /**
     * Changes only the layout that SearchFragment uses.
     */
    public static class SearchStoreFragment extends SearchStoreActivity.SearchFragment {
        @Override
        protected int configLayoutResID() {
            return R.layout.activity_search_store_notbackbtn;
        }
    }


    public static class SearchGoodsFragment extends SearchGoodsActivity.GoodsFragment {
        @Override
        protected int configLayoutResID() {
            return R.layout.activity_search_goods_notbackbtn;
        }
    }
}
