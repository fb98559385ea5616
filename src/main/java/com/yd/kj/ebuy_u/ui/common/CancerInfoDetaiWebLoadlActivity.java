/*
 * Shows one article's detail page: the activity forwards four intent extras to a fragment, which
 * loads the article through the network API and renders its HTML in a web view. The extras travel
 * through the fragment's arguments and are read back in initData; the base loader then calls
 * getParam, runs onExecuting with those parameters and passes the parsed DiaryDetailTo to
 * onExecutEndSucess. The title bar's right button shares the article using the passed-in title,
 * summary, id and image URL rather than the loaded data.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.o.ValueKeyTitle;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.MWebView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class CancerInfoDetaiWebLoadlActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Missing extras arrive as null and are passed on unchanged.
        return CancerInfoDetailFragment.getInstance(
                getIntent().getStringExtra("articleId"),
                getIntent().getStringExtra("title"),
                getIntent().getStringExtra("summary"),
                getIntent().getStringExtra("preImageUrl"));
    }

    /**
     * 详情
     */
    public static class CancerInfoDetailFragment extends LoadFragmentNormal<Object[]> implements View.OnClickListener,
            TitleBarView.TitlebarBC {
        private TitleBarView mTitleBarView;
        private DiaryDetailTo mDiaryDetailTo;
        private MWebView mWebView;
        private String articleId, title, summary, preImageUrl;

        public static CancerInfoDetailFragment getInstance(String articleId, String title, String summary, String preImageUrl) {
            CancerInfoDetailFragment f = new CancerInfoDetailFragment();
            Bundle data = new Bundle();
            data.putString("articleId", articleId);
            data.putString("title", title);
            data.putString("preImageUrl", preImageUrl);
            data.putString("summary", summary);
            f.setArguments(data);
            return f;
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_cancer_info_detail_web;
        }

        @Override
        protected void initData() {
            super.initData();
            // Reading from the arguments lets the values survive the fragment being recreated from
            // saved state.
            summary = getArguments().getString("summary");
            title = getArguments().getString("title");
            articleId = getArguments().getString("articleId");
            preImageUrl = getArguments().getString("preImageUrl");
        }

        @Override
        protected boolean configIsHoldLoadSuccess() {
            return true;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mTitleBarView = TitleBarView.initfrom(this).setTitleStr("资讯");
            mWebView =  (MWebView) findViewById(R.id.MWebView);
            WebSettings mWebSettings = mWebView.getWebView().getSettings();
            // Wide viewport plus single-column layout, together with the viewport meta tag added
            // on load, keep the article within the screen width.
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            LoadData();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }

        @Override
        public void onClickLeft(View v) {
            getActivity().onBackPressed();
        }

        @Override
        public void onClickRight(View v) {
            ShareHelp.ShowArticle((BaseFragmentActivity) getActivity(), holdCycleHelp(), title, summary, articleId, preImageUrl);
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            int i = -1;
            // Parameters are read by position in the order getParam builds them: i goes from -1 to
            // 0 for the context, then 1 for the article id.
            Context c = (Context) param[++i];
            String id = (String) param[++i];
            // The response is parsed with DiaryDetailTo as the target type.
            return ResponEntity.fromJson(Api.CancerInfoDetail(c, id, sa), DiaryDetailTo.class);
        }

        @Override
        protected Object[] getParam() {
            return new Object[]{MyApplication.getInstance(getActivity()), articleId};
        }

        @Override
        protected void onExecutEndSucess(Object r) {
            // A null result leaves mDiaryDetailTo unset, so isDataNull keeps reporting no data.
            if (r != null) {
                mDiaryDetailTo = (DiaryDetailTo) r;
                // files_url is the base URL that relative links and images in content resolve
                // against; the content is wrapped after a head holding a device-width viewport
                // with scaling capped at 1.
                mWebView.getWebView().
                        loadDataWithBaseURL(mDiaryDetailTo.files_url, "<head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">  <meta name=\"apple-mobile-web-app-capable\" content=\"yes\"> </head> <body>" + mDiaryDetailTo.content + " </body>", "text/html", "utf-8", null);
            }
        }

        @Override
        protected boolean isDataNull() {
            return mDiaryDetailTo == null;
        }

        @Override
        public void onDestroyView() {
            // The WebView is destroyed along with the view hierarchy; mWebView must not be used
            // after this.
            mWebView.getWebView().destroy();
            super.onDestroyView();
        }
    }

    public static class DiaryDetailTo {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        /**
         * The JSON key author fills the field named subTitle.
         */
        @SerializedName("author")
        public String subTitle;

        @SerializedName("pub_time")
        public String pub_time;

        @SerializedName("is_collec")
        public String is_collec;

        @SerializedName("more_list")
        public ValueKeyTitle[] more_list;

        @SerializedName("files_url")
        public String files_url;

        /**
         * True only for exactly "Y"; null or any other value reads as not collected.
         */
        public boolean is_collec() {
            return "Y".equals(is_collec);
        }
    }
}
