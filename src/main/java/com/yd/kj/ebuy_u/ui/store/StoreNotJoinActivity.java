/*
 * Shows a store that has not joined the platform from Intent extras (head image, name, address,
 * phone) and offers two actions: claiming the store and opening a map search.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

/**
 *  未加入平台的店铺
 */
public class StoreNotJoinActivity extends BaseFragmentActivity {
	private String storeName;
	private String address;
	private String latitude_x, longitude_y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_notjoin);
		TitleBarView.initfromForceAttachBack(this);
		new ImageViewLoadHelp(activity, ViewHelp.getPX(this, R.dimen.dp120px), holdCycleHelp()).setImage((ImageView) findViewById(R.id.img_head),
				getIntent().getStringExtra("headUrl"));
		((TextView) findViewById(R.id.tv_name)).setText(storeName = getIntent().getStringExtra("storeName"));
		((TextView) findViewById(R.id.tv_date)).setText(address = getIntent().getStringExtra("address"));
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(getIntent().getStringExtra("tel"));
		// The phone view is hidden when the tel extra is missing or empty.
		tv_phone.setVisibility(StringUtils.isEmpty(tv_phone.getText()) ? View.GONE : View.VISIBLE);
		latitude_x = getIntent().getStringExtra("latitude_x");
		longitude_y = getIntent().getStringExtra("longitude_y");
	}

	/**
	 * Passes the kept name, address and coordinates to the store-claim screen; both handlers take
	 * a View, the signature that layout onClick handlers require.
	 */
	public void onJoin(View v) {
		ActivityRequest.goStoreClaimActivity(activity, storeName, address, latitude_x, longitude_y);
	}

	public void onNav(View v) {
		ExtendsApp.startMap(activity, address + " " + storeName);
	}
}
