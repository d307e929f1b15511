/*
 * Shows a dialogue as a list where each TalkPara row is drawn on a right-hand layout when its role
 * is "me" and a left-hand layout otherwise. Each row shows either its text (display "show") or a
 * voice icon in place of the text. getView binds a row in a fixed order: display type first, then
 * the avatar by role, then the background by role and display. The adapter holds the caller's list
 * itself, not a copy.
 */
package com.youdao.bigbang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.template.TalkPara;
import com.youdao.bigbang.view.EnhancedAsyncImageView;

import java.util.List;

/**
 * 用于文本显示
 */
public class SimpleTalkAdapter extends BaseAdapter {

	/**
	 * These values are the view types returned by getItemViewType, so they must stay below
	 * getViewTypeCount.
	 */
	private final static int TYPE_TALK_MINE = 0;
	private final static int TYPE_TALK_OTHER = 1;

	private Context context = null;
	private List<TalkPara> talkParas = null;
	private String mediaResPrefix = null;
	private LayoutInflater mInflater = null;
	private boolean isEnableLayout = false;

	public SimpleTalkAdapter(Context context, List<TalkPara> talkParas, String mediaResPrefix) {
		this.context = context;
		this.talkParas = talkParas;
		this.mediaResPrefix = mediaResPrefix;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reads as empty here, though getView and getItemViewType still index it
		// directly.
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
		// The list belongs to the caller, so this empties it there too. No redraw is triggered.
		talkParas.clear();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values from getItemViewType. ListView keeps a recycle
		// pool per type, so a "me" row never reuses an "other" layout.
		return 2; // 两种ViewType
	}

	@Override
	public int getItemViewType(int position) {
		// 显示左还是右广播
		String role = talkParas.get(position).getRole();
		// Matching is exact and case-sensitive, and role must be non-null; any other value selects
		// the left-hand layout.
		if (role.equals("me")) {
			return TYPE_TALK_MINE;
		} else {
			return TYPE_TALK_OTHER;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type is read first because it picks the layout to inflate for a new row.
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
		// checkDisplayType disables the avatar, voice and text views on every bind; they are
		// re-enabled below only when isEnableLayout is set.
		checkDisplayType(talkPara, viewHolder.avatarView, viewHolder.voicePlayView, viewHolder.contentView, position);

		// 左右区别
		checkTalkRole(talkPara, viewHolder.avatarView);
		if (isEnableLayout) {
			viewHolder.avatarView.setEnabled(true);
			viewHolder.voicePlayView.setEnabled(true);
			viewHolder.contentView.setEnabled(true);
		}
		// Every row ends up visible, which undoes the GONE set on newly inflated "me" rows.
		convertView.setVisibility(View.VISIBLE);
		enableContentLayout(talkPara, talkType, viewHolder.contentLayout, viewHolder.contentView);

		return convertView;
	}

	/**
	 * Picks one of four backgrounds: the "role" variants for text rows and plain ones for voice
	 * rows, each on the right for "me" and on the left otherwise.
	 */
	private void enableContentLayout(TalkPara talkPara, int talkType, RelativeLayout contentLayout, TextView contentView) {
		contentView.setText(talkPara.getText());
		if (talkPara.getDisplay().equals("show")) {
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_role_enable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_role_enable);
			}
		} else {
			if (talkType == TYPE_TALK_MINE) {
				contentLayout.setBackgroundResource(R.drawable.bg_right_item_enable);
			} else {
				contentLayout.setBackgroundResource(R.drawable.bg_left_item_enable);
			}
		}
	}

	/**
	 * 展示类型，句子或者音频
	 */
	private void checkDisplayType(TalkPara talkPara, ImageView avatarView, ImageView voicePlayView,
								  TextView contentView, final int position) {

		Log.d("TAG", "role : " + talkPara.getDisplay());
		avatarView.setEnabled(false);
		voicePlayView.setEnabled(false);
		contentView.setEnabled(false);
		// Any display value other than "show" hides the text and shows the voice icon at its
		// resting frame.
		if (talkPara.getDisplay().equals("show")) {
			voicePlayView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(talkPara.getText());
		} else {
			voicePlayView.setVisibility(View.VISIBLE);
			voicePlayView.setImageResource(R.drawable.voice_icon_4);
			contentView.setVisibility(View.GONE);
		}

	}

	private void checkTalkRole(TalkPara talkPara, EnhancedAsyncImageView avatarView) {

		// The own avatar loads from the current user's image URL; every other role gets the same
		// fixed drawable.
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
