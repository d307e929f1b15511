/*
 * Offers three choices: the grade choice starts the Intent given at construction, the feedback
 * choice opens the feedback screen, and cancel does neither. Every choice closes the dialog. A
 * null Intent makes the grade choice show a no-market toast instead of launching anything.
 */
package com.youdao.bigbang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.Toaster;

public class AskFeedbackDialog extends Dialog implements View.OnClickListener {

	private TextView goFeedbackTv;
	private TextView goMarketTv;
	private TextView cancelTv;
	private Context mContext;
	private Intent intent;

	public AskFeedbackDialog(Context context, int theme, Intent intent) {
		super(context, theme);
		mContext = context;
		this.intent = intent;
	}

	/**
	 * The views exist only after setContentView here, which Dialog runs on first show, so the
	 * listeners are attached at that point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ask_feedback);
		goFeedbackTv = (TextView) findViewById(R.id.tv_go_feedback);
		goMarketTv = (TextView) findViewById(R.id.tv_go_grade);
		cancelTv = (TextView) findViewById(R.id.cancel);

		goFeedbackTv.setOnClickListener(this);
		goMarketTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_go_grade:
			if (intent != null) {
				mContext.startActivity(intent);
			} else {
				Toaster.toast(mContext, mContext.getString(R.string.no_market_found));
			}
			// dismiss follows both the launch and the toast, so the dialog never stays open after
			// this choice.
			dismiss();
			break;
		case R.id.tv_go_feedback:
			ActivityUtils.startFeedbackActivity(mContext);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}

}
