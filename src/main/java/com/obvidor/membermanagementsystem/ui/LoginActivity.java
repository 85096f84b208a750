/*
 * Handles sign-in and in-app updates. On creation, checkUpdate asks the server for the latest
 * version; when that version is newer than the installed one, it offers a dialog whose confirm
 * button calls downloadFile. Download progress is stored in two fields and posted through handler
 * to a progress notification built by initNotifi. A finished APK is installed only after
 * isSignedLikeThisApp confirms it carries this app's package name and signatures; otherwise it is
 * deleted. The login button validates the two fields, posts them as JSON, saves the returned token
 * for later requests and opens MainActivity, while the other links open registration and password
 * recovery.
 */
package com.obvidor.membermanagementsystem.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.AutoInstall;
import com.obvidor.membermanagementsystem.ClearWriteEditText;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.LoginResponse;
import com.obvidor.membermanagementsystem.Response.UpdateResponse;
import com.obvidor.membermanagementsystem.utils.AppUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseAty implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    @ViewInject(R.id.account_et)
    private ClearWriteEditText mAccountEt;
    @ViewInject(R.id.password_et)
    private ClearWriteEditText mPasswordEt;
    @ViewInject(R.id.to_password_btn)
    private TextView mToPasswordBtn;
    @ViewInject(R.id.to_register_btn)
    private TextView mToRegisterBtn;
    @ViewInject(R.id.login_btn)
    private Button mLoginBtn;
    /**
     * 状态唯一标识
     **/
    public static final String TYPE = "type";
    /**
     * Folder under the external storage root where the update APK is saved as memberSystem.apk;
     * downloadFile and the install step both use this path.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/memberSystem/" + "File/";
    /**
     * Latest-version data set by checkUpdate. The update dialog callbacks and initNotifi read it,
     * and a download can only start from that dialog, so it is set by then.
     */
    private UpdateResponse updateResponse;
    /**
     * Progress notification builder created in initNotifi. initNotifi runs in onStarted, before
     * any onLoading progress message reaches handler.
     */
    NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    private NotificationManager mNotificationManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mLoginBtn.setOnClickListener(this);
        mToRegisterBtn.setOnClickListener(this);
        mToPasswordBtn.setOnClickListener(this);
        // Runs on every creation of the screen, before the user logs in, and sends whatever token
        // is currently stored.
        checkUpdate();
    }

    /***
     * 检测是否更新
     */
    private void checkUpdate() {
        RequestParams params = new RequestParams("https://api.membersys.example/api/User/GetSysVersion?type=false");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "获取最新版本数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        updateResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(),
                                UpdateResponse.class);
                        // The prompt appears only when the server's inVersion is strictly greater.
                        // For example, installed 5 and server 6 shows it, while equal values show
                        // nothing.
                        if (AppUtils.getVersionCode(mContext) < updateResponse.getInVersion()) {
                            // When isIsUpdate is true, the dialog cannot be dismissed by back or
                            // by an outside touch, and Cancel closes this login screen. Otherwise
                            // Cancel only closes the dialog.
                            new MaterialDialog.Builder(mContext).title("发现新版本")
                                    .content(updateResponse.getRemark())
                                    .positiveText("更新").negativeText("取消")
                                    .cancelable(!updateResponse.isIsUpdate())
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {
                                            downloadFile(updateResponse.getURL(),
                                                    BASE_PATH + "memberSystem.apk");
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {
                                            if (updateResponse.isIsUpdate()) {//强制更新
                                                finish();
                                            } else if (!updateResponse.isIsUpdate()) {//提示更新

                                            }
                                        }
                                    }).show();

                        }
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn://登录按钮
                if (TextUtils.isEmpty(mAccountEt.getText().toString())) {
                    NToast.shortToast(mContext, "请输入账号");
                    mAccountEt.setShakeAnimation();
                } else if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
                    NToast.shortToast(mContext, "请输入密码");
                    mPasswordEt.setShakeAnimation();
                } else {
                    // The loading dialog is opened here rather than inside login(); login's
                    // onFinished dismisses it.
                    LoadDialog.show(mContext);
                    login();
                }
                break;
            case R.id.to_register_btn://跳转注册
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.to_password_btn://跳转忘记密码
                startActivity(new Intent(mContext, FrogetPasswordActivity.class));
                break;
        }
    }

    /**
     * 登录请求
     */
    private void login() {
        JSONObject json = new JSONObject();
        try {
            json.put("Account", mAccountEt.getText().toString());
            json.put("Pwd", mPasswordEt.getText().toString());
            // Code is sent as a fixed value, not read from any field.
            json.put("Code", "123");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.membersys.example/api/User/PostLogin_app?pageGuid=YOUR_PAGE_GUID");
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "登录数据已返回");
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // On flag 10000, the token from the data content is stored under "token",
                    // which the Authorization headers of the other requests read. Finishing this
                    // activity keeps Back from returning to the login screen. Every other flag
                    // shows the server's message.
                    if (baseResponse.getFlag() == 10000) {
                        SPUtils.put(mContext, "token",
                                JsonMananger.jsonToBean(baseResponse.getDataContent(), LoginResponse.class).getToken());
                        startActivity(new Intent(mContext, MainActivity.class));
                        finish();
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Turns sendMsg codes into UI work on the UI thread. Code 1 redraws the progress notification
     * (id 0) from mCurrentProgress and mtotalProgress, and codes 2 and 3 show the completion and
     * failure toasts. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // 当前进度
                    int currentProgress = mCurrentProgress * 100 / mtotalProgress;
                    mBuilder.setProgress(mtotalProgress, mCurrentProgress, false);
                    mNotificationManager.notify(0, mBuilder.build());
                    break;
                case 2:
                    Toast.makeText(mContext, "文件下载完成", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, "文件下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });
    /**
     * Byte counts written by onLoading and read by the handler, which passes them straight to
     * setProgress as current and max. For example, current 500000 of total 2000000 draws a
     * quarter-full bar.
     */
    private int mCurrentProgress = 0;
    private int mtotalProgress = 0;

    /**
     * 下载文件
     */
    private void downloadFile(String url, String path) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        // Connect timeout of 5000 ms; a failure goes to onError, which shows the failure toast and
        // removes the notification.
        requestParams.setConnectTimeout(5000);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // Must run before onLoading, because handler message 1 uses mBuilder and
                // mNotificationManager.
                initNotifi();//初始化通知
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                mCurrentProgress = (int) current;
                mtotalProgress = (int) total;
                sendMsg(1);
            }

            @Override
            public void onSuccess(File result) {
                // The file reaches AutoInstall only after the package and signature check passes.
                // A mismatching file is deleted so it is not left at the save path, and the
                // failure toast is shown instead.
                if (isSignedLikeThisApp(result)) {
                    sendMsg(2);
                    AutoInstall.setUrl(BASE_PATH + "memberSystem.apk");
                    AutoInstall.install(LoginActivity.this);
                } else {
                    result.delete();
                    sendMsg(3);
                }
                // Removes the ongoing progress notification, which the user cannot swipe away.
                mNotificationManager.cancelAll();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                sendMsg(3);
                mNotificationManager.cancelAll();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 下载的安装包须与当前应用包名一致且签名相同
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Any missing piece counts as a mismatch: a null file, an archive the PackageManager
        // cannot parse, no signatures or a different package name all return false.
        if (apk == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo downloaded = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (downloaded == null || downloaded.signatures == null || downloaded.signatures.length == 0
                    || !getPackageName().equals(downloaded.packageName)) {
                return false;
            }
            // Arrays.equals requires the same number of signatures, in the same order, each one
            // equal. For example, the right package name signed with a different key returns
            // false.
            return Arrays.equals(downloaded.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 发送消息
     *
     * @param flag
     */
    private void sendMsg(int flag) {
        // Carries the code in msg.what so that handler decides the UI action; for example,
        // sendMsg(3) shows the failure toast.
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private void initNotifi() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The title includes the version string from updateResponse. setOngoing keeps the
        // notification in place until cancelAll removes it after the download ends.
        mBuilder
                .setContentTitle("memberSystem" + updateResponse.getVersion() + ".apk")
                .setContentIntent(getDefalutIntent(0))
                .setAutoCancel(true) //点击之后悬浮进度需消失
                .setTicker("开始下载了")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)//进度通知无法删除的开关
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    //获取默认Flag
    public PendingIntent getDefalutIntent(int flags) {
        // Wraps an empty Intent with request code 1 and the given flags; initNotifi passes 0 and
        // uses the result as the notification's content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }
}
