/*
 * Launch screen that sends the user either straight to the main home or through a welcome image
 * and a background login. A user who is logged in (and not via local login) skips both and goes
 * home at once. Otherwise the session is logged out or cleared, depending on whether the app
 * version stored under "index" changed. A login is then queued with the stored account, or as a
 * guest. When the image has faded in and two more seconds pass, end() picks the guide page, the
 * main home or the init hold screen. A location lookup starts in every case.
 */
package com.yd.kj.ebuy_u.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.RuntimeEnvInfo;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.LauncActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.GlobalUserCycleHandle;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UIInfoCache;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

/**
 * 用于应用启动
 */
public class MLauncActivity extends LauncActivity
{

	/**
	 * Set when no stored account exists and a guest login is started instead.
	 */
	private boolean isGuest;

	@Override
	protected void onDestroy()
	{
		// Clears the launching flag set at the start of onCreate, and drops the pending welcome end.
		UIInfoCache.setIsLaunching(this, false);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Main-thread handler created in onCreate; it carries both the queued login and the delayed
	 * end(), so onDestroy can cancel them together.
	 */
	private Handler mHandler;
	/**
	 * Written by LoginBackCall.onEnd and read once by end(); a login that completes after end()
	 * has run is not seen.
	 */
	private boolean isLoginSuccess = false;
	/**
	 * Cache for isIndexPage(); null until first asked, so the preference lookup runs once per
	 * activity instance.
	 */
	Boolean isIndexPage ;
	UserInfoCache mUserInfoCache;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		UIInfoCache.setIsLaunching(this, true);
		MyApplicationL.getInstance(this).onLauncActivity(); 
		mUserInfoCache=MyApplication.getInstance(this).getUserInfoCache();
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		
		// Only this branch skips the welcome screen; the location lookup below still runs because
		// it sits outside the if/else.
		if(mUserInfoCache.IsLogin() && !mUserInfoCache.islocalLogin() ){
			ActivityRequest.goMainHome(this);
			finish();
		}else{

			if(isIndexPage()){
				//引导页面
				MyApplication.getInstance(this).loginOut();
			}else{
				MyApplication.getInstance(this).loginClear();
			}
			
			// Posted rather than run inline, so the login starts after onCreate returns and
			// startWelcome() has already set the layout.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Element 0 is the user name and element 1 the password; if either is empty, a
					// guest login is used.
					String[] us = UserInfoCache.getUserAccountInLocal(MLauncActivity.this);

					String userName = us[0];
					String pwd = us[1];
					if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(pwd))
					{
						isGuest = true;
						LoginBiz.loginGuest(MLauncActivity.this, new LoginBackCall());
					} else
					{
						LoginBiz.Login(MLauncActivity.this, userName, pwd, new LoginBackCall());
					}
				}
			});
			startWelcome();
		}
		LocationHelp.local(getApplicationContext(), new SaveLocal(
				application));
	}

	/**
	 * True when the version saved under "index" in this activity's private preferences differs
	 * from the current app version.
	 */
	private boolean isIndexPage()
	{
		if(isIndexPage !=null){
			return isIndexPage;
		}else {
			String oldVersion =getPreferences(MODE_PRIVATE).getString("index","");
			isIndexPage=RuntimeEnvInfo.getAppVersion(getApplicationContext()).equals(oldVersion) == false;
			return isIndexPage;
		}
	}
	
	/**
	 * Static, so the pending location callback keeps no reference to the activity, only the
	 * context passed in.
	 */
	private static class SaveLocal implements LocationHelp.LocationListener
	{
		private Context mContext;

		public SaveLocal(Context context)
		{
			mContext = context;

		}

		@SuppressWarnings("static-access")
		@Override
		public void onLocationChanged(boolean isSuccess,
				LocationHelp.LocationResult locationResult)
		{
			if (isSuccess)
			{
				GlobalUserCycleHandle.getInstance(mContext).onLocalSelect(
						mContext,
						new StoresFragment.StoresFragmentParam(locationResult));
			}
		}
	};

	private void end()
	{
		if(isIndexPage()){
			//跳转到引导页面
			ActivityRequest.goIndexPage(this);
			finish();
			//记录下新的版本
			getPreferences(MODE_PRIVATE).edit().putString("index",RuntimeEnvInfo.getAppVersion(getApplicationContext())).commit();
		}else{
			if (isLoginSuccess)
			{
				ActivityRequest.goMainHome(this);
				finish();
			} else
			{
				ActivityRequest.goInitHoldActivity(activity);
				finish();
			}
		}
	}

	/**
	 * Fades the image from 0.1 to full alpha over 1000 ms, then waits 2000 ms more, so end() runs
	 * about three seconds after the layout is shown.
	 */
	private void startWelcome()
	{
		setContentView(R.layout.welcome);
		AlphaAnimation alp= new AlphaAnimation(0.1f, 1);
		alp.setDuration(1000);
		findViewById(R.id.img).startAnimation(alp);
		alp.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						end();
					}
				}, 2000);
			}
		});
	}
	
	private class LoginBackCall extends ATask.BackCall<Void, ResponEntity<LoginTo>>
	{

		@Override
		public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task)
		{

		}

		@Override
		public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task,
				ResponEntity<LoginTo> result, boolean isCancel)
		{
			// A null result or a failed response leaves the flag false, which sends end() to the
			// init hold screen.
			if (result != null && result.isSuccess())
			{
				isLoginSuccess = true;
			}
		}

	}

}
