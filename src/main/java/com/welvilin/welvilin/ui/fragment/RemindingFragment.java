/*
 * Shows the task that DDAlarmManager reports as currently due, plays a sound once, and lets the
 * user either dismiss the screen or complete the task. On creation the views are filled before the
 * sound starts, and then refreshAlarm is called on the manager. onNewIntent replays the sound and
 * reloads the task, so a later reminder replaces what is shown. mPlayer holds the live MediaPlayer
 * and is released on completion, on error or when the fragment is destroyed.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindingFragment extends BaseFragment implements View.OnClickListener{
    private MediaPlayer mPlayer;
    private TextView mTvDreamTitle;
    private TextView mTvTaskTitle;
    private TextView mTvRemindingTime;
    private TextView mTvRemindingType;
    private LinearLayout mLlIgnore;
    private LinearLayout mLlDone;

    /**
     * Task last read by loadData. It stays null when the manager has no current task, and in that
     * case the done button does nothing.
     */
    private Task mTask;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_reminding;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initFields();
        playAlarm();

        DDAlarmManager.getInstance().refreshAlarm();
    }

    public void onNewIntent(Intent intent) {
        playAlarm();
        loadData();
    }

    void initFields() {
        mLlIgnore = (LinearLayout) findById(R.id.llIgnore);
        mLlIgnore.setOnClickListener(this);
        mLlDone = (LinearLayout) findById(R.id.llDone);
        mLlDone.setOnClickListener(this);
        mTvDreamTitle = (TextView) findById(R.id.tvRemindingDream);
        mTvTaskTitle = (TextView) findById(R.id.tvRemindingTask);
        mTvRemindingTime = (TextView) findById(R.id.tvRemindingTime);
        mTvRemindingType = (TextView) findById(R.id.tvRemindingMode);

        loadData();
    }

    private void loadData() {
        mTask = DDAlarmManager.getInstance().getCurrentRemindTask();
        if (mTask != null) {
            mTvDreamTitle.setText(mTask.getDreamTitle());
            mTvTaskTitle.setText(mTask.getTitle());
            // getRemindTime is taken as epoch milliseconds and formatted in the device's default
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            Date date = new Date(mTask.getRemindTime());
            String remindTime = sdf.format(date);
            mTvRemindingTime.setText(remindTime);
            refreshRepeatDesc(mTask.getType());
        }
    }

    private void refreshRepeatDesc(int repeat) {
        // The task type picks the label, and the suffix is appended afterwards. Type 2 yields the
        // weekly label plus the suffix, and any type outside 1 to 4 falls back to the
        // single-occurrence label with its leading space.
        String repeatStr = " 单次";

        switch (repeat) {
            case 0: {
                repeatStr = " 单次";
            }
            break;

            case 1: {
                repeatStr = "每日";
            }
            break;

            case 2: {
                repeatStr = "每周";
            }
            break;

            case 3: {
                repeatStr = "每月";
            }
            break;

            case 4: {
                repeatStr = "每年";
            }
            break;
        }

        mTvRemindingType.setText(repeatStr + "提醒");
    }


    private MediaPlayer getMPlayer(int resourceId)
    {
        // Assigns the new player to mPlayer as well as returning it. MediaPlayer.create returns
        // null when the resource cannot be prepared, which is what playAlarm checks for.
        mPlayer = MediaPlayer.create(this.getContext(), resourceId);
        return mPlayer;
    }

    private void releaseMPlayer()
    {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void playAlarm() {
        // A player left over from an earlier call is stopped and released first, so the earlier
        // sound does not keep playing; getMPlayer then overwrites mPlayer.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }

        MediaPlayer player = getMPlayer(R.raw.alarm);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMPlayer();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releaseMPlayer();
                    return false;
                }
            });

            // The sound plays once, and the completion listener then releases the player and
            // leaves mPlayer null.
            player.setLooping(false);
            player.start();
        }
    }

    private void modifyTaskStatus(final Task task) {
        this.postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // Every field of the task is passed through unchanged except the final argument,
                // which is always 1, the same value the done button compares getStatus against.
                return TaskManager.getInstance().getTaskService().modifyTask(task.getDreamId(), task.getId(), task.getRemindTime(),
                        task.getLoopStartTime(), task.getLoopEndTime(), task.getTitle(), task.getType(), 1);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only a true result opens the detail screen for this task and closes the
                // reminder. A false result and an exception both show the same failure toast and
                // leave the screen open.
                if(result) {
                    Intent intent = new Intent(getContext(), TaskContentDetailActivity.class);
                    intent.putExtra("taskId", task.getId());
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ToastHelper.toast("失败!");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败!");
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llIgnore) {
            getActivity().finish();
        } else if (v.getId() == R.id.llDone) {
            if (mTask != null) {
                // A task whose status is already 1 needs no request, so it goes straight to its
                // detail screen.
                if (mTask.getStatus() == 1) {
                    Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
                    intent.putExtra("taskId", mTask.getId());
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    modifyTaskStatus(mTask);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null ) {
            mPlayer.stop();
            mPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
