/*
 * Lets a screen pick images from the gallery or camera through a selector that is built on first
 * use, optionally show them in a horizontal image strip, and pass them to subclass upload logic.
 * The constructor hands itself to the supplied CycleHelp through addCheckResult, and
 * onActivityResult forwards results to the selector only once startSelectImage has created it.
 * Picked files travel from the selector's onResult to the strip, then to onImageSelectResult and
 * on to autoUpImage. On save and restore, the subclass supplies a list and a key, and the list is
 * parked in the application-level object store under that key and removed again on restore.
 */
package com.yd.kj.ebuy_u.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectNotCompHelp;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;

import java.util.List;

public abstract class MAutoUpImageHelp extends UpFileHelp implements
		CycleHelp.ActivityResultAble, CycleHelp.SaveInstanceStateAble {

	/**
	 * Built on the first startSelectImage call and reused afterwards, so the strip and label flag
	 * given on that first call stay in effect for all later calls.
	 */
	private ImageSelectNotCompHelp mImageSelectHelp;

	/**
	 * Request codes the selector is built with for its gallery and camera launches.
	 */
	private final int REQUEST_CODE_ADDIMAGE;
	private final int REQUEST_CODE_ADDCarmen;
	/**
	 * Upper limit on images, passed to the selector on every startSelectBoth call.
	 */
	private final int IMAGE_MAX_COUNT;

	public MAutoUpImageHelp(Context mContext,
			final UpFileHelp.OnTipsProgresAble mGetTipsViewAble, CycleHelp cycleHelp,
			int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen,
			int IMAGE_MAX_COUNT) {
		super(mContext, mGetTipsViewAble);
		this.REQUEST_CODE_ADDIMAGE = REQUEST_CODE_ADDIMAGE;
		this.REQUEST_CODE_ADDCarmen = REQUEST_CODE_ADDCarmen;
		this.IMAGE_MAX_COUNT = IMAGE_MAX_COUNT;
		// Registration happens in the constructor, so the helper must be created before the host's
		// result and state callbacks fire.
		cycleHelp.addCheckResult(CycleHelp.CheckObjectAble(this));
	}

	public void startSelectImage(Fragment f, boolean isSetLabel) {
		// Without a strip, picked images reach only onImageSelectResult.
		startSelectImage(f, null, isSetLabel);
	}

	public void startSelectImage(Fragment f, final HorizobtalADDImageLsLabelView imgs,
			boolean isSetLabel) {
		// Later calls with a different strip or isSetLabel value do not rebuild the selector, so
		// images keep going to the first strip.
		if (mImageSelectHelp == null) {
			mImageSelectHelp = new ImageSelectNotCompHelp(f.getActivity(),
					REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen, isSetLabel) {
				@Override
				public void onResult(FileEntity[] ls) {
					super.onResult(ls);
					if (imgs != null) {
						imgs.addImage(ls); // 显示,添加上传的图片
					}
					// Runs after the strip has been updated, so by the time upload starts the
					// images are already shown.
					MAutoUpImageHelp.this.onImageSelectResult(ls);
				}
			};
		}
		mImageSelectHelp.startSelectBoth(f, IMAGE_MAX_COUNT);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false until a selection has been started, so the host sees the result as not
		// handled.
		return this.mImageSelectHelp != null ? mImageSelectHelp.onActivityResult(
				requestCode, resultCode, data) : false;
	}

	/**
	 * By default every selection is uploaded right away; override this to add steps before
	 * autoUpImage or to skip it.
	 */
	protected void onImageSelectResult(FileEntity[] ls) {
		autoUpImage(ls);
	}

	protected abstract void autoUpImage(FileEntity[] ls);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list is kept in the application object store rather than in outState, so the Bundle
		// passed in is not written.
		MyApplicationL.getInstance(getContext()).setObj(getSaveListTag(),
				getSaveList());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The cast is unchecked: getSaveList must store a List<FileEntity> under the same tag, or
		// this fails at the first element use.
		onRestoreList((List<FileEntity>) MyApplicationL.getInstance(
				getContext()).removeObj(getSaveListTag()));
	}

	protected abstract List<FileEntity> getSaveList();

	protected abstract String getSaveListTag();

	protected abstract void onRestoreList(List<FileEntity> list);

	@Override
	public void destroy() {
		FXBM.D();
		super.destroy();
	}
	
	
	/**
	 * Static strip setup. Items are 100dp wide converted to pixels, for example 300 px at a
	 * display density of 3.0. After each delete, the add button is shown again only while the
	 * count is below IMAGE_MAX_COUNT, and any upload still running for the removed image's URL is
	 * cancelled. The strip starts with both the add and close buttons visible.
	 */
	public static void InitHorizobtalADDImageLsLabelView(final HorizobtalADDImageLsLabelView imgs,final int IMAGE_MAX_COUNT){
		
			int imagew = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
					imgs.getContext().getResources().getDisplayMetrics());
			imgs.init(imagew); 
			imgs.setOnDeleteImageAfterListener(new HorizobtalADDImageLsLabelView.OnDeleteImageAfterListener() {
				@Override
				public void onRemove(String imgUrl, FileEntity entity) { 
					imgs.setIsShowAddBtn(imgs.getCount() < IMAGE_MAX_COUNT); // 限制上传图片数量
					UpFileServer.UpImageTask task=UpFileServer.getUpIngTask(imgs.getContext(), entity.imageUrl);
					if(task!=null) task.cancel(); 
				}
			});
			imgs.setIsShowAddBtn(true);
			imgs.setIsShowCloseBtn(true);
	} 

}
