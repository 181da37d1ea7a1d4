/*
 * Runs the launch sequence. First comes a one-time privacy consent dialog, then a
 * notification-permission check, and then a delayed jump to the main or login screen, chosen by
 * the saved login result. Consent and a declined notification prompt are stored in MMKV, so later
 * launches skip straight to the steps still due. Navigation is driven by Handler messages sent
 * after a 2000 ms delay, and the handler acts only when allowJump is true. Destroying the activity
 * clears every pending message and the delayed consent runnable.
 */
package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.dialog.PrivacyDialog;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.push.NotificationUtils;
import com.elnora.yxc.util.UpgradeUtil;
import com.elnora.yxc.web.PrivacyAndServiceActivity;

public class WelcomeActivity extends AppActivity {

    //延时
    private static final int SPLASH_DELAY = 2000;
    //隐藏喷溅页消息
    private static final int MSG_WHAT_HIDE_SPLASH = 0;
    //隐藏主页
    private static final int MSG_WHAT_HIDE_MAIN = 1;
    private static final String TAG = "WelcomeActivity";
    //是否允许跳转的参数
    public static final String IS_JUMP = "allowJump";
    //是否读取过隐私协议的参数
    public static final String IS_READ_PRIVACY = "isReadPrivacy";
    //通知是否禁用的参数
    private static final String DISABLE_NOTIFY = "disableNotify";
    //是否允许跳转
    private boolean allowJump;

    public static void start(Context context, boolean allowJump) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(IS_JUMP, allowJump);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.app_color_login_error);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Defaults to true, so a plain launch without the start() extra still navigates onward;
        // start(context, false) keeps the user on this screen.
        allowJump = getIntent().getBooleanExtra(IS_JUMP, true);
        // A user who has not yet accepted the privacy terms sees the dialog after a 1000 ms delay;
        // one who has goes straight to the notification check.
        if (!MMKVHelper.getBoolean(IS_READ_PRIVACY, false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog();
                }
            }, 1000);
        } else {
            notifyPermission();
        }
    }

    /**
     * 检查通知权限，点击取消根据开关逻辑跳转
     */
    private void notifyPermission() {
        if (!NotificationUtils.areNotificationsEnabled(this)) {
            Log.d(TAG, "notifyPermission: disable");
            // The flag is set only when the user declines the notification dialog, so after one
            // refusal later launches go on without asking again.
            if (MMKVHelper.getBoolean(DISABLE_NOTIFY, false)) {
                doNext();
            } else {
                NotificationUtils.fakeNotify(this, R.drawable.ic_launcher, getString(R.string.app_name));
                showNotifyDialog();
            }
        } else {
            doNext();
        }
    }

    private void showNotifyDialog() {
        new PermissionDialog.Builder(getContext())
                .setTitle(getString(R.string.common_text_tips))
                .setMessage(getString(R.string.common_text_request_notify))
                .setCancelableType(3)
                .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                        // On Lollipop and later, this opens the app's notification settings,
                        // passing package and uid under both the platform extras and the
                        // app_package/app_uid keys. Older versions open the app details page
                        // instead. Both use REQUEST_CODE_NOTIFY.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // 打开应用通知设置页
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            String packageName = getPackageName();
                            int uid = getApplicationInfo().uid;
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                            intent.putExtra("app_package", packageName);
                            intent.putExtra("app_uid", uid);
                            startActivityForResult(intent, REQUEST_CODE_NOTIFY);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, REQUEST_CODE_NOTIFY);
                        }
                    }

                    @Override
                    public void onNegative() {
                        // Remembering the refusal stops the dialog on later launches; doNext then
                        // continues navigation right away.
                        MMKVHelper.putBoolean(DISABLE_NOTIFY, true);
                        ToastUtil.toast(String.format(getString(R.string.common_text_notify_tips), getString(R.string.app_name)));
                        doNext();
                    }
                })
                .build()
                .show();
    }

    private void doNext() {
        // Only a stored result whose isLogin() is true leads to the main page. Any other case,
        // such as no parsed result or a logged-out one, leads to the login page after the same
        // delay.
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null && loginResult.isLogin()) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_MAIN, SPLASH_DELAY);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SPLASH, SPLASH_DELAY);
        }
    }

    @Override
    protected void onRequestPermissionsResultFromNotify() {
        notifyPermission();
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog.Builder(getContext())
                .setTitle(getString(R.string.common_text_tips_warm))
                .setAPP_PRIVACY("https://www.portal.example/product/policy.html")
                .setAPP_SERVICE_URL("https://www.portal.example/product/service.html")
                .setMessage("https://www.portal.example/product/policy.html")
                .setCancelableType(3)
                .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                        // Saving consent before continuing means later launches skip this dialog.
                        // The application's deferred setup runs only after this first acceptance.
                        MMKVHelper.putBoolean(IS_READ_PRIVACY, true);
                        //延迟初始化，初始化是在第一次询问弹窗询问之后
                        MyApplication.getInstance().delayInit();
                        notifyPermission();
                    }

                    @Override
                    public void onNegative() {
                        // Declining ends the process at once, and the consent flag stays false, so
                        // the dialog appears again on the next launch.
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                }).build();
        //设置链接点击事件
        privacyDialog.setOnLinkUrlListener(new PrivacyDialog.OnLinkUrlListener() {
            @Override
            public void linkUrl(String title, String url) {
                PrivacyAndServiceActivity.start(WelcomeActivity.this, url, title);
            }
        });
        privacyDialog.show();
    }


    private void jumpToLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish() removes the welcome screen so Back does not return to it; the same applies to
        // jumpToMainPage.
        finish();
    }

    private void jumpToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * MSG_WHAT_HIDE_SPLASH leads to login and MSG_WHAT_HIDE_MAIN leads to main. With allowJump
     * false, both are consumed without navigating.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (allowJump) {
                if (msg.what == MSG_WHAT_HIDE_SPLASH) {
                    jumpToLoginPage();
                } else if (msg.what == MSG_WHAT_HIDE_MAIN) {
                    jumpToMainPage();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        //销毁时再次检查更新
        new UpgradeUtil().checkUpgrade(null, false, null);
        // Removing every callback and message drops both the pending splash jump and the delayed
        // privacy runnable, so nothing navigates or shows a dialog after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected MvpPresenter initPresenter() {
        // This screen has no presenter, so the base class gets null.
        return null;
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }
}
