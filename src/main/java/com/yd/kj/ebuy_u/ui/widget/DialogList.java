/*
 * A list picker shown in a dialog. The constructor inflates the layout, styles each row and binds
 * the adapter to the list `ls`. `setItems` and `add` append entries, each keyed by its index.
 * `show` creates the dialog, sets this view as its content and registers a dismiss hook that runs
 * the caller's callback and clears `mDialog`. A row tap forwards its position to the listener and
 * then closes the dialog, and the cancel button also closes it. Taps expect `show` to have been
 * called first, since both handlers use `mDialog` directly.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.o.ValueKeyString;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogList extends BaseView implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView mListView;
	private TextView tv_title;
	private final List<ValueKey> ls = new ArrayList<ValueKey>();
	private ValueKeyAdapter mValueKeyAdapter;
	private DialogInterface.OnClickListener mOnClickListener;
	private Dialog mDialog;

	public DialogList(Context context) {
		super(context);
		mView = new FrameLayout(getContext());
		// With a non-null root, `inflate` attaches the layout to it and returns the root, so
		// `mView` stays the FrameLayout that holds the inflated content.
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_list, (ViewGroup) mView);
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView = (ListView) findViewById(android.R.id.list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The base row styling runs first, then each row is recoloured blue, centred and stripped
		// of padding.
		mValueKeyAdapter = new ValueKeyAdapter(getContext()) {
			@Override
			public void onGetView(int position, TextView tv, ViewGroup parent,
					ValueKey valueKey) {
				super.onGetView(position, tv, parent, valueKey);
				tv.setTextColor(DialogList.this.getContext().getResources().getColor(R.color.base_color_blue));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0 ,0, 0, 0);
			}
		};
		mListView.setAdapter(mValueKeyAdapter);
		// The adapter gets `ls` once; after this, `add` changes `ls` and then calls
		// `notifyDataSetChanged`.
		mValueKeyAdapter.binList(ls);
		mListView.setOnItemClickListener(this);
		mView.findViewById(R.id.tv_cancle).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancle) {
			mDialog.dismiss();
		}
	}

	public void setOnItemClick(DialogInterface.OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnClickListener != null) {
			// The list position is passed as the `which` argument. It equals the key assigned in
			// `add`, so the third row arrives as 2 with key "2".
			mOnClickListener.onClick(mDialog, position);
		}
		mDialog.dismiss();
	}

	public void setTitle(String s) {
		tv_title.setText(s);
	}

	public void setItems(String[] items) {
		for (String item : items) {
			add(item);
		}
	}

	public void add(String item) {
		// The key is the size before insertion, as text: the first item gets "0" and the second
		// "1".
		ls.add(new ValueKeyString("" + CollectionHelp.getSize(ls), item));
		mValueKeyAdapter.notifyDataSetChanged();
	}

	public int getCount() {
		return CollectionHelp.getSize(ls);
	}

	/**
	 * `onDismiss` may be null. Any later dismissal, from a row tap, cancel or `dismiss()`, runs it
	 * and then clears `mDialog`.
	 */
	public Dialog show(final Runnable onDismiss) {
		Dialog d = ViewHelp.showDialog(getContext());
		mDialog = d;
		d.setContentView(getView());
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDismiss != null) {
					onDismiss.run();
				}
				mDialog = null;
			}
		});
		return d;
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// `mDialog` is cleared here as well, so a second call does nothing.
		mDialog = null;
	}

	public Dialog getDialog() {
		return mDialog;
	}

}
