/*
 * Fetches the user's ongoing consults from the server and compares them by id with those stored
 * locally. A consult found only on the server gets a text message with its content, plus an empty
 * message if it has already been replied to; these are queued for background storage and the
 * consult is saved locally. A consult found only locally is marked ended. The background step
 * collects ended ids and chat entities into a two-element array, and onEnd delivers them on the UI
 * side as tips and then as chat messages. loadData always cancels a running load before starting a
 * new one.
 */
package com.yd.kj.ebuy_u.biz;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgTipsTo;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.ProgressData;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;
import com.yd.kj.ebuy_u.netapi.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载问诊中的数据，与本地保存的问诊比对后分发新增和已结束的问诊消息
 */
public class LoadConsultingServer {
    /**
     * Holds the server response; its JSON field "questions" carries the list of consults.
     */
    private static class ConsultingTo {
        public ConsultingTo() {
        }

        @SerializedName("questions")
        public List<ConsultsMyPreEntity> questions;

    }

    static public interface LoadConsultingServerBC {
        void onLoadConsultingData(Context c, CousultMsgTo newdata);
    }

    private static List<LoadConsultingServerBC> mLoadConsultingServerBCs = null;

    /**
     * Creates the listener list on first use. Null listeners and ones already registered are
     * ignored.
     */
    protected static void addLoadConsultingServerBC(LoadConsultingServerBC bc) {
        if (bc != null) {
            if (mLoadConsultingServerBCs == null) {
                mLoadConsultingServerBCs = new ArrayList<>();
            }
            if (!mLoadConsultingServerBCs.contains(bc)) {
                mLoadConsultingServerBCs.add(bc);
            }
        }
    }

    protected static void removeLoadConsultingServerBC(LoadConsultingServerBC bc) {
        if (mLoadConsultingServerBCs != null) {
            mLoadConsultingServerBCs.remove(bc);
        }
    }

    public static void loadData(Context c) {
        LoadConsultingTask t = (LoadConsultingTask) TaskHelp.getTaskManager(c).getRunTask(LoadConsultingTask.class.getName());
        if (t != null) {
            t.cancel();
            t = null;
        }
        if (t == null) {
            new LoadConsultingTask(c).exec();
        }
    }

    public static void stop(Context c) {
        LoadConsultingTask t = (LoadConsultingTask) TaskHelp.getTaskManager(c).getRunTask(LoadConsultingTask.class.getName());
        if (t != null) {
            t.cancel();
        }
    }

