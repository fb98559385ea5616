/*
 * Lists the articles of one category, with a banner carousel in the list header. The activity
 * passes an integer type extra, which the fragment turns into a Type whose title fills the title
 * bar and whose classId is sent with each page request. The pull-to-refresh base calls getParam
 * and onExecuting for each page, and onExecutEndSuccess replaces the banners on a refresh and
 * binds the article list. The banner array ads is shared by the carousel's index and click
 * callbacks. Tapping a row or the search action opens other screens through ActivityRequest.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.entity.BannerEntity;
import com.yd.kj.ebuy_u.entity.CancerArticleSimpleEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CancerInfosTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.ArrayList;

public class CancerInfosActivity extends BaseFragmentWrapActivity {
	

	
	
	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// A missing extra defaults to 0, the ordinal of Type.info.
		return CancerInfosFragment.getInstance(getIntent().getIntExtra("type",0));
	}



	public static class CancerInfosFragment extends
			LoadListPullToRefreshFragmentC<Object[]> implements
			AdapterView.OnItemClickListener, TitleBarView.TitlebarBC,
			ADImagerPager.MainADImagerPagerBC, CancerInfosADImagerPager.MADImagerPagerBC {
		private CancerInfosADImagerPager mADImagerPager;
		private final ArrayList<CancerArticleSimpleEntity> resoulist = new ArrayList<CancerArticleSimpleEntity>();
		private ArticlesAdapter mArticlesAdapter;
		private BannerEntity[] ads;
		View content_head;
		private Type type;
		private TextView tv_tips;
		
		public static CancerInfosFragment getInstance(int  type) {
			CancerInfosFragment f=new CancerInfosFragment();
			Bundle data = new Bundle();
			data.putInt("type", type);
			f.setArguments(data);
			return f;
		}
		
		@Override
		protected void initData() {
			super.initData();
			// The int is an ordinal: 2 gives Type.health with classId 25, and a value outside 0..3
			// throws ArrayIndexOutOfBoundsException.
			type=Type.values()[getArguments().getInt("type")];
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_cancer_infos;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			Context c = (Context) param[0];
			String keyword = (String) param[1];
			String classId = (String) param[2];
			String page_no = (String) param[3];
			return ResponEntity.fromJson(
					Api.CancerInfos(c, keyword, classId, page_no, sa),
					CancerInfosTo.class);
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// Positions must match onExecuting, and keyword is always null here. Example:
			// Type.cancer, page 1 gives {context, null, "24", "1"}.
			return new Object[]
					{
					getActivity().getApplicationContext(),null,
					type.classId+"",
					pageindex + ""
					};
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			if (r != null) {
				content_head.setVisibility(View.VISIBLE);
				CancerInfosTo o = (CancerInfosTo) r;
				// Banners are replaced only on a refresh, so loading later pages keeps the current
				// carousel; with no banners the pager and its caption are hidden.
				if (getListViewHelp().getIsRefresh())
				{
					ads=o.banner;
					mADImagerPager.startLoad(BannerEntity.getImages(ads));
					mADImagerPager.setVisibility(CollectionHelp.isEmpty(ads)?View.GONE:View.VISIBLE);
					tv_tips.setVisibility(CollectionHelp.isEmpty(ads)?View.GONE:View.VISIBLE);
				}
				// hasNextPage is passed through unchanged, so paging continues while the base
				// class reports more.
				binDataAuto(resoulist, o.list, hasNextPage);
			} else {
				binDataAuto(resoulist, null, hasNextPage);
			}
		
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this).setTitleStr(type.title);
			setAdapter(mArticlesAdapter = new ArticlesAdapter(getActivity(),
					holdCycleHelp()));
			// The adapter reads resoulist, which binDataAuto fills for each page.
			mArticlesAdapter.setListData(resoulist);
			content_head = findViewById(R.id.content_head);
			ViewHelp.removeParentView(content_head);
			// The header is detached from its layout parent before becoming the list header, and
			// it stays hidden until the first successful load.
			ViewHelp.addHeaderView(mlistView, content_head);
			mlistView.setOnItemClickListener(this);
			
			mADImagerPager=(CancerInfosADImagerPager)view.findViewById(R.id.ADImagerPager);
			// The pager reports clicks through MainADImagerPagerBC and index changes through its
			// public listener field; both point at this fragment.
			mADImagerPager.setMainADImagerPagerBC(this);
			mADImagerPager.mMADImagerPagerBC=this;
			tv_tips=(TextView)findViewById(R.id.tv_tips);
			content_head.setVisibility(View.GONE);
		}

		@Override
		public void onResume() {
			// The null check covers calls made before onViewCreated has found the pager.
			if (mADImagerPager != null)
				mADImagerPager.onResume();
			super.onResume();
		}

		@Override
		public void onStop() {
			if (mADImagerPager != null)
				mADImagerPager.onStop();
			super.onStop();
		}
		
		@Override
		public void onDestroyView() {
			if (mArticlesAdapter != null) {
				mArticlesAdapter.destroy();
			}
			super.onDestroyView();
		}
		@Override
		public void onTipsCurIndex(int index) {
			// Any failure, such as ads still being null or an index past its end, leaves the
			// caption empty.
			try
			{
				tv_tips.setText(ads[index].title);
			}catch(Exception e)
			{
				tv_tips.setText("");
			}
		
		}
		@Override
		public void onImagerPagerClickItem(int index) {
			try
			{
				// Each banner handles its own click; failures are logged and otherwise ignored.
				ads[index].handle(getActivity());
			}catch(Exception e)
			{
				e.printStackTrace();	
			}
	
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's tag holds the article entity, whose title, summary, id and image open the
			// detail screen.
			CancerArticleSimpleEntity o = (CancerArticleSimpleEntity) view
					.getTag();
			ActivityRequest.goArticleDetailActivity(getActivity(), o.title,
					o.summary, o.id, o.image);

		}
		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			// Search opens scoped to the current Type.
			ActivityRequest.goCancerInfosSearchActivity(getActivity(),type);
		}

	}
	/**
	 * Order matters because the extra carries the ordinal, so reordering changes which category a
	 * number selects; classId 0 is sent for the general list.
	 */
	public static enum Type
	{
		info("资讯",0),cancer("肿瘤知识",24),health("健康宣传",25),freeResource("免费救治资源",26);
		Type(String title,int classId)
		{
			this.title=title;
			this.classId=classId;
		}
		String title;
		int classId;
	}



}
