/*
 * Static factories for image loaders and for the choice-card look. For head images, loaders use
 * the doctor default picture as the error and loading image when the doctor flag is set, and use
 * center-crop for loading. They are registered with a CycleHelp when one is given.
 */
package com.yd.kj.ebuy_u.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.ui.widget.ChoiceCard;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;

public class UIConfige
{
	/**
	 * Takes the doctor flag from the application's isDoctorApp().
	 */
	public final static ImageViewLoadHelp createImageViewLoadHelpHead(Context c,int maxw,CycleHelp mCycleHelp)
	{
		return createImageViewLoadHelpHead(c, MyApplication.getInstance(c).isDoctorApp(), maxw, mCycleHelp);
	}

	public final static ImageViewLoadHelp createImageViewLoadHelp(Context c,int maxw,CycleHelp mCycleHelp)
	{
		return new ImageViewLoadHelp(c, maxw,mCycleHelp);
	}
	
	public final static ImageViewLoadHelp createImageViewLoadHelpHead(Context c,boolean isDoctor,int maxw,CycleHelp mCycleHelp)
	{
		// Built without the CycleHelp; instead, registration happens below through
		// CheckObjectAble.
		ImageViewLoadHelp headImageViewLoadHelp = new ImageViewLoadHelp(c, maxw);
		if (isDoctor)
		{
			headImageViewLoadHelp
					.setErrorImg(R.drawable.ic_head_doctor_default);
			headImageViewLoadHelp
					.setLoadingImg(R.drawable.ic_head_doctor_default);
		}
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		// A null CycleHelp, or a null check result, skips registration and leaves the loader
		// unregistered.
		if(mCycleHelp!=null){
			CycleHelp.CheckResult cr=CycleHelp.CheckObjectAble(headImageViewLoadHelp);
			if(cr !=null){
				mCycleHelp.addCheckResult(cr);
			}
		}
		return headImageViewLoadHelp;
	}
	
	/**
	 * Unchosen items get the grey-border background and grey text; chosen items get the base-color
	 * background and white text.
	 */
	public static final void initChoiceCardItem(ChoiceCard mChoiceCard){
		mChoiceCard.setNotChoiceBgId(R.drawable.bg_box_corners_666_8);
		mChoiceCard.setChoiceBgId(R.drawable.bg_corners_base_8);
		mChoiceCard.setNotChoiceTextColor(mChoiceCard.getContext().getResources().getColor(R.color._7d7d7d));
		mChoiceCard.setChoiceTextColor(Color.WHITE);
	}

}
