/*
 * Runs the random-match screen. The user starts a server search, with optional gender, language or
 * distance filters, and the socket client reports matches back through the RandomListener
 * callbacks, which show a partner card. The match is confirmed once the user's heart tap
 * (isMatchRequested) and the partner's heart (isReady) have both arrived; tryStartMatch then opens
 * a dialog for a message or a video call. The main-thread handler drives the one-second and 50 ms
 * countdowns that skip a card or close a call page that is left waiting. The app-wide canCall and
 * canQuickChat flags are cleared while a search runs and set again by resetUI, the stop button and
 * onDestroy.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.EmptyTransparentActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.RandomInfoBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.callback.StringCallback;
import com.zalvidex.momo.analytics.AppsFlyerTracker;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.data.SocketListenerManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.dialog.MatchDialog;
import com.zalvidex.momo.award.AwardRecord;
import com.zalvidex.momo.location.LocationHelper;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.utils.ViewAnimUtils;
import com.zalvidex.momo.websocket.CallType;
import com.zalvidex.momo.websocket.RandomListener;
import com.zalvidex.momo.websocket.RandomMode;
import com.zalvidex.momo.websocket.RtcEngine2;
import com.zalvidex.momo.websocket.WsClient;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * As the RandomListener it receives matches, incoming hearts and cancellations from the socket
 * client, often off the main thread, so those callbacks switch to the UI thread before they touch
 * views.
 */
public class RandomFragment extends BaseFragment implements RandomListener {
    private LottieAnimationView animationView;
    private TextView startView, stopView;
    /**
     * Filled and emptied by the checkbox listeners in bindLanguageCheckBoxes and joined with
     * commas on confirm. It is cleared whenever the language dialog opens and after each language
     * search.
     */
    List<String> selectedLanguages = new ArrayList<>();
    /**
     * These hold the last values picked in the dialogs. A search sends them as they are, so a
     * field never set goes out as null, and one from an earlier dialog is reused.
     */
    private String languages, gender, distance, latitude, longitude;
    private TextView addressView;
    private LocationHelper locationHelper;
    /**
     * Set when the user taps the heart on the card. tryStartMatch needs this and isReady together,
     * and resetUI clears both.
     */
    boolean isMatchRequested;
    /**
     * Set by showReadyUI once the shown partner's heart has come in (onMatchFound).
     */
    boolean isReady;

