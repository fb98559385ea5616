/*
 * Lets the user search cancer articles by keyword within a category picked by the intent's "type"
 * index, shown as a paged pull-to-refresh list. The activity only hosts CancerInfosFragment, built
 * from the same "type" extra; the fragment starts no load of its own, and the keyboard's search
 * action forces a refresh. Each page request packs context, keyword, the type's classId and page
 * number into an Object[] from getParam, and onExecuting unpacks it, calls the cancer-infos API
 * and parses the reply into CancerInfosTo. Successful pages are bound into resoulist, which the
 * adapter shows, and tapping a row opens the article detail screen.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.entity.CancerArticleSimpleEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CancerInfosTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.ArrayList;

public class CancerInfosSearchActivity extends BaseFragmentWrapActivity
{
	private CancerInfosActivity.Type type;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The "type" extra is an ordinal into CancerInfosActivity.Type; a missing extra gives 0,
		// the first constant, and a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		this.type = CancerInfosActivity.Type.values()[getIntent().getIntExtra("type", 0)];
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		// The fragment receives the same ordinal through its arguments rather than from this
		// activity's field, so it can read it back in initData.
		return CancerInfosFragment.getInstance(getIntent().getIntExtra("type", 0));
	}

	public void onBack(View v)
	{
		onBackPressed();
	}

	public static class CancerInfosFragment extends LoadListPullToRefreshFragmentC<Object[]> implements
			AdapterView.OnItemClickListener
	{
		private ArticlesAdapter mArticlesAdapter;
		private CancerInfosActivity.Type type;
		/**
		 * The adapter is handed this very list in onViewCreated, so each binDataAuto call on it is
		 * what the list view shows.
		 */
		private final ArrayList<CancerArticleSimpleEntity> resoulist = new ArrayList<CancerArticleSimpleEntity>();

		private EditText edit_content;

		public CancerInfosFragment()
		{
			// isInitLoad is cleared in the constructor, before any lifecycle callback runs, so the
			// base class sees it from the start; loads here begin from the search action.
			this.isInitLoad = false;
		}

		public static CancerInfosFragment getInstance(int type)
		{
			CancerInfosFragment f = new CancerInfosFragment();
			Bundle data = new Bundle();
			data.putInt("type", type);
			f.setArguments(data);
			return f;
		}

		@Override
		protected void initData()
		{
			super.initData();
			// Reads the ordinal back from the arguments set in getInstance, with the same default
			// of 0 and the same range rule as the activity.
			this.type = CancerInfosActivity.Type.values()[getArguments().getInt("type", 0)];
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_cancer_infos_search;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa)
		{
			// The slot order must match getParam: context, keyword, classId as a string, page
			// number as a string.
			Context c = (Context) param[0];
			String keyword = (String) param[1];
			String classId = (String) param[2];
			String page_no = (String) param[3];

			return ResponEntity.fromJson(Api.CancerInfos(c, keyword, classId, page_no, sa),
					CancerInfosTo.class);

		}

		@Override
		public boolean requestRefresh(int pageIndex)
		{
			// A blank keyword makes this return false without calling the base class, so a refresh
			// with an empty search box sends no request.
			String keyword = edit_content.getText().toString();
			if (StringUtils.isEmpty(keyword))
			{
				return false;
			}
			return super.requestRefresh(pageIndex);
		}

		@Override
		protected Object[] getParam(int pageindex)
		{
			// The keyword is read when each page is requested, so paging uses the current text; ""
			// + turns numbers into strings, e.g. page index 2 becomes "2".
			return new Object[] { getActivity().getApplicationContext(),
					edit_content.getText().toString(), "" + type.classId, "" + pageindex };
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage)
		{
			if (r != null)
			{
				CancerInfosTo o = (CancerInfosTo) r;
				binDataAuto(resoulist, o.list, hasNextPage);
			}
			else
			{
				// A null result still goes through binDataAuto, with a null list and the given
				// hasNextPage.
				binDataAuto(resoulist, null, hasNextPage);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			// edit_content must be set here before any refresh, since requestRefresh and getParam
			// both read it.
			edit_content = (EditText) findViewById(R.id.edit_content);
			setAdapter(mArticlesAdapter = new ArticlesAdapter(getActivity(), holdCycleHelp()));
			mArticlesAdapter.setListData(resoulist);
			mlistView.setOnItemClickListener(this);

			edit_content.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						// forceRefresh still passes through requestRefresh above, so an empty
						// keyword is dropped there.
						forceRefresh();
						return true;
					}
					// Other editor actions return false, leaving them to the default handling.
					return false;
				}
			});
		}

		@Override
		public void onDestroyView()
		{
			if (mArticlesAdapter != null)
			{
				// The adapter is null if the view was never created; it is destroyed before the
				// base class tears the view down.
				mArticlesAdapter.destroy();
			}
			super.onDestroyView();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row view's tag is expected to hold the article entity; its title, summary, id
			// and image go to the detail screen.
			CancerArticleSimpleEntity o = (CancerArticleSimpleEntity) view.getTag();
			ActivityRequest.goArticleDetailActivity(getActivity(), o.title, o.summary, o.id,
					o.image);
		}
	}
}
