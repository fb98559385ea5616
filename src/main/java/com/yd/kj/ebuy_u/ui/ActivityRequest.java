/*
 * Navigation helper: each static method builds an explicit Intent for one screen class, attaches
 * its arguments as extras under fixed string keys, and starts it from the given Context, Activity
 * or Fragment. Methods taking a requestCode start for a result, either directly on the caller or
 * through MainActivity.startActivityForResult. goConsultChatIntent and goOrderDetailActivityIntent
 * only build an Intent, and many public methods are thin wrappers that fix one argument of a
 * shared builder. The login, register and relaunch routes first reset app state through
 * MyApplication or ExitActivity before starting the next screen.
 */
package com.yd.kj.ebuy_u.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fendabex.comlib.ui.ExitActivity;
import com.fendabex.comlib.ui.ImageMultiShowFragment;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.common.CancerInfoDetailWebActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfosActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfosSearchActivity;
import com.yd.kj.ebuy_u.ui.common.CaptureBarcodeActivity;
import com.yd.kj.ebuy_u.ui.common.WebViewActivity;
import com.yd.kj.ebuy_u.ui.consult.ConsultChatActivityM;
import com.yd.kj.ebuy_u.ui.consult.ConsultDoctorDetailActivity;
import com.yd.kj.ebuy_u.ui.consult.ConsultViewActivityM;
import com.yd.kj.ebuy_u.ui.consult.DoctorCommentUpActivity;
import com.yd.kj.ebuy_u.ui.consult_new.ConsultActivity;
import com.yd.kj.ebuy_u.ui.consult_new.MyConsultActivity;
import com.yd.kj.ebuy_u.ui.coupons.ActityDetailActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponDetailActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponPickSuccessActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponsSelectActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorAllCommentsActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorHomeActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorTeamActivity;
import com.yd.kj.ebuy_u.ui.localte.LocationActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.main.SearchGoodsOrStoreActivity;
import com.yd.kj.ebuy_u.ui.my.AddressDeliveryAddActivity;
import com.yd.kj.ebuy_u.ui.my.AddressDeliveryMyActivity;
import com.yd.kj.ebuy_u.ui.my.CouponsMyActivity;
import com.yd.kj.ebuy_u.ui.my.FeedBackActivity;
import com.yd.kj.ebuy_u.ui.my.HelpDetailActivity;
import com.yd.kj.ebuy_u.ui.my.HelpsActivity;
import com.yd.kj.ebuy_u.ui.my.LoginActivity;
import com.yd.kj.ebuy_u.ui.my.MyInfoActivity;
import com.yd.kj.ebuy_u.ui.my.PassFindActivity;
import com.yd.kj.ebuy_u.ui.my.RegisterActivity;
import com.yd.kj.ebuy_u.ui.my.SettingsActivity;
import com.yd.kj.ebuy_u.ui.my.StoreMyActivity;
import com.yd.kj.ebuy_u.ui.order.GoodsCarCheckActivity;
import com.yd.kj.ebuy_u.ui.order.OrderCommentUpActivity;
import com.yd.kj.ebuy_u.ui.order.OrderComplaintActivity;
import com.yd.kj.ebuy_u.ui.order.OrderDetailActivity;
import com.yd.kj.ebuy_u.ui.order.OrderTrackActivity;
import com.yd.kj.ebuy_u.ui.store.GoodsDetailActivity;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsInStoreActivity;
import com.yd.kj.ebuy_u.ui.store.StoreClaimActivity;
import com.yd.kj.ebuy_u.ui.store.StoreCommentsActivity;
import com.yd.kj.ebuy_u.ui.store.StoreGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.StoreIntroActivity;
import com.yd.kj.ebuy_u.ui.store.StoreNotJoinActivity;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;
import com.yd.kj.ebuy_u.ui.store.TopicGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.TopicGoodsHomeActivity;
import com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity;

/**
 * All members are static and the class holds no fields, so any screen can call these helpers
 * without an instance and no call depends on an earlier one.
 */
public class ActivityRequest {

