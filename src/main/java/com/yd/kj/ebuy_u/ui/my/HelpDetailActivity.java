/*
 * Shows one help article, identified by the "id" intent extra, in a titled wrapper activity. The
 * id goes into the fragment's arguments, getParam pairs it with the application instance, and
 * getIntroData fetches the article and parses it into HelpDetailTo, which adapts the JSON fields
 * to the article view. After a successful load the fragment hides the base text view and replaces
 * the default title with the article's own.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.article.ArticleContentNodeModel;
import com.fendabex.comlib.ui.article.ArticleFragment;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

import java.util.List;

public class HelpDetailActivity extends BaseFragmentWrapActivity {

    @Override
    protected int configeContentLayoutID() {
        return R.layout.content_title;
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return HelpDetailFragment.getInstance(getIntent().getStringExtra("id"));
    }

    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBarView = TitleBarView.initfromForceAttachBack(this).setBtnLeftIc(R.drawable.btn_back);
        // This default title stays until the article loads; mTitleBarView must be set here before
        // the fragment's success callback calls setTitle_.
        setTitle_("帮助详情");

        findViewById(R.id.content).setBackgroundResource(R.color.white);
    }

    void setTitle_(String s) {
        mTitleBarView.setTitleStr(s);
    }


    public static class HelpDetailFragment extends ArticleFragment {
        private String id;

        public static HelpDetailFragment getInstance(String id) {
            HelpDetailFragment f = new HelpDetailFragment();
            Bundle data = new Bundle();
            data.putString("id", id);
            f.setArguments(data);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
            id = getArguments().getString("id");
        }

        /**
         * Unpacks the array from getParam by position: index 0 is the context, index 1 is the
         * article id.
         */
        @Override
        protected ResponEntity<Object> getIntroData(Object[] param, StopAble sa) {
            int i = -1;
            Context c = (Context) param[++i];
            String id = (String) param[++i];
            return ResponEntity.fromJson(Api.helpDetai(c, id, sa), HelpDetailTo.class);
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            super.onExecutEndSuccess(r, hasNextPage);
            // Hidden on every successful load, including when r is null.
            tv_content.setVisibility(View.GONE);

            // Casts the host to HelpDetailActivity, so this fragment works only inside that
            // activity; a null result keeps the default title.
            if (r != null) {
                ((HelpDetailActivity) getActivity()).setTitle_(((HelpDetailTo) r).title);
            }

        }

        @Override
        protected Object[] getParam(int pageindex) {
            return new Object[]{MyApplication.getInstance(getActivity()), id};
        }
    }


    /**
     * Gson target for the detail response, with serialized names that mirror the JSON keys; the
     * adapter methods expose link as the base URL, content as the body string, and an empty intro.
     */
    private static class HelpDetailTo implements ArticleFragment.ArticleDataAdapter {
        @SerializedName("add_time")
        public String add_time;
        @SerializedName("article_id")
        public String article_id;
        @SerializedName("cate_id")
        public String cate_id;
        @SerializedName("code")
        public String code;
        @SerializedName("content")
        public String content;
        @SerializedName("if_show")
        public String if_show;
        @SerializedName("link")
        public String link;
        @SerializedName("sort_order")
        public String sort_order;
        @SerializedName("store_id")
        public String store_id;
        @SerializedName("title")
        public String title;

        @Override
        public String getBaseUrl() {
            return link;
        }

        @Override
        public String getIntro() {
            return "";
        }

        @Override
        public String getContentStr() {
            return content;
        }

        /**
         * Clears only the raw content string; the parsed node list set through
         * setArticleContentNodeModel is kept separately.
         */
        @Override
        public void setContentStrNull() {
            content = null;
        }

        private List<ArticleContentNodeModel> articleContent;

        @Override
        public void setArticleContentNodeModel(List<ArticleContentNodeModel> articleContent) {
            this.articleContent = articleContent;
        }

        @Override
        public List<ArticleContentNodeModel> getArticleContentNodeModels() {
            return articleContent;
        }
    }


}
