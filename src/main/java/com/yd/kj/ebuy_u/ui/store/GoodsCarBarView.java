/*
 * Bottom bar for a store's goods car, showing item count, total price, delivery text and a submit
 * button. setData gives it the store id, minimum order price and quantity callback; syncGoodsCar
 * redraws count, total and button text from GoodsCar. The car button opens an embedded panel
 * listing the car's goods, which onBack removes. The submit button packs the car contents into a
 * checkout request.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.GoodsCar;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.order.GoodsCarCheckActivity;
import com.yd.kj.ebuy_u.ui.widget.GoodsCarButton;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;

import java.util.ArrayList;
import java.util.List;

public class GoodsCarBarView extends LinearLayout implements View.OnClickListener {
    private String storeId;
    private TextView tv_price_base;
    private TextView tv_price;
    private TextView btn_submit;
    private GoodsCarButton mGoodsCarButton;
    private GoodsCarGoodsDialog mGoodsCarGoodsDialog;
    private float basePrice;
    private NumInputView.NumInputViewBC mNumInputViewBC;

    /**
     * Returns true when an open panel was removed, so the caller can treat the back press as
     * handled.
     */
    public boolean onBack() {
        if (mGoodsCarGoodsDialog != null) {
            ViewHelp.removeParentView(mGoodsCarGoodsDialog.getView());
            mGoodsCarGoodsDialog = null;
            return true;
        }
        return false;
    }

    public GoodsCarBarView(Activity context) {
        super(context);
        initView();
    }

    public GoodsCarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public GoodsCarBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_goods_car_bar, this);
        mGoodsCarButton = new GoodsCarButton(findViewById(R.id.btn_goods_car));
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price_base = (TextView) findViewById(R.id.tv_price_base);
        mGoodsCarButton.getView().setOnClickListener(this);
        mGoodsCarButton.getView().setClickable(true);

    }


    /**
     * The button reads "到店取货" while the minimum exceeds the total, e.g. minimum 20 and total
     * 15.50. At a total of 25 it reads "去结算".
     */
    public void syncGoodsCar(String storeId) {
        mGoodsCarButton.setNum(
                GoodsCar.getInstance(storeId).getNumAll()
        );
        float priceAll = GoodsCar.getInstance(storeId).getPriceAll();
        tv_price.setText(String.format("￥%.2f", priceAll));
        btn_submit.setText(
                basePrice > priceAll ? "到店取货" : "去结算"
        );
        // When checkGuest reports true, the car is emptied and the bar redrawn. The repeat call
        // stops once the cleared car gives a zero total.
        if (priceAll > 0 && UserInfoCache.getInstance(getContext()).checkGuest((Activity) getContext())) {
            GoodsCar.getInstance(storeId).clear();
            syncGoodsCar(storeId);
        }

    }

    /**
     * Must be called before any click, since onSubmit and showDialog use storeId.
     */
    public void setData(String storeId, float basePrice, float pack_payed, boolean isPostAble, NumInputView.NumInputViewBC mNumInputViewBC) {
        this.storeId = storeId;
        this.basePrice = basePrice;
        this.mNumInputViewBC = mNumInputViewBC;
        tv_price_base.setText(
                (basePrice > 0 ? ("起送价：" + String.format("￥%.1f　", basePrice)) : "　") +
                        "配送费：" +
                        String.format("￥%.1f", pack_payed)
        );
        tv_price_base.setVisibility(basePrice > 0 ? View.VISIBLE : View.GONE);
        tv_price_base.setVisibility(isPostAble ? View.VISIBLE : View.GONE);
        // With delivery unavailable, the minimum becomes Integer.MAX_VALUE so syncGoodsCar always
        // shows "到店取货".
        if (!isPostAble) {
            this.basePrice = Integer.MAX_VALUE;
        }

    }

    @Override
    public void onClick(View v) {
        if (mGoodsCarButton.getView() == v) {
            showDialog();
        } else {
            onSubmit(v);
        }

    }

    public void onSubmit(View v) {
        // Checkout continues only when checkGuest returns false.
        if (!UserInfoCache.getInstance(getContext()).checkGuest((Activity) getContext())) {
            if (GoodsCar.getInstance(storeId).isEmpty())
                ViewHelp.showTipsView(getContext(), "您还没选择商品");
            else {
                List<String> goods_ids = new ArrayList<String>();
                List<Integer> goods_quantity = new ArrayList<Integer>();
                List<Float> goods_price = new ArrayList<Float>();
                // Ids, quantities and prices are filled in one pass, so index i of all three
                // arrays describes the same good.
                for (StoreAllGoodTo.Good g : GoodsCar.getInstance(storeId).values().values()) {
                    goods_ids.add(g.goods_id);
                    goods_quantity.add(g.selectNum);
                    goods_price.add(g.price);
                }
                GoodsCarCheckActivity.GoodsCarCheckParam mGoodsCarCheckParam = new GoodsCarCheckActivity.GoodsCarCheckParam(storeId,
                        goods_ids.toArray(new String[goods_ids.size()]),
                        CollectionHelp.toArrayInt(goods_quantity),
                        CollectionHelp.toArrayFloat(goods_price)
                );
                ActivityRequest.goGoodsCarCheckActivity(getContext(), mGoodsCarCheckParam);
            }
        }

    }

    private void showDialog() {
        // Only one panel is open at a time, and nothing opens for an empty car.
        if (mGoodsCarGoodsDialog == null) {
            if (GoodsCar.getInstance(storeId).isEmpty())
                return;
            // Copies the car's values into a new list, so the panel removing a zero-quantity row
            // leaves the car's map untouched.
            List<StoreAllGoodTo.Good> ls = new ArrayList<StoreAllGoodTo.Good>(GoodsCar.getInstance(storeId).values().values());
            mGoodsCarGoodsDialog = new GoodsCarGoodsDialog(getContext(), mNumInputViewBC, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            ViewHelp.setViewHeigth(mGoodsCarGoodsDialog.getView(), ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getParent().getParent().getParent().getParent().getParent().getParent()).addView(mGoodsCarGoodsDialog.getView());
            mGoodsCarGoodsDialog.binData(ls);
        }
    }


}
