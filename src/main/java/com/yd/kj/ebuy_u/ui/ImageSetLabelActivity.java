/*
 * Shows one image in a screen-wide square with a row of selectable labels below it, and returns
 * the chosen label and the image URL to the caller. The intent supplies a mode ordinal, an image
 * URL and a preselected label id. In camera mode, capture starts at once and its result replaces
 * the image. LoadTask fetches the labels in the background, from local storage or the server, and
 * finds the preselected one. Its onEnd then sets curImageLabelEntity and calls binLabel, which
 * builds the radio buttons and re-checks that label, so onCheckedChanged fills in the tips and
 * name.
 */
package com.yd.kj.ebuy_u.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageSelectForCarmenHelp;
import com.fendabex.comlib.help.ImageSelectForCarmenHelp.ImageSelectForCarmenHelpBC;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.comlib.ui.widget.TitleBarView.TitlebarBC;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.ImageLabelSimpleTo;

public class ImageSetLabelActivity extends BaseFragmentActivity implements OnCheckedChangeListener,
		TitlebarBC, ImageSelectForCarmenHelpBC {

	private final static int requestCodeCamera = 1;

	/**
	 * The "type" extra is read as an ordinal into these values, so 0 is normal, 1 camera and 2
	 * edit, and reordering the constants changes what callers' integers mean.
	 */
	public enum Type {
		normal, camera, edit
	}

	private Type type;

	private ImageView image;
	private TextView tv_tips, tv_name;
	private RadioGroup radiogroup;

	private ImageViewLoadHelp mImageViewLoadHelp;

	private String imageUrl;
	private ImageSelectForCarmenHelp mImageSelectForCarmenHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_set_label);
		TitleBarView.initfrom(this);

		// A missing extra gives 0, which is normal mode, and a value outside 0..2 throws an index
		// exception here.
		type = Type.values()[getIntent().getIntExtra("type", 0)];

		// A capture result replaces the image through onImageSelectForCarmen, and cancelling the
		// capture closes the screen.
		if (type == Type.camera) {
			mImageSelectForCarmenHelp = new ImageSelectForCarmenHelp(activity,
					requestCodeCamera);
			mImageSelectForCarmenHelp
					.setImageSelectForCarmenHelpBC(ImageSetLabelActivity.this);
			mImageSelectForCarmenHelp.startSelectCarmen();
		}

		image = (ImageView) findViewById(R.id.image);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_name = (TextView) findViewById(R.id.tv_name);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);

		// The image area is as tall as the screen is wide (for example 1080 px wide gives 1080 px
		// high), and the loader is given the same size.
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = w * 1;
		ViewHelp.setViewHeigth(image, h);
		mImageViewLoadHelp = new ImageViewLoadHelp(activity, w, h);

		setImageUrl(getIntent().getStringExtra("imageUrl"));

		// The id arrives as a long and is narrowed to int, and without the extra it is -1, which
		// matches only a label whose tag_id is -1.
		new LoadTask(activity).exec((int) getIntent().getLongExtra(
				"ImageLabelId", -1));
	}

	public void setImageUrl(String imageUrl) {
		mImageViewLoadHelp.setImage(image, this.imageUrl = imageUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only camera mode creates the helper, so results are forwarded only then.
		if (mImageSelectForCarmenHelp != null) {
			mImageSelectForCarmenHelp.onActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (mImageViewLoadHelp != null) {
			mImageViewLoadHelp.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This is the selected label, or the preselection restored by LoadTask, and while it is null
	 * onClickRight will not finish.
	 */
	FileLabelEntity curImageLabelEntity;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// binLabel stores each button's FileLabelEntity as its tag, which leads from the checked
		// id back to the label.
		final View rb = group.findViewById(checkedId);
		FileLabelEntity ilb = (FileLabelEntity) rb.getTag();
		curImageLabelEntity = ilb;
		tv_tips.setText(ilb.getTips());
		tv_name.setText(ilb.getName());
		tv_name.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the group with one button per label, each with an id equal to its index. Dividers
	 * between buttons are 1 px wide and as tall as the dp113px dimension minus 22 px on each side.
	 * A null array leaves the existing buttons in place.
	 */
	@SuppressWarnings("deprecation")
	private void binLabel(FileLabelEntity[] valueKeys) {
		if (valueKeys != null) {
			ViewGroup vg = radiogroup;
			vg.removeAllViews();
			final int _1px = getResources().getDimensionPixelSize(
					R.dimen.dp1px);
			final int _22px = getResources().getDimensionPixelSize(
					R.dimen.dp22px);
			final int _200px = getResources().getDimensionPixelSize(
					R.dimen.dp200px);
			final int di = getResources().getColor(R.color._999);
			final int dh = getResources().getDimensionPixelSize(
					R.dimen.dp113px) - _22px - _22px;
			final ColorStateList tc = getResources().getColorStateList(
					R.drawable.sl_textcolor_ccc_base);
			final int ts = getResources().getDimensionPixelSize(
					R.dimen.sp32px);
			for (int i = 0; i < valueKeys.length; i++) {
				FileLabelEntity vk = valueKeys[i];
				// A divider goes before every button except the first, so n labels give n-1
				// dividers.
				if (i != 0) {
					View v = new View(activity);
					LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
							_1px, dh);
					v.setBackgroundColor(di);
					vg.addView(v, l);
				}
				RadioButton t = new RadioButton(activity);
				t.setMinWidth(_200px);
				t.setId(i);
				t.setSingleLine();
				t.setButtonDrawable(R.color.transparen);
				t.setPadding(_22px, 0, _22px, 0);
				t.setGravity(Gravity.CENTER);
				t.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				t.setTextColor(tc);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				t.setText(vk.getName());
				vg.addView(t);
				t.setTag(vk);
				
				// The button is checked only after it is in the group, so the group listener runs
				// onCheckedChanged and shows the matching label's tips and name. Labels are
				// matched by ID.
				if(curImageLabelEntity!=null&&curImageLabelEntity.getID()==vk.getID()){
					t.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onClickRight(View v) {
		// Confirming returns the label under "data" and the current image URL under "imageUrl",
		// and without a selection only a tip is shown.
		if (curImageLabelEntity == null) {
			ViewHelp.showTipsView(activity, "请选择标签");
		} else {
			Intent data = new Intent();
			data.putExtra("data", curImageLabelEntity);
			data.putExtra("imageUrl", imageUrl);
			setResult(RESULT_OK, data);
			finish();
		}

	}

	@Override
	public void onImageSelectForCarmen(Uri carmenFileUri, String img_uri) {
		setImageUrl(img_uri);
	}

	@Override
	public void onImageSelectForCarmenCancel() {
		finish();
	}

	/**
	 * Its result data is a two-element array: the converted labels, then the index of the one
	 * matching the requested id.
	 */
	private class LoadTask extends
			AutoAuthoTask<Object[], Void, ResponEntity<Object[]>> {

		public LoadTask(Context c) {
			super(LoadTask.class.getName(), c, null);
		}

		public int exec(int selectId) {
			// Parameters are positional, context first and then the id, which is the order
			// onExecuting reads them in.
			return super.execTask(new Object[] { getApplication(), selectId });
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, "加载图片标签中", false,
					this, null);
		}

		@Override
		public ResponEntity<Object[]> onExecuting(Object[] param) {
			int i = -1;
			final Context c = (Context) param[++i];
			final int tag_id = (Integer) param[++i];

			Object[] data = new Object[2];

			// Labels stored locally are used when present, and otherwise they are fetched from the
			// server and saved when the response succeeds.
			ImageLabelSimpleTo[] ls = ImageLabelSimpleTo.get(c);
			ResponEntity<Object[]> re;
			if (ls == null) {
				ResponEntity<ImageLabelSimpleTo[]> mImageLabelSimpleTo = ResponEntity
						.fromJson(Api.get_record_tag(c, this),
								ImageLabelSimpleTo[].class);
				if (mImageLabelSimpleTo != null
						&& mImageLabelSimpleTo.isSuccess()) {
					ImageLabelSimpleTo.save(c, mImageLabelSimpleTo
							.getData());
				}
				ls = mImageLabelSimpleTo.getData();
				re = new ResponEntity<Object[]>(mImageLabelSimpleTo);
			} else {
				// A stored list counts as a success with no server response behind it.
				re = ResponEntity.success(null);
			}

			re.setData(data);

			if (re.isSuccess()) {
				FileLabelEntity[] lls = null;
				int index = -1;
				// The index stays -1 when no tag_id matches, and if several match the last one
				// wins.
				if (!CollectionHelp.isEmpty(ls)) {
					lls = new FileLabelEntity[ls.length];
					for (int ii = 0; ii < ls.length; ii++) {
						ImageLabelSimpleTo l = ls[ii];
						if (l.tag_id == tag_id) {
							index = ii;
						}
						lls[ii] = l.toFileLabelEntity();
					}
				} else {
					// An empty list turns the result into a failure, which onEnd shows as a reload
					// dialog.
					re.fail("");
				}

				data[0] = lls;
				data[1] = index;
			}

			return re;
		}

		@Override
		public void onEnd(ResponEntity<Object[]> re, boolean isCancel) {
			ViewHelp.disTaskProgressBar(this);
			// Nothing is shown if the task was cancelled or the activity is leaving.
			if (isCancel || isExit()) {
				return;
			}
			Object[] r = re.getData();
			FileLabelEntity[] ls = null;
			if (!CollectionHelp.isEmpty(r)) {
				ls = (FileLabelEntity[]) r[0];
			}

			// The dialog either reruns this same task or closes the screen.
			if (CollectionHelp.isEmpty(ls)) {
				// 获取失败
				UIViewHelp.showLoadFailReLoadDialog(activity,
						new RerunTaskRunable(this), new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
			} else {
				// An index of -1 throws and is caught, leaving nothing selected. For example, a
				// matching id at position 2 preselects the third label.
				try {
					curImageLabelEntity = ls[(Integer) r[1]];
				} catch (Exception e) {
					curImageLabelEntity = null;
				}
				binLabel(ls);
			}
		}

	}
}