    /**
     * Results reach this helper through onRequestPermissionsResult, which calls the listener
     * passed with each request.
     */
    private PermissionRequester permissionHelper = new PermissionRequester();
    String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The card currently shown, stored by showMatchInfo. Every room-based server call below (skip,
     * chat, end, red heart) does nothing while it is null.
     */
    RandomInfoBean matchInfo;
    /**
     * Reused for each match dialog. showCallDialog overwrites its uid, avatar, nickname and price
     * from matchInfo each time.
     */
    UserBean peerUser;
    MatchDialog callDialog;
    private EventBus eventBus;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_random;
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initView(View v) {
        // From here on the socket client calls this fragment. onDestroy hands the slot back only
        // if this instance still holds it.
        WsClient.getInstance().setRandomListener(this);
        // Each of these ids is routed to onClick. An id without a case there is ignored.
        setClickListeners(R.id.ll_random, R.id.tv_start, R.id.tv_stop, R.id.ll_continue,
                R.id.ll_random_chance, R.id.ll_random_gender, R.id.ll_random_language, R.id.ll_random_location, R.id.center, R.id.llVideoChat,
                R.id.ll_continue_random, R.id.ll_connect_random
        );
        animationView = findView(R.id.animation_search);
        startView = findView(R.id.tv_start);
        stopView = findView(R.id.tv_stop);
        randomLayout = findView(R.id.ll_random);
        RelativeLayout matchLayout = findView(R.id.ll_match);
        LinearLayout continueLayout = findView(R.id.ll_continue);
        ImageView avatar = findView(R.id.iv_avater);
        TextView name = findView(R.id.tvName);

        String configBanner = RemoteConfig.getInstance().getValue(RemoteConfig.bannerHomeRandomKey);
        String configLK = RemoteConfig.getInstance().getValue(RemoteConfig.bannerLkHomeRandomKey);
        ImageView banner = findView(R.id.iv_banner);

        MomoUtils.bindClickableImage(getActivity(), configBanner, configLK, banner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration happens in onCreateView and unregistration in onDestroy. A fragment whose
        // view is recreated is registered already, and EventBus throws on a repeat registration.
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending tick, WAIT_MSG included, which resetUI leaves alone. Without this,
        // queued ticks would keep touching views after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        // The socket stops calling this page, and calls and quick chats get through again, unless a
        // newer page has taken its place already.
        if (SocketListenerManager.getInstance().getRandomListener() == this) {
            WsClient.getInstance().setRandomListener(null);
            BaseApplication.getAppContext().canCall = true;
            BaseApplication.getAppContext().canQuickChat = true;
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MomoUtils.logMessage(0, "RandomFragment", "onHiddenChanged" + hidden);
        // The page resets on both hide and show. Because resetUI calls endSearch, leaving the tab
        // also ends any server search.
        resetUI(null);
        if (!hidden) {
            // Camera, audio and storage are asked for each time the page becomes visible. A denial
            // is only ignored, and the page stays usable.
            permissionHelper.requestPermissions(getActivity(), mediaPermissions, new PermissionRequester.PermissionResultListener() {
                @Override
                public void onGranted() {
                    MomoUtils.logMessage(0, "RandomFragment", "onPermissionAllGranted");
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                }

            });
        }

    }

    @Override
    public void onRandomMatch(final RandomMode mode, final RandomInfoBean info) {
        // The mode is stored before the UI hop, so onClick, skipSearch and stopSearchTimers use it
        // even for modes that show no card. Only RC shows the card and starts the progress bar.
        this.mode = mode;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case RC:
                        // DEFAULT_MSG starts the 300-step progress bar, which shrinks every 50 ms,
                        // so it runs for roughly 15 seconds before the match is skipped.
                        handler.sendEmptyMessage(DEFAULT_MSG);
                        showMatchInfo(info);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onIncomingCall() {
        // Only a heart from the partner of the card that is shown (an SC in the card's room) marks
        // the page ready; any other call leaves the page as it is.
        View card = getView() == null ? null : getView().findViewById(R.id.ll_random_call);
        if (card != null && card.getVisibility() == View.VISIBLE && matchInfo != null
                && String.valueOf(matchInfo.getRoomId()).equals(LanguageUtils.getInstance().getString("roomId"))) {
            onMatchFound();
        }
    }

    @Override
    public void onMatchFound() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title names the partner only when a card has been stored. Otherwise the
                // default title set by resetUI stays.
                if (matchInfo != null) {
                    setTextValue(R.id.tv_title, String.format(RandomFragment.this.getResources().getString(R.string.format_random_title), matchInfo.getNickname()));
                }
                // showReadyUI must run first, because tryStartMatch reads the isReady flag that it
                // sets.
                showReadyUI();
                tryStartMatch();
            }
        });
    }

    @Override
    public void onCallCancelled() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only while it is attached. A dialog that was never
                // shown, or is already closed, is skipped, and then the page resets.
                if (callDialog != null && callDialog.isAdded()) {
                    callDialog.dismiss();

                }
                resetUI(null);
            }
        });
    }

    /**
     * Sends a small JSON packet over the RTC data channel, for example
     * {"key":"LS","type":"SD","sessionID":"<current id>"}. It returns at once if the fragment is
     * detached, and it builds and sends on the UI thread.
     */
    public void sendRtcMessage(final String key) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MomoUtils.logMessage(0, "RandomFragment", "sendRtcMsg " + key);
                try {
                    JSONObject message = new JSONObject();
                    message.put("key", key);
                    message.put("type", "SD");
                    message.put("sessionID", RtcEngine2.getInstance().getSessionId() + "");
                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android.
                    byte[] bytes = message.toString().getBytes();
                    RtcEngine2.getInstance().sendData(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    MomoUtils.logMessage(0, "RandomFragment", "requsetReward " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's result to the helper, so the listener of whichever request is pending
        // (media or location) runs.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MomoUtils.logMessage(0, "RandomFragment", "onRequestPermissionsResult");
    }

    @Override
    public void onStop() {
        super.onStop();
        MomoUtils.logMessage(0, "RandomFragment", "onStop");
        // In RC mode the card and its countdown survive the page going to the background. Every
        // other mode, or no mode, resets the page and ends the search.
        if (mode != null && mode== RandomMode.RC) {

        } else {
            resetUI(null);
        }
    }


    public void onPause() {
        super.onPause();
        MomoUtils.logMessage(0, "RandomFragment", "onPause");
    }

    /**
     * 重置UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetUI(AwardRecord info) {
        BaseApplication.getAppContext().canCall = true;
        BaseApplication.getAppContext().canQuickChat = true;
        isMatchRequested = false;
        isReady = false;
        // Zeroing the counters means the next PREVIEW, CHAT or DEFAULT chain counts from the start
        // again.
        previewCount = 0;
        callWaitCount = 0;
        progressCount = 0;
        // WAIT_MSG is not cancelled here.
        handler.removeMessages(PREVIEW_MSG);
        handler.removeMessages(CHAT_MSG);
        handler.removeMessages(DEFAULT_MSG);
        setTextValue(R.id.tv_title, getResources().getString(R.string.random_title_default));
        MomoUtils.logMessage(0, "RandomFragment", "resetUI" + info);
        showViews(R.id.iv_white_bg, R.id.ll_random, R.id.tv_start, R.id.llVideoChat, R.id.ll_continue);
        hideViews(R.id.animation_search, R.id.tv_stop, R.id.ll_match, R.id.ll_random_call, R.id.ll_connect_random);
        hideViews(R.id.animation_heart_circle, R.id.iv_white_heart, R.id.animation_heart);
        // Every reset also tells the server the search has ended, even when no search was running.
        endSearch();
    }

    private void endSearch() {
        ApiClient.getInstance().endRadar(new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String msg) {
                MomoUtils.logMessage(0, "RandomFragment", "endSearch");
            }
        }, getActivity(), (BaseActivityMOMO) getActivity()));
    }

    private LinearLayout randomLayout;
    /**
     * Starts as PF and is then replaced by the mode of each onRandomMatch. skipSearch treats PF
     * like RC.
     */
    RandomMode mode = RandomMode.PF;

    @Override
    public void onClick(View v) {
        // Cases that end in break (the two continue buttons) fall through to skipSearch after the
        // switch. Cases that return never skip the card on the server.
        switch (v.getId()) {
            case R.id.center:
                if (matchInfo != null) {
                    // The flag is set before updateHeartView and tryStartMatch, so both see the
                    // tap. If isReady is already true, the match dialog opens at once.
                    isMatchRequested = true;
                    updateHeartView();
                    tryStartMatch();
                    // SHS mode answers with a red heart in the room, and every other mode sends a
                    // like for the partner. Both go out after the local UI has changed.
                    switch (mode) {
                        case SHS:
                            sendRedHeart();
                            return;
                        default:
                            // The remote uid must be numeric. Long.parseLong throws
                            // NumberFormatException otherwise.
                            sendRandomRequest(Long.parseLong(matchInfo.getRemoteUid()));
                            return;
                    }
                }
                return;
            case R.id.ll_continue:
                // Hides the card and hearts and stops the preview and progress countdowns without
                // a full reset. The search stays running, and skipSearch then drops this match on
                // the server.
                hideViews(R.id.animation_heart_circle, R.id.iv_white_heart, R.id.animation_heart);
                showViews(R.id.iv_white_bg, R.id.ll_random);
                hideViews(R.id.ll_match, R.id.ll_random_call);
                previewCount = 0;
                progressCount = 0;
                handler.removeMessages(PREVIEW_MSG);
                handler.removeMessages(DEFAULT_MSG);

                // Zero makes the next DEFAULT_MSG tick start the bar again from full screen width.
                timeViewWidth = 0;
                // Stops the RTC engine and ends the chat for this room before the break leads on
                // to skipSearch.
                stopSearchTimers();
                break;
            case R.id.ll_continue_random:
                showViews(R.id.ll_random);
                hideViews(R.id.ll_random_call);
                // Only the call-wait countdown is cancelled here. The card is then skipped like
                // the other continue button.
                callWaitCount = 0;
                handler.removeMessages(CHAT_MSG);
                break;
            case R.id.tv_start:
                HashMap<String, Object> map = new HashMap<>();
                // Status 5 is the value every filtered search also sends. The quick-chance search
                // sends only "fast".
                map.put("status", 5);
                startSearch(map);
                // Incoming calls and quick chats are held off while searching. resetUI, the stop
                // button and onDestroy turn them back on.
                BaseApplication.getAppContext().canCall = false;
                BaseApplication.getAppContext().canQuickChat = false;
                AppsFlyerTracker.trackClickEvent(AppsFlyerTracker.randomEvent);
                return;
            case R.id.tv_stop:
                animationView.setVisibility(View.INVISIBLE);
                startView.setVisibility(View.VISIBLE);
                stopView.setVisibility(View.GONE);
                BaseApplication.getAppContext().canCall = true;
                BaseApplication.getAppContext().canQuickChat = true;
                endSearch();
                return;
            case R.id.ll_random_chance:
                if (checkLogin()) {
                    HashMap<String, Object> fastParams = new HashMap<>();
                    // The quick search is made only when checkLogin returns true at the moment of
                    // the tap.
                    fastParams.put("fast", 1);
                    startSearch(fastParams);//快速概率匹配
                }
                return;
            case R.id.ll_random_gender:
                if (checkLogin()) {
                    showGenderDialog();
                }
                return;
            case R.id.ll_random_language:
                if (checkLogin()) {
                    showLanguageDialog();
                }
                return;
            case R.id.ll_random_location:
                if (checkLogin()) {
                    showLocationDialog();
                }
                return;

            case R.id.llVideoChat:
                final UserBean user = DataManager.getInstance().getUserInfo();
                // A match with a price of 0 opens the call page straight away for a signed-in
                // user. Any other case goes through the VIP check first.
                if (matchInfo != null && user != null && matchInfo.getPrice() == 0) {
                    startVideoChat();
                    return;
                }
                MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), ((BaseActivityMOMO) getActivity()).getSupportFragmentManager(), new MomoUtils.VipCallback() {
                    @Override
                    public void onVipAllowed() {
                        startVideoChat();
                    }

                    @Override
                    public void onPurchased() {
                        // The user object was read at tap time, so its diamond count is the one
                        // from then. A user without enough diamonds, or with no match or user, is
                        // sent to the charge dialog instead.
                        if (matchInfo != null && user!= null && user.getDiamond()>= matchInfo.getPrice()) {

                            startVideoChat();
                        } else {
                            MomoUtils.showChargeDialog(getActivity(), new MomoUtils.ChargeCallback() {
                                @Override
                                public void onCharged(String from) {
                                }
                            });
                        }
                    }
                });
                return;
            default:
                return;
        }
        skipSearch();
    }


    /**
     * Swaps the call buttons for the connecting view and tells the server the chat has started. It
     * then opens a transparent activity that hosts RandomCallFragment with the match, stops the
     * progress bar and starts the 11-second call-wait countdown.
     */
    private void startVideoChat() {
        final String fragmentName = RandomCallFragment.class.getName();
        hideViews(R.id.llVideoChat, R.id.ll_continue);
        showViews(R.id.ll_connect_random);
        // An empty status string is sent to chatInRadar for the current room.
        startChat("");
        Intent intent = new Intent(getActivity(), EmptyTransparentActivityMOMO.class);
        if (matchInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_base_bean_1", matchInfo);
            intent.putExtras(bundle);
        }
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        startActivity(intent);
        handler.removeMessages(DEFAULT_MSG);
        progressCount = 0;
        timeViewWidth = 0;
        // The first CHAT_MSG comes after 1 s, and the 11th tick (callWaitCount 11 > 10) resets the
        // page about 11 s later.
        handler.sendEmptyMessageDelayed(CHAT_MSG, 1000);
    }

    /**
     * Only a shown card can be answered. The red heart names its room and the partner's uid,
     * parsed as a long.
     */
    private void sendRedHeart() {
        if (matchInfo!= null) {
            ApiClient.getInstance().sendRedHeart(matchInfo.getRoomId(), Long.parseLong(matchInfo.getRemoteUid()), new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    MomoUtils.logMessage(0, "RandomFragment", "redHeart");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }


    private void showGenderDialog() {
        final BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setLayout(R.layout.layout_radom_gender_dialog);
        dialogFragment.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onViewsCreated(View v) {
                dialogFragment.setDialogViewsOnClickListener(v, R.id.tv_confirm);
                RadioGroup genderGroup = v.findViewById(R.id.rgGener);
                // The dialog opens with "Male" ticked, whatever was picked before.
                bindGenderRadios(genderGroup, "Male");
            }

            @Override
            public void onViewClicked(int viewResId) {
                if (viewResId == R.id.tv_confirm) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("gender", gender);
                    map.put("status", 5);
                    startSearch(map);//性别概率匹配
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Marks the item whose label equals the given gender and updates the selection on click.
     */
    private void bindGenderRadios(final RadioGroup genderGroup, String selectedGender) {
        // The field is set before any tap, so confirming without a tap searches for the
        // preselected label.
        gender = selectedGender;
        int childCount = genderGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each radio item must be a LinearLayout whose child 1 is an ImageView and child 2 a
            // TextView. Any other layout throws ClassCastException here.
            LinearLayout item = (LinearLayout) genderGroup.getChildAt(i);
            TextView label = (TextView) item.getChildAt(2);
            ((ImageView) item.getChildAt(1)).setImageResource(
                    !TextUtils.isEmpty(selectedGender) && selectedGender.equals(label.getText().toString())
                            ? R.drawable.radio_select : R.drawable.radio_unselect);
            // The tag keeps the item's index, so the shared click handler knows which row was
            // tapped.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    // All rows are redrawn on each tap, so exactly one shows as selected and
                    // gender takes that row's label.
                    for (int j = 0; j < genderGroup.getChildCount(); j++) {
                        LinearLayout child = (LinearLayout) genderGroup.getChildAt(j);
                        ImageView icon = (ImageView) child.getChildAt(1);
                        String text = ((TextView) child.getChildAt(2)).getText().toString();
                        if (j == index) {
                            icon.setImageResource(R.drawable.radio_select);
                            gender = text;
                        } else {
                            icon.setImageResource(R.drawable.radio_unselect);
                        }
                    }
                }
            });
        }
    }

    private void showLanguageDialog() {
        final BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setLayout(R.layout.layout_radom_language_dialog);
        dialogFragment.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onViewsCreated(View v) {
                dialogFragment.setDialogViewsOnClickListener(v, R.id.tv_confirm);

                LinearLayout languageLayout = v.findViewById(R.id.ll_language);
                // A new dialog shows every box unticked, so ticks of a dialog closed unconfirmed go.
                selectedLanguages.clear();
                bindLanguageCheckBoxes(languageLayout);
            }

            @Override
            public void onViewClicked(int viewResId) {
                if (viewResId == R.id.tv_confirm) {
                    languages = "";
                    // Confirming with nothing ticked starts no search and leaves the previous
                    // languages string empty.
                    if (selectedLanguages != null && selectedLanguages.size() > 0) {
                        for (int i = 0; i < selectedLanguages.size(); i++) {
                            // For example, ticking English and then Spanish gives
                            // "English,Spanish". The order follows the taps, not the layout.
                            languages = i == 0 ? languages + selectedLanguages.get(i) :
                                    languages + "," + selectedLanguages.get(i);
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("lang", languages);
                        map.put("status", 5);
                        startSearch(map);//语言概率匹配
                        // The list is cleared after the search as well as when a dialog opens.
                        selectedLanguages.clear();
                    }

                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Binds one listener per checkbox, which keeps selectedLanguages in step with the ticks
     * through the box labels.
     */
    private void bindLanguageCheckBoxes(LinearLayout languageLayout) {
        int childCount = languageLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = languageLayout.getChildAt(i);
            // Only CheckBoxes one level inside a LinearLayout row are bound. CheckBoxes placed
            // directly under languageLayout are ignored.
            if (view instanceof LinearLayout) {
                LinearLayout childLayout = (LinearLayout) view;
                for (int j = 0; j < childLayout.getChildCount(); j++) {
                    View childView = childLayout.getChildAt(j);
                    if (childView instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) childView;
                        MomoUtils.logMessage(0, "RandomFragment", checkBox.getText() + " setOnCheckedChangeListener");
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                String language = buttonView.getText().toString();
                                if (isChecked) {
                                    // Ticking adds the label, and unticking removes its first
                                    // equal entry with List.remove(Object).
                                    selectedLanguages.add(language);
                                } else {
                                    selectedLanguages.remove(language);
                                }
                                MomoUtils.logMessage(0, "RandomFragment", language + " isChecked = " + isChecked);
                            }
                        });
                    }

                }
            }
        }
    }

    private void showLocationDialog() {
        // A fresh helper for each dialog. requestLocation reads this one, so the coordinates come
        // from the latest dialog.
        locationHelper = new LocationHelper();
        final BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setLayout(R.layout.layout_radom_location_dialog);
        dialogFragment.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onViewsCreated(final View v) {
                dialogFragment.setDialogViewsOnClickListener(v, R.id.tv_confirm);
                final TextView distanceRangeText = v.findViewById(R.id.tv_distance_range);
                addressView = v.findViewById(R.id.tv_address);
                // The placeholder stays until a non-empty address arrives. It remains if
                // permission is denied or nothing is found.
                addressView.setText("Loading...");
                RangeSeekBar sb_range = v.findViewById(R.id.sb_range);
                // The bar runs from 1 to 10 km.
                sb_range.setRange(1.f, 10f);
                sb_range.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean left) {

                    }

                    @Override
                    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                        String state = String.valueOf(view.getRangeSeekBarState()[0]);
                        // Only the lower thumb counts, truncated, so a min of 3.7 sends distance
                        // "3". If the bar is never moved, distance keeps its earlier value or
                        // stays null.
                        int minKm = (int) min;
                        MomoUtils.logMessage(0, "RandomFragment", "State = " + state + "  " + minKm + " - " + (int) max);
                        distance = minKm + "";
                        distanceRangeText.setText(minKm + " km");
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean left) {

                    }

                });
            }

            @Override
            public void onViewClicked(int viewResId) {
                if (viewResId == R.id.tv_confirm) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("distance", distance);
                    map.put("longitude", longitude);
                    map.put("latitude", latitude);
                    map.put("status", 5);
                    startSearch(map);//位置概率匹配
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");

        // The request is made after the dialog is shown. Only on a full grant is the location
        // looked up; a denial shows a toast and the dialog stays open.
        permissionHelper.requestPermissions(getActivity(), locationPermissions, new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                MomoUtils.logMessage(0, "RandomFragment", "onPermissionAllGranted");
                requestLocation();
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                ToastUtils.show("Need permissions to access location, please set to continue.");
            }
        });
    }


    private void requestLocation() {
        // Without a view there is nothing to post to and no address field to fill.
        if (getView()== null)
            return;
        // Errors from showLoading are caught and printed, so the lookup still starts.
        try {
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting delays the lookup until the view's queue runs, after the dialog has been added.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside the posted runnable, on the main thread, so it is
                // bound to the main looper.
                locationHelper.locate(getActivity(), new Handler(), new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The result may arrive after the page has gone, so it is ignored unless
                        // both the activity and the view remain.
                        if (getActivity()!= null && getView()!= null) {
                            hideLoading();
                            // Latitude and longitude are stored only when an address came back.
                            // Otherwise they keep their earlier values.
                            if (!TextUtils.isEmpty(locationHelper.getAddress())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("item_name", "location_success");
                                BaseApplication.getAppContext().getFirebaseAnalytics().logEvent("location_success", bundle);
                                String addr = locationHelper.getAddress();
                                latitude = locationHelper.getLatitude() + "";
                                longitude = locationHelper.getLongitude() + "";
                                if (addressView != null) {
                                    addressView.setText(addr);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean checkLogin() {
        // Returns whatever checkVipOrShowDialog returns. The empty callbacks add no action, so the
        // menu item does its work only on a true return at tap time.
        return MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), getChildFragmentManager(),
                new MomoUtils.VipCallback() {
                    @Override
                    public void onVipAllowed() {

                    }

                    @Override
                    public void onPurchased() {

                    }
                });
    }


    private void startSearch(HashMap<String, Object> map) {
        // The searching state shows before the request is sent and is not reverted on error. A
        // connect error shows the network message, and a server error shows the server's own text.
        showSearching();
        ApiClient.getInstance().startRadar(map, new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String msg) {
                MomoUtils.logMessage(0, "RandomFragment", "startSearch");
            }
        }, getActivity(), new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable e) {
                showToastRes(R.string.please_check_network);
            }

            @Override
            public void onServerError(int code, String msg) {
                showToast(msg);
            }
        }));
    }

    private void showSearching() {
        animationView.setVisibility(View.VISIBLE);
        startView.setVisibility(View.GONE);
        stopView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a like with the value 1 for the partner's uid. The integer status it returns is
     * ignored.
     */
    private void sendRandomRequest(long uid) {
        ApiClient.getInstance().likeUser(uid, 1,
                new ApiCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer status, String msg) {
                    }
                }, getActivity(), false, (BaseActivityMOMO) getActivity()));
    }


    /**
     * previewCount, progressCount and callWaitCount count ticks of PREVIEW_MSG, DEFAULT_MSG and
     * CHAT_MSG, and resetUI zeroes all three.
     */
    int previewCount = 0;
    int progressCount = 0;
    int callWaitCount = 0;
    /**
     * The current width of the progress bar in pixels. Zero means the next tick starts from full
     * screen width.
     */
    private double timeViewWidth;
    private static final int WAIT_MSG = 0;
    private static final int PREVIEW_MSG = 1;
    private static final int CHAT_MSG = 2;
    private static final int DEFAULT_MSG = 3;
    int waitCount = 0;
    /**
     * Shows the heart animation after the user's tap. The white background is hidden only if the
     * partner's heart has already come in.
     */
    public void updateHeartView() {
        if (isReady) {
            hideViews(R.id.iv_white_bg);
        } else {

            showViews(R.id.iv_white_bg);
        }
        showViews(R.id.animation_heart);
        hideViews(R.id.iv_white_heart);
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WAIT_MSG:
                    waitCount++;
                    MomoUtils.logMessage(0, "RandomFragment", "count == " + waitCount);
                    // The next tick is queued before the count is checked, and the same tick is
                    // removed again once waitCount reaches 3.
                    handler.sendEmptyMessageDelayed(WAIT_MSG, 1000);
                    if (waitCount > 2) {
                        waitCount = 0;
                        handler.removeMessages(WAIT_MSG);
                        //模拟匹配
                        RandomInfoBean info = new RandomInfoBean();
                        info.setAvatar("https://avatars.example/mock-avatar.jpg");
                        info.setNickname("🍌Demo 👅💦");
                        info.setRoomId("5001586856923627");
                        info.setSdp("10");
                        info.setRemoteUid("5001586856923627");
                        onRandomMatch(RandomMode.PF, info);
                    }
                    break;
                case PREVIEW_MSG:
                    previewCount++;
                    MomoUtils.logMessage(0, "RandomFragment", "previewCount == " + previewCount);
                    // previewCount passes 15 on the 16th tick, about 16 s after tryStartMatch
                    // queued the first one. The card is then dropped and skipped on the server.
                    if (previewCount > 15) {
                        previewCount = 0;
                        handler.removeMessages(PREVIEW_MSG);
                        stopSearchTimers();
                        hideViews(R.id.animation_heart_circle, R.id.iv_white_heart, R.id.animation_heart);
                        showViews(R.id.iv_white_bg, R.id.ll_random);
                        hideViews(R.id.ll_match, R.id.ll_random_call);
                        skipSearch();
                    } else {
                        handler.sendEmptyMessageDelayed(PREVIEW_MSG, 1000);
                    }
                    break;
                case CHAT_MSG:
                    callWaitCount++;
                    // The 11th tick resets the page and closes every open
                    // EmptyTransparentActivityMOMO, the host of the random call page.
                    if (callWaitCount > 10) {
                        resetUI(null);

                        BaseActivityMOMO activity = (BaseActivityMOMO) getActivity();
                        ArrayList<BaseActivityMOMO> activityList = BaseActivityMOMO.getmActivityList();
                        if (activityList != null) {
                            for (Activity openActivity : activityList) {
                                if (openActivity instanceof EmptyTransparentActivityMOMO) {
                                    openActivity.finish();
                                }
                            }
                            // The count and queue are cleared only when an activity list exists.
                            // resetUI above has already done both.
                            callWaitCount = 0;
                            handler.removeMessages(CHAT_MSG);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(CHAT_MSG, 1000);
                    }
                    break;
                case DEFAULT_MSG:
                    progressCount++;
                    MomoUtils.logMessage(0, "RandomFragment", "defaultCount == " + progressCount);
                    // On the 301st 50 ms tick, about 15 s in, the bar is gone and the match is
                    // skipped just as the preview countdown skips it.
                    if (progressCount > 300) {
                        progressCount = 0;
                        timeViewWidth = 0;
                        handler.removeMessages(DEFAULT_MSG);
                        stopSearchTimers();
                        hideViews(R.id.animation_heart_circle, R.id.iv_white_heart, R.id.animation_heart);
                        showViews(R.id.iv_white_bg, R.id.ll_random);
                        hideViews(R.id.ll_match, R.id.ll_random_call);
                        skipSearch();
                    } else {
                        View view = findView(R.id.time_view);
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // Each step is 1/300 of the screen width. On a 1080 px screen the step is
                        // 3.6 px, so the first tick sets 1076 px and the bar reaches about 0 after
                        // 300 ticks.
                        double every = MomoUtils.getScreenWidth(getContext()) / 300.D;
                        timeViewWidth = timeViewWidth == 0 ? MomoUtils.getScreenWidth(getContext()) - every : timeViewWidth - every;
                        params.width = (int) (timeViewWidth);
                        view.setLayoutParams(params);
                        handler.sendEmptyMessageDelayed(DEFAULT_MSG, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 匹配双方准备好后开始匹配
     */
    private void tryStartMatch() {
        // 只有当两者同时满足准备好
        if (isMatchRequested && isReady) {
            stopSearchTimers();
            if (peerUser== null) {
                peerUser = new UserBean();
            }
            showCallDialog();
            // The reset runs after the dialog is shown and clears both flags. The dialog stays
            // open while the page behind it returns to idle and the search ends.
            resetUI(null);


        } else {
            // With one side still missing, the progress bar stops and the 16-second preview
            // countdown starts instead.
            progressCount = 0;
            timeViewWidth = 0;
            handler.removeMessages(DEFAULT_MSG);
            handler.sendEmptyMessageDelayed(PREVIEW_MSG, 1000);
        }
    }

    private void showCallDialog() {
        // In SHS mode the call session in this room is left before the dialog opens.
        switch (mode) {
            case SHS:
                leaveChat();
                break;
            default:
                break;
        }
        if (peerUser== null) {
            peerUser = new UserBean();
        }
        // matchInfo must be set and its remote uid numeric here. Long.parseLong throws otherwise.
        peerUser.setUid(Long.parseLong(matchInfo.getRemoteUid()));
        peerUser.setAvatar(matchInfo.getAvatar());
        peerUser.setNickname(matchInfo.getNickname());
        peerUser.setMinConsumeDiamond(matchInfo.getPrice());
        callDialog = new MatchDialog(peerUser, new MatchDialog.MatchCallback() {
            @Override
            public void onMessageChat() {

                Bundle bundle = new Bundle();
                ChatUserBean info = new ChatUserBean();
                info.setRelateUid(peerUser.getUid());
                info.setAvatar(peerUser.getAvatar());
                info.setNickname(peerUser.getNickname());
                bundle.putSerializable("key_base_bean", info);
                startPage(ChatFragment.class, bundle);
            }

            @Override
            public void onVideoChat() {
                // The dialog's price is checked as a string against the user's diamonds. Without
                // enough, the dialog is told the match is cancelled and the charge dialog opens.
                if (MomoUtils.hasEnoughDiamond(peerUser.getMinConsumeDiamond()+"")) {
                    callUser();
                } else {
                    callDialog.onMatchCanceled();
                    MomoUtils.showChargeDialog(getActivity(), new MomoUtils.ChargeCallback() {
                        @Override
                        public void onCharged(String from) {

                        }
                    });
                }
            }
        });
        callDialog.show(RandomFragment.this.getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Fetches the partner's current status before calling, so a call starts only to a free
     * partner.
     */
    private void callUser() {
        ApiClient.getInstance().getUserInfo(peerUser.getUid(), new ApiCallback(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean bean, String msg) {
                // The reply may arrive after the view is gone, and then it is dropped.
                if (getView() == null) return;
                // Status 1 opens CallFragment with the fetched user and closes the match dialog,
                // status 2 means busy, and any other value is reported as offline.
                int status = bean.getChatStatus();
                switch (status) {
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_base_bean", CallType.Call.getValue());
                        bundle.putSerializable("key_base_bean_1", bean);
                        bundle.putSerializable("key_mode", 1002);
                        startPage(CallFragment.class, bundle);
                        if (callDialog != null) {
                            callDialog.dismiss();
                        }
                        break;
                    case 2:
                        //通话中
                        showToastRes(R.string.user_busy);

                        break;
                    default:
                        showToastRes(R.string.user_offline);

                        break;
                }
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    /**
     * Leaves the call session for the card's room. It does nothing while no card is stored.
     */
    private void leaveChat() {
        if (matchInfo!= null) {
            ApiClient.getInstance().leaveCallSession(matchInfo.getRoomId(), new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    MomoUtils.logMessage(0, "RandomFragment", "leaveChat");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

    /**
     * Tells the server a chat has begun in the card's room with the given status string.
     */
    private void startChat(String status) {
        if (matchInfo!= null) {
            ApiClient.getInstance().chatInRadar(matchInfo.getRoomId(), status, new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    MomoUtils.logMessage(0, "RandomFragment", "startChat");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

    /**
     * Hangs up the call in the card's room. skipSearch uses it for SHS mode.
     */
    private void skipChat() {
        if (matchInfo != null) {
            ApiClient.getInstance().hangUpCall(matchInfo.getRoomId(), new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    MomoUtils.logMessage(0, "RandomFragment", "skipChat");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

    /**
     * Drops the current match on the server according to mode. SHS hangs up, and PF, RC or no mode
     * skip the radar room. Nothing is sent without a stored card.
     */
    private void skipSearch() {
        if (mode != null) {
            switch (mode) {
                case SHS:
                    skipChat();
                    return;
                case PF:
                case RC:
                    if (matchInfo != null) {
                        ApiClient.getInstance().skipRadar(matchInfo.getRoomId(), new ApiCallback(new ResultCallback() {
                            @Override
                            public void onResult(Object result, String msg) {
                                MomoUtils.logMessage(0, "RandomFragment", "skipSearch");
                            }
                        }, getActivity(), (BaseActivityMOMO) getActivity()));
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (matchInfo != null) {
                ApiClient.getInstance().skipRadar(matchInfo.getRoomId(), new ApiCallback(new ResultCallback() {
                    @Override
                    public void onResult(Object result, String msg) {
                        MomoUtils.logMessage(0, "RandomFragment", "skipSearch");
                    }
                }, getActivity(), (BaseActivityMOMO) getActivity()));
            }
        }
    }


    /**
     * Stores the match and fills the card, then hides the search block and animates the card in.
     * runOnUiThread runs at once when it is already on the UI thread, as it is when called from
     * onRandomMatch.
     */
    private void showMatchInfo(final RandomInfoBean info) {
        // 在UI线程中执行以下代码
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    MomoUtils.logMessage(0, "RandomFragment", "showMatchInfo " + info.getNickname());
                    matchInfo = info;
                    ImageView avater = findView(R.id.iv_avater_random);
                    String url = info.getAvatar();
                    MomoUtils.loadUrlImage(0, url, avater);
                    ImageView gender = findView(R.id.iv_gender_random);
                    String temp = info.getTemp();
                    // Only temp "1" shows the male icon. Any other value, null included, shows
                    // female.
                    int resId = "1".equals(temp) ? R.drawable.male : R.drawable.female;
                    MomoUtils.loadResourceImage(0, resId, gender);
                    TextView name = findView(R.id.tv_name_random);
                    name.setText(info.getNickname());
                    TextView age = findView(R.id.tv_age_random);
                    age.setText(info.getValue());
                }
                // The card is shown even for a null info, and it then keeps the previous partner's
                // details.
                randomLayout.setVisibility(View.GONE);
                View view = findView(R.id.ll_random_call);
                ViewAnimUtils.showWithAnim(view);
            }

        });
    }

    /**
     * Cancels no handler messages. It shuts down the RTC engine and ends the chat for the card's
     * room.
     */
    private void stopSearchTimers() {
        // The "LS" data message goes out before the RTC engine is stopped and released, while the
        // session it is sent in still exists.
        if (mode != null && mode == RandomMode.SHS) {
            sendRtcMessage("LS");
        }
        // The engine is stopped, disconnected and released in that order, and the chat is ended
        // only after that.
        RtcEngine2.getInstance().stopPreview();
        RtcEngine2.getInstance().stopCapture();
        RtcEngine2.getInstance().closeConnection();
        RtcEngine2.getInstance().release();
        // Ends the chat with the flag "10". overChat sends nothing without a card.
        overChat("10");
    }

    /**
     * Sends endChat for the card's room with the given flag.
     */
    private void overChat(String flag) {
        if (matchInfo != null) {
            ApiClient.getInstance().endChat(matchInfo.getRoomId(), flag, new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    MomoUtils.logMessage(0, "RandomFragment", "overChat");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

    /**
     * 就绪状态
     */
    public void showReadyUI() {
        // Marks the partner as ready and switches the heart display. The white heart shows only if
        // the user has not tapped yet, and it prompts a tap that completes the match.
        isReady = true;
        hideViews(R.id.iv_white_bg);
        hideViews(R.id.animation_heart);
        if (isMatchRequested) {
            hideViews(R.id.iv_white_heart);
        } else {
            showViews(R.id.iv_white_heart);
        }
        showViews(R.id.animation_heart_circle);

    }
}
