/*
 * Describes one banner item parsed by Gson, offers its link and image as a key and name pair, and
 * opens the screen its type selects.
 */
package com.yd.kj.ebuy_u.entity;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.o.ValueKey;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class BannerEntity implements ValueKey {
    @SerializedName("type")
    public int type;
    @SerializedName("link")
    public String link;
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String image;

    @Override
    public Object getID() {
        return link;
    }

    @Override
    public String getName() {
        return image;
    }

    /**
     * Copies image URLs in banner order into an array sized by CollectionHelp.getSize, so entry i
     * of the result belongs to ads[i].
     */
    public static String[] getImages(BannerEntity[] ads) {
        String[] images = new String[CollectionHelp.getSize(ads)];
        for (int i = 0; i < images.length; i++) {
            images[i] = ads[i].image;
        }
        return images;
    }

    /**
     * Picks the target screen from type and hands link on as the argument that screen needs; a
     * type outside 1 to 6 matches no case and does nothing.
     */
    public void handle(Activity activity) {

        switch (type) {
            case 4://专题活动
                ActivityRequest.goTopicHomeActivity(activity, link, title);
                break;
            case 1://资讯文章
                FXBM.D();
                ActivityRequest.goArticleDetailActivity(activity, title, title, link, image);
                break;
            case 2: //广告
                ActivityRequest.goWebViewActivity(activity, title, link);
                break;
            case 3: //分类树
                ActivityRequest.goTopicStoreHomeGcategoryActivity(activity, link, "");
                break;
            case 6: //商品搜索
                ActivityRequest.goSearchGoodsActivity(activity);
                break;
            case 5://专家详情
                ActivityRequest.goConsultDoctorDetailActivity(activity, link);
                break;
        }
    }


}
