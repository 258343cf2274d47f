/*
 * Hosts four tab fragments behind a bottom bar, and runs a countdown and a rewarded video ad that
 * together offer a one-diamond reward. onCreate builds the fragments, wires the tabs, fetches the
 * unread count and pay way, uploads stored link data, starts the countdown and loads the ad. A
 * successful ad load restarts the countdown. The countdown keeps its remaining milliseconds in
 * DataManager, with -1 marking it finished, so the tick handler, the display callback and any
 * restart all read the same value. EventBus events drive the reward: a WatchAwardHolder event
 * opens a prompt dialog when an ad is ready, and an AwardTask event shows the ad, stops the
 * countdown and reloads the ad once it closes.
 */
package com.zalvidex.momo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.zalvidex.momo.R;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.DynamicLinkInfoBean;
import com.zalvidex.momo.bean.WatchAwardBean;
import com.zalvidex.momo.callback.StringCallback;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.data.WatchAwardHelper;
import com.zalvidex.momo.dialog.AwardCoinsDialog;
import com.zalvidex.momo.award.AwardTask;
import com.zalvidex.momo.award.WatchAwardHolder;
import com.zalvidex.momo.analytics.FirebaseTracker;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.fragment.BaseFragment;
import com.zalvidex.momo.fragment.MainHomeFragment;
import com.zalvidex.momo.fragment.MeFragment;
import com.zalvidex.momo.fragment.MessageCenterFragment;
import com.zalvidex.momo.fragment.OtherMomentFragment;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.TimeFormatter;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.widget.FreeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MainActivityMOMO extends BaseActivityMOMO {

    private static final String TAG = "MainActivity";
    /**
     * Tab fragments in bottom bar order: 0 MainHomeFragment, 1 OtherMomentFragment, 2
     * MessageCenterFragment, 3 MeFragment. The index stored as each bar child's tag selects from
     * this list.
     */
    private ArrayList<BaseFragment> mFragments;
    /**
     * Fragment currently shown in R.id.fl; it is null until the first switchFragment call.
     */
    private BaseFragment mCurrentFragment;
    private FreeView im_popovers;
    private TextView tv_time;
    private EventBus eventBus;
    /**
     * Coins and multiple copied from the latest WatchAwardHolder event.
     */
    protected int coin = 0;
    protected int multiple = 0;
    private CountDownTimer mTimer;
    /**
     * Tick listener for mTimer. It is cleared on cancel so that a stopped timer no longer updates
     * tv_time.
     */
    private StringCallback timerCallBack;
    WatchAwardHelper watchAwardHelper;
    private RewardedAd rewardedAd;

    private boolean isDoubleClick;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show it.
     */
    private long firstTime = 0;
    private LinearLayout ll_flow;

    /**
     * Maps a tab position to its selected or unselected icon. Positions outside 0 to 3 give 0,
     * which is not a drawable resource.
     */
    private int getDrawableByPos(int position, boolean selected) {
        switch (position) {
            case 0:
                return selected ? R.drawable.home_selected : R.drawable.home_unselected;
            case 1:
                return selected ? R.drawable.discover_selected : R.drawable.discover_unselected;
            case 2:
                return selected ? R.drawable.message_selected : R.drawable.message_unselected;
            case 3:
                return selected ? R.drawable.me_selected : R.drawable.me_unselected;
            default:
                return 0;
        }
    }

    /**
     * Fetches the unread message count and passes it to resetUnreadMsg, which sets the badge on
     * the message tab.
     */
    private void getUnReadMsg() {
        ApiClient.getInstance().getUnreadMsgCount(new ApiCallback<Integer>(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer count, String msg) {
                resetUnreadMsg(count);
            }
        }, this, false, this));
    }

    /**
     * The insertion order must match the bottom bar children, because initViews maps child index i
     * to mFragments.get(i). The OtherMomentFragment receives the current user info under the
     * key_base_bean argument.
     */
    private void initFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(new MainHomeFragment());
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_base_bean", DataManager.getInstance().getUserInfo());
        BaseFragment otherMomentFragment = new OtherMomentFragment();
        otherMomentFragment.setArguments(bundle);
        mFragments.add(otherMomentFragment);
        mFragments.add(new MessageCenterFragment());
        MeFragment meFragment = new MeFragment();
        mFragments.add(meFragment);
        meFragment.bindLanguageOptions(null);
    }

    /**
     * Shows tab 0 first, then tags each bottom bar child with its index so that a click switches
     * to the matching fragment and highlights its icon. The bar must not have more children than
     * mFragments has entries, or get(pos) goes out of bounds.
     */
    private void initViews() {
        ll_flow = findViewById(R.id.ll_flow);
        tv_time = findViewById(R.id.tv_time);
        im_popovers = findViewById(R.id.im_popovers);
        switchFragment(mFragments.get(0));
        resetBottomBar(0);
        LinearLayout bottomBar = findViewById(R.id.llBottom);
        int childCount = bottomBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = bottomBar.getChildAt(i);
            childAt.setTag(i);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    switchFragment(mFragments.get(pos));
                    resetBottomBar(pos);
                }
            });
        }
    }
    /**
     * A RewardedAd is created only when RemoteConfig gives a unit id that is neither empty nor
     * "0". Otherwise an ad created by an earlier call, if there is one, is loaded again. A
     * successful load restarts the countdown through startTimer.
     */
    private void loadGoogleRewardedVideoAd() {
        String adId = RemoteConfig.getInstance().getRewardedAdUnitId();
        if (!android.text.TextUtils.isEmpty(adId) && !"0".equals(adId)) {
            rewardedAd = new RewardedAd(this, adId);
        }
        if (rewardedAd != null) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    MomoUtils.logMessage(1, TAG, "onRewardedAdFailedToLoad=" + errorCode);
                    FirebaseTracker.logEvent("GOOGLE_AD_LOADED_FAILED", "UID:" + DataManager.getInstance().getUserInfo().getUid() + "  errorCode:" + errorCode);
                }

                @Override
                public void onRewardedAdLoaded() {
                    FirebaseTracker.logEvent("GOOGLE_AD_LOADED_SUCCESSFULLY", "UID:" + DataManager.getInstance().getUserInfo().getUid());
                    MomoUtils.logMessage(1, TAG, "onRewardedAdLoaded");
                    startTimer();
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(),adLoadCallback);
        }
    }

    /**
     * Each bar child must be a ViewGroup whose first child is the tab ImageView. Only the child at
     * the given position gets the selected icon.
     */
    private void resetBottomBar(int position) {
        LinearLayout linearLayout = findViewById(R.id.llBottom);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) ((ViewGroup) linearLayout.getChildAt(i)).getChildAt(0);
            imageView.setImageResource(getDrawableByPos(i, i == position));
        }
    }

    /**
     * Shows the watch award widget in ll_flow with 1 coin per 60,000 ms interval. It then restarts
     * the countdown with a listener that writes the remaining whole seconds, formatted, into
     * tv_time. Example: a stored 90,000 ms is displayed as TimeFormatter.format(90).
     */
    private void startTimer() {
        WatchAwardBean bean = new WatchAwardBean();
        bean.setCoins(1);
        bean.setInterval(60 * 1000);
        watchAwardHelper.show(MainActivityMOMO.this, ll_flow, bean);

        initTimer(new StringCallback() {
            @Override
            public void onResult(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String time = TimeFormatter.format(DataManager.getInstance().getRemainingTime()/1000);
                        tv_time.setText(time);
                        // -1 is the finished marker set by onFinish. Once it is seen, the widget
                        // is hidden and the timer stopped.
                        if (DataManager.getInstance().getRemainingTime() == -1) {
                            ll_flow.setVisibility(View.GONE);
                            mTimer.cancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the current fragment, then either adds the target to R.id.fl on first use or shows it
     * again, so fragments keep their state across tab switches. Selecting the fragment already
     * shown only reassigns mCurrentFragment.
     */
    private void switchFragment(BaseFragment fragment) {
        if (mCurrentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                if (mCurrentFragment != null) {
                    transaction.hide(mCurrentFragment);
                }
                transaction.add(R.id.fl, fragment);
            } else {
                if (mCurrentFragment != null) {
                    transaction.hide(mCurrentFragment);
                }
                transaction.show(fragment);
            }
            transaction.commit();
            // mCurrentFragment still refers to the fragment being left, so leaving the home tab
            // resets it to its first page.
            if (mCurrentFragment instanceof MainHomeFragment) {
                ((MainHomeFragment) mCurrentFragment).selectFirstPage();
            }
        } else if (mCurrentFragment instanceof MainHomeFragment) {
        }

        mCurrentFragment = fragment;
    }

    /**
     * Sends the stored dynamic link data (refby and source) to the server with the user's uid, or
     * with 0 when there is no user info. The stored JSON is cleared once the server responds, so
     * the same data is sent only once.
     */
    private void upload(){
        String json = LanguageUtils.getInstance().getString("DynamicLinks");
        MomoUtils.logMessage(0, TAG, "json = "+json);
        if(!TextUtils.isEmpty(json)) {
            long uid = DataManager.getInstance().getUserInfo() != null ?DataManager.getInstance().getUserInfo().getUid():0;
            DynamicLinkInfoBean bean = new Gson().fromJson(json, DynamicLinkInfoBean.class);
            if(bean != null) {
                String refby = bean.getRefby();
                String source = bean.getSource();
                ApiClient.getInstance().uploadDynamicLink(uid + "", refby, source, new ApiCallback(new ResultCallback<String>() {
                    @Override
                    public void onResult(String cpcId, String msg) {
                        LanguageUtils.getInstance().putString("DynamicLinks", "");
                    }
                }, this, this));
            }

        }
    }

    /**
     * Does nothing when no timer exists. Clearing timerCallBack as well stops the tv_time updates.
     */
    public void cancelTimer(){
        if(mTimer != null){
            MomoUtils.logMessage(1, TAG, "cancelTimer");
            mTimer.cancel();
            mTimer = null;
            timerCallBack = null;
        }
    }

    /**
     * Stores the pay way number returned by the server in LanguageUtils.
     */
    public void getPayWay(){
        ApiClient.getInstance().getPayWay(new ApiCallback<Integer>(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer, String msg) {
                LanguageUtils.getInstance().setPayWay(integer);
            }
        }, this));
    }

    // Counts down the stored remaining time, or a full day when none is stored
    public void initTimer(StringCallback callback){
        MomoUtils.logMessage(1, TAG, "startTimer");
        // Only one countdown runs at a time, so any previous timer is stopped before its
        // replacement is built.
        if(mTimer != null){
            mTimer.cancel();
            timerCallBack = null;
            mTimer = null;
        }
        timerCallBack = callback;
        long duration = DataManager.getInstance().getRemainingTime();
        if(duration == 0){
            // Example: 24*60*60*1000 = 86,400,000 ms, which is a full day.
            duration =  24*60*60*1000;
        }
        mTimer = new CountDownTimer(duration,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is called on every tick, including after the finished marker -1 has
                // been stored.
                if(timerCallBack != null){
                    timerCallBack.onResult("");
                }
                // Once -1 is stored, ticks stop overwriting it, so the display callback can detect
                // the end.
                if(DataManager.getInstance().getRemainingTime() == -1){
                    return;
                }
                DataManager.getInstance().setRemainingTime(millisUntilFinished);
                // With under one second left, the widget is hidden before onFinish runs.
                if(millisUntilFinished < 1000) {
                    MomoUtils.logMessage(1, TAG, "mTimer GONE");
                    ll_flow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                MomoUtils.logMessage(1, TAG, "onFinish");
                // Marks the countdown as finished for onTick and for the display callback.
                DataManager.getInstance().setRemainingTime(-1);
                ll_flow.setVisibility(View.GONE);
            }
        };
        mTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration comes first so that WatchAwardHolder and AwardTask events reach this
        // activity; onDestroy unregisters it.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // Created before startTimer, which uses it.
        watchAwardHelper = new WatchAwardHelper();
        // The fragments must exist before initViews shows mFragments.get(0).
        initFragments();
        initViews();
        getUnReadMsg();
        // Initialized before loadGoogleRewardedVideoAd reads the ad unit id from RemoteConfig.
        RemoteConfig.getInstance().init(this);

        upload();
        startTimer();
        getPayWay();
        loadGoogleRewardedVideoAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick touches the views of the destroyed activity.
        cancelTimer();
        mFragments.clear();
        mFragments = null;
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Records the award's coins and multiple. The diamond dialog is offered only when a rewarded
     * ad is loaded.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(WatchAwardHolder watchAward) {
        MomoUtils.logMessage(0, TAG, "AdAwardEvent");
        coin = watchAward.watchAward.getCoins();
        multiple = watchAward.watchAward.getMultiple();
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            FirebaseTracker.logEvent("GOOGLE_AD_CLICK_DIAMOND_IMG", "UID:" + DataManager.getInstance().getUserInfo().getUid());
            AwardCoinsDialog awardCoinsDialog = new AwardCoinsDialog(MainActivityMOMO.this, "", " Win 1 Diamond ", "By watching an Ad");
            awardCoinsDialog.show();
        }
    }

    /**
     * Shows the loaded rewarded ad and stops the countdown; nothing happens when no ad is loaded.
     * An earned reward asks the server to add 1 diamond to the current user. Closing the ad loads
     * a new one, and that load restarts the countdown when it succeeds.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(AwardTask task) {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    FirebaseTracker.logEvent("GOOGLE_AD_EARNED_FAILED_TO_SHOW", "errorCode:" + errorCode);
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    FirebaseTracker.logEvent("GOOGLE_AD_USER_EARNED_REWARD", "UID:" + DataManager.getInstance().getUserInfo().getUid() + "    TYPE:" + rewardItem.getType() + "    AMOUNT:" + rewardItem.getAmount());
                    MomoUtils.logMessage(1, TAG, "onUserEarnedReward");
                    ApiClient.getInstance().addDiamonds(1, DataManager.getInstance().getUserInfo().getUid() + "", new ApiCallback<String>(new ResultCallback<String>() {
                        @Override
                        public void onResult(String cpcId, String msg) {
                            ToastUtils.show("Win 1 Diamond");
                        }
                    }, MainActivityMOMO.this, MainActivityMOMO.this));
                }

                @Override
                public void onRewardedAdClosed() {
                    MomoUtils.logMessage(1, TAG, "onRewardedAdClosed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadGoogleRewardedVideoAd();
                        }
                    });
                }

                @Override
                public void onRewardedAdOpened() {
                    FirebaseTracker.logEvent("GOOGLE_AD_OPEN", "UID:" + DataManager.getInstance().getUserInfo().getUid());
                }
            };
            rewardedAd.show(MainActivityMOMO.this,adCallback);
            cancelTimer();
        }
    }

    /**
     * The first back press shows a toast, and a second press within 2000 ms finishes the activity
     * and exits the process. Example: presses at 10,000 and 11,500 ms differ by 1,500, so the app
     * exits. At 10,000 and 12,500 ms they differ by 2,500, so the toast shows again and the window
     * restarts. Returning true consumes the back key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(this, "Double click to exit", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        MomoUtils.logMessage(1, TAG, "onResume");
    }

    /**
     * Returns early when the activity is destroyed, because the count arrives from an asynchronous
     * request. Any count above 0 is shown as the badge text, and 0 or less hides the badge.
     */
    public void resetUnreadMsg(int noReadCount) {
        if(this.isDestroyed()){
            return;
        }
        TextView tvUnRead = findViewById(R.id.tvUnRead);
        if (noReadCount > 0) {
            tvUnRead.setVisibility(View.VISIBLE);
            tvUnRead.setText(String.valueOf(noReadCount));
        } else {
            tvUnRead.setVisibility(View.GONE);
        }
    }
}
