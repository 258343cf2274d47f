package com.zalvidex.momo.fragment;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.TokenBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.dialog.AgeRequirementDialog;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.login.FacebookLoginManager;
import com.zalvidex.momo.login.LoginObserver;
import com.zalvidex.momo.utils.SessionHelper;
import com.zalvidex.momo.web.WebActivityMOMO;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;

public class PhoneLoginFragment extends BaseFragment {

    private boolean anonymousLogin;

    private int googleSignInRequestCode = 100;

    private GoogleSignInClient googleSignInClient;


    private String verificationId;

    private FacebookLoginManager facebookLoginManager;

    private void handleGoogleSignInTask(c.f.b.b.i.h_2<GoogleSignInAccount> signInAccountTask) {
        try {
            hideLoading();
            // Google Sign In was successful
            GoogleSignInAccount account = signInAccountTask.a(ApiException.class);
            loginWithGoogleAccount(account);
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            onGoogleLoginFailed();
        }
    }

    private void loginWithGoogleAccount(GoogleSignInAccount account) {
        String email = account.e();
        int type = 3;
        String personName = email;
        String avatar = account.q() == null ? "" : account.q().toString();
        loginToServer(account.i(), type, personName, avatar);
    }

    private void loginToServer(String authToken, int loginCode, String personName, String avatarUrl) {
        ApiClient.getInstance().login(authToken, authToken, loginCode, personName, avatarUrl, new ApiCallback<TokenBean>(new ResultCallback<TokenBean>() {
            @Override
            public void onResult(TokenBean result, String message) {
                DataManager.getInstance().setToken(result.getToken());

                UserBean userBean = result.getUser();
                if (anonymousLogin && userBean != null) {
                    userBean.setAnonymous(true);
                }
                DataManager.getInstance().setUserInfo(userBean);
                hideLoading();
                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateAfterLogin();
                    }
                });
            }
        }, getActivity(), (BaseActivityMOMO) getActivity()));
    }

    private void loginWithEmail(final String email, final String pwd) {
        showLoading();
        FirebaseAuth.getInstance().a(email, pwd).a(getActivity(), new c.f.b.b.i.c_2<com.google.firebase.auth.c_2>() {
            @Override
            public void a(c.f.b.b.i.h_2<com.google.firebase.auth.c_2> task) {
                if (task.e()) {
                    loginToServer(email, 1, null, null);
                } else {
                    Exception e = task.a();
                    if (e instanceof com.google.firebase.auth.m) {
                        registerWithEmail(email, pwd);
                    } else {
                        showToastRes(e instanceof com.google.firebase.auth.i_2 ? R.string.email_error : R.string.email_login_failed);
                        hideLoading();
                    }
                }
            }
        });
    }

    private void registerWithEmail(String email, String pwd) {
        FirebaseAuth.getInstance().b(email, pwd).a(getActivity(), new c.f.b.b.i.c_2<com.google.firebase.auth.c_2>() {
            @Override
            public void a(c.f.b.b.i.h_2<com.google.firebase.auth.c_2> task) {
                if (task.e()) {
                    loginToServer(email, 1, null, null);
                } else {
                    Exception e = task.a();
                    showToastRes(e instanceof com.google.firebase.auth.i_2 ? R.string.email_pwd_error : R.string.email_login_failed);
                    hideLoading();
                }
            }
        });
    }

    private void onGoogleLoginFailed() {
        hideLoading();
        showToastRes(R.string.google_login_failed);
    }

    private void loginAnonymously() {
        FirebaseAuth.getInstance().b().a(getActivity(), new c.f.b.b.i.c_2<com.google.firebase.auth.c_2>() {
            @Override
            public void a(c.f.b.b.i.h_2<com.google.firebase.auth.c_2> task) {
                if (task.e()) {
                    // Sign in success, log in to the server with the signed-in user
                    com.google.firebase.auth.p currentUser = FirebaseAuth.getInstance().a();
                    if (currentUser != null) {
                        loginToServer(currentUser.e(), 6, null, null);
                    }
                } else {
                    boolean invalidCredentials = task.a() instanceof com.google.firebase.auth.i_2;
                    showToastRes(invalidCredentials ? R.string.email_pwd_error : R.string.email_login_failed);
                    hideLoading();
                }
            }
        });
    }

    private void navigateAfterLogin() {
        ApiClient.getInstance().reportEvent("login", new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String message) {
                UserBean userBean = DataManager.getInstance().getUserInfo();
                if (anonymousLogin) {
                    if (getActivity() != null) {
                        UserBean user = DataManager.getInstance().getUserInfo();
                        user.setNickname("" + userBean.getUid());
                        DataManager.getInstance().setUserInfo(user);
                        Intent intent = new Intent(getActivity(), MainActivityMOMO.class);
                        intent.putExtra("key_come_from_splash", true);
                        startActivity(intent);
                    }
                } else {
                    if (TextUtils.isEmpty(userBean.getAvatar())) {
                        startPage(SetProfileFragment.class, null);
                    } else {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), MainActivityMOMO.class);
                            intent.putExtra("key_come_from_splash", true);
                            startActivity(intent);
                        }
                    }
                }
                finishPage();
                LoginObserver.getInstance().notifyLogin();
            }
        }, getActivity(), false, (BaseActivityMOMO) getActivity()));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_phone;
    }


    @Override
    protected void initView(View view) {
        DataManager.getInstance().clearSession();
        setClickListeners(R.id.tv_login_with_anonymous, R.id.ivGoogle, R.id.tvLogin, R.id.ivFacebook, R.id.tv_login_with_email, R.id.tv_login_tips);
        SessionHelper.getInstance().init();
        RemoteConfig.getInstance().init(getActivity());

        TextView loginTip = getView().findViewById(R.id.tv_login_tips);
        loginTip.setText(Html.fromHtml(getResources().getString(R.string.html_login_tips)));

        AgeRequirementDialog ageRequirementDialog = new AgeRequirementDialog(new AgeRequirementDialog.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                Intent intent = new Intent(getActivity(), WebActivityMOMO.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
        ageRequirementDialog.show(getChildFragmentManager(), "MyDialogFragment");
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_with_anonymous:
                anonymousLogin = true;
                showLoading();
                loginAnonymously();
                break;
            case R.id.ivFacebook:
                if (facebookLoginManager == null) {
                    facebookLoginManager = new FacebookLoginManager(getActivity());
                    facebookLoginManager.setCallback(new FacebookLoginManager.LoginCallback() {
                        @Override
                        public void onSuccess(String id, String personName, String email, String photoUrl) {
                            loginToServer(id, 4, personName, photoUrl);
                        }

                        @Override
                        public void onFailure() {
                            showToastRes(R.string.fb_login_failed);
                        }
                    });
                }
                facebookLoginManager.login();
                break;
            case R.id.ivGoogle:
                // first check google account
                GoogleSignInAccount lastSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (lastSignInAccount != null) {
                    loginWithGoogleAccount(lastSignInAccount);
                    return;
                }
                showLoading();
                FirebaseAuth.getInstance().c();
                if (googleSignInClient == null) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.b2).a(getString(R.string.google_client_id)).b().build();
                    // google account
                    googleSignInClient = GoogleSignIn.getClient(BaseApplication.getAppContext(), gso);
                }
                startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
                break;
            case R.id.tvLogin:
                String email = getTextValue(R.id.etEmail);
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showToastRes(R.string.email_empty);
                    break;
                }
                String pwd = getTextValue(R.id.etPassword);
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    showToastRes(R.string.login_password_errer);
                } else {
                    loginWithEmail(email, pwd);
                }
                break;
            case R.id.tv_login_with_email:
                startPage(LoginFragment.class, null);
                break;
            case R.id.tv_login_tips:
                Intent intent = new Intent(getActivity(), WebActivityMOMO.class);
                intent.putExtra("URL", "https://app-privacy.example/privacy.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (facebookLoginManager != null) {
            facebookLoginManager.release();
            facebookLoginManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & 0xffff) == googleSignInRequestCode) {
            c.f.b.b.i.h_2<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInTask(task);
        } else if (facebookLoginManager != null) {
            facebookLoginManager.getCallbackManager().a(requestCode, resultCode, data);
        }
    }


    /**
     * 短信登录的回调
     */
    private com.google.firebase.auth.x mCallbacks = new com.google.firebase.auth.x() {

        @Override
        public void a(c.f.g.e_2 e) {
            if (e instanceof com.google.firebase.auth.i_2) {
                showToast(getString(R.string.legal_number));
            } else if (e instanceof c.f.g.i_2) {
                showToast(getString(R.string.code_frequent));
            } else {
                showToast(getString(R.string.code_failed_unknown));
            }
        }

        @Override
        public void a(String verificationId, com.google.firebase.auth.w forceResendingToken) {
            PhoneLoginFragment.this.verificationId = verificationId;
        }

        @Override
        public void a(com.google.firebase.auth.v credential) {
        }
    };
}
