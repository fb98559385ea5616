/*
 * Shows a doctor team as a pull-to-refresh list inside a wrapper activity. Each page request sends
 * the application context and page number to the doctor-team API, and the JSON is parsed into
 * DoctorTeamTo. The parsed notice and doctor list are stored on the fragment. The adapter shows at
 * most three doctors until the "all" text is tapped. That tap sets isLookAllDoctor, hides the
 * bottom block (attached as a list footer) and shows the quick-consult block. Tapping a doctor row
 * opens that doctor's home page, using the doctor object kept as the row's tag.
 */
package com.yd.kj.ebuy_u.ui.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.widget.OvalImageView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;

import java.util.ArrayList;
import java.util.List;

public class DoctorTeamActivity extends BaseFragmentWrapActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The wrapper activity hosts whatever fragment this returns, and each call builds a fresh
		// one.
		return DoctorTeamFragment.getInstance();
	}

	public static class DoctorTeamFragment extends
			LoadListPullToRefreshFragmentC<Object[]> implements
			View.OnClickListener, AdapterView.OnItemClickListener {

		/**
		 * Kept so onClick can redraw the rows after the list is expanded.
		 */
		private ConsultAdapter consultAdapter;

		public boolean isConsultQuickBlock = false;
		/**
		 * Read by getCount to lift the three-row limit; the shown code only ever sets it to true.
		 */
		public boolean isLookAllDoctor = false;
		public int count = 3;

		/**
		 * Created lazily by the first row that binds, then shared by every row.
		 */
		private ImageViewLoadHelp headImageViewLoadHelp;
		private LinearLayout ll_consult_quick_block;
		private RelativeLayout rl_consult_bottom;
		private TextView tv_tips;
		private TextView tv_doctor_all;

		/**
		 * Replaced by each successful page and written into tv_tips whenever a row binds.
		 */
		private String notice;
		/**
		 * Backing list for ConsultAdapter, filled through binDataAuto in onExecutEndSuccess.
		 */
		private final List<DoctorTeamTo.Doctor> resoulist = new ArrayList<DoctorTeamTo.Doctor>();

		public static DoctorTeamFragment getInstance() {
			return new DoctorTeamFragment();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_doctor_teams;
		}

		@Override
		protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
			return null;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			TitleBarView.initfromForceAttachBack(this);
			ViewHelp.setSelectorNull(mlistView);
			consultAdapter = new ConsultAdapter(holdCycleHelp());
			setAdapter(consultAdapter);
			mlistView.setOnItemClickListener(this);

			rl_consult_bottom = (RelativeLayout) findViewById(R.id.rl_consult_bottom);
			tv_tips = (TextView) findViewById(R.id.tv_tips);
			tv_doctor_all = (TextView) findViewById(R.id.tv_doctor_all);
			tv_doctor_all.setOnClickListener(this);
			// The bottom block is detached from its place in the layout and then added as a list
			// footer, so it scrolls under the last row; Android does not allow a view that still
			// has a parent to be added elsewhere.
			ViewHelp.removeParentView(rl_consult_bottom);
			ViewHelp.addFooterView(mlistView, rl_consult_bottom);

			findViewById(R.id.rl_consult_quick).setOnClickListener(this);
			ll_consult_quick_block = (LinearLayout) findViewById(R.id.ll_consult_quick_block);
			ll_consult_quick_block.setOnClickListener(this);
			// Stays hidden until the full doctor list is requested in onClick.
			ll_consult_quick_block.setVisibility(View.GONE);

		}

		@Override
		protected Object[] getParam(int pageindex) {
			// Element order here must match the order in which onExecuting reads the array; the
			// page index travels as a String.
			return new Object[] { getActivity().getApplicationContext(),
					"" + pageindex };
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// Starting at -1 with pre-increment reads index 0 (context) and then index 1 (page
			// index).
			int ip = -1;
			Context c = (Context) param[++ip];
			String pageindex = (String) param[++ip];
			return ResponEntity.fromJson(
					Api.get_doctor_team(c, pageindex, sa),
					DoctorTeamTo.class);
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// Both fields come from the same parsed DoctorTeamTo; hasNextPage is passed through
			// unchanged to the base class's paging.
			notice = ((DoctorTeamTo) r).notice;
			binDataAuto(resoulist, ((DoctorTeamTo) r).list, hasNextPage);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Expanding redraws the adapter so getCount returns the full size, then swaps the
			// footer block for the quick-consult block.
			case R.id.tv_doctor_all:
				isLookAllDoctor = true;
				consultAdapter.notifyDataSetChanged();
				rl_consult_bottom.setVisibility(View.GONE);
				ll_consult_quick_block.setVisibility(View.VISIBLE);
				break;
			// Both quick-consult views lead to the same screen.
			case R.id.ll_consult_quick_block:
			case R.id.rl_consult_quick:
				ActivityRequest.goConsultQuickActivity(getActivity());
				break;
			default:
				break;
			}
		}

		private class ConsultAdapter extends BaseHoldAdapter {

			public ConsultAdapter(CycleHelp ch) {
				super(ch);
			}

			/**
			 * Worked example: with five doctors and no expansion this returns 3; with two doctors
			 * it returns 2; after expansion five doctors give 5.
			 */
			@Override
			public int getCount() {
				// Only the first three doctors until "all" is requested
				if (!isLookAllDoctor
						&& CollectionHelp.getSize(resoulist) > 3) {
					return 3;
				} else {
					return CollectionHelp.getSize(resoulist);
				}
			}

			@Override
			public Object getItem(int position) {
				// getCount never exceeds the list size, so every position the list asks for is a
				// valid index here.
				return resoulist.get(position);
			}

			@Override
			public IHoldView<DoctorTeamTo.Doctor> createHoldView(int position,
					View convertView, ViewGroup parent) {
				// A new row view is built on each call; convertView is not consulted here.
				return new HoldView(getActivity());
			}

		}

		public class HoldView extends LinearLayout implements IHoldView<DoctorTeamTo.Doctor> {

			private OvalImageView img_head;
			private TextView tv_name;
			private TextView tv_desc;

			private TextView tv_expert_name;
			private TextView tv_h_name;
			private TextView tv_praise_rate;

			/**
			 * This field initializer runs after super(context) and before the constructor body.
			 * Inflating with this as root attaches the layout and returns the root, so mHoldView
			 * is this view.
			 */
			private HoldView mHoldView = (HoldView) getActivity()
					.getLayoutInflater().inflate(R.layout.item_doctor_team,
							this);

			public HoldView(Context context) {
				super(context);
				setOrientation(LinearLayout.HORIZONTAL);
				img_head = (OvalImageView) mHoldView
						.findViewById(R.id.img_head);
				tv_name = (TextView) mHoldView.findViewById(R.id.tv_name);
				tv_desc = (TextView) mHoldView.findViewById(R.id.tv_desc);

				tv_expert_name = (TextView) mHoldView
						.findViewById(R.id.tv_expert_name);
				tv_h_name = (TextView) mHoldView.findViewById(R.id.tv_h_name);
				tv_praise_rate = (TextView) mHoldView
						.findViewById(R.id.tv_praise_rate);
			}

			@Override
			public Object binData(DoctorTeamTo.Doctor o, int position, boolean isonPause) {
				// The doctor is stored as the row's tag so onItemClick can read it back from the
				// clicked view.
				setTag(o);

				// The loader uses the dp120px dimension and shows the default doctor head image
				// both while loading and on error.
				if (headImageViewLoadHelp == null) {
					headImageViewLoadHelp = UIConfige
							.createImageViewLoadHelpHead(
									getActivity(),
									ViewHelp.getPX(getActivity(),
											R.dimen.dp120px),
									holdCycleHelp());
					headImageViewLoadHelp
							.setLoadingImg(R.drawable.ic_doctor_head_default);
					headImageViewLoadHelp
							.setErrorImg(R.drawable.ic_doctor_head_default);
				}
				tv_tips.setText(notice);
				headImageViewLoadHelp.setImage(img_head, o.avatar);
				// A "/" follows the name only when a job title exists. For example, username "Li"
				// with title "Chief" shows "Li/" then "Chief"; with an empty title it shows just
				// "Li".
				tv_name.setText(StringUtils.isEmpty(o.job_title) ? o.username
						: (o.username + "/"));
				tv_desc.setText(o.job_title);

				tv_expert_name.setText(o.expert_name);
				tv_h_name.setText(o.h_name);
				// praise_rate arrives as a string and gets the percent sign appended, so "98"
				// shows as "98%".
				tv_praise_rate.setText(o.praise_rate + "%");
				return null;
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			DoctorTeamTo.Doctor o = (DoctorTeamTo.Doctor) view.getTag();
			// The bottom block added as a footer carries no doctor.
			if (o != null)
				ActivityRequest.goDoctorHomeActivity(getActivity(), o.d_userid);

		}
	}

	private static class DoctorTeamTo {
		@SerializedName("list")
		public List<Doctor> list;

		@SerializedName("notice")
		public String notice;

		/**
		 * One doctor entry; every field, including praise_rate, is kept as a String, and d_userid
		 * is the id used to open the doctor's home page.
		 */
		private class Doctor {

			@SerializedName("uuid")
			public String uuid;

			@SerializedName("username")
			public String username;

			@SerializedName("avatar")
			public String avatar;

			@SerializedName("job_title")
			public String job_title;

			@SerializedName("region")
			public String region;

			@SerializedName("h_name")
			public String h_name;

			@SerializedName("praise_rate")
			public String praise_rate;

			@SerializedName("expert_name")
			public String expert_name;

			@SerializedName("d_userid")
			public String d_userid;

		}
	}

}
