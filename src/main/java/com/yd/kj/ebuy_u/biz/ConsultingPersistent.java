package com.yd.kj.ebuy_u.biz;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendabex.comlib.dao.UserDB;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(execAfterTableCreated="CREATE  INDEX index_Consulting_consid ON Consulting(cons_id)",name="Consulting")
public class ConsultingPersistent extends ConsultsMyPreEntity
{
	static Class<?> entityType=ConsultingPersistent.class;
	public synchronized static boolean save(Context c,ConsultsMyPreEntity cpe,int type){
		boolean b=false;
		try {
			cpe.type=type;
			UserDB.getBDfoUser(c).save(cpe, entityType);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	public synchronized static void delete(Context c,long cons_id){
		DbUtils db=UserDB.getBDfoUser(c);
		try {
			db.delete(entityType, WhereBuilder.b("cons_id", "=", cons_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public synchronized  static boolean replaceAll(Context c,List<ConsultsMyPreEntity> alls,String myUUID, long[] unReads){
		boolean b=false;
		try {
			DbUtils  db =UserDB.getBDfoUser(c);
			db.dropTable(entityType);
			if(alls==null)
				alls=new ArrayList<ConsultsMyPreEntity>();
			db.saveAll(alls, entityType);

			ConsultMsgSuccessPersite.deleteAll(c);
			ConsultMsgSuccessPersite.invalidateWebSocketDataVersionAll(c);
			List<ConsultMsgSendPo> ConsultMsgSendPoTemps=new ArrayList<ConsultMsgSendPo>();
			Set<Long> unReadss=new HashSet<Long>();
			if(unReads!=null)
				for (long unRead : unReads)
				{
					unReadss.add(unRead);
				}
			for (ConsultsMyPreEntity f : alls)
			{
				ConsultMsgSendPo smsp = null;
				if(unReadss.contains(f.id)){
					smsp=ConsultMsgSendPo.createSendTextMsg(c,"",myUUID, f.id,"");
				}else {
					smsp=ConsultMsgSendPo.createSendTextMsg(c,myUUID, "", f.id,"");
				}
				ConsultMsgSendPoTemps.add(smsp);
			}
			ConsultMsgSuccessPersite.saveAll(c, ConsultMsgSendPoTemps);
			b=true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return b;
	}
	public synchronized static List<ConsultsMyPreEntity> getAll(Context c,int type) {
		DbUtils  db =UserDB.getBDfoUser(c);
		List<ConsultsMyPreEntity> all=null;
		try {
			all=db.findAll(Selector.from(entityType).where("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return all;
	}
	public synchronized static ConsultsMyPreEntity get(Context c,long consultId) {
		DbUtils  db =UserDB.getBDfoUser(c);
		ConsultsMyPreEntity e=null;
		try {
			e=db.findFirst(Selector.from(entityType).where("cons_id", "=", consultId));
		} catch (DbException ex) {
			ex.printStackTrace();
		}
		return e;
	}
	public synchronized static List<ConsultsMyPreEntity> getAll(Context c) {
		DbUtils  db =UserDB.getBDfoUser(c);
		List<ConsultsMyPreEntity> all=null;
		try {
			all=db.findAll(Selector.from(entityType));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return all;
	}
	
}
