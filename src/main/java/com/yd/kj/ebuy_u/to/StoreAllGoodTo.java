/*
 * Gson-mapped store catalog: a Goods container holding the category list and goods list, plus
 * payment amounts, a cash-payment flag, the image host and phone numbers. Gcategory serves as a
 * ValueKey (id is cate_id, name is cate_name) and can be copied under a new name; childs and
 * parent have no annotation, so Gson fills them only from keys of those exact names. Good carries
 * a local selectNum count starting at 0 and can be shallow-copied.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.o.ValueKey;

import java.util.List;

public class StoreAllGoodTo {

    @Deprecated
    public static class Catagory_good {

        @SerializedName(value = "cate_id")
        public String cate_id;
        @SerializedName(value = "goods_id")
        public String goods_id;
    }

    public static class Gcategory implements ValueKey, Cloneable {
        @SerializedName(value = "parent_id")
        public String p_id;
        @SerializedName(value = "cate_id")
        public String cate_id;
        @SerializedName(value = "cate_name")
        public String cate_name;
        /**
         * Tree links for the category hierarchy; nothing in this class assigns them.
         */
        public List<Gcategory> childs;
        public Gcategory parent;

        public Gcategory(String p_id, String cate_id, String cate_name) {
            this.p_id = p_id;
            this.cate_id = cate_id;
            this.cate_name = cate_name;
        }

        /**
         * Prefixes "0" to cate_id, e.g. "12" gives "012".
         */
        public String getSelfToSelfChildID() {
            FXBM.D();
            return "0" + cate_id;
        }

        /**
         * False for an empty p_id or "0" (top level), true otherwise; e.g. "5" gives true.
         */
        public boolean hasParent() {
            return StringUtils.length(p_id) == 0 || "0".equals(p_id) ? false : true;
        }

        @Override
        public Object getID() {
            return cate_id;
        }

        @Override
        public String getName() {
            FXBM.D();
            return cate_name;
        }

        /**
         * Object.clone makes a shallow copy, so childs and parent are shared with the original;
         * only cate_name is replaced by name.
         */
        public Gcategory clone(String name) {
            Gcategory c = null;
            try {
                c = (Gcategory) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            c.cate_name = name;
            return c;
        }
    }

    public static class Good implements Cloneable {

        @SerializedName(value = "goods_id")
        public String goods_id;
        @SerializedName(value = "goods_name")
        public String goods_name;
        @SerializedName(value = "price")
        public float price;
        @SerializedName(value = "default_spec")
        public String default_spec;
        @SerializedName(value = "closed")
        public String closed;
        @SerializedName(value = "short_desc")
        public String short_desc;
        @SerializedName(value = "avatar")
        public String avatar;
        @SerializedName(value = "store_id")
        public String store_id;

        /**
         * No annotation, so Gson fills this only from a "cate_id" key.
         */
        public String cate_id;
        /**
         * Local count chosen by the user, starting at 0.
         */
        public int selectNum = 0;

        /**
         * Shallow copy: strings are shared and price, cate_id and selectNum are copied as values.
         */
        @Override
        public Good clone() throws CloneNotSupportedException {
            return (Good) super.clone();
        }
    }

    /** data */
    public static class Goods {
        /** @deprecated 用到后再加上  */
        @SerializedName(value = "catagory_goods")
        @Deprecated
        public List<Catagory_good> catagory_goods;
        @SerializedName(value = "gcategory")
        public List<Gcategory> gcategory;
        @SerializedName(value = "goods")
        public List<Good> goods;
    }

    /**
     * Top-level "goods" key holds the Goods container, not a list.
     */
    @SerializedName(value = "goods")
    public Goods goods;
    /** 微信等第三方代表金额 */
    @SerializedName(value = "pack_payed")
    public float pack_payed;
    /** 现金+套餐,只有TRU的时候,前端才需要去理会PACK的信息 */
    @SerializedName(value = "is_cash_payment")
    public boolean isPostable;
    /** 钱 */
    @SerializedName(value = "mix_payed")
    public float mix_payed;
    /** 图片图片的主机名 */
    @SerializedName(value = "image_url")
    public String image_url;
    /**
     * Store phone; tel_doctor is a separate number with its own key.
     */
    @SerializedName(value = "tel")
    public String tel;
    @SerializedName(value = "tel_doctor")
    public String tel_doctor;


}
