/*
 * Edits the signed-in user's profile held by DataManager. bindUserData fills the views from that
 * user. onClick opens dialogs whose callbacks write back into text views and into the fields
 * genderInterest, likeType, lookFor, gender and selectedHobbies. The photo and location pickers
 * hand their results back through DataManager's extra data, which onResume reads according to
 * pickType. Saving validates the form, then uploadAvatarAndSave uploads a new avatar if there is
 * one and calls saveProfile. saveProfile sends every field, copies the values into the cached user
 * and opens MainActivityMOMO.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment extends BaseFragment {

    /**
     * Set by showEditDialog each time its dialog is created, so pressing OK reads the input of the
     * most recent edit dialog.
     */
    EditText editText;
    /**
     * Tells onResume how to read the extra data. It is 1 after an avatar tap and 2 before the
     * location page opens; nothing resets it.
     */
    private int pickType;
    /**
     * Local file of a newly picked photo, set in onResume. While it is null or missing, the
     * existing avatar URL is kept.
     */
    private File avatarFile;
    /**
     * Location result as strings: [0] is the address shown in tv_location, and saveProfile parses
     * [1] as latitude and [2] as longitude.
     */
    private String[] locationParts;
    /**
     * Reassigned by both dialog builders to the rgGener group of whichever dialog was created
     * last.
     */
    private RadioGroup genderGroup;
    private TextView tvFood, tvDancing, tvTraveling, tvMeetNewFriends, tvSports;
    /**
     * Hobby labels currently highlighted. They are matched against the hobby views' text by exact,
     * case-sensitive string comparison.
     */
    List<String> selectedHobbies = new ArrayList<>();
    /**
     * Comma-joined hobbies rebuilt by saveProfile. The save callback reads it again when it stores
     * the result.
     */
    String hobbyText = "";

    /**
     * Current option-dialog choices. bindUserData seeds them from the cached user, the dialog
     * callbacks replace them, and saveProfile sends them.
     */
    String genderInterest = "";
    String likeType = "";
    String lookFor = "";

    boolean genderSelected;
    /**
     * Numeric gender code, where 1 shows as male and 2 as female. The gender dialog updates it
     * through the radio button tags, and saveProfile sends it.
     */
    int gender = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    protected void initView(View v) {
        // Each id registered here has a matching case in onClick's switch. Adding a clickable row
        // needs both.
        setClickListeners(R.id.ivAvater, R.id.ivEditAvater, R.id.ll_nickname, R.id.ll_gender, R.id.ll_age, R.id.ll_mobile
                , R.id.ll_email, R.id.ll_location, R.id.ll_description, R.id.tvNext,
                R.id.tv_food, R.id.tv_dancing, R.id.tv_traveling, R.id.tv_meet_new_friends, R.id.tv_sports,
                R.id.ll_gender_interest, R.id.ll_like_type, R.id.ll_look_for);
        bindUserData();

        // Reports this screen to Firebase Analytics under the class's simple name, used as both
        // screen name and class override.
        BaseApplication.getAppContext().getFirebaseAnalytics().setCurrentScreen(
                getActivity(), EditProfileFragment.class.getSimpleName(),
                EditProfileFragment.class.getSimpleName());
    }

    @Override
    public void loadData() {
    }


    /**
     * Copies the cached user into the views and fields. When there is no cached user nothing is
     * bound, and the hobby TextView fields stay unassigned.
     */
    protected void bindUserData() {
        showViews(R.id.ivBack);
        UserBean userBean = DataManager.getInstance().getUserInfo();
        if (userBean != null) {
            // Finds the radio button by resource name built from the gender code, so gender 2
            // looks up "rbGener2". The null check covers codes that have no matching view.
            RadioButton rbGener = findView(getResources().getIdentifier("rbGener" + userBean.getGender(),
                    "id", getActivity().getPackageName()));
            if (rbGener != null) {
                rbGener.setChecked(true);
            }
            TextView tvGenderInterest = findView(R.id.tv_gender_interest);
            TextView tvLikeType = findView(R.id.tv_like_type);
            TextView tvLookFor = findView(R.id.tv_look_for);

            tvFood = findView(R.id.tv_food);
            tvDancing = findView(R.id.tv_dancing);
            tvTraveling = findView(R.id.tv_traveling);
            tvMeetNewFriends = findView(R.id.tv_meet_new_friends);
            tvSports = findView(R.id.tv_sports);

            MomoUtils.loadUrlImage(0, userBean.getAvatar(), findView(R.id.ivAvater));

            setTextValue(R.id.tv_nickname, userBean.getNickname());
            // An age of 0 or less shows as blank, and blank passes the age check when saving.
            setTextValue(R.id.tv_age, userBean.getAge() > 0 ? String.valueOf(userBean.getAge()) : "");
            setTextValue(R.id.tv_mobile, userBean.getMobile());
            setTextValue(R.id.tv_email, userBean.getEmail());

            gender = userBean.getGender();
            // Any code other than 1 or 2 leaves tv_gender with its layout text.
            if (gender == 1) {
                setTextRes(R.id.tv_gender, R.string.male);
            } else if (gender == 2) {
                setTextRes(R.id.tv_gender, R.string.female);
            }
            if (!TextUtils.isEmpty(userBean.getAddress())) {
                setTextValue(R.id.tv_location, userBean.getAddress());
            }
            setTextValue(R.id.tv_description, userBean.getRemark());
            setTextRes(R.id.tvNext, R.string.save);

            genderInterest = userBean.getGenderInterest();
            likeType = userBean.getLikeType();
            lookFor = userBean.getLookFor();

            setTextValue(R.id.tv_gender_interest, userBean.getGenderInterest());
            setTextValue(R.id.tv_like_type, userBean.getLikeType());
            setTextValue(R.id.tv_look_for, userBean.getLookFor());

            // Splits the stored string on commas and keeps only entries that match one of the five
            // known hobbies ignoring case, each once, in their stored spelling. For example,
            // "food,Sports,Chess" keeps "food" and "Sports".
            if (userBean.getHobby() != null) {
                String[] hobbies = userBean.getHobby().split(",");
                if (hobbies != null && hobbies.length > 0) {
                    for (int i = 0; i < hobbies.length; i++) {
                        if ("Food".toLowerCase().equals(hobbies[i].toLowerCase())
                                || "Dancing".toLowerCase().equals(hobbies[i].toLowerCase())
                                || "Travelling".toLowerCase().equals(hobbies[i].toLowerCase())
                                || "Meet New Friends".toLowerCase().equals(hobbies[i].toLowerCase())
                                || "Sports".toLowerCase().equals(hobbies[i].toLowerCase())) {
                            if (!selectedHobbies.contains(hobbies[i])) {
                                selectedHobbies.add(hobbies[i]);
                            }
                        }
                    }

                }
                // Highlighting needs the stored entry to equal the view's label exactly. A stored
                // "food" passes the filter above but will not colour a view labelled "Food".
                for (String s : selectedHobbies) {
                    if (tvFood.getText().toString().equals(s)) {
                        updateHobbyColor(tvFood, s);
                    }
                    if (tvDancing.getText().toString().equals(s)) {
                        updateHobbyColor(tvDancing, s);
                    }
                    if (tvTraveling.getText().toString().equals(s)) {
                        updateHobbyColor(tvTraveling, s);
                    }
                    if (tvMeetNewFriends.getText().toString().equals(s)) {
                        updateHobbyColor(tvMeetNewFriends, s);
                    }
                    if (tvSports.getText().toString().equals(s)) {
                        updateHobbyColor(tvSports, s);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Read once per click. The three option dialogs open only when a cached user exists.
        UserBean userBean = DataManager.getInstance().getUserInfo();
        switch (view.getId()) {
            case R.id.tv_food:
                // The view's own label is the hobby value, so what is stored matches what
                // bindUserData later compares.
                onHobbyClick(tvFood, tvFood.getText().toString());
                break;
            case R.id.tv_dancing:
                onHobbyClick(tvDancing, tvDancing.getText().toString());
                break;
            case R.id.tv_traveling:
                onHobbyClick(tvTraveling, tvTraveling.getText().toString());
                break;
            case R.id.tv_meet_new_friends:
                onHobbyClick(tvMeetNewFriends, tvMeetNewFriends.getText().toString());
                break;
            case R.id.tv_sports:
                onHobbyClick(tvSports, tvSports.getText().toString());
                break;
            case R.id.ll_gender_interest:
                if (userBean != null) {
                    // The order here sets the row order in the dialog, and showOptionDialog fills
                    // at most four rows.
                    List<String> options = new ArrayList<>();
                    options.add(getResources().getString(R.string.female));
                    options.add(getResources().getString(R.string.male));
                    options.add(getResources().getString(R.string.both));

                    // The current value is passed so the row whose label equals it starts
                    // selected. The callback runs as soon as a row is tapped.
                    showOptionDialog(getResources().getString(R.string.profile_gender_interest_title),
                            genderInterest, options, new ValueCallback() {
                                @Override
                                public void onSelected(String value) {
                                    genderInterest = value;
                                    setTextValue(R.id.tv_gender_interest, value);
                                }
                            });
                }
                break;
            case R.id.ll_like_type:
                if (userBean != null) {
                    List<String> options = new ArrayList<>();
                    options.add(getResources().getString(R.string.profile_conservative));
                    options.add(getResources().getString(R.string.profile_open_minded));
                    options.add(getResources().getString(R.string.profile_adventurous));

                    showOptionDialog(getResources().getString(R.string.profile_like_type_title),
                            likeType, options, new ValueCallback() {
                                @Override
                                public void onSelected(String value) {
                                    likeType = value;
                                    setTextValue(R.id.tv_like_type, value);
                                }
                            });
                }
                break;
            case R.id.ll_look_for:
                if (userBean != null) {
                    List<String> options = new ArrayList<>();
                    options.add(getResources().getString(R.string.profile_friendship));
                    options.add(getResources().getString(R.string.profile_hookup));
                    options.add(getResources().getString(R.string.profile_short_term_relationship));
                    options.add(getResources().getString(R.string.profile_long_term_relationship));
                    showOptionDialog(getResources().getString(R.string.profile_look_for_title),
                            lookFor, options, new ValueCallback() {
                                @Override
                                public void onSelected(String value) {
                                    lookFor = value;
                                    setTextValue(R.id.tv_look_for, value);
                                }
                            });
                }
                break;
            case R.id.ivAvater:
            case R.id.ivEditAvater:
                // Set before launching the picker so that onResume treats a returned String as the
                // image path.
                pickType = 1;
                if (getActivity() != null && getActivity() instanceof BaseActivityMOMO) {
                    PhotoPicker.pickPhoto((BaseActivityMOMO) getActivity(), 0);
                }
                break;
            case R.id.tvNext:
                // Checks run before any upload so an invalid form does not start one. saveProfile
                // repeats them because it runs later, after the upload returns.
                if ((avatarFile == null || !avatarFile.exists()) && TextUtils.isEmpty(DataManager
                        .getInstance().getUserInfo().getAvatar())) {
                    showToastRes(R.string.please_upload_profile);
                    return;
                }
                if (TextUtils.isEmpty(getTextValue(R.id.tv_nickname))) {
                    showToastRes(R.string.please_input_nickname);
                    return;
                }
                String age = getTextValue(R.id.tv_age);
                // Blank age is allowed. "250" fails the range 1 to 200, and "abc" throws during
                // parsing; both show invalid_age.
                if (!TextUtils.isEmpty(age)) {
                    try {
                        int parsedAge = Integer.parseInt(age);
                        if (parsedAge <= 0 || parsedAge > 200) {
                            showToastRes(R.string.invalid_age);
                            return;
                        }
                    } catch (Exception err) {
                        showToastRes(R.string.invalid_age);
                        return;
                    }
                }
                String mobile = getTextValue(R.id.tv_mobile);
                String email = getTextValue(R.id.tv_email);
                // An empty email is accepted; a non-empty one must match Android's EMAIL_ADDRESS
                // pattern.
                if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showToastRes(R.string.email_empty);
                    return;
                }
                uploadAvatarAndSave();
                break;
            case R.id.ll_nickname:
                showEditDialog(R.string.nickname, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_nickname)).setText(value);
                    }
                });
                break;
            case R.id.ll_gender:
                // The title gender makes showEditDialog show the radio group instead of the text
                // box. The callback receives the checked button's label, and the gender field
                // takes its tag.
                showEditDialog(R.string.gender, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_gender)).setText(value);
                    }
                });

                break;
            case R.id.ll_age:
                // Any text is accepted here; the numeric check happens only when saving.
                showEditDialog(R.string.age, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_age)).setText(value);
                    }
                });

                break;
            case R.id.ll_mobile:
                showEditDialog(R.string.mobile, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_mobile)).setText(value);
                    }
                });
                break;
            case R.id.ll_email:
                showEditDialog(R.string.email_2, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_email)).setText(value);
                    }
                });
                break;
            case R.id.ll_location:
                // Both coarse and fine location are required. If either is missing, permissions
                // are requested and the location page opens from onRequestPermissionsResult
                // instead.
                boolean hasCoarseLocation = MomoUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean hasFineLocation = MomoUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (!hasCoarseLocation || !hasFineLocation) {
                    ((BaseActivityMOMO) getActivity()).requestPermission(0,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    return;
                }
                // Marks that the next extra data should be a String[] location result.
                pickType = 2;
                startPage(LocationFragment.class, null);
                break;
            case R.id.ll_description:
                showEditDialog(R.string.what_about_me, new ValueCallback() {
                    @Override
                    public void onSelected(String value) {
                        ((TextView) findView(R.id.tv_description)).setText(value);
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The request code is not checked: any result where every entry is granted opens the location
     * page. A single denial stops it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            pickType = 2;
            startPage(LocationFragment.class, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extra data is cleared only when it matches pickType, a String for a photo and a
        // String[] for a location. On a mismatch the early return leaves it in place for a later
        // resume.
        if (DataManager.getInstance().getExtraData() != null) {
            Object extra = DataManager.getInstance().getExtraData();
            if (pickType == 1 && extra instanceof String) {
                // The String is used as a file path, and the preview is loaded from that file
                // right away.
                avatarFile = new File((String) DataManager.getInstance().getExtraData());
                MomoUtils.loadUriImage(0, Uri.fromFile(avatarFile), findView(R.id.ivAvater));
            } else if (pickType == 2 && extra instanceof String[]) {
                locationParts = (String[]) DataManager.getInstance().getExtraData();
                if (locationParts != null) {
                    setTextValue(R.id.tv_location, locationParts[0]);
                }
            } else {
                return;
            }
            // Clearing the extra data stops the same result from being applied again on the next
            // resume.
            DataManager.getInstance().setExtraData(null);
        }
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent intent) {
        super.onReturnResult(requestCode, resultCode, intent);
        // Only successful results are handled. The camera and album results go to their own
        // PhotoPicker handlers, which are expected to feed the extra data that onResume reads.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                // The camera branch also calls the base onActivityResult before handing the
                // capture to PhotoPicker.
                super.onActivityResult(requestCode, resultCode, intent);
                PhotoPicker.handleCameraResult((BaseActivityMOMO) getActivity());
            } else if (requestCode == PhotoPicker.REQUEST_ALBUM) {
                PhotoPicker.handleAlbumResult((BaseActivityMOMO) getActivity(), intent);
            }
        }
    }

    /**
     * Returns the integer tag of the first checked button and passes its label to the callback;
     * returns the current gender when nothing is checked. Each button's tag must be a numeric
     * string.
     */
    private int getCheckedValue(RadioGroup rg, ValueCallback callback) {
        int count = rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            if (rb.isChecked()) {
                callback.onSelected(rb.getText().toString());
                return Integer.parseInt((String) rb.getTag());
            }
        }
        // With nothing checked, OK keeps the previous gender instead of resetting it.
        return gender;
    }

    /**
     * Every edit dialog uses one layout. The title resource decides whether the text box or the
     * gender radio group is shown, and only OK (btn2) writes a value.
     */
    private void showEditDialog(int titleRes, ValueCallback callback) {
        String title = getResources().getString(titleRes);
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setLayout(R.layout.layout_two_btn_edit_dialog);
        dialogFragment.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDialogCreated(View contentView) {
                TextView tv1 = contentView.findViewById(R.id.tv1);
                tv1.setText(title);
                editText = contentView.findViewById(R.id.ed);
                genderGroup = contentView.findViewById(R.id.rgGener);

                // Compared by resource id, so only calls made with R.string.gender get the radio
                // group.
                if (titleRes == R.string.gender) {
                    genderGroup.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.VISIBLE);
                }

                TextView btn1 = contentView.findViewById(R.id.btn1);
                btn1.setText(getString(R.string.cancel));
                TextView btn2 = contentView.findViewById(R.id.btn2);
                btn2.setText(getString(R.string.ok_));
                dialogFragment.setDialogViewsOnClickListener(contentView, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onDialogButton(int btnId) {
                if (btnId == R.id.btn2) {
                    if (titleRes == R.string.gender) {
                        gender = getCheckedValue(genderGroup, callback);
                    } else {
                        // The typed text is passed untrimmed. Age and email are validated only
                        // when saving.
                        callback.onSelected(editText.getEditableText().toString());
                    }
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Each child of the group must be a LinearLayout with its indicator image at index 1 and its
     * label at index 2. A row starts selected when its label equals checkValue, so "Male" marks
     * the row labelled Male.
     */
    private void bindRadioGroup(RadioGroup rg, String checkValue, ValueCallback callback) {
        int count = rg.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout ll = (LinearLayout) rg.getChildAt(i);
            TextView tv = (TextView) ll.getChildAt(2);
            ImageView img = (ImageView) ll.getChildAt(1);
            img.setImageResource(!TextUtils.isEmpty(checkValue) && checkValue.equals(tv.getText().toString()) ? R.drawable.radio_select
                    : R.drawable.radio_unselect);
            // The row index is stored as the tag so the click handler knows which row was tapped.
            ll.setTag(i);
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping row 1 selects only that row's image and passes its label to the
                    // callback immediately, before any button is pressed.
                    int index = (int) v.getTag();
                    for (int i = 0; i < rg.getChildCount(); i++) {
                        ImageView img = (ImageView) ((LinearLayout) rg.getChildAt(i)).getChildAt(1);
                        TextView txt = (TextView) ((LinearLayout) rg.getChildAt(i)).getChildAt(2);
                        String value = txt.getText().toString();
                        if (i == index) {
                            genderSelected = true;
                            img.setImageResource(R.drawable.radio_select);
                            callback.onSelected(value);
                        } else {
                            img.setImageResource(R.drawable.radio_unselect);
                        }
                    }

                }
            });
        }
    }

    // show all kinds of option for profile
    private void showOptionDialog(String dialogTitle, String checkValue, List<String> list, ValueCallback callback) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setLayout(R.layout.layout_profile_edit_dialog);
        dialogFragment.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDialogCreated(View contentView) {
                genderGroup = contentView.findViewById(R.id.rgGener);
                dialogFragment.setDialogViewsOnClickListener(contentView, R.id.btn1, R.id.btn2);
                TextView title = contentView.findViewById(R.id.tv_title);
                title.setText(dialogTitle);
                TextView btn1 = contentView.findViewById(R.id.btn1);
                btn1.setText(getString(R.string.cancel));
                TextView btn2 = contentView.findViewById(R.id.btn2);
                btn2.setText(getString(R.string.ok_));

                TextView tv1 = contentView.findViewById(R.id.tv_rg_1);
                TextView tv2 = contentView.findViewById(R.id.tv_rg_2);
                TextView tv3 = contentView.findViewById(R.id.tv_rg_3);
                TextView tv4 = contentView.findViewById(R.id.tv_rg_4);

                // Fills up to four labels in list order. The fourth row is made visible only when
                // the list has a fourth entry, and entries after the fourth are ignored.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                tv1.setText(list.get(i));
                                break;
                            case 1:
                                tv2.setText(list.get(i));
                                break;
                            case 2:
                                tv3.setText(list.get(i));
                                break;
                            case 3:
                                contentView.findViewById(R.id.ll_rg_4).setVisibility(View.VISIBLE);
                                tv4.setText(list.get(i));
                                break;
                        }
                    }
                }

                UserBean userBean = DataManager.getInstance().getUserInfo();
                // Rows are bound to the radio logic only when a cached user exists.
                if (userBean != null) {
                    userBean.getGenderInterest();
                    bindRadioGroup(genderGroup, checkValue, callback);
                }
            }

            @Override
            public void onDialogButton(int btnId) {
                switch (btnId) {
                    case R.id.btn1:
                    case R.id.btn2:
                        dialogFragment.dismiss();
                        break;
                }
            }

        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
        dialogFragment.setOnDismiss(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    /**
     * Single-method callback that returns the string chosen or typed in a dialog.
     */
    interface ValueCallback {
        void onSelected(String value);
    }

    /**
     * The colour depends on membership in selectedHobbies, so it must run after the list changes.
     */
    private void updateHobbyColor(TextView target, String hobby) {
        target.setTextColor(selectedHobbies.contains(hobby) ? getResources().getColor(R.color.color_hobby_select) : getResources().getColor(R.color.color_262626));
    }

    private void onHobbyClick(TextView target, String hobby) {
        toggleHobby(hobby);
        updateHobbyColor(target, hobby);

    }

    /**
     * Adds the hobby if absent, otherwise removes it. It then joins the list for logging only:
     * [Food] plus Sports logs "Food,Sports".
     */
    private void toggleHobby(String hobby) {
        if (selectedHobbies.contains(hobby)) {
            selectedHobbies.remove(hobby);
        } else {
            selectedHobbies.add(hobby);
        }
        String joinedHobbies = "";
        if (selectedHobbies != null && selectedHobbies.size() > 0) {
            for (int i = 0; i < selectedHobbies.size(); i++) {
                joinedHobbies += i != 0 ? "," : "";
                joinedHobbies += selectedHobbies.get(i);
            }
        }
        MomoUtils.logMessage(0, "xxx", joinedHobbies);
    }

    /**
     * Reads the form again when it runs, possibly after an upload, and repeats the nickname, age
     * and email checks before building the request.
     */
    private void saveProfile(String avatarUrl) {
        String nickname = getTextValue(R.id.tv_nickname);
        if (TextUtils.isEmpty(nickname)) {
            showToastRes(R.string.please_input_nickname);
            return;
        }
        String age = getTextValue(R.id.tv_age);
        // Stays 0 when the age is blank, and 0 is what the cached user then stores.
        int parsedAge = 0;
        if (!TextUtils.isEmpty(age)) {
            try {
                parsedAge = Integer.parseInt(age);
                if (parsedAge <= 0 || parsedAge > 200) {
                    showToastRes(R.string.invalid_age);
                    return;
                }
            } catch (Exception err) {
                showToastRes(R.string.invalid_age);
                return;
            }
        }
        String mobile = getTextValue(R.id.tv_mobile);
        String email = getTextValue(R.id.tv_email);
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToastRes(R.string.email_empty);
            return;
        }

        int accountGender = getGender();

        String description = getTextValue(R.id.tv_description);

        UserBean userInfo = DataManager.getInstance().getUserInfo();
        String location = "";
        double latitude = 0;
        double longitude = 0;

        // Starts from the cached location and coordinates, so saving without picking a place keeps
        // them.
        if (userInfo != null) {
            location = userInfo.getAddress();
            latitude = userInfo.getLatitude();
            longitude = userInfo.getLongitude();
        }

        // A picked location replaces the address. Any failure while parsing the coordinates zeroes
        // both of them: latitude "abc" with a valid longitude gives 0 and 0, and so does a
        // one-element array, which throws on index 1.
        if (locationParts != null) {
            location = locationParts[0];
            try {
                if (!TextUtils.isEmpty(locationParts[1])) {
                    latitude = Double.parseDouble(locationParts[1]);
                }
                if (!TextUtils.isEmpty(locationParts[2])) {
                    longitude = Double.parseDouble(locationParts[2]);
                }
            } catch (Exception e) {
                latitude = 0;
                longitude = 0;
            }
        }

        hobbyText = "";
        // rebuild hobby text from the known hobbies only
        if (selectedHobbies != null && selectedHobbies.size() > 0) {
            List<String> newHobbiesList = new ArrayList<>();
            for (int i = 0; i < selectedHobbies.size(); i++) {
                if ("Food".toLowerCase().equals(selectedHobbies.get(i).toLowerCase())
                        || "Dancing".toLowerCase().equals(selectedHobbies.get(i).toLowerCase())
                        || "Travelling".toLowerCase().equals(selectedHobbies.get(i).toLowerCase())
                        || "Meet New Friends".toLowerCase().equals(selectedHobbies.get(i).toLowerCase())
                        || "Sports".toLowerCase().equals(selectedHobbies.get(i).toLowerCase())) {
                    if (!newHobbiesList.contains(selectedHobbies.get(i))) {
                        newHobbiesList.add(selectedHobbies.get(i));
                    }
                }
            }

            if (newHobbiesList != null && newHobbiesList.size() > 0) {
                for (int i = 0; i < newHobbiesList.size(); i++) {
                    hobbyText += i != 0 ? "," : "";
                    hobbyText += newHobbiesList.get(i);
                }
            }
        }

        MomoUtils.logMessage(0, "xxx", hobbyText);

        // Copied to effectively-final locals so the anonymous callback can read the values sent.
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        final String finalLocation = location;
        final int ageValue = parsedAge;

        // The raw age text is sent, not the parsed number, and gender is sent as its decimal
        // string.
        ApiClient.getInstance().updateProfileExtended(mobile, nickname, avatarUrl, String.valueOf(accountGender),
                age, location, latitude, longitude, email, description,
                hobbyText, genderInterest, likeType, lookFor, new ApiCallback<>(new ResultCallback<UserBean>() {
                    @Override
                    public void onResult(UserBean result, String msg) {
                        // Skips the update when the fragment's view is gone by the time the
                        // response arrives.
                        if (getView() == null) {
                            return;
                        }
                        UserBean userInfo = DataManager.getInstance().getUserInfo();

                        // The server's avatar URLs replace the cached ones only when they are
                        // non-empty.
                        if (!TextUtils.isEmpty(result.getAvatar())) {
                            userInfo.setAvatar(result.getAvatar());
                        }
                        if (!TextUtils.isEmpty(result.getSmallAvatar())) {
                            userInfo.setSmallAvatar(result.getSmallAvatar());
                        }
                        // The other fields are copied from the values sent, not from the response.
                        userInfo.setNickname(nickname);
                        userInfo.setAge(ageValue);
                        userInfo.setGender(accountGender);
                        userInfo.setMobile(mobile);
                        userInfo.setEmail(email);
                        userInfo.setRemark(description);
                        userInfo.setAddress(finalLocation);
                        userInfo.setLatitude(finalLatitude);
                        userInfo.setLongitude(finalLongitude);
                        userInfo.setHobby(hobbyText);
                        userInfo.setGenderInterest(genderInterest);
                        userInfo.setLikeType(likeType);
                        userInfo.setLookFor(lookFor);

                        // Stores the updated user, then opens the main activity with the
                        // key_come_from_splash flag and closes this page.
                        DataManager.getInstance().setUserInfo(userInfo);

                        Intent intent = new Intent(getActivity(), MainActivityMOMO.class);
                        intent.putExtra("key_come_from_splash", true);
                        startActivity(intent);
                        finishPage();
                    }
                }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private int getGender() {
        return gender;
    }

    /**
     * Repeats the avatar check so the method can be called on its own. It always ends in
     * saveProfile, either directly or from the upload callback.
     */
    private void uploadAvatarAndSave() {
        // upload avatar image
        if ((avatarFile == null || !avatarFile.exists()) && TextUtils.isEmpty(DataManager.getInstance()
                .getUserInfo().getAvatar())) {
            showToastRes(R.string.please_upload_profile);
            return;
        }
        // With no new file (or one no longer there), an empty URL is passed to the save call.
        // Otherwise the profile is saved only after the upload returns the image URL.
        if (avatarFile == null || !avatarFile.exists()) {
            saveProfile("");
        } else {
            ApiClient.getInstance().uploadImage(avatarFile,
                    new ApiCallback<String>(new ResultCallback<String>() {
                        @Override
                        public void onResult(String result, String msg) {
                            // The upload result is used as the avatar URL for the save request.
                            saveProfile(result);
                        }
                    }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

}
