/*
 * Polls the server every 30 seconds for new messages in one consult and passes each batch to
 * registered callbacks on the UI side. start reuses or replaces a single background task, found in
 * the task manager by the task class name, and on its first call registers a default callback that
 * turns each message into a chat entity for the UI. The task starts from the last stored message
 * id, then loops: fetch newer messages, move the id forward, store messages from the other party
 * in the background, and publish the batch through progressUpdate. HoldService runs from
 * onPreExecute until the current run task ends, and stop cancels that task.
 */
package com.yd.kj.ebuy_u.biz;

import android.app.Application;
import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_u.HoldService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 轮询加载某个问诊的新消息
 */
@Deprecated
public class LoadConsultNewServer {
    /**
     * Receives each batch fetched by the polling task, together with the consult id the task was
     * started with.
     */
    static public interface LoadOrderNewServerBC{
        void onLoadOrderNewData(Context c,long consultId,CousultMsgTo newdata);
    }

    /**
     * Shared listener list, created on the first add. It stays null until then, and start checks
     * that null to know whether the default callback is registered yet.
     */
    private static List<LoadOrderNewServerBC> mLoadOrderNewServerBCs = null;
    protected static void addLoadOrderNewServerBC(LoadOrderNewServerBC bc){
        if(bc!=null){
            if(mLoadOrderNewServerBCs==null){
                mLoadOrderNewServerBCs=new ArrayList<>();
            }
            // A listener that is already registered is not added again, so it is notified once per
            // batch.
            if(!mLoadOrderNewServerBCs.contains(bc)){
                mLoadOrderNewServerBCs.add(bc);
            }
        }
    }
    protected static void removeLoadOrderNewServerBC(LoadOrderNewServerBC bc){
        if(mLoadOrderNewServerBCs!=null){
            mLoadOrderNewServerBCs.remove(bc);
        }
    }

    public LoadConsultNewServer(){

    }
    /**
     * The default callback is added only while the list is still null, so repeated starts for any
     * consult register it once.
     */
    public static void start(Context c,long consultId){
        LoadOrderNewTaskExe(c,consultId);
        if(mLoadOrderNewServerBCs==null){
            addLoadOrderNewServerBC(new LoadOrderNewServerBC() {

                @Override
                public void onLoadOrderNewData(Context c,long consultId,CousultMsgTo newdata) {
                    if(newdata!=null&&!CollectionHelp.isEmpty(newdata.list)){
                        String uUUID;
                        String myUUID;
                        // In the doctor app the local party is the doctor and the peer is the
                        // user; otherwise the two roles swap.
                        if(MyApplicationL.getInstance(c).isDoctorApp()){
                            uUUID=newdata.user.uuid;
                            myUUID=newdata.dcotor.uuid;
                        }else{
                            uUUID=newdata.dcotor.uuid;
                            myUUID=newdata.user.uuid;
                        }
                        for(CousultMsgTo.CousultMsgs cm:newdata.list){
                            ChatMsgEntity chatmsg;
                            chatmsg=ChatMsgEntity.create(new ChatMsgEntity(), cm, consultId, myUUID, uUUID, MyApplicationL.getInstance(c).isDoctorApp());
                            ChatMsgListening.onReceiveChatMsgAtUI((Application) c.getApplicationContext(),consultId,chatmsg,false);
                        }

                    }
                }
            });
        }

    }

    public static void stop(Context c) {
        LoadOrderNewTask t=(LoadOrderNewTask)TaskHelp.getTaskManager(c).getRunTask(LoadOrderNewTask.class.getName());
        if(t!=null) {
            t.cancel();
        }
    }

    /**
     * Decides whether the running task can be kept. A task for another consult is cancelled and
     * replaced. A task for the same consult is kept only while it is executing and still set to
     * continue. Example: if a task for consult 7 is running and continuing, start(c,7) starts
     * nothing new, while start(c,8) cancels it and starts one for 8.
     */
    private static void LoadOrderNewTaskExe(Context c,long consultId) {
        LoadOrderNewTask t=(LoadOrderNewTask)TaskHelp.getTaskManager(c).getRunTask(LoadOrderNewTask.class.getName());
        if(t!=null){
            if(t.getConsultId()!=consultId){
                t.cancel();
                t=null;
            }else{
                if(t.getIsExecuteing()){
                    if(!t.getIsContinue()){
                        t=null;
                    }
                }else{
                    t=null;
                }
            }
        }
        if(t==null){
            new LoadOrderNewTask(c).exec(consultId);
        }
    }

