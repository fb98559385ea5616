/*
 * Collects a phone number and feedback text and submits them in a background task. The phone field
 * is prefilled from the locally stored account, and a counter shows how many of 500 characters
 * remain. Submitting sends the application instance, the phone and the text; the result's tips are
 * shown, and the screen closes only on success.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;

public class FeedBackActivity extends BaseFragmentActivity {
    private EditText edit_phone;
    private EditText edit_dec;
    private TextView tv_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        TitleBarView.initfromForceAttachBack(this);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_dec = (EditText) findViewById(R.id.edit_dec);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        // The starting value matches an empty text field: 500 minus zero characters.
        tv_tips.setText("500");

        edit_dec.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after each edit; typing 120 characters shows "380".
                tv_tips.setText("" + (500 - edit_dec.length()));
            }
        });

        // Deferred with post so the fill runs after onCreate instead of inline; index 0 of the
        // stored account array is used as the phone.
        edit_phone.post(new Runnable() {
            @Override
            public void run() {
                edit_phone.setText(UserInfoCache.getUserAccountInLocal(activity)[0]);
            }
        });
    }

    public void onSubmit(View v) {
        // Nothing is sent unless both fields pass validatorIsEmpty; the array order here is the
        // order onExecuting unpacks: context, phone, content.
        if (!ValidatorHelp.validatorIsEmpty(edit_phone) && !ValidatorHelp.validatorIsEmpty(edit_dec)) {
            new FbAtsk(activity).execTask(new Object[]{MyApplication.getInstance(activity), edit_phone.getText().toString(), edit_dec.getText().toString()});
        }
    }

    private class FbAtsk extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
        public FbAtsk(Context c) {
            super(FbAtsk.class.getName(), c, null);
        }

        @Override
        public void onPreExecute() {
            ViewHelp.showTaskProgressBar(activity, "提交您的反馈中", false, this);
            super.onPreExecute();
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            int i = -1;
            Context c = (Context) param[++i];
            String phone = (String) param[++i];
            String content = (String) param[++i];
            return ResponEntity.fromJson(Api.FeedBack(c, phone, content, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // The progress bar is always dismissed; the tips and finishing are skipped when the
            // task was cancelled or the activity is exiting.
            ViewHelp.disTaskProgressBar(this);
            if (!FeedBackActivity.this.isExit() && !isCancel) {
                r.showTips(activity);
                if (r.isSuccess()) {
                    FeedBackActivity.this.finish();
                }

            }
        }
    }

    ;
}
