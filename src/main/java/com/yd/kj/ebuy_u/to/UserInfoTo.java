/*
 * Login response that adds the user's consultation questions. saveConsulting collects the ids of
 * questions whose status ConsultHelp reports as replied or as an unreceived order, copies them in
 * list order into a long array, and passes the full questions list, myUUID and that array to
 * ConsultingPersistent.replaceAll. With null or empty questions the array is empty and questions
 * is still passed as is.
 */
package com.yd.kj.ebuy_u.to;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.help.CollectionHelp;
import com.yd.kj.ebuy_u.biz.ConsultHelp;
import com.yd.kj.ebuy_u.biz.ConsultingPersistent;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;
import com.yd.kj.ebuy_u.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录 返回的信息
 */
public class UserInfoTo extends UserInfoEntity implements UserInfoCacheL.LoginDataI {
    @SerializedName(value = "questions")
    public List<ConsultsMyPreEntity> questions;

    @Override
    public void saveConsulting(Context context, String myUUID) {
        List<Long> unReads = new ArrayList<Long>();
        if (!CollectionHelp.isEmpty(questions)) {
            for (ConsultsMyPreEntity cp : questions) {
                if (ConsultHelp.isReply(cp.status)                //咨询状态为已回复
                        || ConsultHelp.isUnReceiveOrder(cp.status)
                        ) {
                    unReads.add(Long.valueOf(cp.id));
                }
            }
        }
        // Unboxes the collected ids into the primitive array that replaceAll takes.
        long[] unReadsL = new long[unReads.size()];
        for (int i = 0; i < unReadsL.length; i++) {
            unReadsL[i] = unReads.get(i);
        }
        ConsultingPersistent.replaceAll(context, questions, myUUID, unReadsL);
    }
}
