/*
 * Enforces real-name verification and a play-time limit over the app's activities. init registers
 * lifecycle callbacks that keep a list of live activities, and the last entry in that list hosts
 * every dialog. On each resume, unless the vs flag is set, a delayed task either syncs auth info
 * once or re-shows the dialog DialogManager last recorded. After the sync, check picks a dialog
 * from the stored user record, or for a verified minor queries the remaining time. The remaining
 * seconds drive a Timer countdown that posts a lock dialog to the main thread, and that dialog's
 * exit button ends the process.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AuthSDK {

    /**
     * Created on the first getInstance call. init must run before anything else, because mHandler,
     * mContext and the lifecycle callbacks are only set there.
     */
    private static volatile AuthSDK mInstance;

    public static AuthSDK getInstance() {
        synchronized (AuthSDK.class) {
            if(mInstance == null) mInstance = new AuthSDK();
        }

        return mInstance;
    }

    /**
     * Activities kept in the order they were first created or resumed, with no duplicates. A
     * re-resumed activity keeps its old position, because it is not added again.
     */
    List<Activity> mActivityList = new ArrayList<>();

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    private Handler mHandler;

    /**
     * True until the first check task runs. While it is true, a resume calls sync; afterwards, a
     * resume calls resumeDlg.
     */
    private boolean mNeedSync = true;
    /**
     * Set when sync posts its check task. Because it is never cleared here, later sync calls
     * return early, so the task is posted at most once.
     */
    private boolean mReq = false;

    private Context mContext;

    private boolean mTimerRunning = false;

    private Timer mTimer;

    public static final long SECOND = 1000;

    /**
     * Seconds left for a minor. It is set from the server reply and decremented on the Timer
     * thread.
     */
    private long mSurplusTime;

    /**
     * The Handler is bound to the main looper, so every task posted through it, and every dialog
     * those tasks show, runs on the UI thread. Registering on the application context makes the
     * callbacks fire for every activity.
     */
    public void init(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

        mActivityLifecycleCallbacks = new LifecycleCallbacks(this);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Returns null when no activity is tracked. The dialog methods check for null; isInstall
     * relies on its catch block to turn that case into false.
     */
    private Activity getContext() {
        Logger.print("AuthSDK", mActivityList);

        if(mActivityList.isEmpty()) return null;

        return mActivityList.get(mActivityList.size() - 1);
    }

    /**
     * Accepts the third-party identity: it clears dialogs, shows a toast, and saves the id as the
     * user id so later AuthInfo lookups find it. For a minor, it then starts the remaining-time
     * query.
     */
    private void onUseThird(Context context, AuthInfo ai) {
        DialogManager.get().clearDialogs();

        ToastUtil.show(context, String.format("%s%s", "虫虫助手", "快速认证成功，正在开始游戏~"));

        ConfigManager.get().saveUserId(ai.getId());

        if(!ai.isAdult()) { // 未成年
            checkTeenagerGameTime();
        }
    }

    /**
     * Waits 600 ms before deciding what to do. The host activity is read through getContext when
     * the task runs, not taken from act.
     */
    final void onResume(Activity act) {
        Runnable reqTask = new Runnable() {
            @Override
            public void run() {
                if(mNeedSync) {
                    sync();
                } else {
                    resumeDlg();
                }
            }
        };

        HandlerUtil.postDelayed(mHandler, reqTask, 600);
    }

    /**
     * Any failure yields false, including a package that is not installed or no tracked activity.
     */
    private boolean isInstall(String pkg) {
        if(TextUtils.isEmpty(pkg)) return false;

        try {
            getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores the last tracked dialog type only if that dialog is not currently visible; a dialog
     * still showing is left alone. Dialogs are cleared before the matching one is shown again.
     */
    private void resumeDlg() {
        Class clz = DialogManager.get().getCurrentDialogClass();
        if(clz == null) return;

        Dialog dlg = DialogManager.get().findDialog(getContext(), clz);
        if(dlg != null && dlg.isShowing()) return;

        DialogManager.get().clearDialogs();

        if(clz == AuthDialog.class) {
            showAuthDlg();

            return;
        }

        if(clz == AuthTipDialog.class) {
            showAuthTipDlg();

            return;
        }

        if(clz == AdultTimeOverDialog.class) {
            showAdultTimeOverDlg();

            return;
        }

        // The third-party prompt needs an AuthInfo. If the stored third-party id no longer yields
        // one, the plain auth dialog is shown without the third-party option.
        if(clz == ThirdAuthTipDialog.class) {
            AuthInfo ai = AuthInfo.of(ConfigManager.get().getThirdUserId());
            if(ai != null) {
                showUseThirdAuthTipDlg(ai);
            } else {
                showAuthDlg(null);
            }
        }
    }

    private void sync() {
        // A showing sync dialog stops here. Any exception from the lookup, such as one from a null
        // dialog, is ignored and the sync continues.
        try {
            Dialog dlg = DialogManager.get().getSyncDialog(getContext());
            Logger.print("AuthSDK", dlg);
            if(dlg.isShowing()) return;
        } catch (Exception e) {}

        if(mReq) return;

        mReq = true;

        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                final AuthInfo ai = AuthInfo.of(ConfigManager.get().getUserId());
                // A verified adult needs no server sync. Every other state goes to the server,
                // including no stored user.
                if(ai != null) {
                    if(ai.isVerified() && ai.isAdult()) {
                        mNeedSync = false;

                        return;
                    }
                }

                // Cleared before the request is made, so resumes that happen while it is in flight
                // call resumeDlg instead of syncing again.
                mNeedSync = false;

                syncGameAuthInfo();
            }
        };

        HandlerUtil.postDelayed(mHandler, checkTask, 500);
    }

    /**
     * Both outcomes run check. After a failed sync, the error message is shown as a toast and the
     * locally stored state is still evaluated.
     */
    private void syncGameAuthInfo() {
        AuthRequest req = new SyncAuthInfoRequest(mContext);

        req.setCallback(new AuthRequest.Callback() {
            @Override
            public void onSuccess(Object res) {
                check();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(mContext, msg);

                check();
            }
        });

        req.execute();
    }

    /**
     * The first button opens the auth dialog with the third-party option. The second accepts the
     * third-party identity directly.
     */
    private void showUseThirdAuthTipDlg(final AuthInfo thirdAi) {
        final Activity activity = getContext();
        if(activity == null || activity.isFinishing()) return;

        View.OnClickListener notRealNameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthDlg(thirdAi);
            }
        };

        View.OnClickListener realNameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseThird(activity, thirdAi);
            }
        };

        DialogManager.get().showUseThirdTipDialog(activity,
                String.format("游客（未实名用户）请完成实名认证才可游戏。\n当前游戏已接入%s快速认证服务。如果您%s通过了国家网络防沉迷实名认证系统的真实认证，此服务可帮助您:",
                        "虫虫助手",
                        TextUtils.isEmpty("虫虫助手") ? "" : "已经在虫虫助手"),
                notRealNameListener,
                realNameListener);
    }

    /**
     * Both conditions must hold: the config switch is on and the configured package is installed.
     */
    private boolean supportThirdAuth() {
        return ConfigManager.get().isThirdAuthEnabled()
                && isInstall(ConfigManager.get().getThirdPackageName());
    }

    /**
     * If the auth flag is off, nothing happens. With no stored user, the third-party prompt
     * appears when a third-party id parses, otherwise the tip dialog appears. An unverified user
     * gets the auth dialog, and a verified minor triggers the time query.
     */
    private void check() {
        DialogManager.get().clearDialogs();

        if(!needAuth()) return;

        AuthInfo ai = AuthInfo.of(ConfigManager.get().getUserId());
        if(ai == null) {
            if(supportThirdAuth()) {
                ThirdAuthHelper.prepare();

                AuthInfo tai = AuthInfo.of(ConfigManager.get().getThirdUserId());
                if(tai != null) { // 尝试第三方登陆
                    showUseThirdAuthTipDlg(tai);

                    return;
                }
            }

            showAuthTipDlg();

            return;
        } // userId = null

        if(!ai.isVerified()) {
            showAuthDlg();

            return;
        } // isVerified = false

        if(!ai.isAdult()) { // 未成年
            checkTeenagerGameTime();
        }
    }

    /**
     * 查询未成年剩余时间
     */
    public void checkTeenagerGameTime() {
        // A request error is treated the same as exhausted time and shows the lock dialog.
        AuthRequest req = new CheckTimeRequest(mContext);

        req.setCallback(new AuthRequest.Callback() {
            @Override
            public void onSuccess(Object res) {
                checkRemainTime((RemainTime) res);
            }

            @Override
            public void onError(int code, String msg) {
                showAdultTimeOverDlg();
            }
        });

        req.execute();
    }

    /**
     * Runs after a successful auth and re-reads the stored record. Only a verified minor triggers
     * the time query.
     */
    private void showTeenagerGameTimeByAuthForNotAdult() {
        if(!needAuth()) return;

        AuthInfo ai = AuthInfo.of(ConfigManager.get().getUserId());
        if(ai != null) {
            if(ai.isVerified()) {
                if(!ai.isAdult()) {
                    checkTeenagerGameTime();
                }
            }
        }
    }

    /**
     * Auth is skipped only when the flag equals that exact string. Null or any other value means
     * auth is required.
     */
    private boolean needAuth() {
        String authFlag = ConfigManager.get().getAuthFlag();
        return authFlag == null
                || !TextUtils.equals(authFlag, "no_need_auth");
    }

    private void checkRemainTime(RemainTime rt) {
        if(rt == null || rt.isOver()) { // 返回null或者时间用完，锁定游戏
            showAdultTimeOverDlg();

            return;
        }

        // If a countdown is already running, startCountDown returns early. The running task then
        // keeps decrementing this new value.
        mSurplusTime = rt.getRemainSeconds();

        startCountDown(); // 开始倒计时
    }

    /**
     * Ticks every second, the first one SECOND from now. For example, 3 remaining seconds give ticks
     * at 1, 2 and 3 s, leaving 2, 1 and 0, so the lock shows at 3 s. The dialog is posted to mHandler because
     * Timer runs on its own thread.
     */
    private void startCountDown() {
        if(mTimerRunning) return;
        else mTimerRunning = true;

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                --mSurplusTime;

                // The test is below 1 rather than equal to 0, so a starting value of 0 drops to -1
                // and locks on the first tick.
                if(mSurplusTime < 1) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            showAdultTimeOverDlg();
                        }
                    };

                    HandlerUtil.post(mHandler, r);

                    // Cancelling from inside the task stops any further runs. Timer.cancel lets
                    // the current run finish.
                    cancelCountDown();
                }
            }
        }, SECOND, SECOND);
    }

    /**
     * Clearing mTimerRunning lets a later checkRemainTime start a new Timer.
     */
    private void cancelCountDown() {
        if(mTimer != null && mTimerRunning) {
            mTimerRunning = false;
            mTimer.cancel();
        }
    }

    /**
     * Uses the configured tip, or the built-in text when that tip is empty. Confirm leads to the
     * auth dialog; exit ends the process with status -1.
     */
    private void showAuthTipDlg() {
        final Activity activity = getContext();
        if(activity == null || activity.isFinishing()) return;

        String tip = ConfigManager.get().getTipMessage();
        if(TextUtils.isEmpty(tip)) tip = "游客（未实名用户）请完成实名认证才可游戏。";

        DialogManager.get().showAuthTipDialog(activity,
                tip,
                new AuthTipDialog.Listener() {

                    @Override
                    public void onConfirm() {
                        showAuthDlg();
                    }

                    @Override
                    public void onExit() {
                        System.exit(-1);
                    }
                });
    }

    /**
     * The third-party option is offered only when it is supported and the stored third-party id
     * parses.
     */
    private void showAuthDlg(){
        AuthInfo thirdAi = supportThirdAuth() ? AuthInfo.of(ConfigManager.get().getThirdUserId()) : null;
        showAuthDlg(thirdAi);
    }

    /**
     * Whether thirdAi is null decides if the dialog shows the third-party button. On a successful
     * auth the dialogs are cleared and the minor check runs; on failure the dialogs are only
     * cleared.
     */
    private void showAuthDlg(final AuthInfo thirdAi) {
        final Activity activity = getContext();
        if(activity == null || activity.isFinishing()) return;

        DialogManager.get().showAuthDialog(activity,
                thirdAi != null,
                new AuthDialog.OnResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        DialogManager.get().clearDialogs();

                        if(success) {
                            showTeenagerGameTimeByAuthForNotAdult();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUseThird(activity, thirdAi);
                    }
                });
    }

    /**
     * With no usable activity to host the lock dialog, the process exits at once instead.
     */
    private void showAdultTimeOverDlg() {
        final Activity activity = getContext();
        if(activity == null || activity.isFinishing()) {
            System.exit(-1);
            return;
        }

        String tip = ConfigManager.get().getAdultTip();
        if(TextUtils.isEmpty(tip)) tip = "根据未成年人防沉迷保护法，您今日不允许进行登陆，您可在周五，周六，周日及节假日20:00-21:00进行游戏。";

        DialogManager.get().showAdultTimeOverDialog(activity,
                tip,
                new AdultTimeOverDialog.OnExitListener() {
                    @Override
                    public void onExit() {
                        System.exit(-1);
                    }
                });
    }

    /**
     * Falls back to the context passed to init when no activity is tracked.
     */
    public Context getCurrentContext() {
        final Activity ctx = getContext();

        return ctx == null ? mContext : ctx;
    }

    /**
     * Keeps the SDK's activity list in step with activity lifecycles. Android delivers these
     * callbacks on the main thread.
     */
    static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        final AuthSDK sdk;

        LifecycleCallbacks(AuthSDK sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both creation and resume add the activity, so the contains check keeps each activity
            // in the list only once.
            if(!sdk.mActivityList.contains(activity)) sdk.mActivityList.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The activity is removed so getContext no longer returns it, and DialogManager is
            // told about the destruction.
            sdk.mActivityList.remove(activity);

            DialogManager.get().onActivityDestroyed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(!sdk.mActivityList.contains(activity)) sdk.mActivityList.add(activity);

            // The activity is tracked before this return, so getContext still sees it even when
            // checks are off.
            if(AuthApplication.getIns().isVs()) return;

            sdk.onResume(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }
}
