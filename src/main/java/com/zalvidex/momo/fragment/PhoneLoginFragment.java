/*
 * Signs a user in through one of four routes: anonymous, Google, Facebook, or email and password.
 * It then exchanges the resulting identifier with the app's server. Each route ends in
 * loginToServer with a type code (1 email, 3 Google, 4 Facebook, 6 anonymous). Its callback stores
 * the token and user in DataManager and hands over to navigateAfterLogin, which reports a login
 * event, picks the next screen, closes this page and notifies LoginObserver. The anonymousLogin
 * flag, set by the anonymous button, is read in both later callbacks. Google's sign-in screen
 * returns through onReturnResult, which also forwards other results to the Facebook login manager.
 */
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

public class PhoneLoginFragment extends BaseFragment {

    /**
     * Set by the anonymous button; loginToServer then marks the returned user anonymous, and
     * navigateAfterLogin names that user by uid.
     */
    private boolean anonymousLogin;

    /**
     * Matched in onReturnResult after masking to the low 16 bits.
     */
    private int googleSignInRequestCode = 100;

    private GoogleSignInClient googleSignInClient;


    /**
     * Written by mCallbacks.onCodeSent.
     */
    private String verificationId;

    /**
     * Created on the first Facebook tap and reused afterwards; onDestroy releases it.
     */
    private FacebookLoginManager facebookLoginManager;

    private void handleGoogleSignInTask(Task<GoogleSignInAccount> signInAccountTask) {
        try {
            // Loading is hidden before the result is read, so both success and failure continue
            // with the indicator already cleared.
            hideLoading();
            // Google Sign In was successful
            GoogleSignInAccount account = signInAccountTask.getResult(ApiException.class);
            loginWithGoogleAccount(account);
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            onGoogleLoginFailed();
        }
    }

    private void loginWithGoogleAccount(GoogleSignInAccount account) {
        String email = account.getEmail();
        // Type 3 marks a Google login: the email doubles as display name, a missing photo becomes
        // an empty string, and the account's ID token is sent as the credential.
        int type = 3;
        String personName = email;
        String avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        loginToServer(account.getIdToken(), type, personName, avatar);
    }

    private void loginToServer(String authToken, int loginCode, String personName, String avatarUrl) {
        // authToken fills both of the first two arguments; for email logins it is the address
        // itself, and for anonymous ones the Firebase uid.
        ApiClient.getInstance().login(authToken, authToken, loginCode, personName, avatarUrl, new ApiCallback<TokenBean>(new ResultCallback<TokenBean>() {
            @Override
            public void onResult(TokenBean result, String message) {
                // Token and user are saved before navigation is posted, so navigateAfterLogin can
                // read the user back from DataManager.
                DataManager.getInstance().setToken(result.getToken());

                UserBean userBean = result.getUser();
                // Anonymous status is written onto the returned user before it is saved; a null
                // user is saved as is.
                if (anonymousLogin && userBean != null) {
                    userBean.setAnonymous(true);
                }
                DataManager.getInstance().setUserInfo(userBean);
                hideLoading();
                // Navigation is posted to the UI thread only while the fragment is attached; when
                // it is detached, processing stops here with the session already saved.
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
        // The listener is tied to the activity, so Firebase drops it if that activity stops before
        // the task completes.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pwd).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The email address, not a Firebase token, is sent to the server as the
                    // credential, with type 1.
                    loginToServer(email, 1, null, null);
                } else {
                    Exception e = task.getException();
                    // An unknown-account error leads to creating the account with the same email
                    // and password; loading stays visible through that second request, which hides
                    // it only on failure.
                    if (e instanceof FirebaseAuthInvalidUserException) {
                        registerWithEmail(email, pwd);
                    } else {
                        // A wrong password shows email_error, and any other failure shows the
                        // generic email_login_failed.
                        showToastRes(e instanceof FirebaseAuthInvalidCredentialsException ? R.string.email_error : R.string.email_login_failed);
                        hideLoading();
                    }
                }
            }
        });
    }

