/*
 * Starts a login, either as a named user or as a guest, in one background task stored under a
 * fixed id. A caller that arrives while a login is running joins that task's callback instead of
 * starting another. The task calls the guest or password API, applies a successful result to the
 * user info cache, and saves the login info in the background whatever the outcome. On the UI
 * side, success applies the result again. Failure clears login state, and for code -2 it first
 * shows a dialog that leads to the login screen.
 */
package com.yd.kj.ebuy_u.biz;

import android.app.Activity;
import android.content.Context;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.ParamTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class LoginBiz {

    public static String getLoginTaskid() {
        return LoginTask.class.getName();
    }

    public static boolean isLoging(Context c) {
        // True while a login task is registered under the shared id.
        return TaskHelp.getTaskManager(c).getRunTask(LoginTask.class.getName()) != null;
    }

    public static String loginGuest(Context c, ATask.BackCall<Void, ResponEntity<LoginTo>> bc) {
        // Guest login passes a marker name that onExecuting recognises and replaces with an empty
        // string before saving.
        return Login(c, "游客登录abc", "", bc);
    }

    public static String Login(Context c, String name, String pass, ATask.BackCall<Void, ResponEntity<LoginTo>> bc) {
        // If a login is already running, joinBC returns it with bc attached, and its id is
        // returned instead of starting a new task.
        Task t = TaskHelp.getTaskManager(c).joinBC(LoginTask.class.getName(), bc);
        if (t == null) {
            // Login state is cleared before a new task starts.
            MyApplication.getInstance(c).loginClear();
            LoginTask ft = new LoginTask(c);
            ft.setBackCall(bc);
            ft.execTask(c.getApplicationContext(), name, pass);
            return ft.getId();
        } else {
            return t.getId();
        }
    }

    private static class LoginTask extends ParamTask<Object[], Void, ResponEntity<LoginTo>> {

        /**
         * The context given at construction, used to reach the user info cache in both the
         * background and the UI steps.
         */
        private Context activity;

        public LoginTask(Context c) {
            super(LoginTask.class.getName(), c, null);
            activity = c;
        }

        public int execTask(Context c, String name, String pass) {
            return super.execTask(new Object[]{c, name, pass});
        }

        @Override
        public ResponEntity<LoginTo> onExecuting(Object[] param) {
            Context c = (Context) param[0];
            String name = (String) param[1];
            String pass = (String) param[2];
            ResponEntity<LoginTo> re;
            // The marker name from loginGuest selects the guest API, and the name is blanked so
            // the marker is not saved as a user name.
            if ("游客登录abc".equals(name)) {
                name = "";
                re = ResponEntity.fromJson(Api.loginGuest(c, this), LoginTo.class);
            } else {
                re = ResponEntity.fromJson(Api.login(c, name, pass, this), LoginTo.class);
            }
            if (re.isSuccess()) {
                // A successful result is applied to the user info cache in the background before
                // the login info is saved.
                MyApplication.getInstance(activity).getUserInfoCache().loginFina(activity,re.getData(),false);

            }
            //服务器登录信息解析完毕之后，再保存用户信息到本地
            UserInfoCache.saveLoginInfoAtBack(c, name, pass, re);
            return re;
        }

        @Override
        public void onEnd(ResponEntity<LoginTo> r, boolean isCancel) {
            if (r != null && r.isSuccess()) {
                MyApplication.getInstance(activity).getUserInfoCache().loginFina(activity,r.getData(),false);

            } else {
                // Code -2 shows a dialog on the last activity when there is one. The dialog's
                // button opens the login screen.
                if (r != null && r.getCode() == -2) {
                    final Activity a = BaseFragmentActivity.getLastActivity();
                    if (a != null) {
                        ViewHelp.showAlertTipsDialog(a, "您已经退出当前登录，请重新登录", "登录", new Runnable() {
                            @Override
                            public void run() {
                                ActivityRequest.goLoginActivity(a);
                            }
                        });
                    } else {
                        FXBM.D();
                    }

                }
                // Any null or unsuccessful result clears login state, after the dialog for code
                // -2.
                MyApplication.getInstance(getContext()).loginClear();
            }
        }
    }

}
