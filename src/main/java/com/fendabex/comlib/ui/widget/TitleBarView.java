/*
 * A title bar that inflates its own left button, title and right button, takes their text and
 * icons from XML attributes and routes taps on the left and right areas. The static initfrom
 * helpers find the bar with id titlebar in an activity's or fragment's view and wire it: a host
 * implementing TitlebarBC receives the taps, and a back activity, when given, turns the left tap
 * into onBackPressed. Setters return this so calls can be chained.
 */
package com.fendabex.comlib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.R;

/** 标题栏：左键、标题、右键；布局 include_title_bar，在页面中的 id 为 titlebar */
public class TitleBarView extends FrameLayout implements View.OnClickListener {
	public interface TitlebarBC {
		void onClickLeft(View v);

		void onClickRight(View v);
	}

	public TextView tx_left;
	public ImageView img_right;
	private ImageView img_left;
	private TextView tx_title, tx_right;
	private TitlebarBC mTitlebarBC;
	private Activity backActivity;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_title_bar, this);
		tx_left = (TextView) findViewById(R.id.tx_left);
		img_left = (ImageView) findViewById(R.id.img_left);
		tx_title = (TextView) findViewById(R.id.tx_title);
		tx_right = (TextView) findViewById(R.id.tx_right);
		img_right = (ImageView) findViewById(R.id.img_right);
		findViewById(R.id.fl_left).setOnClickListener(this);
		findViewById(R.id.fl_right).setOnClickListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titlebar);
		setTitleStr(a.getString(R.styleable.titlebar_titlestr));
		setLeftStr(a.getString(R.styleable.titlebar_leftstr));
		setRightStr(a.getString(R.styleable.titlebar_rightstr));
		// 默认左键为返回图标
		setBtnLeftIc(a.getResourceId(R.styleable.titlebar_button_left, R.drawable.btn_back));
		// A resource id of 0 hides the icon, so no right icon shows unless the attribute is set.
		setBtnRightIc(a.getResourceId(R.styleable.titlebar_button_right, 0));
		a.recycle();
	}

	private static TitleBarView init(View bar, Object host, Activity back) {
		// Precondition: bar must contain a TitleBarView with id titlebar, otherwise the cast or
		// the next line throws.
		TitleBarView t = (TitleBarView) bar.findViewById(R.id.titlebar);
		// A host that does not implement TitlebarBC leaves the callback null, so its taps do
		// nothing unless a back activity is set.
		t.mTitlebarBC = host instanceof TitlebarBC ? (TitlebarBC) host : null;
		t.backActivity = back;
		return t;
	}

	public static TitleBarView initfrom(Activity a) {
		return init(a.getWindow().getDecorView(), a, null);
	}

	public static TitleBarView initfrom(Fragment f) {
		// Must be called once the fragment's view exists, since getView supplies the tree to
		// search.
		return init(f.getView(), f, null);
	}

	/** 左键总是返回 */
	public static TitleBarView initfromForceAttachBack(Activity a) {
		return init(a.getWindow().getDecorView(), a, a);
	}

	public static TitleBarView initfromForceAttachBack(Fragment f) {
		return init(f.getView(), f, f.getActivity());
	}

	/** 无回调、无返回（不显示返回图标） */
	public static TitleBarView init(Fragment f) {
		// With no host and no back activity both taps do nothing, and icon 0 hides the left image.
		return init(f.getView(), null, null).setBtnLeftIc(0);
	}

	@Override
	public void onClick(View v) {
		// On the left, a back activity takes precedence, so onClickLeft is never called while one
		// is set. Any other view with this listener, which here is only fl_right, counts as the
		// right tap.
		if (v.getId() == R.id.fl_left) {
			if (backActivity != null)
				backActivity.onBackPressed();
			else if (mTitlebarBC != null)
				mTitlebarBC.onClickLeft(v);
		} else if (mTitlebarBC != null)
			mTitlebarBC.onClickRight(v);
	}

	private static void setIc(ImageView iv, int res) {
		iv.setImageResource(res);
		// GONE rather than INVISIBLE, so a hidden icon takes no space.
		iv.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
	}

	public TitleBarView setTitleStr(String s) {
		tx_title.setText(s);
		return this;
	}

	public TitleBarView setLeftStr(String s) {
		tx_left.setText(s);
		return this;
	}

	/** null 隐藏右侧文字 */
	public TitleBarView setRightStr(String s) {
		tx_right.setText(s);
		tx_right.setVisibility(s == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public TitleBarView setBtnLeftIc(int res) {
		setIc(img_left, res);
		return this;
	}

	public TitleBarView setBtnRightIc(int res) {
		setIc(img_right, res);
		return this;
	}

	public TitleBarView setTitleBarBackground(int res) {
		// The background goes on the inflated fl_titleBar rather than on this FrameLayout.
		findViewById(R.id.fl_titleBar).setBackgroundResource(res);
		return this;
	}
}
