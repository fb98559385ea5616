/*
 * Deprecated store search that reuses StoresFragment with a keyword box. The location comes from
 * UserInfoCache, the discount and sort parameters are null, the home flag is false and the keyword
 * is read from the text field. The launching intent's searchKey is placed in the arguments and
 * copied into the box once the view exists. The search IME action refreshes the list only when the
 * box is not empty.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;

/**
 * Deprecated
 */
@Deprecated
public class SearchStoreActivity extends BaseFragmentWrapActivity {


    @Override
    protected Fragment createFragment(Bundle mBundle) {
        return SearchFragment.getInstance(new SearchFragment(), getIntent().getStringExtra("searchKey"));
    }

    public void onBack(View v) {
        onBackPressed();
    }


    public static class SearchFragment extends StoresFragment {

        private TextView tv_search;

        public static SearchFragment getInstance(SearchFragment m, String searchKey) {
            Bundle data = new Bundle();
            data.putString("searchKey", searchKey);
            m.setArguments(data);
            return m;
        }

        @Override
        protected StoresFragmentParam getStoresFragmentParam() {
            return UserInfoCache.getInstance(application).getStoresFragmentParam(application);
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_search_store;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);
            // The flag is cleared after the base setup. The box is filled only after the listener
            // is attached, and setText does not fire an editor action.
            this.isInitLoad = false;
            tv_search = (TextView) findViewById(R.id.tv_search);

            tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!StringUtils.isEmpty(tv_search.getText().toString())) {
                            SearchFragment.this.forceRefresh();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            tv_search.setText(getArguments().getString("searchKey"));
        }

        @Override
        protected String paramDiscount() {
            return null;
        }

        @Override
        protected String paramSort() {
            return null;
        }

        @Override
        protected String paramkeyword() {
            return tv_search.getText().toString();
        }

        @Override
        protected boolean paramIsHome() {
            return false;
        }
    }
}
