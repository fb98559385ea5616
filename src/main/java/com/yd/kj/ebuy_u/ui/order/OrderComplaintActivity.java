/*
 * Lets the user file a complaint about an order, reusing the feedback layout with its phone field
 * hidden and a complaint title set. A live counter shows how many of 500 characters remain.
 * onSubmit rejects text shorter than 10 characters and otherwise runs FbAtsk with the application,
 * order_sn and text. FbAtsk posts through Api.OrderComplaint behind a progress bar and closes the
 * screen on success.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class OrderComplaintActivity extends BaseFragmentActivity {
	private TextView tv_tips;

	private EditText edit_dec;

	private String order_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feed_back);
		TitleBarView.initfromForceAttachBack(this).setTitleStr("订单投诉");
		((EditText) findViewById(R.id.edit_phone)).setVisibility(View.GONE);

		edit_dec = (EditText) findViewById(R.id.edit_dec);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(500 + "");
		edit_dec.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit from the field's current length: 120 typed
				// characters show 380.
				tv_tips.setText((500 - edit_dec.length()) + "");
			}
		});

		order_sn = getIntent().getStringExtra("order_sn");

	}

	public void onSubmit(View v) {

		// An empty text is refused too: anything under 10 characters, 0 included, only shows a
		// tip.
		if (edit_dec.getText().length() < 10) {
			ViewHelp.showTipsView(activity, "内容不可少于10字");
		} else {

			FbAtsk atsk = new FbAtsk(activity);

			atsk.execTask(new Object[] {
					MyApplication.getInstance(activity),order_sn,
					edit_dec.getText().toString() });
		}


	}

	private class FbAtsk extends
			AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

		public FbAtsk(Context context) {
			super(FbAtsk.class.getName(), context, null);
		}

		@Override
		public void onPreExecute() {
			ViewHelp.showTaskProgressBar(activity, "提交您的反馈中", false, this);
			super.onPreExecute();
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] values) {
			// Unpacks slots in the order onSubmit builds them: 0 context, 1 order_sn, 2 content.
			int i=-1;
			
			Context cxt=(Context) values[++i];
			
			String order_sn=(String) values[++i];// order_sn

			String content=(String) values[++i];// content
			Result result = Api.OrderComplaint(cxt,order_sn, content,this);
			
			return ResponEntity.fromJson(result, null);
		}

		@Override
		public void onEnd(ResponEntity<Void> result, boolean isCancel) {
			// The progress bar is dismissed first so it is removed even when the activity is
			// exiting or the task was cancelled and the rest is skipped.
			ViewHelp.disTaskProgressBar(this);
			if (OrderComplaintActivity.this.isExit() || isCancel)
				return;
			result.showTips(activity);
			if (result.isSuccess()) {

				OrderComplaintActivity.this.finish();
			}
		}

	}

}
