/*
 * Runs the login screen: a two-page ViewPager holds a password login page and a quick login page,
 * and the activity exposes public methods to log in, send a phone code and load an image captcha.
 * Each network call is built with Observable.create, executed synchronously on the io scheduler
 * and delivered on the main thread, and results are stored as JSON in MMKV under keys such as
 * loginResult, organizationResult, rolePermissions and settings. A successful login starts two
 * fetch chains side by side, and the shared counters mSuccessCount and mFinishCount join them: two
 * successes open MainActivity, two settled fetches hide the loading view. A failed password login
 * asks the server whether a captcha is needed, and the captcha key taken from the image response
 * is sent with the next login.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.ChangePasswordDialog;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.AccountsService;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.UserService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.adapter.MainFragmentPagerAdapter;
import com.elnora.yxc.push.ThirdPushManager;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.Constant;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

public class LoginActivity extends AppActivity {

    /**
     * MMKV key for a boolean that reads true until reportInstallEvent has sent the install event
     * once.
     */
    private static final String IS_FIRST_INSTALL = "is_first_install";
    /**
     * Built once by initLoginService, with a base URL that a stored domain can replace. It serves
     * login, the captcha state, the phone code and every post-login fetch.
     */
    private UserService userService;
    /**
     * Points at the fixed accounts base URL and is used only for the trial login in
     * experienceLogin.
     */
    private AccountsService experienceService;
    private static final String TAG = "LoginActivity";
    public static final String IS_PRIVACY_SELECTED = "IS_PRIVACY_SELECTED";
    /**
     * Pager holding the two login pages; setCurrentItem and refreshUserName check it for null
     * before use.
     */
    ViewPager mViewPager;

    /**
     * Number of pager slots; positions 0 and 1 map to INDEX_LOGIN and INDEX_QUICK_LOGIN in
     * initFragment.
     */
    private static final int FRAGMENT_SIZE = 2;
    /**
     * Slot array handed to the pager adapter; getImgVerifyCode reads it to find the page that
     * shows the captcha.
     */
    private AppFragment[] mAppFragments;
    private MainFragmentPagerAdapter mPagerAdapter;
    private static final int INDEX_LOGIN = 0;
    static final int INDEX_QUICK_LOGIN = 1;
    /**
     * Captcha key cut out of a Set-Cookie header by getImgVerifyCode. While it is non-empty, login
     * sends it through login2; this class does not reset it once set.
     */
    private String mImgVerifyCode;
    /**
     * Stays 0 in this class, so the captcha bitmap is always offered to slot INDEX_LOGIN.
     */
    private int mCurrentPos = 0;

    /**
     * Counts successful post-login fetches; onSuccess opens MainActivity when it reaches 2 and
     * resets it. The settings fetch gives one success, and admin info, an order-service
     * organization or the permissions fetch gives the other.
     */
    private int mSuccessCount;
    /**
     * Counts settled fetches, completed or failed; onFinish hides the loading view at 2 and resets
     * it. Settings supplies one finish and the admin, organization or permissions chain the other,
     * so loading stays up until both sides settle.
     */
    private int mFinishCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * No presenter is used; all network work is done inside this activity.
     */
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    /**
     * On API 21 and later the layout is drawn under the status and navigation bars, both made
     * transparent; these window settings are made before super.onCreate runs. Push registration
     * then uses the application context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        //推送注册
        ThirdPushManager.registerPush(MyApplication.getContext());
    }


    /**
     * @param clearLogin true 清空登录信息
     */
    public static void start(Context context, boolean clearLogin) {
        // With clearLogin true, only the login flag of the stored result is set to false, so the
        // rest of the stored result stays, and push is then disabled. With clearLogin false
        // nothing stored changes and the screen just opens.
        if (clearLogin) {
            LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
            if (loginResult != null) {
                loginResult.setLogin(false);
                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            }
            //取消推送服务绑定
            ThirdPushManager.disablePush(context.getApplicationContext());
        }
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * When the static flag on HybridPlugin is set, it is cleared first so a later resume does not
     * fetch again, then the post-login fetches run once more. User type 19 picks admin info and
     * any other type the organization, as in executeLoginHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HybridPlugin.isFromAccountAssistant) {
            CommonLogger.d(TAG, "onResume: getOrganization");
            HybridPlugin.isFromAccountAssistant = false;
            if (AuthHelper.getLoginResult().getUserType() == 19) {
                getAdminInfo();
            } else {
                getOrganization();
            }
            getSettings();
        }
    }

    /**
     * Clears report data, builds the pager and the services, then sends the one-time install
     * event. The test button is shown only when the package name contains "test".
     */
    @Override
    public void init(Bundle savedInstanceState) {
        MMKVHelper.clearReportData();
        initFragment();
        initLoginService();
        reportInstallEvent();
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.contains("test")) {
            findViewById(R.id.btn_test).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the install event only while the stored flag is still true, which is the default when
     * the key is absent, then writes false so later launches skip it.
     */
    private void reportInstallEvent() {
        boolean firstInstall = MMKVHelper.getBoolean(IS_FIRST_INSTALL, true);
        if (!firstInstall) {
            //不是第一次安装无需统计
            return;
        }
        SensorsDataUtil.trackInstallEvent();
        MMKVHelper.putBoolean(IS_FIRST_INSTALL, false);
    }

    /**
     * A non-empty domain saved in MMKV replaces the default user-service base URL; the accounts
     * service always uses its fixed URL. The null check keeps both services from being rebuilt
     * once created.
     */
    private void initLoginService() {
        if (userService == null) {
            ApiFactory factory = new ApiFactory();
            String domain = MMKVHelper.getString("domain", null);
            String baseUrl = "https://suite-app.cloud.example/api/";
            if (!TextUtils.isEmpty(domain)) {
                baseUrl = domain;
            }
            userService = factory.createUserService(baseUrl);
            experienceService = factory.createAccountsService("https://accounts.cloud.example/api/");
        }
    }

    /**
     * The factory creates LoginFragment for position 0 and QuickLoginFragment for position 1; any
     * other position yields null.
     */
    private void initFragment() {
        mAppFragments = new AppFragment[FRAGMENT_SIZE];
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mAppFragments, new MainFragmentPagerAdapter.FragmentFactory() {
            @Override
            public AppFragment newFragment(int position) {
                AppFragment fragment = null;
                switch (position) {
                    case INDEX_LOGIN:
                        fragment = LoginFragment.newInstance();
                        break;
                    case INDEX_QUICK_LOGIN:
                        fragment = QuickLoginFragment.newInstance();
                        break;
                }
                return fragment;
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Switches the pager page; does nothing while mViewPager is null.
     */
    protected void setCurrentItem(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Both buttons first drop the stored JWT token while keeping the rest of the stored login
     * result. Quick register opens the registration web page on the accounts host, and the trial
     * button starts experienceLogin. Any other view id only clears the token.
     */
    public void onViewClicked(View view) {
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null) {
            loginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        }

        // substring(0, 30) cuts the accounts base URL down to its scheme and host.
        String baseUrl = "https://accounts.cloud.example/api/".substring(0, 30);
        String url = baseUrl + Constant.URL_REGISTER_DH2;

        switch (view.getId()) {
            case R.id.bt_quick_register:
                //跳转H5注册页
                startWebActivity(url);
                break;
            case R.id.bt_experience_immediately:
                experienceLogin();
                break;
        }
    }

    /**
     * Builds the fixed trial login body, clientMode false and serviceProduct 3, and hands it to
     * the overload that sends it.
     */
    private void experienceLogin() {
        Map<String, Object> params = new HashMap<>(3);
        params.put("clientMode", false);
        params.put("serviceProduct", 3);
        experienceLogin(params);
    }

    /**
     * 登录
     *
     * @param params 请求参数
     */
    public void login(final Map<String, Object> params) {
        // Without params a toast is shown and nothing is sent. Both counters are zeroed so the two
        // fetch chains that follow start from 0. params must hold userName as a non-null String
        // for the cast and the matcher. A name of 1 followed by ten digits, 11 digits in all, is
        // saved as loginPhone; any other name, such as a 10-digit one, stores an empty string.
        if (params == null) {
            ToastUtil.toast(getString(R.string.error_login_params));
            return;
        }
        mSuccessCount = 0;
        mFinishCount = 0;
        final String userName = (String) params.get("userName");
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
        Matcher matcher = pattern.matcher(userName);
        if (matcher.matches()) {
            MMKVHelper.putString("loginPhone", userName);
        } else {
            MMKVHelper.putString("loginPhone", "");
        }
        // The request runs synchronously on an io thread. While a captcha key is held, login2
        // sends it along; otherwise the plain login call is used. A response that analyzeResponse
        // rejects is thrown and reaches the error consumer below.
        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                String params2Json = JacksonEngine.toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params2Json);
                Response<ApiResult<LoginResult>> response;
                CommonLogger.d(TAG, "subscribe: img_verifyCode=" + mImgVerifyCode);
                if (!TextUtils.isEmpty(mImgVerifyCode)) {
                    response = userService.login2(body, mImgVerifyCode).execute();
                } else {
                    response = userService.login(body).execute();
                }
                // Each request passes its own code to analyzeResponse and throwNullException: 1
                // for both logins, 6 organization, 20 admin info, 10 settings, 9 permissions, 12
                // captcha, 2 phone code.
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (exception != null) {
                    throw exception;
                }
                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    // The password check runs before the result is used; when it opens the
                    // change-password dialog, executeLoginHandler waits for the user's choice. The
                    // loading view stays up here and is later hidden by the fetch chain or the
                    // dialog.
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            // A missing password makes passwordTooSimple return false, so the
                            // result goes straight to executeLoginHandler.
                            if (passwordTooSimple((String) params.get("password"), loginResult)) {
                                return;
                            }
                            executeLoginHandler(loginResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // On failure the error is shown and the server is asked whether this user now
                    // needs an image captcha; that request, not this one, hides the loading view.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        requestImgVerifyCode(userName);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    // The loading view appears as soon as the subscription starts, before the
                    // request is sent.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * A passport account with more than one account is stored without setting the login flag and
     * sent to the account-list web page; loading is hidden because no fetch follows. Any other
     * result is marked logged in and stored before the fetches run, each of which reads the login
     * result through AuthHelper.
     */
    private void executeLoginHandler(LoginResult loginResult) {
        boolean isPassPortAccount = loginResult.isIsPassPortAccount();
        boolean hasMoreAccount = loginResult.isHasMoreAccount();
        if (isPassPortAccount && hasMoreAccount) {
            //多账号时跳转到账号中心
            hideLoading();
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            // substring(0, 31) keeps the scheme and host of the suite-app URL, so the page path is
            // added to the host alone.
            String baseUrl = "https://suite-app.cloud.example/api/".substring(0, 31);
            String url = baseUrl + "/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1";
            startWebActivity(url);
        } else {
            loginResult.setLogin(true);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            // User type 19 fetches admin info and every other type the organization. Settings is
            // fetched either way and gives the second success and finish.
            if (loginResult.getUserType() == 19) {
                getAdminInfo();
            } else {
                getOrganization();
            }
            getSettings();
        }
    }

    /**
     * Returns false for an empty or null password, so no check is made. Returns true only when the
     * dialog was shown, telling the caller to stop.
     */
    private boolean passwordTooSimple(String password, final LoginResult loginResult) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        //判断密码规则
        String regex = "(?!\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,30}";
        // The password must match in full: 8 to 30 characters, not all digits, not all letters,
        // and not made only of _, # and @. For example 12345678 and abcdefgh fail, while abc12345
        // passes. The dot does not match line breaks.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (!matcher.matches()) {
            // Positive: the stored login is marked logged out and the change-password page is
            // opened on the accounts host, cut down with the same substring as in onViewClicked.
            // Negative: login goes on through executeLoginHandler with the same result.
            new ChangePasswordDialog.Builder(LoginActivity.this).setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                @Override
                public void onPositive() {
                    if (loginResult != null) {
                        loginResult.setLogin(false);
                        MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                    }
                    String baseUrl = "https://accounts.cloud.example/api/".substring(0, 30);
                    String url = baseUrl + "/FE/pages/change-password/index";
                    WebActivity.start(LoginActivity.this, url, false);
                    hideLoading();
                }

                @Override
                public void onNegative() {
                    executeLoginHandler(loginResult);
                }
            }).build().show();
            return true;
        }
        return false;
    }

    /**
     * 登录
     *
     * @param params 请求参数
     */
    public void experienceLogin(final Map<String, Object> params) {
        // Follows the login request pattern but goes through the accounts service, with no captcha
        // key, password check or multi-account branch. The result is stored with both the login
        // and experience flags set and always takes the organization path, never admin info. On
        // failure only the loading view is hidden; no captcha is requested.
        mSuccessCount = 0;
        mFinishCount = 0;
        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                String params2Json = JacksonEngine.toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params2Json);
                Response<ApiResult<LoginResult>> response = experienceService.experienceLogin(body).execute();
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (exception != null) {
                    throw exception;
                }
                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            loginResult.setLogin(true);
                            loginResult.setExperience(true);
                            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                            // The trial result was just stored with the login flag set, so these
                            // fetches read it back through AuthHelper.
                            getOrganization();
                            getSettings();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * 获取组织概览
     */
    private void getOrganization() {
        // Stores the organization overview, then either counts the success directly for an
        // order-service login or passes its roleIds to getPermissions. Without a stored login
        // result it only hides loading.
        CommonLogger.d(TAG, "getOrganization: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<OrganizationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OrganizationResult> emitter) throws Exception {
                Response<ApiResult<OrganizationResult>> response = userService.getEmployeesOrganization(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 6);
                if (exception != null) {
                    throw exception;
                }
                OrganizationResult organizationResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + organizationResult);
                ApiException.throwNullException(MyApplication.getContext(), 6, organizationResult);
                emitter.onNext(organizationResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<OrganizationResult>() {
                    @Override
                    public void accept(OrganizationResult organizationResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + organizationResult);
                        MMKVHelper.putString("organizationResult", JacksonEngine.toJson(organizationResult));
                        List<Long> roleIds = organizationResult.getRoleIds();
                        CommonLogger.e(TAG, "accept: roleIds=" + roleIds);
                        // Order-service logins skip permissions, so this request counts the
                        // success here and its finish in onComplete; otherwise both are left to
                        // getPermissions.
                        if (loginResult.isOrderService()) {
                            onSuccess();
                        } else {
                            getPermissions(roleIds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed organization request still counts a finish so the loading view can
                    // close; no permissions are requested.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    // Only the order-service path counts its finish here, matching where its
                    // success was counted.
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        if (loginResult.isOrderService()) {
                            onFinish();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Fetches admin info for user type 19. The response is untyped, so data is turned back into a
     * JSON string and stored under admininfoResult. Data counts one success, and completion or an
     * error counts one finish.
     */
    private void getAdminInfo() {
        CommonLogger.d(TAG, "getAdminInfo: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Response<ApiResult> response = userService.getAdminInfo(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 20);
                if (exception != null) {
                    throw exception;
                }
                final String adminInfoResult = JacksonEngine.toJson(response.body().data);
                CommonLogger.d(TAG, "subscribe: getAdminInfo:" + adminInfoResult);
                ApiException.throwNullException(MyApplication.getContext(), 20, adminInfoResult);
                emitter.onNext(adminInfoResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String adminInfoResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + adminInfoResult);
                        MMKVHelper.putString("admininfoResult", adminInfoResult);
                        onSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        // Admin info has no further request, so it counts its own finish, as
                        // settings does.
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });

    }

    /**
     * Stores the settings. Data adds one success, and completion or an error adds one finish;
     * without a stored login result it only hides loading.
     */
    private void getSettings() {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<SettingResult>() {
            @Override
            public void subscribe(ObservableEmitter<SettingResult> emitter) throws Exception {
                Response<ApiResult<SettingResult>> response = userService.getSettings(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 10);
                if (exception != null) {
                    throw exception;
                }
                SettingResult settingResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + settingResult);
                ApiException.throwNullException(MyApplication.getContext(), 10, settingResult);
                emitter.onNext(settingResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<SettingResult>() {
                    @Override
                    public void accept(SettingResult settingResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + settingResult);
                        MMKVHelper.putString("settings", JacksonEngine.toJson(settingResult));
                        onSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });

    }

    /**
     * Sends the roleIds from the organization result and stores the returned permission ids under
     * rolePermissions. It closes the non-order-service chain: one success on data, one finish on
     * completion or error.
     */
    private void getPermissions(final List<Long> roleIds) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Integer>> emitter) throws Exception {
                Response<ApiResult<List<Integer>>> response = userService.getPermissions(loginResult.getJwtToken(), roleIds).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 9);
                if (exception != null) {
                    throw exception;
                }
                List<Integer> permissions = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + permissions);
                emitter.onNext(permissions);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> permissions) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + permissions);
                        MMKVHelper.putString("rolePermissions", JacksonEngine.toJson(permissions));
                        onSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });

    }

    /**
     * base64转为bitmap
     **/
    public static Bitmap base64ToBitmap(String base64String) {

        // Uses Base64.DEFAULT decoding. Input that is not valid Base64 throws
        // IllegalArgumentException, and bytes that are not an image give a null bitmap from
        // BitmapFactory.
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * Uses a plain OkHttp call so both the response headers and the raw image body can be read.
     * The bitmap goes to the login page and the key is kept in mImgVerifyCode for the next login.
     * This request shows its own loading view on subscribe.
     */
    public void getImgVerifyCode() {

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                Request request = new Request.Builder()
                        .url("https://suite-app.cloud.example/api/authservice/img-verifyCodes")
                        .build();

                // The shared client from RetrofitFactory runs the call synchronously on the io
                // thread.
                Call call = RetrofitFactory.getHttpClient().newCall(request);
                try {
                    okhttp3.Response response = call.execute();
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:" + "  response=" + response);
                    InputStream inputStream = response.body().byteStream();
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:" + inputStream);
                    ApiException.throwNullException(MyApplication.getContext(), 12, inputStream);
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        String value = headers.value(i);
                        String name = headers.name(i);
                        // The captcha key is taken from the Set-Cookie header whose value contains
                        // the key name. Only the "name=" prefix is removed, so any cookie
                        // attributes after it stay in mImgVerifyCode. If several headers match,
                        // the last one wins.
                        if ("Set-Cookie".equalsIgnoreCase(name) && value.contains("authService_img_verifyCode_key")) {
                            // For example, a value of authService_img_verifyCode_key=abc; Path=/
                            // leaves "abc; Path=/".
                            mImgVerifyCode = value.replace("authService_img_verifyCode_key=", "");
                        }
                        CommonLogger.d(TAG, "img_verifyCode: name=" + name + ",value=" + value);
                    }
                    CommonLogger.d(TAG, "subscribe: img_verifyCode=" + mImgVerifyCode);
                    // The body stream is decoded after the headers are read, then the response is
                    // closed.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    response.close();
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                } catch (IOException e) {
                    // An IOException from the call is handed to ApiException.throwException
                    // instead of emitting a bitmap.
                    ApiException.throwException();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<Bitmap>() {
                    // The bitmap goes to slot mCurrentPos, which is always INDEX_LOGIN here, only
                    // when that slot holds a LoginFragment; a null slot or another page drops it.
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + bitmap);
                        AppFragment appFragment = mAppFragments[mCurrentPos];
                        if (appFragment instanceof LoginFragment) {
                            ((LoginFragment) appFragment).setImageCode(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    // Loading is hidden on completion as well as on error.
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        hideLoading();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Runs after a failed login and asks for the user's login state. A value of 3 or more loads
     * the image captcha, which keeps the loading view up until it completes; a lower value, such
     * as 2, hides it now.
     */
    public void requestImgVerifyCode(final String userName) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Response<ApiResult<Integer>> response = userService.requestImgVerifyCode(userName).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 12);
                if (exception != null) {
                    throw exception;
                }
                Integer loginState = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + loginState);
                ApiException.throwNullException(MyApplication.getContext(), 12, loginState);
                emitter.onNext(loginState);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer loginState) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + loginState);
                        if (loginState >= 3) {
                            getImgVerifyCode();
                        } else {
                            hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Called once by settings and once by the admin, order-service organization or permissions
     * fetch. The second call opens MainActivity, and the counter is reset before that so a later
     * round starts at 0.
     */
    private void onSuccess() {
        mSuccessCount++;
        if (mSuccessCount == 2) {
            mSuccessCount = 0;
            startMainActivity();
        }
    }

    /**
     * The second completed or failed fetch hides the loading view. Successes and finishes are
     * counted apart, so a failed fetch can close loading without opening MainActivity.
     */
    private void onFinish() {
        mFinishCount++;
        if (mFinishCount == 2) {
            mFinishCount = 0;
            hideLoading();
        }
    }

    private void startWebActivity(String url) {
        WebActivity.start(LoginActivity.this, url, false);
    }

    /**
     * finish() removes the login screen, so Back from the main screen does not return to it.
     */
    private void startMainActivity() {
        MainActivity.start(LoginActivity.this);
        finish();
    }

    /**
     * Accepts only an 11-character phone number; empty, shorter or longer input gets a toast and
     * no request. Only the length is checked here. No loading view is shown, and success gives a
     * code-sent toast.
     */
    public void getVerifyCode(final String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.toast(getString(R.string.error_phone_input));
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                Response<ApiResult<Object>> response = userService.getPhoneVerifyCode(phone).execute();
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 2, true);
                if (exception != null) {
                    throw exception;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ToastUtil.toast(R.string.tip_code_send);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "getVerifyCode: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "getVerifyCode: onSubscribe:");
                    }
                });
    }

    /**
     * A new intent delivered to the running activity refreshes the user name on the current page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshUserName();
    }

    /**
     * Looks up the fragment for the current page through the adapter; only a LoginFragment is
     * asked to refresh its user name, so the quick login page is left as is.
     */
    private void refreshUserName() {
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getItem(index);
            if (fragment instanceof LoginFragment) {
                ((LoginFragment) fragment).setUserName();
            }
        }
    }

}