    private static class  LoadOrderNewTask extends AutoAuthoTask<Object[], CousultMsgTo, ResponEntity<CousultMsgTo>> {
        private long consultId;
        public LoadOrderNewTask(Context c) {
            super(LoadOrderNewTask.class.getName(),c,null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            HoldService.start(getContext());
        }
        public long getConsultId() {
            return consultId;
        }

        public int exec(long consultId) {
            // The consult id is stored on the task before it runs, so getConsultId and
            // onProgressUpdate can report it; it is also passed as the second task parameter.
            this.consultId=consultId;
            return execTask(new Object []{getContext().getApplicationContext(),consultId});
        }

        @Override
        public ResponEntity<CousultMsgTo> onExecuting(Object[] param) {
            int index=-1;
            // Parameters are read in the order exec packs them: the application context first,
            // then the consult id.
            Context c=(Context)param[++index];
            FXBM.D();
            long cons_id=(Long)param[++index];
            String myUUID=""+ UserInfoCacheL.getInstance(c).uuid;
            List<ConsultMsgSendPo> last_ids= ConsultMsgSuccessPersite.getLastOne(c,new long[]{cons_id});
            // -1 means no stored message exists for this consult, and the request then sends an
            // empty last id.
            long last_id=-1;
            if(!CollectionHelp.isEmpty(last_ids)){
                last_id=last_ids.get(last_ids.size()-1).msg_id;
            }
            ResponEntity<CousultMsgTo> entity;
            while(getIsContinue()){
                entity=ResponEntity.fromJson(AppBridge.getInstance(c).getConsultMsgs(c, "" + cons_id, last_id==-1?"":""+last_id, this), CousultMsgTo.class);

                CousultMsgTo mCousultMsgTo=entity.getData();
                List<CousultMsgTo. CousultMsgs> ls=null;
                if(mCousultMsgTo!=null){
                    ls=mCousultMsgTo.list;
                }
                // For a successful, non-empty batch the list is sorted and the last element's
                // msg_id becomes the cursor, so the next request asks only for newer messages.
                if(entity.isSuccess()&&entity.getData()!=null&&!CollectionHelp.isEmpty(ls)){
                    Collections.sort(ls);
                    last_id=ls.get(Math.max(0,CollectionHelp.getSize(ls)-1)).msg_id;

                    // Messages whose uuid equals the current user's are removed from the list that
                    // the callbacks later receive.
                    for (Iterator<CousultMsgTo. CousultMsgs>lsi = ls.iterator();lsi.hasNext();){
                        CousultMsgTo. CousultMsgs msg=lsi.next();
                        if(myUUID.equals(msg.uuid)){
                            lsi.remove();
                        }
                    }

                    // Storage objects are built from the whole response, so the current user's
                    // messages are filtered out here again before being handed on.
                    List<ConsultMsgSendPo> cmps=ConsultMsgSendPo.creates(c,mCousultMsgTo,cons_id);
                    for (Iterator<ConsultMsgSendPo>cmpsi=cmps.iterator();cmpsi.hasNext();){
                        ConsultMsgSendPo cm=cmpsi.next();
                        if(!myUUID.equals(cm.uuid)){
                            //持久化接收数据;在ChatMsgListening加入一个低优先级同步列表;在监入列表加入数据
                            ChatMsgListening.onAddMsgAtBack(c,cm,false);
                        }
                    }
                    ProgressData<CousultMsgTo> pr=new ProgressDataImpl<>();
                    pr.setData(mCousultMsgTo);
                    progressUpdate(pr);
                }else{
                    // An authorization failure ends the loop and returns that response. Any other
                    // failure just waits and polls again.
                    if(entity.isAuthoFail()){
                        return entity;
                    }
                }
                // 每30秒轮询一次
                try {
                    Thread.sleep(30000L);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Reached only once getIsContinue turns false, that is, after the task was stopped.
            return ResponEntity.Fail();
        }

        @Override
        public void onProgressUpdate(ProgressData<CousultMsgTo> progressData) {
            super.onProgressUpdate(progressData);
            // Batches that arrive after the task stopped continuing are not delivered to
            // listeners.
            if(getIsContinue()){
                CousultMsgTo cm=progressData.getData();
                if(mLoadOrderNewServerBCs!=null){
                    for(LoadOrderNewServerBC l:mLoadOrderNewServerBCs){
                        l.onLoadOrderNewData(getContext(),consultId,cm);
                    }
                }


            }
        }

        @Override
        public void onEnd(ResponEntity<CousultMsgTo> r, boolean isCancel) {
            // Only the task still registered under the shared id stops HoldService, so an older
            // task ending after its replacement started leaves the service running.
            LoadOrderNewTask t=(LoadOrderNewTask)TaskHelp.getTaskManager(getContext()).getRunTask(LoadOrderNewTask.class.getName());
            if(this==t) {
                HoldService.stop(getContext());
            }
        }
    }
}
