/*
 * Records a voice clip, lets the user replay it, then send or delete it. Tapping 开始 starts or
 * resumes the recorder and pulses a view. 停止 pauses it and reveals the edit controls. 播放 toggles
 * playback of the recorded file through VoicePlayItem. 发送 hands the path and duration to
 * RecordViewBC, and 删除 cancels the recording and notifies it. The recorder is created lazily, and
 * the screen is kept on while recording or playing.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendabex.comlib.Config;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.RecordUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.consult_chat.VoicePlayItem;
import com.yd.kj.ebuy_u.R;

public class RecordView extends FrameLayout implements View.OnClickListener {
    private TextView tv_start, btn_play;
    private View tv_start_stop;
    private View start_stop_1;
    /**
     * Created by holdRecordUtils on 开始. Delete, play and send read this field directly, so they
     * depend on 开始 having run first.
     */
    private RecordUtils mRecordUtils;
    private RecordViewBC mRecordViewBC;
    /**
     * Non-null while a playback is held. onPlayEnd sets it back to null, which lets the next 播放
     * tap start a new playback.
     */
    private VoicePlayItem oldVoicePlayItem;

    public void setRecordViewBC(RecordViewBC RecordViewBC) {
        this.mRecordViewBC = RecordViewBC;
    }

    public RecordView(Context context) {
        super(context);
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views as children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_record, this);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_start.setOnClickListener(this);
        tv_start_stop = findViewById(R.id.tv_start_stop);
        tv_start_stop.setOnClickListener(this);
        start_stop_1 = tv_start_stop.findViewById(R.id.view1);
        btn_play = (TextView) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);


        // Used only to clear pending callbacks on send and on detach.
        mHandler = new Handler();
    }

    private RecordUtils holdRecordUtils() {
        FXBM.D();
        if (mRecordUtils == null)
            mRecordUtils = new RecordUtils(Config.getImageFileCache(getContext()));
        return mRecordUtils;
    }

    Handler mHandler;

    @Override
    protected void onDetachedFromWindow() {
        // The keep-screen-on flag set while recording or playing is released when the view leaves
        // the window; the player and the recorder are stopped and the pulse ends, as on 停止.
        setKeepScreenOn(false);
        if (oldVoicePlayItem != null)
            oldVoicePlayItem.stop();
        if (mRecordUtils != null)
            mRecordUtils.pause();
        // Ends the pulsing started by 开始.
        start_stop_1.clearAnimation();
        super.onDetachedFromWindow();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start://开始
                setKeepScreenOn(true);
                // A recorder still recording resumes with start(). Otherwise a new file named by
                // the millisecond clock plus ".amr" is started.
                if (holdRecordUtils().isRecording())
                    holdRecordUtils().start();
                else
                    holdRecordUtils().start(System.currentTimeMillis() + ".amr");
                tv_start.setVisibility(View.GONE);
                tv_start_stop.setVisibility(View.VISIBLE);//动画

                // Scale and alpha both go to 40% around the view's center and back, reversing
                // indefinitely. setDuration on the set gives each child 1000 ms per pass.
                AnimationSet as = new AnimationSet(false);
                ScaleAnimation sa = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation aa = new AlphaAnimation(1, 0.4f);
                as.addAnimation(sa);
                as.addAnimation(aa);
                sa.setRepeatCount(Animation.INFINITE);
                sa.setRepeatMode(Animation.REVERSE);
                aa.setRepeatCount(Animation.INFINITE);
                aa.setRepeatMode(Animation.REVERSE);
                as.setDuration(1000);
                start_stop_1.startAnimation(as);
                break;
            // Pauses rather than stops the recorder, then shows view_edit with play, send and
            // delete.
            case R.id.tv_start_stop://停止
                tv_start.setVisibility(View.GONE);
                tv_start_stop.setVisibility(View.GONE);
                findViewById(R.id.view_edit).setVisibility(View.VISIBLE);
                holdRecordUtils().pause();
                start_stop_1.clearAnimation();
                break;
            case R.id.btn_delete://删除录音
                // Playback is stopped before the recording is cancelled.
                if (oldVoicePlayItem != null) {
                    oldVoicePlayItem.stop();
                }
                FXBM.D();
                mRecordUtils.cancel();
                if (mRecordViewBC != null)
                    mRecordViewBC.onRecordCancel();
                break;
            case R.id.btn_play://播放录音
                // A tap while playback is held stops it. A new playback of the recorder's path
                // starts only when none is held.
                if (oldVoicePlayItem != null) {
                    oldVoicePlayItem.stop();
                } else {
                    setKeepScreenOn(true);
                    oldVoicePlayItem = new VoicePlayItem(mRecordUtils.getPath());
                    oldVoicePlayItem.setVoicePlayItemBC(new VoicePlayItem.VoicePlayItemBC() {
                        @Override
                        public void onPalyDownFail(String url) {

                        }

                        @Override
                        public void onPlayStart() {
                            // Swaps to the pause icon while playing.
                            btn_play.setCompoundDrawables(null, ViewHelp.getDrawableBounds(getContext(), R.drawable.btn_speak_pause), null, null);
                            btn_play.setText("播放中...");
                        }

                        @Override
                        public void onPalyDownEndWillStart(String oldUrl, String newPath) {

                        }

                        @Override
                        public void onPlayEnd() {
                            // Restores the try icon and label, and releases the screen.
                            btn_play.setCompoundDrawables(null, ViewHelp.getDrawableBounds(getContext(), R.drawable.btn_speak_try), null, null);
                            btn_play.setText("播放");
                            setKeepScreenOn(false);
                            oldVoicePlayItem = null;
                        }

                        @Override
                        public void onPalyCompletion(String url, String path) {

                        }
                    });
                    oldVoicePlayItem.start(getContext());
                }
                break;
            case R.id.btn_send://发送录音
                if (oldVoicePlayItem != null)
                    oldVoicePlayItem.stop();
                // Clears pending handler callbacks before reporting the recording.
                mHandler.removeCallbacksAndMessages(null);
                if (mRecordViewBC != null)
                    mRecordViewBC.onRecordOK(mRecordUtils.getPath(), mRecordUtils.getRecordDuration());
                break;
        }
    }

    public boolean isHandleing() {
        // Always returns false.
        return false;
    }

    /**
     * Receives the result: onRecordOK after 发送 with the file path and the recorder's duration, and
     * onRecordCancel after 删除.
     */
    public interface RecordViewBC {
        void onRecordOK(String filePath, int sec);

        void onRecordCancel();
    }
}
