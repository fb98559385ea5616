/*
 * Favorites screen that hosts StoreMyFragment inside a fragment-wrapping activity. The fragment
 * reuses StoresFragment's store list but replaces its data fetch with Api.get_favorites. It turns
 * off the home, discount, sort and keyword parameters and takes its list parameters from the user
 * cache. Its own title bar is set after the parent view is created.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

public class StoreMyActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return StoreMyFragment.getInstance();
	}

	public static class StoreMyFragment extends StoresFragment {
		public static StoreMyFragment getInstance() {
			StoreMyFragment f = new StoreMyFragment();
			// The arguments are an empty Bundle, so the fragment carries no extras.
			Bundle data = new Bundle();
			f.setArguments(data);
			return f;
		}

		@Override
		protected StoresFragmentParam getStoresFragmentParam() {
			return UserInfoCache.getInstance(application).getStoresFragmentParam(application);
		}

		@Override
		protected ResponEntity<Object> overOnExecuting(Context c, String x, String y, boolean isHome, String discount,
				String sort, String keyword, String topicId, String page_no, String gaode_page, StopAble sa) {
			return ResponEntity.fromJson(Api.get_favorites(c, x, y, page_no, sa), HomeTo.class);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// The title bar is configured after super so it applies to the view the parent has
			// built.
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfromForceAttachBack(this).setTitleStr("我的收藏")
					.setBtnLeftIc(com.yd.kj.ebuy_u.R.drawable.btn_back);
		}

		@Override
		protected boolean paramIsHome() {
			return false;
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
			return null;
		}

	}

}
