/*
 * Searches the goods of one store by keyword and shows a cart bar fed with the store's payment
 * amounts. The activity reads storeId, mix_payed, pack_payed and isPostable from its intent and
 * builds the fragment through getInstance, which adds the three payment values to the arguments.
 * The activity keeps the fragment so that back presses reach it first. The fragment sends the
 * context, store id and typed keyword to Api.search_good and wraps the parsed goods and amounts in
 * an ExecuResult. It also prefixes each avatar with the response's image_url.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;

import java.util.List;

public class SearchGoodsInStoreActivity extends BaseFragmentWrapActivity {


    @Override
    protected Fragment createFragment(Bundle mBundle) {
        // Missing extras default to 0 for both amounts and false for isPostable. The fragment is
        // also kept in mSearchGoodsInStoreFragment for onBackPressed.
        return mSearchGoodsInStoreFragment = SearchGoodsInStoreFragment.getInstance(getIntent().getStringExtra("storeId")
        ,getIntent().getFloatExtra("mix_payed",0f),getIntent().getFloatExtra("pack_payed",0f),getIntent().getBooleanExtra("isPostable",false));
    }
    private SearchGoodsInStoreFragment mSearchGoodsInStoreFragment;

    public void onClickLeft(View v) {
        onBack(v);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first claim on back, and the activity handles it normally only
        // when onBack returns false. onClickLeft and onBack both end up here.
        if (!mSearchGoodsInStoreFragment.onBack()) super.onBackPressed();
    }



    public static class SearchGoodsInStoreFragment extends GoodsFragment {




        public static SearchGoodsInStoreFragment getInstance(String storeId, float mix_payed,float pack_payed,boolean isPostable) {
            // The inherited factory sets the store id, and the payment values are then added to
            // the same arguments bundle it created.
            SearchGoodsInStoreFragment mSearchGoodsInStoreFragment = (SearchGoodsInStoreFragment)GoodsFragment.getInstance(new SearchGoodsInStoreFragment(),storeId);
            mSearchGoodsInStoreFragment.getArguments().putFloat("mix_payed",mix_payed);
            mSearchGoodsInStoreFragment.getArguments().putFloat("pack_payed",pack_payed);
            mSearchGoodsInStoreFragment.getArguments().putBoolean("isPostable",isPostable);
            return mSearchGoodsInStoreFragment;
        }

        private TextView tv_search;
        @Override
        protected int configLayoutResID() {
            return R.layout.activity_search_goods;
        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);
            this.isInitLoad = false;
            tv_search = (TextView)findViewById(R.id.tv_search);

            // The search IME action is always consumed, but it refreshes only when the box has
            // text.
            tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!StringUtils.isEmpty(tv_search.getText().toString())){
                            SearchGoodsInStoreFragment.this.forceRefresh();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });

            float mix_payed = getArguments().getFloat("mix_payed");
            float pack_payed = getArguments().getFloat("pack_payed");
            // The cart bar receives the store id, the launch amounts and the cash-payment flag,
            // all read from the arguments.
            mGoodsCarBarView.setData(storeId,mix_payed,pack_payed,getArguments().getBoolean("isPostable"),this);
            TitleBarView.initfromForceAttachBack(this);

        }

        /**
         * Gson shape of the in-store search reply, in which is_cash_payment maps onto isPostable.
         */
        private static class GoodTo {
            @SerializedName("goods")
            public List<StoreAllGoodTo.Good> goods;

            @SerializedName("is_cash_payment")
            public boolean isPostable;

            @SerializedName("mix_payed")
            public float mix_payed;

            @SerializedName("pack_payed")
            public float pack_payed;

            @SerializedName("image_url")
            public  String image_url;
        }


        @Override
        protected ResponEntity<ExecuResult> onExecuting_(
                Object[] param,
                StopAble sa) {
            // Slots are read in getParam's order. The fourth slot, the page index as text, is not
            // read here.
            int ip = -1;
            Context c = (Context) param[++ip];
            String store_id = (String) param[++ip];
            String keyword = (String) param[++ip];

            ResponEntity<GoodTo> rg = ResponEntity.fromJson(
                    Api.search_good(c, store_id, keyword, sa), GoodTo.class);

            ResponEntity<ExecuResult> re = new ResponEntity<ExecuResult>(rg);

            // Result data is set only when a body was parsed. The avatar loop then prefixes each
            // non-null row with image_url, e.g. "img/" plus "a.jpg".
            if (rg.getData() != null) {
                GoodTo o = rg.getData();
                re.setData(new ExecuResult(o.goods, o.mix_payed,o.pack_payed,o.isPostable,null));
                if (o.goods != null) {
                    for (StoreAllGoodTo.Good g : o.goods) {
                        if (g != null) {
                            g.avatar = o.image_url + g.avatar;
                        }
                    }
                }
            }
            return re;
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // The page index is sent as a string, so page 2 becomes "2".
            return new Object[]{getActivity().getApplicationContext(), storeId, tv_search.getText().toString(),
                    pageindex + ""};
        }
    }
}
