/*
 * Logs the user in with account and password, or through QQ or WeChat via ShareSDK, and then
 * routes them on. Password login posts a login command. Third-party login asks the ShareSDK
 * platform for user info. Its listener callbacks are wrapped in Messages and processed by
 * handleMessage on the main looper, which calls thirdLogin with the platform's stored user id,
 * icon and name. Both paths handle results the same way. A user with a non-zero id goes to
 * BaseInfoCollectActivity when the domain status is 0, and otherwise to MainActivity; the hosting
 * activity then finishes. Any other outcome restores the button. hideLogin and showLogin toggle
 * the button and spinner as a pair around each attempt.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.BaseInfoCollectActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.activity.RegistActivity;
import com.welvilin.welvilin.ui.activity.ResetPwdActivity;
import com.welvilin.welvilin.utils.ToastHelper;

import java.util.HashMap;

public class LoginFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    /**
     * Values for Message.what sent by the ShareSDK listener callbacks; arg2 carries the platform
     * action.
     */
    private final static  int MSG_AUTH_CANCEL = 1;
    private final static  int MSG_AUTH_ERROR= 2;
    private final static  int MSG_AUTH_COMPLETE = 3;

    private Button mBtnLogin;
    private TextView mTvAccount;
    private TextView mTvPassword;
    private TextView mTvRegist;
    private TextView mTvForgetPwd;
    private ProgressBar mPbLoginLoading;

    private Handler mHandler;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initActionbar(R.string.login);
        initFields();
        // Because the handler is bound to the main looper with this as its callback, platform
        // listener results reach handleMessage on the main thread, where views can be touched.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    void initFields() {
        mBtnLogin = (Button)findById(R.id.btnLogin);
        mTvRegist = (TextView)findById(R.id.tvRegist);
        mTvForgetPwd = (TextView)findById(R.id.tvForgetPwd);

        mBtnLogin.setOnClickListener(this);
        mTvRegist.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);


        mTvAccount = (TextView)findById(R.id.tvAccount);
        mTvPassword = (TextView)findById(R.id.tvPassword);
        mPbLoginLoading = (ProgressBar)findById(R.id.pbLoginLoading);
        ((ImageButton)findById(R.id.ibQQLogin)).setOnClickListener(this);
        ((ImageButton)findById(R.id.ibWxLogin)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLogin) {
            String accout = mTvAccount.getText().toString();
            String password = mTvPassword.getText().toString();
            // Only an empty string is rejected here, so an account or password made only of spaces
            // still goes to startLogin.
            if (!accout.isEmpty() && !password.isEmpty()) {
                startLogin(accout, password);
            } else {
                ToastHelper.toast("用户名与密码不能为空！");
            }
        } else if (v == mTvRegist) {
            startActivity(new Intent(getActivity(), RegistActivity.class));
        } else if (v == mTvForgetPwd) {
            startActivity(new Intent(getActivity(), ResetPwdActivity.class));
        } else if (v.getId() == R.id.ibQQLogin) {
            ThirdPartLogin(QQ.NAME,this);
        } else if (v.getId() ==R.id.ibWxLogin) {
            ThirdPartLogin(Wechat.NAME,this);
        }

    }

    void startLogin(final String accout, final String password) {
        // The button is disabled before the command is posted. Every outcome either calls
        // showLogin or finishes the activity.
        hideLogin();
        this.postCommand(new RequestCommand<User>() {

            @Override
            public User execute() throws Exception {
                return UserManager.getInstance().getUserService().login(accout, password);
            }
        }, new CommandCallback<User>() {

            @Override
            public void onSuccess(User result) {
                // A null user and a user id of 0 are both treated as a failed login.
                if (result != null && result.getUserId() != 0) {
                    // A domain status of 0 sends the user to basic-info collection, flagged with
                    // fromLaunch=true; any other status goes to the main screen.
                    if (result.getDomainStatus() == 0) {
                        Intent intent = new Intent(LoginFragment.this.getContext(), BaseInfoCollectActivity.class);
                        intent.putExtra("fromLaunch", true);
                        startActivity(intent);
                    }
                    else
                    {
                        startActivity(new Intent(LoginFragment.this.getContext(), MainActivity.class));
                    }
                    // Finishing the hosting activity removes the login screen from the back stack
                    // after either route.
                    LoginFragment.this.getActivity().finish();
                } else {
                    ToastHelper.toast("登录失败，请检查用户名与密码！");
                    showLogin();
                }
            }

            @Override
            public void onFail(Exception ex) {
                // Restores the button with no toast, unlike the same failure in thirdLogin.
                showLogin();
            }
        });
    }

    void thirdLogin(final String openId,final String avatar,final String nickName) {
        this.postCommand(new RequestCommand<User>() {

            @Override
            public User execute() throws Exception {
                return UserManager.getInstance().getUserService().thirdLogin(openId,avatar,nickName);
            }
        }, new CommandCallback<User>() {

            @Override
            public void onSuccess(User result) {
                if (result != null && result.getUserId() != 0) {
                    if (result.getDomainStatus() == 0) {
                        Intent intent = new Intent(LoginFragment.this.getContext(), BaseInfoCollectActivity.class);
                        intent.putExtra("fromLaunch", true);
                        startActivity(intent);
                    }
                    else{
                        startActivity(new Intent(LoginFragment.this.getContext(), MainActivity.class));
                    }
                    LoginFragment.this.getActivity().finish();
                } else {
                    ToastHelper.toast("登录失败!");
                    showLogin();
                }
            }

            @Override
            public void onFail(Exception ex) {
                ToastHelper.toast("登录失败!");
                showLogin();
            }
        });
    }

    private void showLogin() {
        mBtnLogin.setText(R.string.login);
        mBtnLogin.setEnabled(true);
        mPbLoginLoading.setVisibility(View.GONE);
    }

    private void hideLogin() {
        mPbLoginLoading.setVisibility(View.VISIBLE);
        mBtnLogin.setText("");
        mBtnLogin.setEnabled(false);
    }

    /**
     * If the platform's authorization is still valid, this only removes the stored account. The
     * user-info request and hideLogin happen on a later click, once authorization is no longer
     * valid.
     */
    private void  ThirdPartLogin(String pf,PlatformActionListener paListener) {
        ShareSDK.initSDK(getContext());
        Platform plat=ShareSDK.getPlatform(pf);
        if(plat != null) {
            if(plat.isAuthValid()){
                plat.removeAccount(true);
            }else {
                plat.setPlatformActionListener(paListener);
                plat.SSOSetting(false);
                // Requests the authorized user's info; the result comes back through onComplete,
                // onError or onCancel with ACTION_USER_INFOR.
                plat.showUser(null);
                hideLogin();
            }
        }

    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Only user-info results are forwarded; callbacks for any other action are dropped.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg=new Message();
            msg.what=MSG_AUTH_COMPLETE;
            msg.arg2=action;
            // Both the platform and the result map are packed, but handleMessage reads only the
            // platform.
            msg.obj=new Object[]{plat,res};
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg=new Message();
            msg.what=MSG_AUTH_ERROR;
            msg.arg2=action;
            msg.obj=t;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg=new Message();
            msg.what=MSG_AUTH_CANCEL;
            msg.arg2=action;
            msg.obj=platform;
            mHandler.sendMessage(msg);
        }
    }

    //处理三方登录回调，成功时用三方用户信息登录
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            // Cancel just restores the button, with no message to the user.
            case MSG_AUTH_CANCEL: {
                showLogin();
                break;
            }
            case MSG_AUTH_ERROR: {
                showLogin();
                Throwable t = (Throwable) msg.obj;
                String text = "caught error: " + t.getMessage();
                ToastHelper.toast(text);
                break;
            }
            case MSG_AUTH_COMPLETE: {
                Object[] objs = (Object[]) msg.obj;
                Platform platform = (Platform) objs[0];
                // The user's identity is read from the platform's stored data, not from the result
                // map.
                String openId = platform.getDb().getUserId();
                String avatar = platform.getDb().getUserIcon();
                String nickName = platform.getDb().getUserName();
                // An empty open id counts as a failed third-party login, so thirdLogin is not
                // called.
                if(!StringUtils.isEmpty(openId)){
                    thirdLogin(openId,avatar,nickName);
                }else{
                    ToastHelper.toast("三方登录失败!");
                    showLogin();
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, and that method does
        // nothing for this plain Handler.
        return false;
    }

}
