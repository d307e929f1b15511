/*
 * Asks a two-way question about a level: the positive button opens the mission list for the
 * levelId given at construction, and the negative one only closes. Both buttons close the dialog.
 */
package com.youdao.bigbang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.ActivityUtils;

public class DownloadOfflineDialog extends Dialog implements View.OnClickListener {

	private TextView positiveButton;
	private TextView negativeButton;
	private String levelId;
	private Context mContext;

	public DownloadOfflineDialog(Context context, int theme, String levelId) {
		super(context, theme);
		this.levelId = levelId;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_offline);
		positiveButton = (TextView) findViewById(R.id.tv_positive);
		negativeButton = (TextView) findViewById(R.id.tv_negative);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_positive:
			// levelId is passed on unchanged. The dialog does not check it, so a null value
			// reaches startMissionListActivity as it is.
			ActivityUtils.startMissionListActivity(mContext, levelId);
			dismiss();
			break;
		case R.id.tv_negative:
			dismiss();
			break;
		}

	}

}