    private static class LoadConsultingTask extends AutoAuthoTask<Object[], CousultMsgTo, ResponEntity<Object[]>> {
        public LoadConsultingTask(Context c) {
            super(LoadConsultingTask.class.getName(), c, null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public int exec() {
            // The user uuid is read when exec is called and passed along with the application
            // context as the task parameters.
            return execTask(new Object[]{getContext().getApplicationContext(), UserInfoCache.getInstance(getContext()).uuid});
        }

        @Override
        public ResponEntity<Object[]> onExecuting(Object[] param) {
            int index = -1;
            Context c = (Context) param[++index];
            String myUUID = (String) param[++index];
            ResponEntity<Object[]> ree;
            ResponEntity<ConsultingTo> re = ResponEntity.fromJson(Api.getConsulting(c, this), ConsultingTo.class);
            if (re.isSuccess() && re.getData() != null && re.getData().questions != null) {
                //比较该表，
                List<ConsultsMyPreEntity> newConsulting = re.getData().questions;
                List<ConsultsMyPreEntity> oldConsulting = ConsultingPersistent.getAll(c);
                // Works out the set difference by id. Afterwards newConsultingMap holds ids found
                // only on the server and oldConsultingMap ids found only locally. Example: server
                // {1,2} and local {2,3} give new-only {1} and old-only {3}; consult 2 is in both
                // and produces nothing. If the server repeats an id, its last entry wins.
                Map<Long, ConsultsMyPreEntity> newConsultingMap = new HashMap<Long, ConsultsMyPreEntity>();
                Map<Long, ConsultsMyPreEntity> oldConsultingMap = new HashMap<Long, ConsultsMyPreEntity>();
                for (ConsultsMyPreEntity consultsMyPreEntity : newConsulting) {
                    newConsultingMap.put(consultsMyPreEntity.id, consultsMyPreEntity);
                }
                for (ConsultsMyPreEntity consultsMyPreEntity : oldConsulting) {
                    if (newConsultingMap.remove(consultsMyPreEntity.id) == null) {
                        oldConsultingMap.put(consultsMyPreEntity.id, consultsMyPreEntity);
                    }
                }
                Map<Long, ConsultsMyPreEntity> newOnlyConsultingMap = newConsultingMap;
                Map<Long, ConsultsMyPreEntity> oldOnlyConsultingMap = oldConsultingMap;

                List<ChatMsgEntity> onReceiveChatMsgAtUIs = new ArrayList<ChatMsgEntity>();
                for (Long key : newOnlyConsultingMap.keySet()) {
                    ConsultsMyPreEntity f = newOnlyConsultingMap.get(key);
                    //新增的问诊发送一条带问诊内容的消息，并保存到本地
                    ConsultMsgSendPo smsp = ConsultMsgSendPo.createSendTextMsg(c, "", myUUID,
                            f.id, f.consulte_context);
                    ChatMsgListening.onAddMsgAtBack(c, smsp, true);
                    onReceiveChatMsgAtUIs.add(ConsultMsgSendPo.createChatMsgEntity(smsp,false));
                    ConsultingPersistent.save(c, f, 0);
                }

                // Only new consults are looked at, so a replied consult gets its empty message once.
                for (ConsultsMyPreEntity cmp : newOnlyConsultingMap.values()) {
                    FXBM.D();
                    //已回复的问诊发送一条空消息
                    if(ConsultHelp.isReply(cmp.status)){
                        ConsultsMyPreEntity f=cmp;
                        ConsultMsgSendPo smsp = ConsultMsgSendPo.createSendTextMsg(c, "", myUUID,
                                f.id, "");
                        ChatMsgListening.onAddMsgAtBack(c, smsp, true);
                        onReceiveChatMsgAtUIs.add(ConsultMsgSendPo.createChatMsgEntity(smsp,false));
                    }
                }

                List<Long> onReceiveChatTipsAtUIs = new ArrayList<Long>();
                for (Long key : oldOnlyConsultingMap.keySet()) {
                    ConsultsMyPreEntity f = oldOnlyConsultingMap.get(key);
                    //本地有而服务器已没有的问诊，标记为已结束
                    ChatMsgListening.onConsultEndAtBack(c, "" + f.id);
                    onReceiveChatTipsAtUIs.add(f.id);
                }

                // Index 0 holds the ended consult ids and index 1 the chat entities; onEnd reads
                // them by these positions.
                ree = new ResponEntity<Object[]>();
                ree.success(new Object[]{onReceiveChatTipsAtUIs, onReceiveChatMsgAtUIs}, "");

            } else {
                // On failure the server response is wrapped as the result, and onEnd acts only on
                // success.
                ree = new ResponEntity<Object[]>(re);
            }
            return ree;
        }

        @Override
        public void onProgressUpdate(ProgressData<CousultMsgTo> progressData) {
            super.onProgressUpdate(progressData);
        }

        @Override
        public void onEnd(ResponEntity<Object[]> r, boolean isCancel) {
            // Runs after the background step: tips for ended consults go out first, then the
            // queued chat messages.
            if (r != null && r.isSuccess() && r.getData() != null) {

                Object[] objs = r.getData();
                List<Long> onReceiveChatTipsAtUIs = (List<Long>) objs[0];
                for (Long consultId : onReceiveChatTipsAtUIs) {
                    // Each ended consult becomes a tip with res_code 101 and its id as a string.
                    ConsultMsgTipsTo cmt = new ConsultMsgTipsTo();
                    cmt.res_code = 101;
                    cmt.cons_id = String.valueOf(consultId);
                    ChatMsgListening.onReceiveChatTipsAtUI(cmt);
                }
                List<ChatMsgEntity> onReceiveChatMsgAtUIs = (List<ChatMsgEntity>) objs[1];
                for (ChatMsgEntity chatMsgEntity : onReceiveChatMsgAtUIs) {
                    ChatMsgListening.onReceiveChatMsgAtUI(MyApplication.getInstance(getContext()), chatMsgEntity.consult_id, chatMsgEntity, true);
                }
            }
        }

    }
}
