package com.yd.kj.ebuy_u.biz;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;

import java.util.List;

public class ConsultUnReadNoticeManage
{
	private static class LoadUnReadTask extends LoadConsultingTask
	{
		public int exec(){
			return super.exec(0, false);
		}
		/**
		 * 构造函数
		 */
		public LoadUnReadTask()
		{
			super(MyApplication.application.getApplicationContext(), LoadUnReadTask.class.getName());
		}

		@Override
		public void onEnd(ResponEntity<List<ConsultsMyPreEntity>> r, boolean isCancel)
		{
			if(!isCancel&&r!=null){
				int unReadNum=CollectionHelp.getSize(r.getData());
				ConsultUnReadNoticeManage.setConsultUnReadNoticeNum(unReadNum);
			}
		}
	}
	public static final String Key_NUM_Int="key_num";

	private static final String action_ConsultUnReadNoticeNumChange=ConsultUnReadNoticeManage.class.getName()+"action_ConsultUnReadNoticeNumChange";
	private static int ConsultUnReadNoticeNum=0;

	public static void registerConsultUnReadNoticeNumChange(BroadcastReceiver mBroadcastReceiver)
	{
		LocalBroadcastManager.getInstance(MyApplication.application).registerReceiver(mBroadcastReceiver, ConsultUnReadNoticeManage.createIntentFilterNumChange());
	}

	public static void unregisterConsultUnReadNoticeNumChange(BroadcastReceiver mBroadcastReceiver)
	{
		LocalBroadcastManager.getInstance(MyApplication.application).unregisterReceiver(mBroadcastReceiver);
	}

	public static synchronized void setConsultUnReadNoticeNum(int num)
	{
		onConsultUnReadNoticeNumChange(num);
	}
	public static synchronized int getConsultUnReadNoticeNum(){
		return ConsultUnReadNoticeNum;
	}
	private static IntentFilter createIntentFilterNumChange()
	{
		return new IntentFilter(action_ConsultUnReadNoticeNumChange);
	}

	private static Intent createIntentNumChange()
	{
		return new Intent(action_ConsultUnReadNoticeNumChange);
	}

	private static void onConsultUnReadNoticeNumChange(int num)
	{
		if(ConsultUnReadNoticeNum!=num){
			ConsultUnReadNoticeNum = num;
			Intent data = createIntentNumChange();
			data.putExtra(Key_NUM_Int, num);
			LocalBroadcastManager.getInstance(MyApplication.application).sendBroadcast(data);
		}

	}

	public static void RequestLoadUnread()
	{
		new LoadUnReadTask().exec();
	}

}
