/*
 * Email login screen: it checks the email format and password length, signs in with Firebase Auth
 * and, when the account does not exist, creates it with the same credentials. Either success goes
 * to loginToServer, which stores the server token and user info, reports a login event, and opens
 * the main activity if the user has an avatar or the profile setup page if not. The login event's
 * success closes this page and notifies LoginObserver. The eye icon toggles password visibility by
 * keeping a boolean in its view tag.
 */
package com.zalvidex.momo.fragment;

import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.TokenBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.login.LoginObserver;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.web.WebActivityMOMO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

public class LoginFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initView(View view) {
        setClickListeners(R.id.ivPasVisible, R.id.tvForget, R.id.tvLogin, R.id.tv_login_tips);
        TextView tvTip = view.findViewById(R.id.tv_login_tips);
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.html_login_tips)));
        // onClick casts the tag to boolean, so it must hold false before the first tap on the eye
        // icon.
        view.findViewById(R.id.ivPasVisible).setTag(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPasVisible:
                // A true tag means the password is shown, so this tap hides it; the tag is then
                // flipped to match.
                boolean visible = (boolean) view.getTag();
                ImageView ivPasVisible = (ImageView) view;
                EditText etPassword = findView(R.id.etPassword);
                if (visible) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivPasVisible.setImageResource(R.drawable.login_password_visible);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivPasVisible.setImageResource(R.drawable.login_password_unvisible);
                }
                view.setTag(!visible);
                break;
            case R.id.tvLogin:
                String email = getTextValue(R.id.etEmail);
                String password;
                // An empty or badly formed email stops here before any network call.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showToastRes(R.string.email_empty);
                    return;
                }
                password = getTextValue(R.id.etPassword);
                // Passwords shorter than six characters are rejected locally, which matches the
                // minimum Firebase Auth enforces when it creates an account.
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    showToastRes(R.string.login_password_errer);
                    return;
                }
                signInWithEmail(email, password);
                break;
            case R.id.tv_login_tips:
                Intent intent = new Intent(getActivity(), WebActivityMOMO.class);
                intent.putExtra("URL", "https://policy.example/privacy.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * The email is passed as both of the first two login arguments; the email paths use type 1
     * with no user id or name. On success the token and user are stored before the loading
     * indicator is hidden.
     */
    private void loginToServer(String email, int type, String userId, String name) {
        ApiCallback apiCallback = new ApiCallback(
            new ResultCallback<TokenBean>() {
                @Override
                public void onResult(TokenBean result, String msg) {
                    DataManager.getInstance().setToken(result.getToken());
                    DataManager.getInstance().setUserInfo(result.getUser());
                    hideLoading();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportLoginEvent();
                            }
                        });
                    }
                    // An empty avatar means the profile is incomplete, so the profile setup page
                    // opens instead of the main activity.
                    if (!TextUtils.isEmpty(result.getUser().getAvatar())) {
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), MainActivityMOMO.class);
                        intent.putExtra("key_come_from_splash", true);
                        startActivity(intent);
                    } else {
                        startPage(SetProfileFragment.class, null);
                    }
                }
            }, getActivity(), (BaseActivityMOMO) getActivity());
        ApiClient.getInstance().login(email, email, type, userId, name, apiCallback);
    }

    /**
     * Shows the loading indicator, which each failure branch hides again; the no-account branch
     * leaves it up because registerWithEmail hides it on its own failure or continues to
     * loginToServer.
     */
    private void signInWithEmail(final String email, final String password) {
        showLoading();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        loginToServer(email, 1, null, null);
                    } else {
                        // No account exists for this email, so one is created with the same
                        // password and the flow continues from there.
                        if(task.getException() instanceof FirebaseAuthInvalidUserException) {
                            registerWithEmail(email, password);
                        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            showToastRes(R.string.email_error);
                            hideLoading();
                        } else {
                            showToastRes(R.string.email_login_failed);
                            hideLoading();
                        }
                    }
                }
            });
    }

    private void registerWithEmail(final String email, final String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        loginToServer(email, 1, null, null);
                    } else {
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {//password error
                            showToastRes(R.string.email_pwd_error);
                        } else {
                            showToastRes(R.string.email_login_failed);
                        }
                        hideLoading();
                    }
                }
            });
    }

    /**
     * Reports a "login" event; only when it succeeds does the page finish and LoginObserver notify
     * listeners.
     */
    private void reportLoginEvent() {
        ApiCallback<Object> apiCallback = new ApiCallback(
                new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object result, String msg) {
                        finishPage();
                        LoginObserver.getInstance().notifyLogin();
                    }
                }, getActivity(), false, (BaseActivityMOMO) getActivity());
        ApiClient.getInstance().reportEvent("login", apiCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        MomoUtils.logMessage(1, "LoginFragment", "onResume");
    }
}
