package com.yd.kj.ebuy_u.biz;

import android.app.Application;
import android.content.Context;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.task.ATask;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;
import com.yd.kj.ebuy_u.ui.consult.Notice;

public class ConsultCycleManage
{
	private static class LoadInfoTask extends ATask<Object[], Void, ResponEntity<ConsultsMyPreEntity>>
	{
		private boolean isPreData;

		public LoadInfoTask(Context c,boolean isPreData)
		{
			super(LoadInfoTask.class.getName(), c, null);
			this.isPreData=isPreData;
		}

		public int exec(long consultId)
		{
			return super.execTask(new Object[]{getContext(), Long.valueOf(consultId)});
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		public ResponEntity<ConsultsMyPreEntity> onExecuting(Object[] param)
		{
			int ip = -1;
			Context c = (Context) param[++ip];
			Long consultId = (Long) param[++ip];
			ConsultsMyPreEntity cm = ConsultingPersistent.get(c, consultId);
			ResponEntity<ConsultsMyPreEntity> re=new ResponEntity<ConsultsMyPreEntity>();
			if (cm == null)
			{
				FXBM.D();
				cm = new ConsultsMyPreEntity();
				cm.id = consultId;
				cm.doctor_name = "医生";
				re.success(cm, "");
			}else{
				re.success(cm, "");
			}
			return re;
		}

		@Override
		public void onEnd(ResponEntity<ConsultsMyPreEntity> r, boolean isCancel)
		{
			if(!isCancel&&r.isSuccess())
			{
				ConsultsMyPreEntity cm = r.getData();
				Notice.ShowImNotification(getContext(), cm.id,(isPreData?"":(cm.doctor_name + ":"))+cm.consulte_context);
			}
		}

	}

	public static void onConsultAgreeAtBack(Context c, ConsultsMyPreEntity mConsultPreEntity)
	{

		ConsultingPersistent.save(c, mConsultPreEntity, mConsultPreEntity.type);

	}

	public static void onConsultEndAtBack(Context c, long cons_id)
	{
		ConsultingPersistent.delete(c, cons_id);
	}
	/**
	 * 描述：有聊天数据
	 */
	public static void onReceiveChatMsgAtUI(Application application,long consultId,ChatMsgEntity c, boolean isConsultChatRecevier, boolean isPreData)
	{
		if(!isConsultChatRecevier){
			System.out.println("=====onReceiveChatMsgAtUI");
		}
		System.out.println("=====onReceiveChatMsgAtUI1");
	}

	
}
