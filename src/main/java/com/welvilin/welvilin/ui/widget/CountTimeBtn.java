/*
 * Button for requesting a verification code. startTimer disables it and counts down from sixty
 * seconds, printing the remaining seconds on each one-second tick; at the end it re-enables with a
 * retry label. cancleTimer stops a running count and restores the initial label.
 */
package com.welvilin.welvilin.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.welvilin.welvilin.R;

/**
 * 验证码倒计时按钮
 */
public class CountTimeBtn extends Button {

	// millisInFuture表示从调用start()方法开始到onFinish执行的时间间隔，countDownInterval间隔单位
	private long totalTime = 60 * 1000;
	private String strCountdown = "";
	private boolean isCounting = false;

	/**
	 * The extra 400 ms keeps millisUntilFinished / 1000 from truncating one second low: ticks land
	 * near 60400, 59400 … 1400 and show 60 down to 1, and the final 400 ms passes without a tick
	 * before onFinish.
	 */
	private CountDownTimer timer = new CountDownTimer(totalTime + 400, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			strCountdown = getResources()
					.getString(R.string.countdown_get_verifi,
							(millisUntilFinished / 1000));
			setText(strCountdown);
		}

		@Override
		public void onFinish() {
			isCounting = false;
			setEnabled(true);
			setText(R.string.again_get_verifi);
		}

	};

	public CountTimeBtn(Context context) {
		super(context);
	}

	public CountTimeBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountTimeBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startTimer() {
		this.setEnabled(false);
		isCounting = true;
		timer.start();
	}

	/**
	 * The label is reset only while a count is running; the button is re-enabled in every case.
	 */
	public void cancleTimer() {
		if (isCounting) {
			timer.cancel();
			this.setText(R.string.get_verificaton_code);
		}
		this.setEnabled(true);
	}

}