    /**
     * 初始化Activity
     */
    public static void goInitHoldActivity(Context c) {
        // The target is named by class, so Android resolves it directly without any intent filter,
        // and no extras are attached.
        Intent i = new Intent(c, InitHoldActivity.class);
        c.startActivity(i);
    }

    /**
     * 跳转到查看咨询
     */
    public static void goConsultViewActivity(Context c, long consultId) {
        Intent i = new Intent(c, ConsultViewActivityM.class);
        // consultId is stored as a long extra, so the receiving screen has to read it as a long;
        // reading the same key as an int or a String would not return this value.
        i.putExtra("consultId", consultId);
        c.startActivity(i);
    }

    /**
     * 跳转到咨询界面
     */
    private static void goConsultActivity(Context c, ConsultActivity.Type t, String doctorId) {
        // The Type enum travels as its ordinal int, so the receiver maps it back by position;
        // reordering the constants of ConsultActivity.Type would change which mode every caller's
        // value selects.
        Intent i = new Intent(c, ConsultActivity.class);
        i.putExtra("type", t.ordinal());
        i.putExtra("doctorId", doctorId);
        c.startActivity(i);
    }

    /**
     * 跳转到快速咨询界面
     */
    public static void goConsultQuickActivity(Context c) {
        // The quick consult fixes the type to quick and sends a null doctorId, so the doctorId key
        // is present but holds no doctor.
        goConsultActivity(c, ConsultActivity.Type.quick, null);
    }


