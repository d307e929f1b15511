/*
 * A post composer that inflates a title field, a content field and a PublishPostToolbar. Touching
 * either text field minimizes the toolbar. The title is capped by a length filter, and a toast
 * appears when the title reaches the cap. Image, audio, record-time and listener calls are
 * forwarded to the toolbar. Title and content text are saved and restored in a Bundle, while the
 * image path is left to the toolbar's own state callbacks.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youdao.community.R;

import java.io.File;

public class PublishPostView extends RelativeLayout {
	private EditText mTitle;
	private EditText mContent;
	private PublishPostToolbar mToolbar;
	
	/**
	 * Used as the default length cap and toast threshold.
	 */
	private final int DEFAULT_MAX_TITLE_LENGTH = 25;
	/**
	 * Kept equal to the title's LengthFilter by setMaxTitleLength, so the toast threshold and the
	 * cap always match.
	 */
	private int mMaxTitleLength = DEFAULT_MAX_TITLE_LENGTH;

	public PublishPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishPostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_post, this, true);
		mTitle = (EditText) this.findViewById(R.id.edit_title);
		mContent = (EditText) this.findViewById(R.id.edit_content);
		mToolbar = (PublishPostToolbar) this.findViewById(R.id.post_toolbar);
		
		// Returning false lets the EditText still handle the touch, so focus, cursor placement and
		// the keyboard work as usual.
		mContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mToolbar.minimize();
				return false;
			}
		});

		mTitle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mToolbar.minimize();
				return false;
			}
		});
		
		// The watcher sees the text after the LengthFilter has trimmed it, so the length never
		// exceeds the cap. With the default cap of 25, typing the 25th character shows the toast,
		// and a 26th is cut off.
		mTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// This compares against the value passed to setMaxTitleLength. Once the cap
				// stops input, every further change at that length shows the toast again.
				if (charSequence.length() >= mMaxTitleLength) {
					Toast.makeText(getContext(), R.string.publish_post_title_toast_hint, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		
		// Installs the default filter; without this call the field would have no cap, while the
		// toast would still fire at 25 characters.
		setMaxTitleLength(DEFAULT_MAX_TITLE_LENGTH);
	}
	
	public void setTitleHint(String hint) {
		mTitle.setHint(hint);
	}
	
	public void setMaxTitleLength(int length) {
		mMaxTitleLength = length;
		// setFilters replaces every filter on the title with this single one, so any filter set
		// earlier, for example from XML, is dropped.
		mTitle.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
	}

	public void setContentHint(String hint) {
		mContent.setHint(hint);
	}

	public void setMaxContentLength(int length) {
		// The content field has no toast; its cap is silent.
		mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
	}
	
	public File getImage() {
		return this.mToolbar.getImage();
	}

	public void setImage(File imageFile) {
		this.mToolbar.setImage(imageFile);
	}
	
	public File getAudio() {
		return this.mToolbar.getAudio();
	}

	public long getAudioLength() {
		return this.mToolbar.getAudioLength();
	}
	
	public void setMaxRecordTime(long timeMillis) {
		mToolbar.setMaxRecordTime(timeMillis);
	}
	
	public void setImageSelectorActionListener(IImageSelectorActionListener l) {
		this.mToolbar.setImageSelectorActionListener(l);
	}
	
	public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
		this.mToolbar.setAudioRecorderActionListener(l);
	}
	
	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		this.mToolbar.setAudioPlayerActionListener(l);
	}
	
	/**
	 * The text is returned as typed, with no trimming.
	 */
	public String getTitle() {
		return mTitle.getText().toString();
	}
	
	public String getContent() {
		return mContent.getText().toString();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass result is discarded; the Bundle carries only the "title" and "content"
		// strings.
		super.onSaveInstanceState();
		Bundle data = new Bundle();
		data.putString("title", mTitle.getText().toString());
		data.putString("content", mContent.getText().toString());
		return data;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// If a key is missing, getString returns null, and TextView.setText treats null as empty
		// text.
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle data = (Bundle) state;
			mTitle.setText(data.getString("title"));
			mContent.setText(data.getString("content"));
		}
	}

}
