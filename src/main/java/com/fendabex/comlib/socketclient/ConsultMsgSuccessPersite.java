/*
 * Static access to the stored chat rows in the user database. The class lock keeps saves, reads
 * and the table drop from interleaving. Database errors are printed and swallowed: a failed save
 * stores nothing, and a failed read returns what it had gathered.
 */
package com.fendabex.comlib.socketclient;

import android.content.Context;

import com.fendabex.comlib.dao.UserDB;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 本地保存的各问诊消息（判断最后一条是谁发的） */
public class ConsultMsgSuccessPersite {

	/** 各问诊最后保存的一条，按保存先后排序 */
	public synchronized static List<ConsultMsgSendPo> getLastOne(Context c, long[] consIds) {
		List<ConsultMsgSendPo> ls = new ArrayList<ConsultMsgSendPo>();
		try {
			for (long id : consIds) {
				// One query per consult. The last row returned stands for that consult's latest
				// message, and consults with no rows are skipped.
				List<ConsultMsgSendPo> all = UserDB.getBDfoUser(c).findAll(Selector.from(ConsultMsgSendPo.class).where("cons_id", "=", id));
				if (!all.isEmpty())
					ls.add(all.get(all.size() - 1));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Collections.sort(ls, new Comparator<ConsultMsgSendPo>() {
			@Override
			public int compare(ConsultMsgSendPo a, ConsultMsgSendPo b) {
				// Sorting by _id puts the latest rows in the order they were saved; an empty
				// consIds gives an empty list.
				return Long.compare(a._id, b._id);
			}
		});
		return ls;
	}

	public synchronized static void saveAll(Context c, List<ConsultMsgSendPo> ls) {
		try {
			UserDB.getBDfoUser(c).saveAll(ls, ConsultMsgSendPo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void deleteAll(Context c) {
		try {
			// Drops the whole table instead of deleting rows.
			UserDB.getBDfoUser(c).dropTable(ConsultMsgSendPo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 长连接不按版本同步（连上后由应用重新加载问诊），无需处理 */
	public static void invalidateWebSocketDataVersionAll(Context c) {
	}
}
