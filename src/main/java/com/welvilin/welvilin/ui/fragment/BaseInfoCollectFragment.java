/*
 * Lets the user pick one date, shown as yyyy/MM/dd, and sends it as the start time of a task with
 * type 1007 and subtype 0 for the current user. The boolean "fromLaunch" intent extra sets the
 * mode. When it is set, the tip is hidden, the date starts empty, and confirming calls addTask,
 * which opens MainActivity whether the request succeeds or fails. Otherwise the user's stored
 * start time fills the field, and confirming calls modifyTask, which closes the screen only when
 * the request succeeds. The date picker writes mTimeStamp and onClick reads it, while showLoading
 * and hideLoading lock and unlock the OK button around each request.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseInfoCollectFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvTip;
    private TextView mTvBirthday;
    private FrameLayout mFlBirthday;
    private Button mBtnOk;
    private ProgressBar mPbLoading;

    /**
     * Chosen date in epoch milliseconds; 0 means no date yet, and onClick refuses to submit while
     * it is 0.
     */
    private long mTimeStamp = 0;

    /**
     * Read from the intent in afterCreate before initFields runs, because initFields uses it to
     * decide whether the tip is visible.
     */
    private boolean mFromLaunch = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_base_info_collect;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        mFromLaunch = getActivity().getIntent().getBooleanExtra("fromLaunch", false);
        if (mFromLaunch) {
            initActionbar(0, "量身定制");
        } else {
            initActionbar("量身定制");
        }
        initFields();

        if (!mFromLaunch) {
            // mTimeStamp takes the stored value even when it is not positive, but only a positive
            // value is shown, so a stored 0 leaves the field blank and still blocks submission
            // until a date is picked.
            mTimeStamp = UserManager.getInstance().getUserService().getCurrentUser().getStartTime();
            if (mTimeStamp > 0) {
                // MM and dd are zero-padded, so month 3 and day 5 of a year render as year/03/05.
                SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mTimeStamp);
                String setDate = formater.format(calendar.getTime());
                mTvBirthday.setText(setDate);
            }
        }
    }

    void initFields() {
        mFlBirthday = (FrameLayout) findById(R.id.flBirthday);
        mFlBirthday.setOnClickListener(this);
        mTvBirthday = (TextView) findById(R.id.tvBirthday);
        mTvTip = (TextView) findById(R.id.tvTip);

        if (mFromLaunch) {
            mTvTip.setVisibility(View.GONE);
        } else {
            mTvTip.setVisibility(View.VISIBLE);
        }
        mBtnOk = (Button) findById(R.id.btnOk);
        mBtnOk.setOnClickListener(this);
        mPbLoading = (ProgressBar) findById(R.id.pbLoading);
    }

    private void showDateDialog() {
        // The picker always opens on today's date, not on a date picked earlier or loaded from the
        // user.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        Dialog dateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
                Calendar calendar = Calendar.getInstance();
                // Calendar.set(y, m, d) changes only the date fields, so mTimeStamp keeps the
                // current time of day rather than midnight; DatePicker and Calendar both use
                // 0-based months, so no month adjustment is needed.
                calendar.set(year, monthOfYear, dayOfMonth);
                String setDate = formater.format(calendar.getTime());
                mTimeStamp = calendar.getTimeInMillis();
                mTvBirthday.setText(setDate);
            }
        }, year, monthOfYear, dayOfMonth);

        // Cancelling the dialog leaves both mTimeStamp and the shown text as they were.
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setCancelable(true);
        dateDialog.show();
    }

    /**
     * Both callbacks ignore the outcome and move on to MainActivity, finishing this activity, so a
     * failed add does not keep the user on this screen.
     */
    private void addTask(final int userId, final int type, final int subType, final long startTime) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return DomainManager.getInstance().getDomainService().addTask(userId, type, subType, startTime);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                hideLoading();
                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finish();
            }

            @Override
            public void onFail(Exception e) {
                hideLoading();
                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * On success the activity finishes whatever Boolean the service returned; on failure it shows
     * a toast and stays, with the button re-enabled so the user can retry.
     */
    private void modifyTask(final int userId, final int type, final int subType, final long startTime) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return DomainManager.getInstance().getDomainService().modifyTask(userId, type, subType, startTime);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                hideLoading();
                getActivity().finish();

            }

            @Override
            public void onFail(Exception e) {
                hideLoading();
                ToastHelper.toast("失败");
            }
        });
    }

    /**
     * Undoes showLoading: restores the OK label, re-enables the button and hides the spinner.
     */
    private void hideLoading() {
        mBtnOk.setText(R.string.ok);
        mBtnOk.setEnabled(true);
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Clearing the label and disabling the button stops a second request from being posted while
     * one is pending.
     */
    private void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
        mBtnOk.setText("");
        mBtnOk.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The action bar's right button skips date collection and goes straight to MainActivity.
        if (v.getId() == R.id.actionbar_right_btn) {
            startActivity(new Intent(getContext(), MainActivity.class));
            getActivity().finish();
        } else if (v.getId() == R.id.flBirthday) {
            showDateDialog();
        } else if (v.getId() == R.id.btnOk) {
            if (mTimeStamp == 0) {
                ToastHelper.toast("请输入宝宝生日或预产期");
            } else {
                showLoading();

                User user = UserManager.getInstance().getUserService().getCurrentUser();
                if (mFromLaunch) {
                    addTask(user.getUserId(), 1007, 0, mTimeStamp);
                } else {
                    modifyTask(user.getUserId(), 1007, 0, mTimeStamp);
                }
            }
        }
    }
}
