/*
 * Store goods screen limited to one topic. It swaps in a fragment that loads goods through the
 * topic goods API, and it can reopen the store home when closed.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class TopicGoodsActivity extends StoreGoodsActivity {
	private boolean isBackGoStoreHome;

	public static class TopicGoodsFragment extends CategoryGoodsFragment {
		public static TopicGoodsFragment getInstance(String storeId, String gcategoryCur, String topicId) {
			return (TopicGoodsFragment) CategoryGoodsFragment.getInstance(new TopicGoodsFragment(), storeId, gcategoryCur, topicId);
		}

		@Override
		protected com.fendabex.comlib.netapi.Result get_store_goods(Context c, String store_id, String parent_id, String cate_id, String topic_id, boolean need_cate, String page_no, StopAble sb) {
			return Api.get_store_topic_goods(c, store_id, cate_id,topic_id, need_cate, page_no, sb);
		}
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// Category and topic come from Intent extras; the fragment is also stored in the inherited
		// mStoreGoods2Fragment field.
		return mStoreGoods2Fragment = TopicGoodsFragment.getInstance(storeId, getIntent().getStringExtra("gcategoryCur"), getIntent().getStringExtra("topicId"));
	}

	@Override
	public void finish() {
		// When the isBackGoStoreHome extra was true, the store home opens before this screen
		// finishes; the extra defaults to false.
		if (isBackGoStoreHome) {
			ActivityRequest.goTopicStoreHomeGcategoryActivity(activity, storeId, "");
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBackGoStoreHome = getIntent().getBooleanExtra("isBackGoStoreHome", false);
	}

}
