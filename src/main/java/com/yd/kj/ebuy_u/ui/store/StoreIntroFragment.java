/*
 * Shows one store's profile. On view creation the content is hidden and a load starts. getParam
 * supplies the context and store id, which onExecuting reads back. A successful StoreIntroTo
 * result is then bound to the header, scores, prices, notice, events, description and license
 * images. A tap on the collect label starts a CollectTask that asks the server for the opposite
 * favourite state. The oldCollectTask field keeps at most one such task running, and its end
 * updates the shared StoreIntroTo and the label.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.ImageMultiShowFragment;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.AbsVAddImageLsView;
import com.fendabex.comlib.ui.widget.VAddImageLsView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.Map;

public class StoreIntroFragment extends LoadFragmentNormal<Object[]> implements View.OnClickListener {
	/**
	 * Last successfully loaded store info; null until the first load succeeds, and CollectTask
	 * updates its isCollect after a successful toggle.
	 */
	private StoreIntroTo mStoreIntroTo;
	/**
	 * The collect request in flight, or null; onClick starts a new one only while this is null.
	 */
	private CollectTask oldCollectTask;
	/**
	 * Source value sent with an add-favourite request.
	 */
	private String SOURCE_TYPE_PLATFORM = "1";
	private String source_type_scan = "2";
	private TextView tv_collect;
	private ImageViewLoadHelp mImageViewLoadHelp;
	private View view_comment;
	private String storeId;

	private VAddImageLsView mAddImageLsView;

	/**
	 * Gson target for the store info response; each field is filled from the JSON key named in its
	 * SerializedName.
	 */
	private static class StoreIntroTo {
		@SerializedName("store_id")
		public String store_id;
		@SerializedName("image_url")
		public String image_url;
		@SerializedName("avatar")
		public String avatar;
		public static class Comment {
			@SerializedName("content")
			public String content;
			@SerializedName("global_scores")
			public String global_scores;
			@SerializedName("id")
			public String id;
			@SerializedName("phone_mob")
			public String phone_mob;
			@SerializedName("add_time")
			public String add_time;
		}

		@SerializedName("store_name")
		public String store_name;
		@SerializedName("praise_rate")
		public int praise_rate;
		@SerializedName("pay_tool")
		public int[] pay_tool;
		// 医护电话
		@SerializedName("tel_doctor")
		public String tel_doctor;
		@SerializedName("address")
		public String address;
		// 商家电话
		@SerializedName("tel_shop")
		public String tel_shop;
		@SerializedName("speed_score")
		public String speed_score;

		@SerializedName("service_score")
		public String service_score;
		@SerializedName("mix_payed")
		public String mix_payed;
		@SerializedName("pack_payed")
		public String pack_payed;

		@SerializedName("open_time")
		public String open_time;
		@SerializedName("comment")
		public Comment[] comment;
		// 本店介绍:
		@SerializedName("description")
		public String description;

		// 服务说明
		@SerializedName("notice")
		public String notice;
		// 资质
		@SerializedName("license")
		public Map<String, String> license;
		// 本店已售
		@SerializedName("saled_num")
		public String saled_num;
		@SerializedName("event")
		public Event[] event;
		// 是否已收藏
		@SerializedName("collect")
		public boolean isCollect;

		/**
		 * getTypeStr maps type 1 to the first label and every other value, including 2, to the
		 * second.
		 */
		public static class Event {
			public String getTypeStr() {
				// 1.首减 2.满减
				switch (type) {
					case 1:
						return "首减";
					default:
						return "满减";
				}
			}

			// 1.首减 2.满减
			@SerializedName("type")
			public int type;
			@SerializedName("title")
			public String title;
		}
	}

	/**
	 * The store id travels in the fragment arguments so that initData can read it back, also when
	 * the system recreates the fragment.
	 */
	public static StoreIntroFragment getInstance(String storeId) {
		StoreIntroFragment f = new StoreIntroFragment();
		Bundle data = new Bundle();
		data.putString("storeId", storeId);
		f.setArguments(data);
		return f;
	}

	@Override
	protected void initData() {
		super.initData();
		storeId = getArguments().getString("storeId");
	}

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_store_intro;
	}

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		// Unpacks the array in the order getParam builds it: index 0 is the application context,
		// index 1 the store id.
		int ip = -1;
		ip++;
		Context c = (Context) param[ip];
		ip++;
		String store_id = (String) param[ip];
		return ResponEntity.fromJson(Api.get_store_info(c, store_id, sa), StoreIntroTo.class);
	}

	@Override
	protected Object[] getParam() {
		return new Object[]{getActivity().getApplicationContext(), storeId};
	}

	/**
	 * Sets the collect label from isCollect; callers must have a non-null mStoreIntroTo.
	 */
	private void binCollect() {
		tv_collect.setText(mStoreIntroTo.isCollect ? "已收藏" : "收藏");
	}

	@Override
	protected void onExecutEndSucess(Object r) {
		// A null result leaves the scroll view hidden and nothing bound.
		mStoreIntroTo = (StoreIntroTo) r;
		if (mStoreIntroTo != null) {
			findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
			binCollect();
			// The head image URL is image_url and avatar joined with no separator.
			mImageViewLoadHelp.setImage((ImageView) findViewById(R.id.img_head), mStoreIntroTo.image_url + mStoreIntroTo.avatar);
			((TextView) findViewById(R.id.tv_name)).setText(mStoreIntroTo.store_name);
			((RatingBar) findViewById(R.id.ratingBar1)).setProgress(mStoreIntroTo.praise_rate);
			TextView tv_address = (TextView) findViewById(R.id.tv_address);
			tv_address.setText(mStoreIntroTo.address);
			tv_address.setOnClickListener(this);
			TextView tv_temp = (TextView) findViewById(R.id.tv_post_speed);
			// The value is placed before the view's hint text, so a value of 4.8 with a hint of "
			// pts" shows "4.8 pts".
			tv_temp.setText(mStoreIntroTo.speed_score + tv_temp.getHint());
			tv_temp = (TextView) findViewById(R.id.tv_service);
			tv_temp.setText(mStoreIntroTo.service_score + tv_temp.getHint());
			tv_temp = (TextView) findViewById(R.id.tv_order_num);
			tv_temp.setText(mStoreIntroTo.saled_num + tv_temp.getHint());

			tv_temp = (TextView) findViewById(R.id.tv_price_base);
			// Here the hint comes first and only the appended amount is coloured: with a
			// 5-character hint and an amount of "20", the span covers indices 5 to 7.
			SpannableString ss_temp = new SpannableString(tv_temp.getHint() + mStoreIntroTo.mix_payed);
			ss_temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_base_color)), tv_temp.getHint().length(), ss_temp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_temp.setText(ss_temp);
			tv_temp = (TextView) findViewById(R.id.tv_price_post);
			ss_temp = new SpannableString(tv_temp.getHint() + mStoreIntroTo.pack_payed);
			ss_temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_base_color)), tv_temp.getHint().length(), ss_temp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_temp.setText(ss_temp);

			TextView tv_notice = (TextView) findViewById(R.id.tv_notice);
			// A null notice becomes empty text, which hides its parent row on the next line;
			// otherwise its HTML is rendered.
			tv_notice.setText(mStoreIntroTo.notice == null ? "" : Html.fromHtml(mStoreIntroTo.notice));
			((View) tv_notice.getParent()).setVisibility(StringUtils.isEmpty(tv_notice.getText().toString()) ? View.GONE : View.VISIBLE);
			// Events are joined one per line as "【type】 title". With no events (or none sent), event
			// stays null and its row is hidden.
			String event = null;
			String s = null;
			for (StoreIntroTo.Event e : mStoreIntroTo.event == null ? new StoreIntroTo.Event[0] : mStoreIntroTo.event) {
				s = "【" + e.getTypeStr() + "】 " + e.title;
				if (event == null) {
					event = s;
				} else {
					event += "\n" + s;
				}
			}
			TextView tv_event = (TextView) findViewById(R.id.tv_event);
			tv_event.setText(event);
			((View) tv_event.getParent()).setVisibility(StringUtils.isEmpty(tv_event.getText().toString()) ? View.GONE : View.VISIBLE);
			TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
			// setText(null) leaves the TextView empty, so a missing description also hides its
			// row.
			tv_desc.setText(mStoreIntroTo.description == null ? null : Html.fromHtml(mStoreIntroTo.description));
			((View) tv_desc.getParent()).setVisibility(StringUtils.isEmpty(tv_desc.getText().toString()) ? View.GONE : View.VISIBLE);
			// 执照
			String[] imags = new String[mStoreIntroTo.license == null ? 0 : mStoreIntroTo.license.size()];
			// License keys are looked up as image1, image2 and so on up to the map size, so a map
			// with 3 entries reads image1 to image3; any other key name is not read.
			for (int i = 0; i < imags.length; i++) {
				imags[i] = mStoreIntroTo.image_url + mStoreIntroTo.license.get("image" + (i + 1));
			}
			// Clearing first keeps a repeated load from adding the license images a second time.
			mAddImageLsView.clearImages();
			mAddImageLsView.addImage(imags);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		// Image loader sized from the dp180px dimension; onExecutEndSucess uses it for the head
		// image.
		mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp180px), holdCycleHelp());
		view_comment = findViewById(R.id.view_comment);
		view_comment.setOnClickListener(this);
		mAddImageLsView = (VAddImageLsView) findViewById(R.id.VADDImageLsView);
		int _34px = ViewHelp.getPX(activity, R.dimen.dp34px);
		// The license list is read-only, with no close or add buttons, and tapping an image opens
		// the multi-image viewer at that index.
		mAddImageLsView.init(_34px * 2, 3, ViewHelp.getPX(activity, R.dimen.dp22px));
		mAddImageLsView.setImageSize(_34px * 10, _34px * 5);
		mAddImageLsView.setIsShowCloseBtn(false);
		mAddImageLsView.setIsShowAddBtn(false);
		mAddImageLsView.setOnImageItemClickListener(new AbsVAddImageLsView.OnImageItemClickListener() {
			@Override
			public void onImageItemClick(int index) {
				ImageMultiShowFragment.show(getChildFragmentManager(), mAddImageLsView.getImageArray(), index);
			}
		});
		// Content stays hidden until onExecutEndSucess receives a non-null result.
		findViewById(R.id.scrollview).setVisibility(View.GONE);
		LoadData();
	}

	@Override
	public void onClick(View v) {
		// The comment entry and the collect label are matched by reference, the address by id.
		if (v == view_comment) {
			ActivityRequest.goStoreCommentsActivity(getActivity(), mStoreIntroTo.store_id, mStoreIntroTo.store_name);
		} else if (v == tv_collect) {
			// Ignored before data arrives or while a collect request is running; the request asks
			// for the opposite of the current state.
			if (mStoreIntroTo != null && oldCollectTask == null) {
				oldCollectTask = new CollectTask(application);
				oldCollectTask.exec(mStoreIntroTo.store_id, !mStoreIntroTo.isCollect);
			}
		} else if (v.getId() == R.id.tv_address) {
			if (mStoreIntroTo != null) {
				// The map search text is the address, a space, then the store name.
				ExtendsApp.startMap(activity, mStoreIntroTo.address + " " + mStoreIntroTo.store_name);
			}
		}
	}

	@Override
	protected boolean isDataNull() {
		return mStoreIntroTo == null;
	}

	/**
	 * Sends an add or cancel favourite request for one store and, on success, stores the requested
	 * state and refreshes the label.
	 */
	private class CollectTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
		private boolean isCollect;

		public CollectTask(Context c) {
			super(CollectTask.class.getName(), c, mTaskCollection);
		}

		public int exec(String store_id, boolean isCollect) {
			// Kept on the task so that onPreExecute and onEnd use the same requested state as the
			// background call.
			this.isCollect = isCollect;
			return super.execTask(new Object[]{getContext(), store_id, isCollect});
		}

		@Override
		public void onPreExecute() {
			oldCollectTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, isCollect ? "收藏店铺" : "取消收藏", false, this, null);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			ip++;
			Context c = (Context) param[ip];
			ip++;
			String store_id = (String) param[ip];
			ip++;
			boolean isCollect = (Boolean) param[ip];
			// true calls the add-favourite API with the platform source value, false calls the
			// cancel API; the response is parsed with no data type.
			return isCollect ? ResponEntity.fromJson(Api.favorite_shops(c, store_id, SOURCE_TYPE_PLATFORM, this), null) : ResponEntity.fromJson(
					Api.favorite_shops_cancle(c, store_id, this), null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Cleared only if this task is still the registered one, so a newer task's guard is
			// not released.
			if (oldCollectTask == this) {
				oldCollectTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			// When the task was cancelled or the screen has exited, no tip is shown and the state
			// is left unchanged.
			if (!isCancel && !isExit()) {
				ViewHelp.showTips(getActivity(), r.getMsg());
				if (r.isSuccess() && mStoreIntroTo != null) {
					mStoreIntroTo.isCollect = isCollect;
					binCollect();
				}
			}
		}
	}

}
