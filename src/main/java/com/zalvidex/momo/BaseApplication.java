package com.zalvidex.momo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.QSBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.dialog.DiamondProductDialog;
import com.zalvidex.momo.dialog.QuickChatDialog;
import com.zalvidex.momo.fragment.CallFragment;
import com.zalvidex.momo.pay.dialog.InsufficientChargeDialogFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.websocket.CallType;

/**
 * The application. Besides the app context it holds the socket's UI hooks: WsClient calls them
 * from its socket thread, and they open the matching page or dialog on the activity in front.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate. getAppContext returns null until the application's onCreate has run, and
     * ApiClient.getInstance needs it set.
     */
    private static BaseApplication instance;

    /** False while a random search runs: incoming calls are not opened then. */
    public boolean canCall = true;
    /** False while a random search runs: quick chat requests are not shown then. */
    public boolean canQuickChat = true;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Only the BaseActivityMOMO that is resumed now, and null while none is in front. Lifecycle
     * callbacks and the posted hooks run on the main thread, so this field is only read and
     * written there.
     */
    private BaseActivityMOMO currentActivity;
    /**
     * The socket hooks post here, so dialogs, page starts and the fields below are only touched on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A prompt that came while no page could show it: shown when the next page resumes. */
    private Runnable pendingOnResume;

    public static BaseApplication getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof BaseActivityMOMO) {
                    currentActivity = (BaseActivityMOMO) activity;
                    // A finishing page leaves the prompt waiting for the next resume. The prompt
                    // is posted, not run, so it runs after this onResume finishes. It is cleared
                    // so it shows once, but it can store itself again if no page is in front when
                    // it runs.
                    if (pendingOnResume != null && !activity.isFinishing()) {
                        mainHandler.post(pendingOnResume);
                        pendingOnResume = null;
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the current page is cleared: a page that pauses after another has resumed
                // must not drop the newer one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Incoming call (socket SC): opens the call page for the caller. canCall is read as the call
     * comes: a heart inside a random pair comes as SC too, and the random page that it makes ready
     * sets canCall back before this runs.
     */
    public void startAnswerVideoChat(final UserBean caller, final String requestId) {
        // The value captured here decides, even if canCall changes before the posted run.
        final boolean answer = canCall;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!answer || caller == null) {
                    return;
                }
                // A null type means the page answers an ordinary call.
                openCallPage(caller, null);
            }
        });
    }

    /**
     * Incoming preview request (socket PVSC): opens the call page to answer it as a preview. It
     * comes from the partner of a random match, so it opens while a random search runs.
     */
    public void startAnswerPreview(final UserBean user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    openCallPage(user, CallType.Preview);
                }
            }
        });
    }

    /**
     * Quick chat request (socket QS).
     */
    public void showQuickChatDialog(final QSBean qsBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivityMOMO activity = currentActivity;
                if (!canQuickChat || activity == null || qsBean == null) {
                    return;
                }
                new QuickChatDialog(qsBean).show(activity.getSupportFragmentManager(), "QuickChatDialog");
            }
        });
    }

    /**
     * Balance notice during a call (socket NM): the charge dialog with the notice as its title.
     */
    public void showNMDialog(final String diamondStr) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivityMOMO activity = currentActivity;
                if (activity == null) {
                    return;
                }
                MomoUtils.showChargeDialogFor(activity, diamondStr, null);
            }
        });
    }

    /**
     * Discount offer (socket PD): the "get more diamonds" product dialog. Like the OPD prompt it
     * may come as a call page closes, and then shows on the page that the user is left on.
     */
    public void showGMD(final PayDiscountInfoDto info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With null info nothing is stored for later. this is the posted Runnable, so the
                // same prompt runs again on the next resume.
                BaseActivityMOMO activity = info == null ? null : pageInFrontOrLater(this);
                if (activity == null) {
                    return;
                }
                new DiamondProductDialog(info).show(activity.getSupportFragmentManager(), "DiamondProductDialog");
            }
        });
    }

    /**
     * Not enough diamonds (socket OPD). It comes as a call page closes: then it shows on the page
     * that the user is left on, once that page is in front.
     */
    public void showInsufficientDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivityMOMO activity = pageInFrontOrLater(this);
                if (activity == null) {
                    return;
                }
                new InsufficientChargeDialogFragment(activity, new InsufficientChargeDialogFragment.CallBack() {
                    @Override
                    public void callBack(DiamondProductDto bean) {
                    }

                    @Override
                    public void reset() {
                    }
                }).show(activity.getSupportFragmentManager(), "InsufficientChargeDialog");
            }
        });
    }

    /**
     * The page in front that a prompt shows on; null when none is, or it is finishing (a call page
     * that closes): then the prompt runs again when the next page resumes.
     */
    private BaseActivityMOMO pageInFrontOrLater(Runnable prompt) {
        // A call page that is closing stays current until it pauses, so isFinishing is checked
        // too. Only one prompt is kept: a later one replaces one that has not shown yet.
        BaseActivityMOMO activity = currentActivity;
        if (activity == null || activity.isFinishing()) {
            pendingOnResume = prompt;
            return null;
        }
        return activity;
    }

    /**
     * Opens CallFragment to answer the user's call, on the activity in front or as a new task when
     * the app has none. Without the CallType value "key_base_bean" CallFragment answers instead of
     * placing the call; CallType.Preview answers a preview.
     */
    private void openCallPage(UserBean user, CallType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_base_bean_1", user);
        if (type != null) {
            bundle.putInt("key_base_bean", type.getValue());
        }
        BaseActivityMOMO activity = currentActivity;
        if (activity != null) {
            activity.gotoPager(CallFragment.class, bundle);
        } else {
            // With no page in front, the call page opens from the application context, and that
            // needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(this, EmptyActivityMOMO.class);
            intent.putExtras(bundle);
            intent.putExtra(EmptyActivityMOMO.FRAGMENT_NAME, CallFragment.class.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
