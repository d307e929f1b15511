/*
 * Plays a dialogue line by line while showing it as a list of left ("other") and right ("me")
 * rows. A TalkPara's needPlay flag marks the row to play; when getView binds that row, it shows
 * and highlights it and starts its audio, clearing the flag. In auto-play mode, each clip's
 * completion advances currentPlayIndex, flags the next item and redraws, which chains to the next
 * clip; after the last clip, message 13 goes to the UI handler. Tapping an avatar or voice icon
 * while no recording runs turns auto-play off and replays that row. "Me" rows stay hidden until a
 * line at or past their position has played.
 */
package com.youdao.bigbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.template.TalkPara;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.EnhancedAsyncImageView;

import java.util.List;

public class TalkAdapter extends BaseAdapter {

	private final static int TYPE_TALK_MINE = 0;
	private final static int TYPE_TALK_OTHER = 1;

	private Context context = null;
	private List<TalkPara> talkParas = null;
	private String mediaResPrefix = null;
	private LayoutInflater mInflater = null;
	private Handler mUIHandler = null;
	/**
	 * The row drawn as current. In auto-play it advances by one after each finished clip, and
	 * clicks or playMentorVoice can move it.
	 */
	private int currentPlayIndex = 0;
	/**
	 * Highest position whose line has been played; "me" rows up to here are shown.
	 */
	private int maxShownIndex = -1;
	private boolean isEnableLayout = false;
	/**
	 * Set false by playMentorVoice or a row click; nothing in this class sets it back to true.
	 */
	private boolean isAutoPlay = true;

	public TalkAdapter(Context context, Handler mUIHandler, List<TalkPara> talkParas, String mediaResPrefix) {
		this.context = context;
		this.mUIHandler = mUIHandler;
		this.talkParas = talkParas;
		this.mediaResPrefix = mediaResPrefix;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return talkParas == null ? 0 : talkParas.size();
	}

	@Override
	public Object getItem(int position) {
		return talkParas == null ? null : talkParas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		talkParas.clear();
	}

	/**
	 * Takes effect on the next bind, where the three row views are re-enabled after
	 * checkDisplayType disables them.
	 */
	public void setEnableLayout(boolean isEnableLayout) {
		this.isEnableLayout = isEnableLayout;
	}

	/**
	 * Ends the auto-play chain and moves the highlight to the last row. No item is flagged, so
	 * nothing plays here. An empty list gives index -1.
	 */
	public void playMentorVoice() {
		isAutoPlay = false;
		currentPlayIndex = talkParas.size() - 1;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2; // 两种ViewType
	}

	@Override
	public int getItemViewType(int position) {
		// 显示左还是右广播
		String role = talkParas.get(position).getRole();
		// role must be non-null; only the exact string "me" yields the right-hand type.
		if (role.equals("me")) {
			return TYPE_TALK_MINE;
		} else {
			return TYPE_TALK_OTHER;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int talkType = getItemViewType(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (talkType == TYPE_TALK_MINE) {
				convertView = mInflater.inflate(R.layout.adapter_talk_mine, parent, false);
				convertView.setVisibility(View.GONE);
			} else {
				convertView = mInflater.inflate(R.layout.adapter_talk_other, parent, false);
			}

			viewHolder.avatarView = (EnhancedAsyncImageView) convertView.findViewById(R.id.im_avatar);
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.lv_content);
			viewHolder.voicePlayView = (ImageView) convertView.findViewById(R.id.im_voice_play);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TalkPara talkPara = talkParas.get(position); // 当前句子
		// Also attaches a click listener that captures this row's position and item.
		checkDisplayType(talkPara, viewHolder.avatarView, viewHolder.voicePlayView, viewHolder.contentView, position);

		// 左右区别
		checkTalkRole(talkPara, viewHolder.avatarView);
		if (isEnableLayout) {
			viewHolder.avatarView.setEnabled(true);
			viewHolder.voicePlayView.setEnabled(true);
			viewHolder.contentView.setEnabled(true);
		}

		// A flagged row is shown, highlighted and played. Other "me" rows are shown only once
		// their line has played, so they stay hidden until then.
		if (talkPara.isNeedPlay()) {
			// Example: playing row 4 raises maxShownIndex to 4, so an unflagged "me" row at 3
			// becomes visible at its next bind.
			convertView.setVisibility(View.VISIBLE);
			maxShownIndex = Math.max(maxShownIndex, position);
			enableContentLayout(talkPara, talkType, viewHolder.contentLayout, viewHolder.contentView);
			// playVoice clears the flag at once, so later redraws of this row do not start the
			// clip again.
			playVoice(talkPara, viewHolder.voicePlayView);
		} else {
			// Example: with maxShownIndex 2, a "me" row at 5 is GONE, while "other" rows are
			// always visible.
			convertView.setVisibility(talkType != TYPE_TALK_MINE || position <= maxShownIndex ? View.VISIBLE : View.GONE);
			// Unplayed rows get the current-row look only at currentPlayIndex; all others get the
			// disabled look.
			if (position == currentPlayIndex) {
				enableContentLayout(talkPara, talkType, viewHolder.contentLayout, viewHolder.contentView);
			} else {
				disableContentLayout(talkPara, talkType, viewHolder.contentLayout, viewHolder.contentView);
			}
		}

		return convertView;
	}

	/**
	 * 自动播放音频(包括隐藏及显示的)
	 */
	public void playVoice(final TalkPara talkPara, final ImageView view) {

		// The row's icon switches to the playing drawable and animates; the cast requires
		// voice_playing to be an AnimationDrawable.
		if (view != null) {
			view.setImageResource(R.drawable.voice_playing);
			AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
			animationDrawable.start();
		}

		mUIHandler.sendEmptyMessage(24);
		// The flag is cleared before playback, so the redraw from the completion callback cannot
		// replay this row.
		talkPara.setNeedPlay(false);
		// The path is the prefix joined straight to the audio name with no separator added.
		AudioPlayer.getInstance().playButton(mediaResPrefix + talkPara.getAudio(), new MediaCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				super.onCompletion(mp);
				if (view != null) {
					view.setImageResource(R.drawable.voice_icon_4);
				}
				// Example with 5 lines: finishing index 4 sends 13; finishing index 2 flags item 3
				// and redraws, and getView plays it. With auto-play off, nothing follows.
				if (currentPlayIndex == talkParas.size() - 1 && isAutoPlay) {
					mUIHandler.sendEmptyMessage(13);
				} else if (isAutoPlay) {
					currentPlayIndex++;
					talkParas.get(currentPlayIndex).setNeedPlay(true);
					notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Text rows get their selected range styled with the gray colour and white; voice rows hide
	 * the text. The background variant depends on side and display type.
	 */
	private void enableContentLayout(TalkPara talkPara, int talkType, RelativeLayout contentLayout, TextView contentView) {
		if (talkPara.getDisplay().equals("show")) {
			ScreenSpanableUtils.setTextSpan(mUIHandler, contentView, talkPara.getText(), talkPara.getSelectStart(),
					talkPara.getSelectEnd(), context.getResources().getColor(R.color.text_bg_gray), Color.WHITE);
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_role_enable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_role_enable);
			}
		} else {
			contentView.setVisibility(View.GONE);
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_enable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_enable);
			}
		}
	}

