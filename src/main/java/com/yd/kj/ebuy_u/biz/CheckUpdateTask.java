package com.yd.kj.ebuy_u.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.down.DownApkHelp;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;

import java.io.File;
import java.util.List;

public class CheckUpdateTask extends AutoAuthoTask<Object[], Void, ResponEntity<Object>>
{
	 boolean isShowProgressBar;

	public CheckUpdateTask(BaseFragmentActivity activity,boolean isShowProgressBar, TaskCollection mTaskCollection)
	{
		super(CheckUpdateTask.class.getName(),activity.getApplication(), mTaskCollection);
		this.isShowProgressBar=isShowProgressBar;
	}
	public static void exec(BaseFragmentActivity activity,boolean isShowProgressBar, TaskCollection mTaskCollection)
	{
		if(TaskHelp.getTaskManager(activity).getRunTask(CheckUpdateTask.class.getName())==null){
			new CheckUpdateTask(activity,isShowProgressBar,mTaskCollection).execTask(new Object[]{activity.getApplication()});
		}
	}

	
	private BaseFragmentActivity getActivityTop(){
		List<BaseFragmentActivity> run=BaseFragmentActivity.getActivityRuning();
		BaseFragmentActivity activity=null;
		if(!CollectionHelp.isEmpty(run)){
			activity= run.get(CollectionHelp.getSize(run) - 1);
		}
		return activity;
	}
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		//可以在这里显示进度条
		final Activity activity=getActivityTop();
		try
		{
			if(isShowProgressBar&&activity!=null)
				ViewHelp.showTaskProgressBarDelayShow(activity, "检查更新",true, this,null);
		} catch (Exception e)
		{
		}
	}
	@Override
	public ResponEntity<Object> onExecuting(Object[] param)
	{
		int ip=-1;
		Context c=(Context) param[++ip];
		return ResponEntity.fromJson(Api.update(c, this) , UpdateTo.class);
	}
	@Override
	public void cancel()
	{
		super.cancel();
	}
	@Override
	public void onEnd(ResponEntity<Object> r, boolean isCancel)
	{
		ViewHelp.disTaskProgressBar(this);
		final BaseFragmentActivity activity=getActivityTop();
		if(!isCancel&&activity!=null&&!activity.isExit()){
			UpdateTo o=(UpdateTo) r.getData();
			if(o==null&&r.isSuccess())
				return ;
			if(!r.isSuccess()){
				if(isShowProgressBar)
					r.showTips(activity);
				return ;
			}
			
			final UpdateTo mUpdateTo=(UpdateTo) r.getData();
			if(mUpdateTo.update){
				final Dialog dia=UIViewHelp.showAlertDialog(activity, "发现新版本!", mUpdateTo.tips, "更新", "取消",new Runnable()
				{

					@Override
					public void run()
					{
						new DownApkHelp(activity).downAPK(activity, mUpdateTo.downurl, Config.getApkFileCache(activity), apkFileName(mUpdateTo.version));
					
					}
				}, mUpdateTo.better ? new Runnable()
				{

					@Override
					public void run()
					{
						ViewHelp.showTips(activity, "此次为必要更新版本，请您升级！");
						
						onEnd(r, isCancel);//强制更新时重新弹出更新提示
					}
				}
						: null);

				((TextView) dia.findViewById(com.yd.kj.ebuy_u.R.id.tv_tips)).setGravity(Gravity.LEFT);
				dia.setCancelable(!mUpdateTo.better);
			}else{
				if(isShowProgressBar)
					ViewHelp.showTipsView(activity, "无更新版本");
			}
		}
	}
	private static String apkFileName(String version)
	{
		String name = version == null ? "null" : new File(version.replace('\\', '/')).getName();
		if (name.length() == 0 || name.equals(".") || name.equals(".."))
			name = "update";
		return name + ".apk";
	}
	private static class UpdateTo
	{
		@SerializedName(value="status")
		public String status;
		@SerializedName(value="version")
		public String version;
		@SerializedName(value="filesize")
		public String filesize;
		//是否有更新
		@SerializedName(value="update")
		public boolean update;
		//是否必须更新
		@SerializedName(value="better")
		public boolean better;
		@SerializedName(value="tips")
		public String tips;
		@SerializedName(value="channelid")
		public String channelid;
		@SerializedName(value="channel_name")
		public String channel_name;
		@SerializedName(value="downurl")
		public String downurl;
	}
	
}
