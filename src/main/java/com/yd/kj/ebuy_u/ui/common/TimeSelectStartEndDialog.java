/*
 * Shows a dialog with two 24-hour time pickers for a start and an end time, filled in from
 * "hour:minute" strings. On OK it reports both picked times to a callback. show() builds the
 * instance, sets it as the click listener of both buttons, stores the dialog and pickers on it and
 * returns it, so the callback is set on the returned object afterwards. Either button closes the
 * dialog.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.R;

/**开始-结束时间选择框*/
public class TimeSelectStartEndDialog implements View.OnClickListener {
    private TimeSelectStartEndDialogBC mTimeSelectStartEndDialogBC;
    public void setTimeSelectStartEndDialogBC(TimeSelectStartEndDialogBC TimeSelectStartEndDialogBC) {
        this.mTimeSelectStartEndDialogBC = TimeSelectStartEndDialogBC;
    }

    private Dialog mDialog;
    private TimePicker timePickerStart;
    private TimePicker timePickerEnd;

    /**
     * Private, so instances come only from show(), which sets the dialog and picker fields that
     * onClick reads.
     */
    private TimeSelectStartEndDialog() {
    }

    public interface TimeSelectStartEndDialogBC {
        public void onSelectTime(TimeSelectStartEndDialog timeSelectStartEndDialog, int startHour, int startMiuit, int endHour, int endMiuit);
    }

    /**
     * Each string is split on ':', and it is applied only when there are at least two parts. For
     * example, "8:30" sets hour 8 and minute 30, while "830" leaves that picker at its default.
     */
    public static TimeSelectStartEndDialog show(Context mContext, String timeStart, String timeEnd) {
        TimeSelectStartEndDialog mTimeSelectStartEndDialog = new TimeSelectStartEndDialog();

        Dialog dialog = ViewHelp.showDialog(mContext);
        dialog.setContentView(R.layout.view_time_start_end);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(mTimeSelectStartEndDialog);
        dialog.findViewById(R.id.tv_cancle).setOnClickListener(mTimeSelectStartEndDialog);

        mTimeSelectStartEndDialog.timePickerStart = (TimePicker) dialog.findViewById(R.id.timePicker_start);
        mTimeSelectStartEndDialog.timePickerEnd = (TimePicker) dialog.findViewById(R.id.timePicker_end);

        mTimeSelectStartEndDialog.mDialog = dialog;

        TimePicker timePickerStart=mTimeSelectStartEndDialog.timePickerStart;
        TimePicker timePickerEnd=mTimeSelectStartEndDialog.timePickerEnd;
        timePickerStart.setIs24HourView(true);
        timePickerEnd.setIs24HourView(true);
        String[] _times = timeStart.split(":");//8:00
        if (CollectionHelp.getSize(_times) >= 2) {
            timePickerStart.setCurrentHour(StringUtils.toInt(_times[0]));
            timePickerStart.setCurrentMinute(StringUtils.toInt(_times[1]));
        }
        _times = timeEnd.split(":");//8:00
        if (CollectionHelp.getSize(_times) >= 2) {
            timePickerEnd.setCurrentHour(StringUtils.toInt(_times[0]));
            timePickerEnd.setCurrentMinute(StringUtils.toInt(_times[1]));
        }

        return mTimeSelectStartEndDialog;
    }


    @Override
    public void onClick(View v) {
        // Dismissing before the id check means every click closes the dialog, so cancel needs no
        // code of its own.
        mDialog.dismiss();

        switch (v.getId()) {
            case R.id.tv_ok:
                int startH = timePickerStart.getCurrentHour();
                int startM = timePickerStart.getCurrentMinute();
                int endH = timePickerEnd.getCurrentHour();
                int endM = timePickerEnd.getCurrentMinute();
                // The callback is optional: without one, OK only closes the dialog. The times are
                // passed on as picked, and start and end are never compared.
                if (mTimeSelectStartEndDialogBC != null)
                    mTimeSelectStartEndDialogBC.onSelectTime(this, startH,startM,  endH,endM);
                break;
            case R.id.tv_cancle:
                break;
        }
    }
}