	/**
	 * Same as enableContentLayout but with the green colour and the disabled backgrounds, for rows
	 * that are neither playing nor current.
	 */
	private void disableContentLayout(TalkPara talkPara, int talkType, RelativeLayout contentLayout, TextView contentView) {
		if (talkPara.getDisplay().equals("show")) {
			ScreenSpanableUtils.setTextSpan(mUIHandler, contentView, talkPara.getText(), talkPara.getSelectStart(),
					talkPara.getSelectEnd(), context.getResources().getColor(R.color.hint_bg_green), Color.WHITE);
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_role_disable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_role_disable);
			}
		} else {
			contentView.setVisibility(View.GONE);
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_disable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_disable);
			}
		}
	}

	/**
	 * 展示类型，句子或者音频
	 */
	private void checkDisplayType(final TalkPara talkPara, ImageView avatarView, ImageView voicePlayView,
								  TextView contentView, final int position) {

		Logger.d(this, "role : " + talkPara.getDisplay());
		avatarView.setEnabled(false);
		voicePlayView.setEnabled(false);
		contentView.setEnabled(false);

		// Ignored while WavAudioRecorder reports recording. Otherwise it stops auto-play, makes
		// this row current and flags it, and the redraw then plays it through getView before
		// message 16 goes out.
		View.OnClickListener voiceClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!WavAudioRecorder.getInstance().isRecord()) {
					isAutoPlay = false;
					currentPlayIndex = position;
					talkPara.setNeedPlay(true);
					notifyDataSetChanged();
					mUIHandler.sendEmptyMessage(16);
				}
			}
		};

		if (talkPara.getDisplay().equals("show")) {
			voicePlayView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(talkPara.getText());
		} else {
			voicePlayView.setVisibility(View.VISIBLE);
			voicePlayView.setImageResource(R.drawable.voice_icon_4);
			contentView.setVisibility(View.GONE);
			// The voice icon is clickable only on voice rows; the avatar below gets the listener
			// on every row.
			voicePlayView.setOnClickListener(voiceClickListener);
		}

		avatarView.setOnClickListener(voiceClickListener);

	}

	private void checkTalkRole(TalkPara talkPara, EnhancedAsyncImageView avatarView) {

		if (talkPara.getRole().equals("me")) { // 自己
			avatarView.setImageUrl(User.getInstance().getImageUrl(), null, true);
		} else {
			avatarView.setImageResource(R.drawable.ic_avatar_other);
		}

	}

	/**
	 * Holds the four child views of a row and is kept as the row view's tag.
	 */
	private class ViewHolder {
		private EnhancedAsyncImageView avatarView = null;
		private RelativeLayout contentLayout = null;
		private ImageView voicePlayView = null;
		private TextView contentView = null;
	}
}