    private void registerWithEmail(String email, String pwd) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, pwd).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // A newly created account logs in to the server exactly like an existing one.
                    loginToServer(email, 1, null, null);
                } else {
                    Exception e = task.getException();
                    // Unlike the sign-in path, invalid credentials here show email_pwd_error.
                    showToastRes(e instanceof FirebaseAuthInvalidCredentialsException ? R.string.email_pwd_error : R.string.email_login_failed);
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
        // The anonymous Firebase session supplies a uid that serves as the server credential with
        // type 6; the caller has already shown loading.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, log in to the server with the signed-in user
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    // If no current user is found after success, no server request is made.
                    if (currentUser != null) {
                        loginToServer(currentUser.getUid(), 6, null, null);
                    }
                } else {
                    boolean invalidCredentials = task.getException() instanceof FirebaseAuthInvalidCredentialsException;
                    showToastRes(invalidCredentials ? R.string.email_pwd_error : R.string.email_login_failed);
                    hideLoading();
                }
            }
        });
    }

    private void navigateAfterLogin() {
        // The next screen is chosen only after the "login" event report calls back.
        ApiClient.getInstance().reportEvent("login", new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String message) {
                UserBean userBean = DataManager.getInstance().getUserInfo();
                // userBean and user are read from the same DataManager entry; for anonymous users
                // the nickname becomes the uid as text (uid 1234 gives "1234") and is saved before
                // the main screen opens.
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
                    // A signed-in user without an avatar goes to SetProfileFragment first; one
                    // with an avatar goes straight to MainActivityMOMO flagged
                    // key_come_from_splash.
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
                // Runs on every branch, so this page closes even when getActivity() was null and
                // nothing was started; observers are notified last.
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
        // Any saved session is cleared each time the view is built, so this screen starts signed
        // out; SessionHelper and RemoteConfig are then initialised.
        DataManager.getInstance().clearSession();
        setClickListeners(R.id.tv_login_with_anonymous, R.id.ivGoogle, R.id.tvLogin, R.id.ivFacebook, R.id.tv_login_with_email, R.id.tv_login_tips);
        SessionHelper.getInstance().init();
        RemoteConfig.getInstance().init(getActivity());

        // The same tips view shows the HTML-formatted notice and, when tapped, opens the privacy
        // page.
        TextView loginTip = getView().findViewById(R.id.tv_login_tips);
        loginTip.setText(Html.fromHtml(getResources().getString(R.string.html_login_tips)));

        // The age requirement dialog appears each time the view is built; links tapped inside it
        // open in WebActivityMOMO.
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
                // The flag must be set before loginAnonymously, because the later server callbacks
                // read it.
                anonymousLogin = true;
                showLoading();
                loginAnonymously();
                break;
            case R.id.ivFacebook:
                // The manager and its callback are built once and reused by later taps; success
                // logs in with type 4 using the returned id, name and photo, and failure only
                // shows a toast.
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
                // A previously signed-in account logs straight in, with no sign-in UI and no
                // loading indicator.
                if (lastSignInAccount != null) {
                    loginWithGoogleAccount(lastSignInAccount);
                    return;
                }
                showLoading();
                // The Firebase session is signed out before the sign-in screen opens; the client
                // is built once and requests an ID token for google_client_id plus the email, both
                // of which loginWithGoogleAccount uses.
                FirebaseAuth.getInstance().signOut();
                if (googleSignInClient == null) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.google_client_id)).requestEmail().build();
                    // google account
                    googleSignInClient = GoogleSignIn.getClient(BaseApplication.getAppContext(), gso);
                }
                // The result comes back through onReturnResult, matched on
                // googleSignInRequestCode.
                startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
                break;
            case R.id.tvLogin:
                String email = getTextValue(R.id.etEmail);
                // The email must be non-empty and match Patterns.EMAIL_ADDRESS; otherwise
                // email_empty is shown and the password is not read.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showToastRes(R.string.email_empty);
                    break;
                }
                String pwd = getTextValue(R.id.etPassword);
                // Passwords shorter than six characters are refused locally: "abc12" (5) shows
                // login_password_errer, while "abc123" (6) goes on to loginWithEmail.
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
                // Opens the privacy page in the in-app web activity.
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
        // Released after super.onDestroy and nulled, so onReturnResult stops forwarding results to
        // it.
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
        // Only the low 16 bits are compared, so a code delivered as 0x10064 (65636) still matches
        // 100; any other code goes to the Facebook callback manager when one exists and is
        // otherwise ignored.
        if ((requestCode & 0xffff) == googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInTask(task);
        } else if (facebookLoginManager != null) {
            facebookLoginManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 短信登录的回调
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Invalid credentials show legal_number, rate limiting shows code_frequent, and
            // anything else shows code_failed_unknown.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                showToast(getString(R.string.legal_number));
            } else if (e instanceof FirebaseTooManyRequestsException) {
                showToast(getString(R.string.code_frequent));
            } else {
                showToast(getString(R.string.code_failed_unknown));
            }
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            // Stored in the fragment's field, replacing any earlier id.
            PhoneLoginFragment.this.verificationId = verificationId;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
        }
    };
}