    /**
     * 拍照
     */
    public static void goImageSetLabelCameraActivity(Fragment c, int requestCode) {
        // The Intent is built from the Fragment's host Activity but started through the Fragment,
        // so the result is delivered to this Fragment's onActivityResult under requestCode.
        Intent i = new Intent(c.getActivity(), ImageSetLabelActivity.class);
        i.putExtra("type", ImageSetLabelActivity.Type.camera.ordinal());
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 拍照
     */
    public static void goImageSetLabelCameraActivity(Activity c, int requestCode) {
        Intent i = new Intent(c, ImageSetLabelActivity.class);
        i.putExtra("type", ImageSetLabelActivity.Type.camera.ordinal());
        // The Activity overload sends the same camera type, but the result returns to the Activity
        // itself rather than to a Fragment.
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 图片设置标签
     */
    public static void goImageSetLabelActivity(Activity c, String imageUrl, int requestCode) {
        Intent i = new Intent(c, ImageSetLabelActivity.class);
        i.putExtra("imageUrl", imageUrl);
        // Normal mode starts from an existing image given by URL; the three image-label entry
        // points differ only in the type ordinal and in which extras accompany it.
        i.putExtra("type", ImageSetLabelActivity.Type.normal.ordinal());
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 图片编辑标签
     */
    public static void goImageSetLabelActivityEdit(Activity c, String imageUrl, long ImageLabelId, int requestCode) {
        Intent i = new Intent(c, ImageSetLabelActivity.class);
        i.putExtra("imageUrl", imageUrl);
        i.putExtra("type", ImageSetLabelActivity.Type.edit.ordinal());
        i.putExtra("ImageLabelId", ImageLabelId);
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 跳转到医生主页
     */
    public static void goDoctorHomeActivity(Context c, String doctorId) {
        Intent i = new Intent(c, DoctorHomeActivity.class);
        i.putExtra("doctorId", doctorId);
        c.startActivity(i);
    }

    public static void goDoctorAllCommentsActivity(Context c, String doctorId) {
        // Uses the same doctorId key as the doctor home page and forwards the String unchanged.
        Intent i = new Intent(c, DoctorAllCommentsActivity.class);
        i.putExtra("doctorId", doctorId);
        c.startActivity(i);
    }

    /**
     * 跳转到 店铺认领界面
     */
    public static void goStoreClaimActivity(Context c, String storeName, String address, String latitude_x, String longitude_y) {
        // The coordinates are sent as Strings, not numbers, under latitude_x and longitude_y;
        // nothing is parsed or range-checked here, so whatever text the caller holds is forwarded
        // as is.
        Intent i = new Intent(c, StoreClaimActivity.class);
        i.putExtra("storeName", storeName);
        i.putExtra("address", address);
        i.putExtra("latitude_x", latitude_x);
        i.putExtra("longitude_y", longitude_y);
        c.startActivity(i);
    }

    /**
     * 跳转到活动详情页
     */
    public static void goActityDetailActivity(Context c, String actityId) {
        Intent i = new Intent(c, ActityDetailActivity.class);
        i.putExtra("actityId", actityId);
        c.startActivity(i);
    }

    /**
     * 跳转到领取成功界面
     */
    public static void goCouponPickSuccessActivity(Context c, String storeId) {
        Intent i = new Intent(c, CouponPickSuccessActivity.class);
        // storeId is the only argument the success screen receives from this call.
        i.putExtra("storeId", storeId);
        c.startActivity(i);
    }

    /**
     * 跳转到优惠券详情
     */
    public static void goCouponDetailActivity(Context c, String couponId) {
        Intent i = new Intent(c, CouponDetailActivity.class);
        i.putExtra("couponId", couponId);
        c.startActivity(i);
    }

    /**
     * 扫描条码
     */
    public static void goCaptureActivity(Context c) {
        // Started with plain startActivity and no request code, so nothing the screen produces
        // comes back to the caller through onActivityResult.
        Intent i = new Intent(c, CaptureBarcodeActivity.class);
        c.startActivity(i);
    }

    /**
     * 跳转到app首页
     */
    public static void goLauncActivity(Context c) {
        // ExitActivity.ClearAllActivity runs first; then the package's own launch Intent from the
        // PackageManager is started, so the entry screen is whichever Activity the manifest marks
        // as launcher rather than a class named here.
        ExitActivity.ClearAllActivity();
        c.startActivity(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
    }

    /**
     * 跳转到癌症资料搜索页面
     */
    public static void goCancerInfosSearchActivity(Context c, CancerInfosActivity.Type type) {
        Intent i = new Intent(c, CancerInfosSearchActivity.class);
        // The CancerInfosActivity.Type value is sent as its ordinal, so the same ordering rule as
        // the other type extras applies.
        i.putExtra("type", type.ordinal());
        c.startActivity(i);
    }

    /**
     * 跳转到 抗癌资料详情页
     */
    public static void goArticleDetailActivity(Context c, String title, String summary, String articleId, String preImageUrl) {
        // Besides articleId, the caller's title, summary and preview image URL are forwarded, so
        // all four must already be known at the call site.
        Intent i = new Intent(c, CancerInfoDetailWebActivity.class);
        i.putExtra("articleId", articleId);
        i.putExtra("title", title);
        i.putExtra("summary", summary);
        i.putExtra("preImageUrl", preImageUrl);
        c.startActivity(i);
    }

    public static void goShowImagesView(FragmentManager manager, String[] images, int curItem) {
        // Shows images in a fragment on the given FragmentManager instead of starting an Activity;
        // the images array and curItem are handed to ImageMultiShowFragment.show unchanged.
        ImageMultiShowFragment.show(manager, images, curItem);
    }

    /**
     * 跳转到未入驻店铺界面
     */
    public static void goStoreNotJoinActivity(Context c, String storeName, String headUrl, String address, String tel, String latitude_x, String longitude_y) {
        // Sends six String extras from the caller, in contrast to goStoreIntroActivity, which
        // sends only storeId.
        Intent i = new Intent(c, StoreNotJoinActivity.class);
        i.putExtra("storeName", storeName);
        i.putExtra("headUrl", headUrl);
        i.putExtra("address", address);
        i.putExtra("tel", tel);
        i.putExtra("latitude_x", latitude_x);
        i.putExtra("longitude_y", longitude_y);
        c.startActivity(i);
    }

    public static void goIndexPage(Context c) {
        Intent i = new Intent(c, IndexPage.class);
        c.startActivity(i);
    }

    public static void goConsultDoctorDetailActivity(Context context, String s_userid) {
        Intent i = new Intent(context, ConsultDoctorDetailActivity.class);
        // Concatenating with an empty string always yields a String extra; a null s_userid becomes
        // the four-letter text null rather than a missing value, so a reader checking for null
        // will not see it.
        i.putExtra("s_userid", "" + s_userid);
        context.startActivity(i);
    }

    public static Intent goDoctorTeamIntent(Context c) {
        // Starts DoctorTeamActivity and then returns the same Intent; changing the returned object
        // afterwards has no effect on the launch already requested.
        Intent intent = new Intent(c, DoctorTeamActivity.class);
        c.startActivity(intent);
        return intent;
    }

    /**
     * 查看咨询聊天界面
     */
    public static Intent goConsultChatIntent(Context c, long consultId) {
        // Only builds the chat Intent without starting it, so callers can launch it themselves or
        // hand it on; goConsultChat below wraps it for a plain start.
        Intent i = new Intent(c, ConsultChatActivityM.class);
        i.putExtra("consultId", consultId);
        return i;
    }

    public static void goConsultChat(Context c, long consultId) {
        c.startActivity(goConsultChatIntent(c, consultId));
    }

    public static void goOrderComplaintActivity(Context c, String order_sn) {
        Intent i = new Intent(c, OrderComplaintActivity.class);
        // order_sn is the same key the order detail, comment and tracking routes use for the order
        // number.
        i.putExtra("order_sn", order_sn);
        c.startActivity(i);
    }

    // 关于我们
    public static void goAbout(Context c) {
        // The about and protocol pages reuse the generic web view, each with a fixed Chinese title
        // and a URL taken from Api.
        goWebViewActivity(c, "关于我们", Api.getAbout());
    }

    // 服务协议
    public static void goProtocol(Context c) {
        goWebViewActivity(c, "服务协议", Api.getProtocol());
    }

    /**
     * 搜索
     */
    public static void goSearchGoodsOrStoreActivity(Context c) {
        Intent i = new Intent(c, SearchGoodsOrStoreActivity.class);
        c.startActivity(i);
    }

    public static void goSearchGoodsActivity(Context c, String goodsCode) {
        Intent i = new Intent(c, SearchGoodsActivity.class);
        // goodsCode may be null: the no-argument overload below passes null, so the key is then
        // present but holds no code.
        i.putExtra("goodsCode", goodsCode);
        c.startActivity(i);
    }

    public static void goSearchGoodsActivity(Context c) {
        goSearchGoodsActivity(c, null);
    }

    /**
     * webView
     */
    public static void goWebViewActivity(Context c, String title, String url) {
        Intent i = new Intent(c, WebViewActivity.class);
        // Every route to WebViewActivity in this class funnels through here, so url and title are
        // the only two extras that screen gets from these helpers.
        i.putExtra("url", url);
        i.putExtra("title", title);
        c.startActivity(i);
    }

    public static void goSettingsActivity(Context c) {
        Intent i = new Intent(c, SettingsActivity.class);
        c.startActivity(i);
    }

    public static void goFeedBackActivity(Context c) {
        Intent i = new Intent(c, FeedBackActivity.class);
        c.startActivity(i);
    }

    public static void goHelpDetailActivity(Context c, String id) {
        Intent i = new Intent(c, HelpDetailActivity.class);
        i.putExtra("id", id);
        c.startActivity(i);
    }

    public static void goHelpsActivity(Context c) {
        Intent i = new Intent(c, HelpsActivity.class);
        c.startActivity(i);
    }

    public static void goMyInfoActivity(Context c) {
        Intent i = new Intent(c, MyInfoActivity.class);
        c.startActivity(i);
    }

    /**
     * 店铺介绍
     */
    public static void goStoreIntroActivity(Context c, String storeId) {
        Intent i = new Intent(c, StoreIntroActivity.class);
        // Only storeId is sent, so the intro screen gets no name or address from the caller.
        i.putExtra("storeId", storeId);
        c.startActivity(i);
    }

    public static void goSearchGoodsInStoreActivity(Context c, String storeId, String storeName, float mix_payed, float pack_payed, boolean isPostable) {
        Intent i = new Intent(c, SearchGoodsInStoreActivity.class);
        i.putExtra("storeId", storeId);
        i.putExtra("storeName", storeName);
        // mix_payed and pack_payed are float extras and isPostable a boolean; the reader must use
        // the matching typed getters, because getDoubleExtra or getIntExtra on these keys would
        // return the default instead of the value.
        i.putExtra("mix_payed", mix_payed);
        i.putExtra("pack_payed", pack_payed);
        i.putExtra("isPostable", isPostable);
        c.startActivity(i);
    }

    /**
     * 我的店铺
     */
    public static void goStoreMyActivity(Context c, StoresFragment.StoresFragmentParam mStoresFragmentParam) {
        Intent i = new Intent(c, StoreMyActivity.class);
        // putExtra accepts the StoresFragmentParam object only because its type is Parcelable or
        // Serializable; the Intent is marshalled when the screen starts, so later changes the
        // caller makes to mStoresFragmentParam are not seen by the new screen.
        i.putExtra("mStoresFragmentParam", mStoresFragmentParam);
        c.startActivity(i);
    }

    /**
     * 咨询
     */
    public static void goMyConsultActivity(Context c) {
        Intent i = new Intent(c, MyConsultActivity.class);
        c.startActivity(i);
    }

    /**
     * 优惠券
     */
    public static void goCouponsActivity(Context c) {
        Intent i = new Intent(c, CouponsMyActivity.class);
        c.startActivity(i);
    }

    /**
     * 优惠券选择
     */
    public static void goCouponsActivitySelect(Activity c, String storeId, String priceLimit, String[] GoodsIds, int requestCode) {
        Intent i = new Intent(c, CouponsSelectActivity.class);
        // GoodsIds is sent as a String array and priceLimit as a String rather than a number; the
        // chosen coupon comes back to Activity c under requestCode.
        i.putExtra("storeId", storeId);
        i.putExtra("GoodsIds", GoodsIds);
        i.putExtra("priceLimit", priceLimit);
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 订单评价
     */
    public static void goOrderCommentUpActivity(Fragment c, String order_sn, String storeName, int requestCode, boolean isAtMain) {
        Intent i = new Intent(c.getActivity(), OrderCommentUpActivity.class);
        i.putExtra("order_sn", order_sn);
        i.putExtra("storeName", storeName);
        // isAtMain chooses who starts the screen: true routes through
        // MainActivity.startActivityForResult with the Fragment and request code, false lets the
        // Fragment start it itself so the result comes to that Fragment.
        if (isAtMain) {
            MainActivity.startActivityForResult(c, i, requestCode);
        } else {
            c.startActivityForResult(i, requestCode);
        }
    }

    /**
     * 购物车
     */
    public static void goGoodsCarCheckActivity(Context c, GoodsCarCheckActivity.GoodsCarCheckParam mGoodsCarCheckParam) {
        Intent i = new Intent(c, GoodsCarCheckActivity.class);
        // The same marshalling rule as for StoresFragmentParam applies to GoodsCarCheckParam,
        // which travels as one object extra.
        i.putExtra("mGoodsCarCheckParam", mGoodsCarCheckParam);
        c.startActivity(i);
    }

    /**
     * 主题列表
     */
    public static void goTopicHomeActivity(Context c, String topicId, String title) {
        Intent i = new Intent(c, TopicGoodsHomeActivity.class);
        i.putExtra("topicId", topicId);
        i.putExtra("title", title);
        c.startActivity(i);
    }

    /**
     * 添加地址
     */
    private static void goAddressDeliveryAddActivity(Fragment c, AddressShippingTo mAddressShippingTo, String[] tel_tips, int requestCode) {
        // Shared builder for adding and editing an address: the add wrapper passes null for
        // mAddressShippingTo and the edit wrapper passes the existing address, so whether
        // addressShippingTo holds null is the only difference between the two calls; tel_tips
        // travels as a String array.
        Intent i = new Intent(c.getActivity(), AddressDeliveryAddActivity.class);
        i.putExtra("tel_tips", tel_tips);
        i.putExtra("addressShippingTo", mAddressShippingTo);
        c.startActivityForResult(i, requestCode);
    }

    public static void goAddressDeliveryAddActivity(Fragment c, String[] tel_tips, int requestCode) {
        goAddressDeliveryAddActivity(c, null, tel_tips, requestCode);
    }

    public static void goAddressDeliveryEditActivity(Fragment c, AddressShippingTo mAddressShippingTo, String[] tel_tips, int requestCode) {
        goAddressDeliveryAddActivity(c, mAddressShippingTo, tel_tips, requestCode);
    }

    /**
     * 地址选择
     */
    public static void goAddressMyActivitySelect(Activity c, String longitude_y, String latitude_x, int requestCode) {
        Intent i = new Intent(c, AddressDeliveryMyActivity.class);
        // isSelect is set only here; goAddressMyActivity below opens the same screen without this
        // extra and without a request code, so nothing is returned there.
        i.putExtra("isSelect", true);
        i.putExtra("longitude_y", longitude_y);
        i.putExtra("latitude_x", latitude_x);
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 我的地址
     */
    public static void goAddressMyActivity(Context c) {
        Intent i = new Intent(c, AddressDeliveryMyActivity.class);
        c.startActivity(i);
    }

    /**
     * 选择定位地址
     */
    public static void goLocationActivity(Fragment c, int requestCode, boolean isAtMain) {
        Intent i = new Intent(c.getActivity(), LocationActivity.class);
        // Same isAtMain choice as in goOrderCommentUpActivity; no extras are attached, and the
        // picked location arrives only through the result.
        if (isAtMain) {
            MainActivity.startActivityForResult(c, i, requestCode);
        } else {
            c.startActivityForResult(i, requestCode);
        }
    }

    /**
     * 订单详情
     */
    public static void goOrderDetailActivity(Fragment c, String order_sn, int requestCode) {
        // The Fragment overload always goes through MainActivity.startActivityForResult with no
        // isAtMain switch, and its Intent is built from the Fragment's host Activity.
        Intent i = goOrderDetailActivityIntent(c.getActivity(), order_sn);
        MainActivity.startActivityForResult(c, i, requestCode);
    }

    /**
     * 订单详情
     */
    public static void goOrderDetailActivity(Context c, String order_sn) {
        // The Context overload shares the same Intent builder but starts without a request code,
        // so no result is delivered.
        Intent i = goOrderDetailActivityIntent(c, order_sn);
        c.startActivity(i);
    }

    /**
     * 订单详情
     */
    public static Intent goOrderDetailActivityIntent(Context c, String order_sn) {
        // The one place that sets order_sn for OrderDetailActivity, used by both overloads above.
        Intent i = new Intent(c, OrderDetailActivity.class);
        i.putExtra("order_sn", order_sn);
        return i;
    }

    /**
     * 商品详情
     */
    public static void goGoodsDetailActivity(Context c, String goodsId, boolean isBugAble) {
        Intent i = new Intent(c, GoodsDetailActivity.class);
        i.putExtra("goodsId", goodsId);
        c.startActivity(i);
    }

    /**
     * 主题店铺列表
     */
    public static void goTopicStoreHomeGcategoryActivity(Context c, String storeId, String showGoodsId) {
        Intent i = new Intent(c, TopicStoreHomeGcategoryActivity.class);
        // showGoodsId is sent next to storeId as a plain String; no check on either value is made
        // here.
        i.putExtra("storeId", storeId);
        i.putExtra("showGoodsId", showGoodsId);
        c.startActivity(i);
    }

    /**
     * 店铺商品列表
     */
    public static void goStoreGoodsActivity(Context c, String storeId, String storeName, String gcategoryCur, String longitude_y, String latitude_x) {
        // The parameter order here is longitude_y before latitude_x, while goStoreClaimActivity
        // takes latitude_x first; both are Strings, so swapped arguments still compile and would
        // send each coordinate under the other's key.
        Intent i = new Intent(c, StoreGoodsActivity.class);
        i.putExtra("storeId", storeId);
        i.putExtra("storeName", storeName);
        i.putExtra("gcategoryCur", gcategoryCur);
        i.putExtra("longitude_y", longitude_y);
        i.putExtra("latitude_x", latitude_x);
        c.startActivity(i);
    }

    /**
     * 主题类别
     */
    public static void goTopicGoodsActivity(Context c, String storeId, String topicId, String storeName, String gcategoryCur, boolean isBackGoStoreHome) {
        Intent i = new Intent(c, TopicGoodsActivity.class);
        i.putExtra("storeId", storeId);
        i.putExtra("topicId", topicId);
        i.putExtra("storeName", storeName);
        i.putExtra("gcategoryCur", gcategoryCur);
        // isBackGoStoreHome is forwarded as a boolean extra alongside the store and topic
        // identifiers and the current category.
        i.putExtra("isBackGoStoreHome", isBackGoStoreHome);
        c.startActivity(i);
    }

    /**
     * 查看店铺的评论
     */
    public static void goStoreCommentsActivity(Context c, String storeId, String storeName) {
        Intent i = new Intent(c, StoreCommentsActivity.class);
        i.putExtra("storeId", storeId);
        i.putExtra("storeName", storeName);
        c.startActivity(i);
    }

    /**
     * 直接登陆！ c不是activity时加FLAG_ACTIVITY_NEW_TASK
     */
    public static void goLoginActivity(Context c) {
        System.out.println("=========goLoginActivity");
        // Login state is cleared through MyApplication.loginClear, then
        // ExitActivity.ClearAllActivity runs, and only after both is the login screen started;
        // goRegisterActivity uses loginOut instead.
        MyApplication.getInstance(c).loginClear();
        ExitActivity.ClearAllActivity();
        Intent i = new Intent(c, LoginActivity.class);
        // Starting an Activity from a non-Activity Context such as the Application or a Service
        // requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(c instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(i);
    }

    /**
     * 直接注册！
     */
    public static void goRegisterActivity(Context c) {
        // Calls loginOut rather than loginClear and then clears screens like goLoginActivity, but
        // adds no FLAG_ACTIVITY_NEW_TASK, so c should be an Activity for startActivity to work
        // where Android requires that flag.
        MyApplication.getInstance(c).loginOut();
        ExitActivity.ClearAllActivity();
        Intent i = new Intent(c, RegisterActivity.class);
        c.startActivity(i);
    }

    public static void goMainHome(Context c) {
        Intent i = new Intent(c, MainActivity.class);
        c.startActivity(i);
    }

    public static void goPassAlterActivity(Context c) {
        Intent i = new Intent(c, PassFindActivity.class);
        // Changing and recovering a password share PassFindActivity and differ only in the type
        // ordinal: alter here, find in goPassFindActivity.
        i.putExtra("type", PassFindActivity.Type.alter.ordinal());
        c.startActivity(i);
    }

    /**
     * 医生评价
     * d_userid 医生用户ID
     * d_username 医生姓名
     * avatar 医生头像
     * job_title 医生职称
     * cons_id 咨询ID
     */
    public static void goDoctorEvaluateActivity(Activity c, String d_userid, String d_username, String avatar, String job_title, long cons_id, int requestCode) {
        // The doctor's id, name, avatar and title travel as Strings and cons_id as a long; the
        // result returns to Activity c under requestCode.
        Intent i = new Intent(c, DoctorCommentUpActivity.class);
        i.putExtra("d_userid", d_userid);
        i.putExtra("d_username", d_username);
        i.putExtra("avatar", avatar);
        i.putExtra("job_title", job_title);
        i.putExtra("cons_id", cons_id);
        c.startActivityForResult(i, requestCode);
    }

    /**
     * 找回密码
     */
    public static void goPassFindActivity(Context c) {
        Intent i = new Intent(c, PassFindActivity.class);
        i.putExtra("type", PassFindActivity.Type.find.ordinal());
        c.startActivity(i);
    }

    /**
     * 订单跟踪
     */
    public static void goOrderTrackActivity(Context c, String order_sn, String store_id) {
        Intent i = new Intent(c, OrderTrackActivity.class);
        // The key store_id with an underscore is separate from storeId used by the store screens;
        // the two spellings are not interchangeable when the screen reads them.
        i.putExtra("order_sn", order_sn);
        i.putExtra("store_id", store_id);
        c.startActivity(i);
    }

    // 抗癌团队
    public static void goDoctorTeamActivity(Context c) {
        // Same target as goDoctorTeamIntent, but the Intent is not returned to the caller.
        Intent i = new Intent(c, DoctorTeamActivity.class);
        c.startActivity(i);
    }
}
