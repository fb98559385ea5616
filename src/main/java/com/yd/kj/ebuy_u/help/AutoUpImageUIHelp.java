/*
 * Adds a progress dialog to the automatic image upload helper for the moment the user submits.
 * Check opens the dialog while any image is uploading, or else marks the failed images; each
 * finished upload then lands in onUpFileEnd, which scans the subclass's list from getImage and
 * calls its onCommit once uploads settle. Progress reports reach the dialog only while one exists.
 */
package com.yd.kj.ebuy_u.help;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;
import com.yd.kj.ebuy_u.ui.UpingDialog;

import java.util.List;
import java.util.Map;

public abstract class AutoUpImageUIHelp extends MAutoUpImageHelp {

    private UpingDialog mUpingDialog;

    public AutoUpImageUIHelp(Context mContext, CycleHelp cycleHelp, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen, int IMAGE_MAX_COUNT) {
        super(mContext, null, cycleHelp, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen, IMAGE_MAX_COUNT);
        // Field initializers run once the super constructor returns and before this line, so the
        // listener is already set when it is registered here.
        setGetTipsViewAble(mOnTipsProgresAble);
    }

    private UpFileHelp.OnTipsProgresAble mOnTipsProgresAble = new UpFileHelp.OnTipsProgresAble() {

        @Override
        public void onTipsChange(String file, int progress) {
            if (mUpingDialog != null)
                mUpingDialog.onTipsChange(file, progress);
        }
    };

    protected abstract List<FileEntity> getImage();

    protected abstract void onCommit();

    @Override
    protected void onUpFileEnd(Map<String, String> map,
                               FileEntity image,
                               boolean isSuccess) {
        super.onUpFileEnd(map, image, isSuccess);
        // With no dialog open, an upload result does nothing more here, so onCommit only fires
        // after Check has opened one.
        if (mUpingDialog != null) {
            boolean isAllSuccess = true;
            boolean hasUping = false;
            List<FileEntity> ls = getImage();
            for (FileEntity l : ls) {
                if (!l.isUpSuccess())
                    isAllSuccess = false;
                if (l.isUping())
                    hasUping = true;
            }
            // An empty image list counts as all successful.
            if (isAllSuccess)
                onCommit();
            // When nothing is uploading any more but some image failed, the dialog closes and
            // onCommit is posted to run on a later pass of the current thread's message loop
            // rather than inside this callback.
            if (!hasUping && !isAllSuccess) {
                mUpingDialog.dismiss();
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        onCommit();
                    }
                });
            }
        }
    }

    /**
     * 检测是否上传成功,弹出上传窗
     */
    public boolean Check(final Activity activity,
                         final HorizobtalADDImageLsLabelView imgs) {
        final List<FileEntity> imgLbs = imgs.getImage();
        boolean isCheckSuccess = true;
        if (imgLbs != null) {
            {// 正在上传
                int i = -1;
                for (FileEntity il : imgLbs) {
                    i++;
                    if (il.isUping()) {
                        isCheckSuccess = false;
                    }
                }
            }
            // Every image, not only the uploading ones, is added to one shared dialog; the
            // callback given to show clears the field so the next submit builds a new dialog.
            if (!isCheckSuccess) {// 显示上传进度窗
                int i = -1;
                for (FileEntity il : imgLbs) {
                    i++;
                    if (mUpingDialog == null) {
                        mUpingDialog = new UpingDialog(activity);
                        mUpingDialog.setTitle("提交咨询中...");
                        mUpingDialog.show(new Runnable() {

                            @Override
                            public void run() {
                                mUpingDialog = null;
                            }
                        });
                    }
                    mUpingDialog.add(il);
                }
            }
            // Failed images are marked only when no dialog is showing progress; the view scrolls
            // once, to height times the index of the first failure, so a failed third image
            // scrolls to 2 × height.
            if (mUpingDialog == null || mUpingDialog.getCount() == 0) {// 提示上传失败
                int i = -1;
                boolean isscrollTo = true;
                for (final FileEntity il : imgLbs) {
                    i++;
                    if (!il.isUpSuccess()) {
                        isCheckSuccess = false;
                        ViewHelp.focus(imgs);
                        if (isscrollTo) // 只滚动一次
                            imgs.scrollTo(imgs.getHeight() * i);
                        isscrollTo = false;
                        imgs.post(new Runnable() {

                            @Override
                            public void run() {
                                imgs.setTipsError(il.imageUrl, "上传失败,点击继续上传");
                            }
                        });
                    }
                }
            }
        }
        // A passing check closes any dialog left from an earlier submit.
        if (isCheckSuccess && mUpingDialog != null) {
            mUpingDialog.dismiss();
        }
        return isCheckSuccess;
    }
}
