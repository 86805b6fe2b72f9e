/*
 * Resets a forgotten password through phone verification and then signs in with the new password.
 * One button validates the phone number, starts the countdown button and requests an SMS code. The
 * other validates all four inputs, asks the user service to reset the password, and on success
 * logs in with the same number and the new password. A successful login finishes every activity in
 * ActivityStack and starts MainActivity. Input is copied from the text boxes into fields, and the
 * posted commands read those fields.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.ActivityStack;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.widget.CountTimeBtn;
import com.welvilin.welvilin.utils.CheckUtil;
import com.welvilin.welvilin.utils.ToastHelper;

public class ResetPwdFragment extends BaseFragment  implements View.OnClickListener{
    private CountTimeBtn mCtBtnCode;
    private EditText mEtMobile;
    private EditText mEtVerifyCode;
    private EditText mEtNewPwd;
    private EditText mEtConfirmPwd;
    private Button mBtnReset;

    /**
     * Trimmed copies of the inputs. The request commands read them when they run, so they hold
     * whatever the last button tap stored.
     */
    private String mMobile;
    private String mVerifyCode;
    private String mNewPwd;
    private String mConfirmPwd;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_reset_pwd;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.reset_password);
        initFields();
    }

    void initFields() {
        mCtBtnCode = (CountTimeBtn) findById(R.id.ctBtnCode);
        mCtBtnCode.setOnClickListener(this);
        mEtMobile = (EditText) findById(R.id.etMobile);
        mEtVerifyCode = (EditText) findById(R.id.etVerifyCode);
        mEtNewPwd = (EditText) findById(R.id.etNewPwd);
        mEtConfirmPwd = (EditText) findById(R.id.etConfirmPwd);
        mBtnReset = (Button) findById(R.id.btnReset);
        mBtnReset.setOnClickListener(this);
    }

    /**
     * Returns 0 when the number passes; otherwise it returns the string resource of the first
     * problem, checking for an empty number first and then for a failed CheckUtil.isMobile test.
     */
    private int checkPhone(String phone) {
        int rlt = 0;
        if (TextUtils.isEmpty(phone)) {
            rlt = R.string.acc_prmt_phone_empty;
        } else if (!CheckUtil.isMobile(phone)) {
            rlt = R.string.acc_prmt_phone_invalid;
        }

        return rlt;
    }

    /**
     * Checks run in a fixed order and the first failure wins: phone, code empty, code format,
     * password empty, password format, then confirmation mismatch. A result of 0 means every check
     * passed.
     */
    private int checkInput(String phone, String checkCode, String newPwd, String confirmPwd) {
        int rlt = checkPhone(phone);
        if (rlt != 0) {
            return rlt;
        }
        if (TextUtils.isEmpty(checkCode)) {
            rlt = R.string.acc_prmt_checkcode_empty;
        } else if (!CheckUtil.isValidCheckCode(checkCode)) {
            rlt = R.string.acc_prmt_checkcode_error;
        } else if (TextUtils.isEmpty(newPwd)) {
            rlt = R.string.acc_prmt_pwd_empty;
        } else if (!CheckUtil.isValidPwd(newPwd)) {
            rlt = R.string.acc_prmt_pwd_invalid;
        } else if (!newPwd.equals(mConfirmPwd)) {
            rlt = R.string.acc_prmt_pwd_diff;
        }

        return rlt;
    }

    void getVerifyCode() {
        mMobile = mEtMobile.getText().toString().trim();
        int resId = checkPhone(mMobile);
        if (resId != 0) {
            ToastHelper.toast(resId);
            return;
        }

        // The countdown starts before the request is sent, so it runs whether or not the code
        // request succeeds.
        mCtBtnCode.startTimer();
        this.postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return UserManager.getInstance().getUserService().getVerifycode(2, mMobile);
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

    void resetPwd() {
        mMobile = mEtMobile.getText().toString().trim();
        mVerifyCode = mEtVerifyCode.getText().toString().trim();
        // Both password fields are trimmed, so leading and trailing spaces are not part of the
        // password that is checked, sent and used for login.
        mNewPwd = mEtNewPwd.getText().toString().trim();
        mConfirmPwd = mEtConfirmPwd.getText().toString().trim();
        int rlt = checkInput(mMobile, mVerifyCode, mNewPwd, mConfirmPwd);
        if (rlt != 0) {
            ToastHelper.toast(rlt);
            return;
        }

        this.postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return UserManager.getInstance().getUserService().resetPassword(mMobile, mNewPwd, mVerifyCode);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    ToastHelper.toast("重置密码成功");
                    // Logs in with the values just sent, so the user does not have to type them
                    // again.
                    startLogin(mMobile, mNewPwd);
                } else {
                    ToastHelper.toast("重置密码失败");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("重置密码失败");
            }
        });

    }

    void startLogin(String accout, String password) {
        this.postCommand(new RequestCommand<User>() {
            @Override
            public User execute() throws Exception {
                return UserManager.getInstance().getUserService().login(accout, password);
            }
        }, new CommandCallback<User>() {
            @Override
            public void onSuccess(User result) {
                // A null user or a user id of 0 is treated as a failed login, the same as an
                // exception.
                if (result == null || result.getUserId() == 0) {
                    ToastHelper.toast("登录失败");
                    return;
                } else {
                    // All tracked activities are finished before MainActivity starts, so the reset
                    // and login screens do not remain behind it.
                    ActivityStack.finishAllActivity();
                    startActivity(new Intent(getActivity(), MainActivity.class));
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
        // Buttons are matched by reference to the fields set in initFields.
        if (v == mCtBtnCode) {
            getVerifyCode();
        } else if (v == mBtnReset) {
            resetPwd();
        }
    }
}
