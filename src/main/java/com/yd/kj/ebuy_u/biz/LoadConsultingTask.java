/*
 * Builds the list of locally stored consults to show, filtered and ordered by the last stored
 * message of each consult. Subclasses supply the callback side. exec packs the context, user uuid,
 * a type and a flag, and the static onExecuting does the work, so it can also be called directly.
 * A type of 0 loads all stored consults; any other value loads only those of that type.
 */
package com.yd.kj.ebuy_u.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.ATask;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoadConsultingTask extends ATask<Object[],Void,ResponEntity<List<ConsultsMyPreEntity>>>{
    public LoadConsultingTask(Context c, String id ) {
        super(id,c, null);
    }

    /**
     * islastDoctor reaches the static method as its islastMe argument.
     */
    public int exec( int type,boolean islastDoctor) {
        return super.execTask(new Object[]{getContext(),MyApplication.getInstance(getContext()).getUserInfoCache().uuid,type,islastDoctor});
    }

    @Override
    public ResponEntity<List<ConsultsMyPreEntity>> onExecuting(Object[] param) {
        int index=-1;
        Context c=(Context)param[++index];
        String myUUID=(String)param[++index];
        int type=(Integer) param[++index];
        boolean islastDoctor=(Boolean) param[++index];
        return  onExecuting(c,myUUID,type,islastDoctor);
    }

    public static ResponEntity<List<ConsultsMyPreEntity>>  onExecuting(Context c, String myUUID, int type, final boolean islastMe ){
        // A null uuid becomes an empty string so the equals checks below do not throw.
        if(myUUID==null){
            myUUID="";
        }
        List<ConsultsMyPreEntity> cousulting=null;
        if(type==0){
            cousulting=ConsultingPersistent.getAll(c);
        }else{
            cousulting=ConsultingPersistent.getAll(c,type);
        }
        // Indexing by id lets each last message be mapped back to its consult object for removal.
        LongSparseArray<ConsultsMyPreEntity> cousulting_index=new LongSparseArray<>();
        long[] cousulting_freeId=new long[CollectionHelp.getSize(cousulting)];

        ResponEntity<List<ConsultsMyPreEntity>> entity;
        if(!CollectionHelp.isEmpty(cousulting)){
            for(int i=0;i<cousulting_freeId.length;i++){
                ConsultsMyPreEntity cp=cousulting.get(i);
                cousulting_freeId[i]=cp.id;
                cousulting_index.put(cp.id,cp);
            }
            List<ConsultMsgSendPo> lastMsg= ConsultMsgSuccessPersite.getLastOne(c,cousulting_freeId);
            List<ConsultsMyPreEntity> showS=new ArrayList<>();
            for(ConsultsMyPreEntity cm:cousulting){
                showS.add(cm);
            }
            // With islastMe true, only consults whose last message is the current user's are kept;
            // with false, only those whose last message is from someone else. A consult with no
            // stored last message stays in either case.
            for(ConsultMsgSendPo cm:lastMsg){
                boolean isme;
                isme=myUUID.equals(cm.uuid);
                // A message with no uuid counts as the current user's unless its to_uuid is the
                // user's. Example: uuid empty, to_uuid "u1", user "u1" gives not mine.
                if(!isme&&StringUtils.isEmpty(cm.uuid)){
                    isme=!myUUID.equals(cm.to_uuid);
                }

                if(isme){
                    if(!islastMe) { //不是最后一个自己的，就移除；
                        showS.remove(cousulting_index.get(cm.cons_id));
                    }
                }else{
                    if(islastMe){
                        showS.remove(cousulting_index.get(cm.cons_id));
                    }
                }
            }
            //按最后一条消息的顺序把问诊移到列表末尾。
            if(showS!=null){
                // Each remaining consult is moved to the end in the order lastMsg lists them, so
                // consults with no last message end up first.
                Map<Long, ConsultsMyPreEntity> showSmap=new HashMap<>();
                for (ConsultsMyPreEntity o:showS){
                    showSmap.put(o.id,o);
                }
                for(ConsultMsgSendPo cm:lastMsg){
                    ConsultsMyPreEntity cu=showSmap.get(cm.cons_id);
                    if(cu!=null){
                        showS.remove(cu);
                        showS.add(cu);
                    }
                }
            }
            if(type!=0){
                onExecuting(c,myUUID, 0, islastMe);
            }else{

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(!islastMe){
                        }
                    }
                });

            }
            entity=ResponEntity.success(showS);
        }else{
            // An empty store gives a success with null data, not an empty list.
            entity=ResponEntity.success(null);
        }
        return entity;
    }
}
