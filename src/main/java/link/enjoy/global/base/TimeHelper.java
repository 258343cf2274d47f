/*
 * Measures how long the app stays in the foreground during this launch and reports it. A counting
 * thread with its own Looper adds 1000 ms each second while isForeground is true. From 11 s on,
 * every 10 s, it stores this launch's uuid, start_time and run_time record in lastData and
 * persists the map as JSON under "time_key". Every 60 s the main thread passes the current record
 * to Api.appTime. At construction, records persisted by earlier launches are uploaded once, and
 * lifecycle callbacks switch isForeground as activities start and stop.
 */
package link.enjoy.global.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.SharedPreferencesUtils;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

class TimeHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TimeHelper";
    private Context context;

    /**
     * A random ID per instance that keys this launch's record in lastData and marks the one entry
     * kept after the startup upload.
     */
    private final String uuid;
    private String timeKey = "time_key";

    /**
     * Stays null when nothing was persisted, until the first foreground save creates it.
     */
    private Map<String, Map<String, String>> lastData;

    /**
     * Starts true, since construction happens from an Activity. It is volatile because lifecycle
     * callbacks write it on the main thread while the counting thread and the request timer read
     * it.
     */
    volatile boolean isForeground = true;
    private long startTime;
    private volatile long runTime = 0;


    public TimeHelper(Activity activity){
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        this.context = activity.getApplicationContext();

        uuid = UUID.randomUUID().toString();

        // 上次保存的数据
        String lastDataString = (String) SharedPreferencesUtils.getParam(activity, timeKey, false, "");
        // An empty string means no records were persisted.
        if(!TextUtils.isEmpty(lastDataString)){
            LogUtil.e(TAG, "TimeHelper: " + lastDataString);

            Type type = new TypeToken<ConcurrentHashMap<String, Map<String, String>>>(){}.getType();
            // Unsent totals from earlier launches are uploaded once at startup. The map is a
            // concurrent one, as the upload's reply trims it while the counting thread saves it.
            lastData = new Gson().fromJson(lastDataString, type);
            // A live view of lastData, so removing through its iterator in the callback removes
            // from the map itself.
            final Set<Map.Entry<String, Map<String, String>>> entries = lastData.entrySet();
            List<Map<String, String>> params = new ArrayList<>();
            for(Map.Entry<String, Map<String, String>> entry : entries){
                params.add(entry.getValue());
            }

            // 上次的统计
            Api.appTime(activity, new Gson().toJson(params), new HttpRequestCallBack() {
                @Override
                protected void onResponse(JsonObject response) {
                    for(Iterator<Map.Entry<String, Map<String, String>>> iterator = entries.iterator(); iterator.hasNext();){
                        Map.Entry<String, Map<String, String>> entry = iterator.next();
                        // This launch's entry is kept because the counting thread may already have
                        // saved it before the reply arrives. The trimmed map reaches storage only
                        // at the next foreground save.
                        if(!entry.getKey().equals(uuid)){
                            iterator.remove();
                        }
                    }
                }
            });
        }

        // Wall-clock milliseconds at construction, sent unchanged as start_time in every record of
        // this launch.
        startTime = System.currentTimeMillis();

        // 计数
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the counting thread a Looper so start and save can create Handlers on it.
                // Both post their first tasks before loop() begins running them.
                Looper.prepare();
                start();
                save();
                Looper.loop();
            }
        }).start();

        // 请求
        request();
    }

    /**
     * All values are strings; after 5 minutes in the foreground, run_time is "300000".
     */
    private Map<String, String> getData(){
        Map<String, String> data = new HashMap<>();
        data.put("uuid", uuid);
        data.put("start_time", String.valueOf(startTime));
        data.put("run_time", String.valueOf(runTime));

        return data;
    }

    /**
     * Returns the result for the first process found with foreground or visible importance, so the
     * answer is true only if that process is this package. It also returns false when the process
     * list is null.
     */
    private boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 前台进程(100)或可见进程(200)
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName.equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * Runs on the main looper, first after 60 s, and reschedules itself after every run. It sends
     * a one-element list, the same shape as the startup upload, and ignores the response.
     */
    private void request(){
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> params = new ArrayList<>();
                params.add(getData());

                if(isForeground){
                    Api.appTime(context, new Gson().toJson(params), new HttpRequestCallBack() {
                        @Override
                        protected void onResponse(JsonObject response) {

                        }
                    });
                }

                request();
            }
        }, 1000 * 60);
    }

    /**
     * First runs after 11 s, then every 10 s. Saves happen only in the foreground, where runTime
     * changes, so background periods leave the stored record as it was.
     */
    private void save(){
        final Handler h = new Handler(Looper.myLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = getData();

                if(isForeground){
                    if(lastData == null){
                        lastData = new ConcurrentHashMap<>();
                    }
                    lastData.put(uuid, data);
                    LogUtil.v(TAG, "save: " + new Gson().toJson(lastData));

                    SharedPreferencesUtils.setParam(context, timeKey, false, new Gson().toJson(lastData));
                }

                // Rescheduled even in the background, so saving resumes as soon as the app returns
                // to the foreground.
                h.postDelayed(this, 1000 * 10);
            }
        }, 1000 * 11);
    }

    /**
     * Counts in whole-second steps: 90 s in the foreground gives runTime 90000.
     */
    private void start(){
        final Handler h = new Handler(Looper.myLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isForeground){
                    // Adds one tick per second; runTime is written only on the counting thread and
                    // read on the main thread.
                    runTime += 1000;
                }

                h.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checking the field first avoids querying ActivityManager when the flag is already true.
        if(!isForeground && isForeground(activity)){
            isForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When moving between the app's own activities, the process is still visible at this
        // point, so the flag stays true.
        if(isForeground && !isForeground(activity)){
            isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
