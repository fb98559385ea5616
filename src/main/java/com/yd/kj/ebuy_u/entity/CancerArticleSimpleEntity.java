/*
 * Carries one article summary from JSON and serves it to the article list adapter through the
 * ArticleData getters.
 */
package com.yd.kj.ebuy_u.entity;

import com.google.gson.annotations.SerializedName;
import com.yd.kj.ebuy_u.ui.common.ArticlesAdapter;

public class CancerArticleSimpleEntity implements ArticlesAdapter.ArticleData {
    @SerializedName("title")
    public String title;
    @SerializedName("id")
    public String id;
    @SerializedName("date")
    public String date;
    @SerializedName("views")
    public String views;
    @SerializedName("image")
    public String image;
    /**
     * The JSON key introduc fills summary, which getContent returns as the article text.
     */
    @SerializedName("introduc")
    public String summary;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return summary;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getViews() {
        return views;
    }

    /**
     * Returns the image URL under the interface's getImager name.
     */
    @Override
    public String getImager() {
        return image;
    }

    @Override
    public String getId() {
        return id;
    }
}
