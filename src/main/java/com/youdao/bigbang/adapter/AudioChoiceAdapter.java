/*
 * Lists audio answer options for a choice question, sizing each row by the option's len and
 * tinting it by the selection state. Four flags drive both drawing and playback: choosing lets the
 * circle set choiceInt, ansConfirmed greys everything, enablePlay lets a row tap play its clip,
 * and autoPlay steps playback through the rows in order. Playback is driven by redraws: getView
 * plays any row flagged needPlay unless justClicked is set. The completion callback then updates
 * the flags and calls notifyDataSetChanged again.
 */
package com.youdao.bigbang.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.template.ACOption;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.logstats.Stats;

import java.util.ArrayList;

public class AudioChoiceAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ArrayList<ACOption> data = new ArrayList<ACOption>();
	/**
	 * Index of the picked row, or -1 for none; it is reset to -1 when auto-play finishes the last
	 * row.
	 */
	private int choiceInt = -1;
	private boolean ansConfirmed = false;
	private boolean choosing = false;
	/**
	 * Row whose clip is playing or due next, or -1 when idle; auto-play moves it forward one row
	 * per finished clip.
	 */
	private int playingInt = -1;
	private Handler mUIHandler;
	private String mediaResPrefix;
	private boolean autoPlay = false;
	private boolean enablePlay = false;

	/**
	 * Set by a pick on the circle, so the redraw that follows does not start rows still flagged
	 * needPlay; a row tap or an auto-play step clears it.
	 */
	private boolean justClicked = false;

	public boolean isEnablePlay() {
		return enablePlay;
	}

	public void setEnablePlay(boolean enablePlay) {
		this.enablePlay = enablePlay;
	}

	public AudioChoiceAdapter(Context context, Handler handler, String mediaResPrefix) {
		this.mContext = context;
		this.mUIHandler = handler;
		this.mediaResPrefix = mediaResPrefix;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < data.size()) {
			return data.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<ACOption> getData() {
		return data;
	}

	public void setData(ArrayList<ACOption> data) {
		this.data = data;
	}

	/**
	 * Clears each row's needPlay flag and the confirmed state, but leaves choiceInt, choosing and
	 * playingInt unchanged.
	 */
	public void restoreDataStatus() {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setNeedPlay(false);
		}
		ansConfirmed = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder tag;
		if (convertView == null) {
			tag = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_audio_choice, null);
			tag.choiceCircleIv = (ImageView) convertView.findViewById(R.id.iv_choice_circle);
			tag.choiceGroup = (LinearLayout) convertView.findViewById(R.id.choice_group);
			tag.choiceNameIv = (ImageView) convertView.findViewById(R.id.iv_choice_name);
			tag.waveIv = (ImageView) convertView.findViewById(R.id.iv_wave);
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}

		// A pick only counts while choosing. It stores this row, sends message 27 to the handler
		// and sets justClicked before the redraw.
		tag.choiceCircleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (choosing) {
					choiceInt = position;
					Message msg = new Message();
					msg.what = 27;
					mUIHandler.sendMessage(msg);
					Logger.d(mContext, "get in click");
					justClicked = true;
					notifyDataSetChanged();
					UMGameAgent.onEvent(mContext, "AudioChosItemCheckBtn");
					Stats.doEventStatistics(Stats.StatsType.click, "AudioChosItemCheckBtn");
				}
			}
		});

		tag.choiceGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap is ignored while the shared AudioPlayer is playing. Otherwise it sends
				// message 29, clears every flag, marks this row and redraws, and that redraw
				// starts playback.
				if (enablePlay) {
					if (!AudioPlayer.getInstance().isPlaying()) {
						Logger.d(this, "stats: position: " + position);
						mUIHandler.sendEmptyMessage(29);
						clearPlayingStatus();
						playingInt = position;
						data.get(position).setNeedPlay(true);
						justClicked = false;
						notifyDataSetChanged();
						UMGameAgent.onEvent(mContext, "AudioChosItemPlayBtn");
						Stats.doEventStatistics(Stats.StatsType.click, "AudioChosItemPlayBtn");
					}
				}
			}
		});

		ViewGroup.LayoutParams params = tag.choiceGroup.getLayoutParams();
		// Width in dp is (200 + len) / 2 with integer division, and len defaults to 10. For
		// example, len 60 gives 130 dp. If the pixel size is not under half the parent width, 100
		// dp is used instead.
		int len = 10;
		if (!TextUtils.isEmpty((data.get(position).getLen()))) {
			len = Integer.parseInt(data.get(position).getLen());
		}
		int width = parent.getWidth();
		if (DisplayUtils.dip2px(mContext, (200 + len) / 2) < width / 2) {
			params.width = DisplayUtils.dip2px(mContext, (200 + len) / 2);
		} else {
			params.width = DisplayUtils.dip2px(mContext, 100.0F);
		}
		tag.choiceGroup.setLayoutParams(params);

		// Once the answer is confirmed, rows are grey and the picked row is filled. While
		// choosing, the picked row is filled green, flagged rows get a green outline and the rest
		// are grey. Otherwise the circle is hidden.
		if (ansConfirmed) {
			if (choiceInt == position) {
				tag.choiceGroup.setBackgroundResource(R.drawable.form_gray_fill);
				tag.choiceCircleIv.setImageResource(R.drawable.ticket_selected_gray);
				tag.choiceCircleIv.setVisibility(View.VISIBLE);
			} else {
				tag.choiceGroup.setBackgroundResource(R.drawable.form_gray);
				tag.choiceCircleIv.setImageResource(R.drawable.ticket_empty_gray);
				tag.choiceCircleIv.setVisibility(View.VISIBLE);
			}
		} else {
			if (choosing) {
				if (choiceInt == position) {
					tag.choiceGroup.setBackgroundResource(R.drawable.form_green_fill);
					tag.choiceCircleIv.setImageResource(R.drawable.ticket_selected_green);
					tag.choiceCircleIv.setVisibility(View.VISIBLE);
				} else {
					if (data.get(position).isNeedPlay()) {
						tag.choiceGroup.setBackgroundResource(R.drawable.form_green);
						tag.choiceCircleIv.setImageResource(R.drawable.ticket_empty_green);
						tag.choiceCircleIv.setVisibility(View.VISIBLE);
					} else {
						tag.choiceGroup.setBackgroundResource(R.drawable.form_gray);
						tag.choiceCircleIv.setImageResource(R.drawable.ticket_empty_green);
						tag.choiceCircleIv.setVisibility(View.VISIBLE);
					}
				}
			} else {
				tag.choiceCircleIv.setVisibility(View.GONE);
				if (data.get(position).isNeedPlay()) {
					tag.choiceGroup.setBackgroundResource(R.drawable.form_green);
				} else {
					tag.choiceGroup.setBackgroundResource(R.drawable.form_gray);
				}
			}
		}

		// The picked row gets the white label; other rows get grey after confirmation and green
		// before it. Positions past 2 reuse the first row's images.
		switch (position) {
		case 0:
			if (choiceInt == position) {
				tag.choiceNameIv.setImageResource(R.drawable.a_white);
			} else {
				if (ansConfirmed) {
					tag.choiceNameIv.setImageResource(R.drawable.a_gray);
				} else {
					tag.choiceNameIv.setImageResource(R.drawable.a_green);
				}
			}
			break;
		case 1:
			if (choiceInt == position) {
				tag.choiceNameIv.setImageResource(R.drawable.b_white);
			} else {
				if (ansConfirmed) {
					tag.choiceNameIv.setImageResource(R.drawable.b_gray);
				} else {
					tag.choiceNameIv.setImageResource(R.drawable.b_green);
				}
			}
			break;
		case 2:
			if (choiceInt == position) {
				tag.choiceNameIv.setImageResource(R.drawable.c_white);
			} else {
				if (ansConfirmed) {
					tag.choiceNameIv.setImageResource(R.drawable.c_gray);
				} else {
					tag.choiceNameIv.setImageResource(R.drawable.c_green);
				}
			}
			break;
		default:
			if (choiceInt == position) {
				tag.choiceNameIv.setImageResource(R.drawable.a_white);
			} else {
				if (ansConfirmed) {
					tag.choiceNameIv.setImageResource(R.drawable.a_gray);
				} else {
					tag.choiceNameIv.setImageResource(R.drawable.a_green);
				}
			}
		}

		final ImageView imageView = tag.waveIv;
		// Every redraw of a flagged row calls playVoice again unless justClicked holds.
		if (data.get(position).isNeedPlay() && !justClicked) {
			playVoice(position, imageView);
		}

		return convertView;
	}

	/**
	 * Starts the wave animation, then plays mediaResPrefix plus the option's audio name through
	 * the shared AudioPlayer. On completion, the callback stops the animation and decides what
	 * plays next.
	 */
	private void playVoice(final int position, final ImageView imageView) {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.aud_choice_voice_playing);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.start();
		}
		AudioPlayer.getInstance().playButton(mediaResPrefix + data.get(position).getAudio(), new MediaCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				super.onCompletion(mp);
				if (imageView != null) {
					AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
					animationDrawable.stop();
					imageView.setImageResource(R.drawable.wave_gray);
				}
				// Auto-play advances playingInt, not position. For example, with three rows,
				// finishing row 0 flags row 1, and the redraw plays it. Finishing row 2 sends
				// message 16, clears the pick and turns on choosing and tap-to-play.
				if (autoPlay) {
					if (position >= data.size() - 1) {
						mUIHandler.sendEmptyMessage(16);
						choiceInt = -1;
						autoPlay = false;
						enablePlay = true;
						data.get(playingInt).setNeedPlay(false);
						choosing = true;
						playingInt = -1;
					} else {
						data.get(playingInt).setNeedPlay(false);
						playingInt += 1;
						data.get(playingInt).setNeedPlay(true);
						justClicked = false;
					}
				} else {
					// A single tapped clip only clears its own flag and playingInt, then sends
					// message 16.
					data.get(position).setNeedPlay(false);
					playingInt = -1;
					mUIHandler.sendEmptyMessage(16);
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Unlike restoreDataStatus, this resets playingInt and leaves ansConfirmed alone. The null
	 * check covers a null list passed to setData.
	 */
	public void clearPlayingStatus() {
		playingInt = -1;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setNeedPlay(false);
			}
		}
	}

	public boolean isAnsConfirmed() {
		return ansConfirmed;
	}

	public void setAnsConfirmed(boolean ansConfirmed) {
		this.ansConfirmed = ansConfirmed;
	}

	public boolean isChoosing() {
		return choosing;
	}

	public void setChoosing(boolean choosing) {
		this.choosing = choosing;
	}

	public int getPlayingInt() {
		return playingInt;
	}

	/**
	 * An out-of-range index still sets playingInt but flags no row. A valid index flags its row,
	 * so the next redraw plays it.
	 */
	public void setPlayingInt(int playingInt) {
		if (playingInt >= 0 && playingInt < data.size()) {
			data.get(playingInt).setNeedPlay(true);
		}
		this.playingInt = playingInt;
	}

	public String getMediaResPrefix() {
		return mediaResPrefix;
	}

	public void setMediaResPrefix(String mediaResPrefix) {
		this.mediaResPrefix = mediaResPrefix;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public int getChoiceInt() {
		return choiceInt;
	}

	public void setChoiceInt(int choiceInt) {
		this.choiceInt = choiceInt;
	}

	private class ViewHolder {
		ImageView choiceCircleIv;
		LinearLayout choiceGroup;
		ImageView choiceNameIv;
		ImageView waveIv;
	}
}
