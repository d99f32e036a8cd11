/*
 * Sets up app-wide context and multidex, and tracks how many activities are started so it can tell
 * when the app as a whole moves to the foreground or the background. Lifecycle callbacks
 * registered in onCreate log every event; only start and stop change the shared counter. The step
 * from zero to one started activity calls onForeground on the listener, and the step back to zero
 * calls onBackground.
 */
package com.yl.daofeng.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.yl.utils.AppContext;
import com.yl.utils.LogUtil;

public class DaoFengApplication extends Application {
    /**
     * Count of activities between onActivityStarted and onActivityStopped; the zero check runs
     * before the increment on start and after the decrement on stop.
     */
    private int activityCount;
    /**
     * Receives the foreground and background transitions; while null they are only logged.
     */
    private ForegroundListener listener;
    public interface ForegroundListener{
        void onForeground();
        void onBackground();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so activities can rely on AppContext being
        // initialised.
        AppContext.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityStarted");
                // When activity A opens activity B, B starts (count 1 to 2) before A stops (2 to
                // 1), so an in-app switch never reaches zero and fires neither callback.
                if(activityCount==0){
                    LogUtil.verbose(DaoFengApplication.class.getSimpleName(),">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    if(listener!=null){
                        listener.onForeground();
                    }
                }
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityStopped");
                activityCount--;
                if(activityCount==0){
                    LogUtil.verbose(DaoFengApplication.class.getSimpleName(),">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    if(listener!=null){
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.verbose(DaoFengApplication.class.getSimpleName(),activity+"onActivityDestroyed");
            }

        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load before AppContext.init
        // and the callbacks run.
        MultiDex.install(this);
    }
}
