/*
 * Application subclass that configures the shared MyApplicationL base for this app. It initializes
 * Api, registers the scan callback class, and lazily builds the user info cache and the AppBridge
 * implementation. Its image loader adds the cached Authorization header to every download when one
 * exists. getInstance casts the application context, so it works only when this class is the
 * process's Application.
 */
package com.yd.kj.ebuy_u;

import android.content.Context;

import com.google.zxing.client.android.lkm.ZxingBackCallManage;
import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.AppBridgeBase;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.net.http.OkHttpDownload;
import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;
import com.mj.hx.yl.push.PushManage;
import com.squareup.okhttp.Request;
import com.yd.kj.ebuy_u.biz.ZxingBackCallM;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;

public class MyApplication extends MyApplicationL {
    private AppBridgeImpl mAppBridgeImpl;

    private void init() {
        Api.init(this);
    }

    @Override
    public void onCreate() {
        // Api is initialized before super.onCreate, so any Api use during base startup finds it
        // ready.
        init();
        super.onCreate();
        ZxingBackCallManage.setZxingBackCall(ZxingBackCallM.class);

    }

    @Override
    public boolean isDoctorApp() {
        return false;
    }

    @Override
    protected String configePushServerProcess() {
        return PushManage.getProcessName();
    }

    public static MyApplication getInstance(Context c) {
        // Throws ClassCastException if the application context is not a MyApplication.
        return ((MyApplication) c.getApplicationContext());
    }

    private UserInfoCache mUserInfoCache;

    @Override
    public UserInfoCache getUserInfoCache() {
        // Created on first use and loaded from local storage at that moment. The check is not
        // synchronized.
        if (mUserInfoCache == null) {
            this.mUserInfoCache = new UserInfoCache();
            this.mUserInfoCache.initForLocal(this);
        }
        return mUserInfoCache;
    }


    @Override
    public AsyncImageLoaderLs createAsyncImageLoaderLs() {
        return new AsyncImageLoaderLs(getApplicationContext(), new OkHttpDownload(getApplicationContext()) {
            @Override
            protected void onBuilder(Request.Builder builder) {
                super.onBuilder(builder);
                // Read for each request, so images load with whatever authorization is current. An
                // empty value adds no header.
                String Authorization = MyApplication.this.getUserInfoCache().getAuthorization(MyApplication.this);
                FXBM.D();
                if (!StringUtils.isEmpty(Authorization))
                    builder.addHeader("Authorization", Authorization);
            }
        }, Config.getImageDownExecutor(), FileSystem.FileLocal.ExternalCacheDir, "imgs");
    }

    @Override
    public AppBridge getAppBridge() {
        // Built once on first request and reused afterwards.
        if (mAppBridgeImpl == null) {
            mAppBridgeImpl = new AppBridgeImpl(this);
        }
        return mAppBridgeImpl;

    }


    /**
     * Created eagerly with the application, unlike the lazily built AppBridge above.
     */
    private AppBridgeBase mAppBridgeBase = new AppBridgeBaseImple();

    @Override
    public AppBridgeBase getAppBridgeBaseInstance() {
        return mAppBridgeBase;
    }

    public void tips() {
        FXBM.WWC();
    }

    @Override
    public String getSDRootDir() {
        // Fixed directory name returned to the base class as the SD root directory.
        return "快药";
    }

    @Override
    public int getPhoneMinMemorySize() {
        // Returns 0 as the minimum phone memory size.
        return 0;
    }


}
