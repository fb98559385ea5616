/*
 * Lists the user's delivery addresses, fetched with a longitude and latitude that subclasses
 * supply. The parsed result is bound into resoulist, and the list is not paged. Each row is a
 * SlideView: its content shows consignee, phone and address, and its hidden right side holds a
 * delete button. Confirming deletion runs DeleteTask, which calls the delete API, shows the
 * response tips and removes the address from the list on success. Tapping the row content calls
 * onItemClick, an empty hook subclasses can override.
 */
package com.yd.kj.ebuy_u.ui.localte;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AddressDeliveryFragment extends
		LoadListFragmentNormal<Object[]> {

	/**
	 * Read again each time getParam builds a request, so the current coordinates are used.
	 */
	protected abstract String getlongitude_y();

	protected abstract String getlatitude_x();

	/**
	 * Backing list for MAdapter; DeleteTask removes entries from it.
	 */
	protected final List<AddressShippingTo> resoulist = new ArrayList<AddressShippingTo>();

	@Override
	protected int configLayoutResID() {
		return R.layout.list__title;
	}

	protected boolean configeIsShowLoadBox() {
		return true;
	}

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		// Reads the array in the order getParam fills it: context, longitude, latitude.
		int ip = -1;
		Context c = (Context) param[++ip];
		String longitude_y = (String) param[++ip];
		String latitude_x = (String) param[++ip];

		// The anonymous TypeToken carries the generic List<AddressShippingTo> type to Gson, which
		// a plain class literal cannot express.
		return ResponEntity.fromJson(
				Api.my_address(c, longitude_y, latitude_x, sa),
				new TypeToken<List<AddressShippingTo>>() {
				}.getType());
	}

	@Override
	protected Object[] getParam(int pageindex) {
		// pageindex is ignored, so every load sends the same request.
		return new Object[] { getActivity().getApplicationContext(),
				getlongitude_y(), getlatitude_x() };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// hasNextPage is forced to false, so the base class treats this single response as the
		// whole list.
		binDataAuto(resoulist, (Collection<AddressShippingTo>) r, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		setAdapter(new MAdapter());

	}

	protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
		return null;
	}

	/**
	 * Empty by default; called when a row's slide view is tapped.
	 */
	protected void onItemClick(AddressShippingTo o) {

	}

	private class MAdapter extends BaseHoldAdapter {

		public MAdapter() {
			super(holdCycleHelp());
		}

		@Override
		public int getCount() {
			return resoulist.size();
		}

		@Override
		public Object getItem(int position) {
			return resoulist.get(position);
		}

		@Override
		public IHoldView<AddressShippingTo> createHoldView(int position,
				View convertView, ViewGroup parent) {
			return new HoldView(getActivity());
		}

	}

	/**
	 * Points at the running delete task; it is set in onPreExecute and cleared in onEnd only if it
	 * still points at that task.
	 */
	private DeleteTask deleteTask;

	private class DeleteTask extends
			AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

		private AddressShippingTo mAddressShippingTo;

		public DeleteTask(Context c, AddressShippingTo aAddressShippingTo) {
			super(DeleteTask.class.getName(), c, null);
			this.mAddressShippingTo = aAddressShippingTo;
		}

		@Override
		public void onPreExecute() {
			deleteTask = this;
			super.onPreExecute();
			// The progress bar is tied to this task and dismissed in onEnd.
			ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除收货地址",
					false, this, null);
		}

		public int exec(String addr_id) {
			// Packs the application context and address id in the order onExecuting reads them.
			return super.execTask(new Object[] { getActivity()
					.getApplication(), addr_id });
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			String addr_id = (String) param[++ip];
			// A null type is passed, so the response's body is not parsed into an object.
			return ResponEntity.fromJson(Api.delete_address(c, addr_id, this),
					null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// A task only clears the field when it is still the current one, so a newer task's
			// reference is not dropped.
			if (deleteTask == this) {
				deleteTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			// When the task was cancelled or the screen has exited, the tips and the list update
			// are both skipped.
			if (!isCancel && !isExit()) {
				r.showTips(getActivity());
				if (r.isSuccess() && mAddressShippingTo != null) {
					// The removed entry is the same object bound to the tapped row, and the
					// adapter is redrawn so the row disappears.
					resoulist.remove(mAddressShippingTo);
					getListViewHelp().getApater().notifyDataSetChanged();
				}
			}
		}

	}

	private class HoldView extends LinearLayout implements
			IHoldView<AddressShippingTo>, View.OnClickListener {

		private TextView tv_title;
		private TextView tv_content;
		private TextView btn_del;
		SlideView slideView;
		View contentView;

		public HoldView(Context context) {
			super(context);

			// The row is this vertical LinearLayout holding one SlideView: the inflated content is
			// the slide's main view and the delete button is its second view.
			slideView = new SlideView(context);
			contentView = ((ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.item_title_content,
							slideView.mViewContent, false));
			LinearLayout.LayoutParams slideViewl = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The dp22px top margin is reused as the delete button's left and right padding.
			slideViewl.topMargin = getResources().getDimensionPixelSize(
					R.dimen.dp22px);
			addView(slideView, slideViewl);
			slideView.setContentView(contentView);
			// set right view. add delete button

			btn_del = new TextView(getActivity());
			btn_del.setLayoutParams(new LinearLayout.LayoutParams(getResources()
					.getDimensionPixelSize(R.dimen.dp200px),
					LayoutParams.MATCH_PARENT));
			btn_del.setText("删除");
			btn_del.setGravity(Gravity.CENTER);
			btn_del.setTextColor(Color.WHITE);
			btn_del.setTextSize(16);
			btn_del.setBackgroundResource(R.drawable.sl_common_selector);
			btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
			// The id lets onClick tell the delete button apart from the slide view.
			btn_del.setId(R.id.btn_del);
			btn_del.setClickable(true);
			btn_del.setOnClickListener(this);
			slideView.setSecondView(btn_del);
			slideView.setBackgroundResource(R.drawable.sl_bg_line_white_top_bottom);
			slideView.setClickable(true);
			slideView.setOnClickListener(this);

			setOrientation(VERTICAL);

			// These lookups work only after setContentView, since the text views live inside the
			// inflated content.
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_title = (TextView) findViewById(R.id.tv_title);

		}

		@Override
		public Object binData(AddressShippingTo o, int position,
				boolean isonPause) {

			// The button carries both the address and its SlideView (under R.id.content), so
			// onClick can collapse the right row and delete the right address.
			btn_del.setTag(o);
			btn_del.setTag(R.id.content, slideView);
			// Collapsing on every bind means a row rebound to another address starts closed.
			slideView.shrink();
			slideView.setTag(o);
			setTag(o);
			tv_title.setText(o.consignee + "　" + o.getGender() + "　　"
					+ o.phone_mob);
			tv_content.setText(o.getAddress());
			// For an address that is not usable, the title text is moved into the hint, so it is
			// drawn in hint style while the text stays empty.
			if (!o.isCanUsed) {
				tv_title.setHint(tv_title.getText());
				tv_title.setText("");
			}
			return null;
		}

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.btn_del) {
				final AddressShippingTo o = (AddressShippingTo) v.getTag();
				((SlideView) v.getTag(R.id.content)).shrink();
				ViewHelp.showAlertDialog(getActivity(), "确定删除该地址？", "确定",
						"取消", new Runnable() {

							@Override
							public void run() {
								// A DeleteTask is created only after the dialog is confirmed, and
								// it deletes by the address's addr_id.
								new DeleteTask(application, o).exec(o.addr_id);
							}

						}, null);

			} else if (v instanceof SlideView) {
				AddressShippingTo o = (AddressShippingTo) v.getTag();
				onItemClick(o);
			}

		}

	}
}
