/*
 * Shows a lesson's original dialogue text with its audio player. Tapping a word in it shows that
 * word's meaning. The dialogue and audio come from intent extras; an empty dialogue closes the
 * screen at once. initDialogueView rebuilds the text from scratch each time. Text between "##"
 * pairs is colored, and the rest is built by ScreenSpanableUtils with mUIHandler attached, which
 * receives the tapped word. Touching the page clears the selection and hides the paraphrase view.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.view.AudioMediaController;
import com.youdao.bigbang.view.ParaphraseView;

public class OriginalActivity extends Activity implements View.OnTouchListener {

	@ViewId(value = R.id.lv_root)
	private RelativeLayout rootlayout = null;
	@ViewId(value = R.id.sview_content)
	private ScrollView contentScrollView = null;
	@ViewId(value = R.id.tv_content)
	private TextView contentView = null;
	@ViewId(value = R.id.lv_audio_controller)
	private AudioMediaController audioMediaController = null;
	@ViewId(value = R.id.view_paraphrase)
	private ParaphraseView paraphraseView = null;

	private String audio = null;
	private String dialogue = null;

	/**
	 * For a tapped word the message must carry "span_index" and "span_text". The index points into
	 * the segment's split of words and delimiters, and the selection runs from the length of the
	 * earlier pieces to that plus the word's length.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {


			Bundle bundle = msg.getData();
			int spanIndex = bundle.getInt("span_index");
			String spanText = bundle.getString("span_text");

			switch (msg.what) {
			case ScreenSpanableUtils.MSG_TEXT_WORD:
                String[] spanSplits = StringUtils.splitKeepDelimiters(spanText, "[^a-z|^A-Z|^']");
                int length = ScreenSpanableUtils.getInnerLength(spanSplits, spanIndex);
                int end = length + spanSplits[spanIndex].length();
                initDialogueView(spanText, length, end);
                paraphraseView.setVisibility(View.VISIBLE);
                // The query gets the segment split again after ScreenSpanableUtils.formatSplit
                // with a space, together with the same index.
                QueryServerManager.queryScreenCaptureWord(OriginalActivity.this, paraphraseView,
                        StringUtils.splitKeepDelimiters(ScreenSpanableUtils.formatSplit(spanText, " "), "[^a-z|^A-Z|^']"),
                        spanIndex);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original);
		// Must follow setContentView, because the annotated view fields are used right after.
		Injector.inject(this, this);

		rootlayout.setOnTouchListener(this);
		contentScrollView.setOnTouchListener(this);

		readIntent();
		initValues();
	}

	private void readIntent() {
		audio = getIntent().getStringExtra("original_audio");
		dialogue = getIntent().getStringExtra("original_dialogue");
	}

	private void initValues() {
		if (!StringUtils.isEmpty(dialogue)) {
			initDialogueView(null, 0, 0);
			AudioPlayer.getInstance().playButton(audio, audioMediaController,
					false);
		} else {
			// Leaves the screen when there is no dialogue, so initDialogueView never splits a null
			// string.
			onBackPressed();
		}

	}

	@Override
	protected void onResume() {
		// Lets the hardware volume keys control the music stream that the audio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
		if (!AudioPlayer.getInstance().isPlayerCompleted()) {
			audioMediaController.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!AudioPlayer.getInstance().isPlayerCompleted()) {
			audioMediaController.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		AudioPlayer.getInstance().quit();
		
		super.onDestroy();
	}

	public void onCloseClick(View view) {
		onBackPressed();
	}

	public void quitCurrentPlayer() {
		audioMediaController.stop();
	}

	public void quitParaphrasePlayer() {
		paraphraseView.quitCurrentPlayer();
	}

	public void restorePlayer() {
		if (!StringUtils.isEmpty(dialogue)) {
			AudioPlayer.getInstance().playButton(audio, audioMediaController,
					true);
		}
	}

	/**
	 * Clears the text and rebuilds it. Lines are split on "\r", literal backslash-n pairs are
	 * removed, and each line is cut on "##". For example, "A ##B## C" gives "A ", "B" and " C",
	 * and only "B" (odd index) is colored. Each even-index piece is appended through
	 * ScreenSpanableUtils. The selection range is applied to every piece equal to spanText; all
	 * others get 0 to 0.
	 */
	private void initDialogueView(String spanText, int selectStart,
			int selectEnd) {
		contentView.setText("");
		String[] splits = dialogue.split("\r");
		for (String line : splits) {
			line = line.replace("\\n", "");
			String[] dialogSpilts = line.split("##");
			for (int i = 0; i < dialogSpilts.length; i++) {
				if (i % 2 == 1) {// 高亮文字
					SpannableString spanString = new SpannableString(
							dialogSpilts[i]);
					ForegroundColorSpan span = new ForegroundColorSpan(
							getResources().getColor(R.color.text_bg_green));
					spanString.setSpan(span, 0, dialogSpilts[i].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentView.append(spanString);
				} else {
					if (!TextUtils.isEmpty(spanText)
							&& spanText.equals(dialogSpilts[i])) {
						ScreenSpanableUtils.appendTextSpan(mUIHandler,
								contentView, dialogSpilts[i], selectStart,
								selectEnd,
								getResources().getColor(R.color.hint_bg_green),
								-1);
					} else {
						ScreenSpanableUtils.appendTextSpan(mUIHandler,
								contentView, dialogSpilts[i], 0, 0, getResources()
										.getColor(R.color.hint_bg_green), -1);
					}
				}
			}
		}
	}

	/**
	 * Returns false so the touch still goes on to scrolling and other handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		paraphraseView.setVisibility(View.GONE);
		initDialogueView(null, 0, 0);
		return false;
	}
}
