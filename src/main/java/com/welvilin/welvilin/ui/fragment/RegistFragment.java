/*
 * Registration screen that requests an SMS verification code, checks the form, registers the
 * account and then logs in with the same credentials. The check helpers return the string resource
 * of the first problem found, or 0 when the input passes, and that resource is shown as a toast.
 * Form values are copied into fields before the request is posted because the background execute
 * reads them later. After a successful login the whole activity stack is finished and either the
 * basic-info collection screen or the main screen opens, depending on the user's domainStatus.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.ActivityStack;
import com.welvilin.welvilin.ui.activity.BaseInfoCollectActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.widget.CountTimeBtn;
import com.welvilin.welvilin.utils.CheckUtil;
import com.welvilin.welvilin.utils.ToastHelper;

public class RegistFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Countdown button that both requests the code and runs its timer.
     */
    private CountTimeBtn mCtBtnCode;//点击获取验证码
    private TextView mTvAcceptLicense;//接受协议
    private EditText mEtMobile;//手机号码
    private EditText mEtVerifyCode;//验证码
    private EditText mEtPwd;//密码
    private EditText mEtNickname;//你的昵称
    private Button mBtnRegist;//注册按钮

    /**
     * Trimmed form values captured in doRegist; the register request and the follow-up login read
     * them.
     */
    private String mMobile;
    private String mVerifyCode;
    private String mPassword;
    private String mNickname;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_regist;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.regist);
        initFields();
    }

    void initFields() {
        mCtBtnCode = (CountTimeBtn) findById(R.id.ctBtnCode);
        mCtBtnCode.setOnClickListener(this);

        mTvAcceptLicense = (TextView) findById(R.id.tvAcceptLicense);
        Spanned licenseSp = Html.fromHtml(getString(R.string.accept_license));
        mTvAcceptLicense.setText(licenseSp);
        mTvAcceptLicense.setOnClickListener(this);

        mEtMobile = (EditText) findById(R.id.etMobile);
        mEtVerifyCode = (EditText) findById(R.id.etVerifyCode);
        mEtPwd = (EditText) findById(R.id.etPwd);
        mEtNickname = (EditText) findById(R.id.etNickname);

        mBtnRegist = (Button) findById(R.id.btnRegist);
        mBtnRegist.setOnClickListener(this);

    }

    /**
     * Empty gives the "phone empty" message, a failed mobile-format check gives "phone invalid",
     * otherwise 0.
     */
    private int checkPhone(String phone) {
        return TextUtils.isEmpty(phone) ? R.string.acc_prmt_phone_empty
                : !CheckUtil.isMobile(phone) ? R.string.acc_prmt_phone_invalid : 0;
    }

    /**
     * Checks run in a fixed order (phone, code empty, code format, password empty, password
     * format), and only the first failure is reported; the nickname is never checked.
     */
    private int checkInput(String phone, String checkCode, String pwd) {
        int rlt = checkPhone(phone);
        if (rlt == 0) {
            if (TextUtils.isEmpty(checkCode)) {
                rlt = R.string.acc_prmt_checkcode_empty;
            } else if (!CheckUtil.isValidCheckCode(checkCode)) {
                rlt = R.string.acc_prmt_checkcode_error;
            } else if (TextUtils.isEmpty(pwd)) {
                rlt = R.string.acc_prmt_pwd_empty;
            } else if (!CheckUtil.isValidPwd(pwd)) {
                rlt = R.string.acc_prmt_pwd_invalid;
            }
        }

        return rlt;
    }

    void getVerifyCode() {
        // The phone number is trimmed before both the check and the request.
        final String phone = mEtMobile.getText().toString().trim();
        int resId = checkPhone(phone);
        if (resId != 0) {
            ToastHelper.toast(resId);
        } else {
            // The countdown starts before the request is sent, so it runs even when sending the
            // code fails.
            mCtBtnCode.startTimer();
            postCommand(new RequestCommand<Boolean>() {

                @Override
                public Boolean execute() throws Exception {
                    return UserManager.getInstance().getUserService().getVerifycode(1, phone);
                }

            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    ToastHelper.toast(result ? "成功获取验证码，请查收短信" : "获取验证码失败");
                }

                @Override
                public void onFail(Exception e) {
                    ToastHelper.toast("获取验证码失败");
                }
            });
        }
    }

    void doRegist() {
        // Stored in fields rather than locals because the posted command and its callback read
        // them after this method returns.
        mMobile = mEtMobile.getText().toString().trim();
        mVerifyCode = mEtVerifyCode.getText().toString().trim();
        mPassword = mEtPwd.getText().toString().trim();
        mNickname = mEtNickname.getText().toString().trim();
        if (mNickname == null)
            mNickname = "";

        // A nonzero result is a string resource id and is shown directly as a toast.
        int rlt = checkInput(mMobile, mVerifyCode, mPassword);
        if (rlt != 0) {
            ToastHelper.toast(rlt);
        } else {
            postCommand(new RequestCommand<Boolean>() {

                @Override
                public Boolean execute() throws Exception {
                    return UserManager.getInstance().getUserService().register(mMobile, mPassword, mVerifyCode, mNickname);
                }

            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        ToastHelper.toast("注册成功");
                        // Logs in with the just-registered mobile and password, so the user does
                        // not have to type them again.
                        startLogin(mMobile, mPassword);//成功之后登陆
                    } else {
                        ToastHelper.toast("注册失败");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ToastHelper.toast("注册失败");
                }
            });
        }
    }

    void startLogin(final String accout, final String password) {
        postCommand(new RequestCommand<User>() {

            @Override
            public User execute() throws Exception {
                return UserManager.getInstance().getUserService().login(accout, password);
            }

        }, new CommandCallback<User>() {
            @Override
            public void onSuccess(User result) {
                // A null user or a user id of 0 both count as a failed login.
                if (result == null || result.getUserId() == 0) {
                    ToastHelper.toast("登录失败");
                } else {
                    // All open activities are finished first, so back from the next screen does
                    // not return to registration.
                    ActivityStack.finishAllActivity();
                    // domainStatus 0 sends the user to basic-info collection with "fromLaunch"
                    // set; any other value goes straight to the main screen.
                    if (result.getDomainStatus() == 0) {//第一次登陆的时候，domainStatus为0
                        Intent intent = new Intent(getContext(), BaseInfoCollectActivity.class);
                        intent.putExtra("fromLaunch", true);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getContext(), MainActivity.class));//登陆两次进来就只需要进入程序
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("登录失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view references, not ids.
        if (v == mCtBtnCode) {
            getVerifyCode();
        } else if (v == mBtnRegist) {
            doRegist();
        }
    }
}
