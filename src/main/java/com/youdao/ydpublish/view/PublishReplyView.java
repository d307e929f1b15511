/*
 * A reply bar with four display states held in mDisplayStatus: minimum, image selector, audio
 * recorder and comment editor. A plain TextView stands in for the comment while the EditText is
 * hidden, and it mirrors the typed text. Tapping it opens the editor and keyboard, while the photo
 * and voice buttons open their panels and hide the keyboard. Each state method sets every panel's
 * visibility, stores the new state and then reports it to IReplyListener, which also receives
 * doReply from the publish button. The image path, comment text and state are saved in a Bundle,
 * and on restore the matching show method is replayed.
 */
package com.youdao.ydpublish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.community.R;
import com.youdao.ydpublish.common.PublishUtils;

import java.io.File;

public class PublishReplyView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * These values go into the saved Bundle, are compared against it on restore and are passed to
	 * onDisplayStatusChanged.
	 */
	public static final int DISPLAY_STATUS_MINIMUM = 1;
	public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
	public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
	public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

	private PublishImageSelector mImageSelector;
	private PublishAudioRecorder mAudioRecorder;
	private TextView mCommentFake;
	private TextView mCommentTitle;
	private EditText mComment;
	private View mReply;
	private ImageView mImageMarker;
	private ImageView mAudioMarker;
	
	private File mImageFile;
	private IReplyListener mReplyListener;
    
    /**
     * init runs no state method, so the first visibilities come from the layout rather than from
     * this value.
     */
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

	public PublishReplyView(Context context) {
		super(context);
		init();
	}

	public PublishReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
    public PublishReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_replay, this, true);
        
        this.findViewById(R.id.im_choose_photo).setOnClickListener(this);
        this.findViewById(R.id.im_record_voice).setOnClickListener(this);
		
        mCommentFake = (TextView) findViewById(R.id.tv_comment_fake);
        mCommentFake.setOnClickListener(this);
        
		mCommentTitle = (TextView) findViewById(R.id.tv_comment_title);
		mComment = (EditText) findViewById(R.id.edit_content);
		mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
		mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
		mImageMarker = (ImageView) this.findViewById(R.id.im_new_photo);
		mAudioMarker = (ImageView) this.findViewById(R.id.im_new_voice);
		mReply = findViewById(R.id.tv_publish);
		mReply.setOnClickListener(this);

		mImageSelector.setImageMarkerListener(new IMarkerListener() {
			@Override
			public void show() {
				mImageMarker.setVisibility(View.VISIBLE);
			}

			@Override
			public void dismiss() {
				mImageMarker.setVisibility(View.GONE);
			}
		});

		mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {
			@Override
			public void show() {
				mAudioMarker.setVisibility(View.VISIBLE);
			}

			@Override
			public void dismiss() {
				mAudioMarker.setVisibility(View.GONE);
			}
		});
	}
	
	public void minimize() {
		// This is the only place that changes the background; the other state methods leave it as
		// it is.
		this.setBackgroundColor(getResources().getColor(R.color.transparent));
		updateCommentFake();
		mCommentFake.setVisibility(View.VISIBLE);
		mCommentTitle.setVisibility(View.GONE);
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mComment);
        mDisplayStatus = DISPLAY_STATUS_MINIMUM;
        notifyDisplayStatusChanged();
	}
	
	private void updateCommentFake() {
		mCommentFake.setText(mComment.getText().toString());
	}
	
	/**
	 * Clears the text, both panels and the image reference, but leaves the display state alone and
	 * sends no notification.
	 */
	public void clean() {
		mComment.setText("");
		mCommentFake.setText("");
		mAudioRecorder.clean();
		mImageSelector.clean();
		mImageFile = null;
	}

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.im_choose_photo) {
            showImageSelector();
        } else if (viewId == R.id.im_record_voice) {
            showAudioRecorder();
        } else if (viewId == R.id.tv_comment_fake) {
            showComment();
        } else if (viewId == R.id.tv_publish) {
			// With no listener set, a tap on publish does nothing.
			if (mReplyListener != null) {
				mReplyListener.doReply();
			}
        }
    }
	
	public void showImageSelector() {
		updateCommentFake();
		mCommentFake.setVisibility(View.VISIBLE);
		mCommentTitle.setVisibility(View.GONE);
		mImageSelector.setVisibility(View.VISIBLE);
		mAudioRecorder.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);
        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
	}
	
	private void notifyDisplayStatusChanged() {
	    // Called after mDisplayStatus is updated, so the listener always receives the new state.
	    if (mReplyListener != null) {
	        mReplyListener.onDisplayStatusChanged(mDisplayStatus);
        }
    }

    public void showAudioRecorder() {
		updateCommentFake();
		mCommentFake.setVisibility(View.VISIBLE);
		mCommentTitle.setVisibility(View.GONE);
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.VISIBLE);
		mComment.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
        mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
        notifyDisplayStatusChanged();
	}
	
	public void showComment() {
	    mCommentFake.setVisibility(View.GONE);
		mCommentTitle.setVisibility(View.VISIBLE);
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.GONE);
		mComment.setVisibility(View.VISIBLE);
		// Focus is requested first, so the editor is the focused view when the keyboard is asked
		// for.
		mComment.requestFocus();
		PublishUtils.showSoftInputMethod(getContext(), mComment);
        mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
        notifyDisplayStatusChanged();
	}
	
	/**
	 * Showing the selector also sets the state to image selector and notifies the listener. Unlike
	 * the toolbar, a null or missing file clears the selector's bitmap, though mImageFile still
	 * keeps the given reference.
	 */
	public void setImage(File imageFile) {
		mImageFile = imageFile;
		if (imageFile != null && imageFile.exists()) {
			showImageSelector();
			int MAX_HEIGHT = mImageSelector.getHeight(); 
			int MAX_WIDTH = mImageSelector.getWidth();

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
			// Decoding takes two passes: the bounds read above give the image size, and the sample
			// size comes from that size and the selector's last laid-out size.
			option.inSampleSize = PublishUtils.findBestSampleSize(MAX_WIDTH, MAX_HEIGHT, option.outWidth,
					option.outHeight);
			option.inJustDecodeBounds = false;
			Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
			mImageSelector.setResult(image);
		} else {
			mImageSelector.setResult(null);
		}
	}
	
	public File getImage() {
		return mImageFile;
	}
	
	public File getAudio() {
		return mAudioRecorder.getAudio();
	}
	
	public long getAudioLength() {
		return mAudioRecorder.getRecordLengthInMillis();
	}
	
	public void setImageSelectorActionListener(IImageSelectorActionListener l) {
		mImageSelector.setImageSelectorActionListener(l);
	}
	
	public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
		mAudioRecorder.setAudioRecorderActionListener(l);
	}
	
	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		mAudioRecorder.setAudioPlayerActionListener(l);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	public void setReplyListener(IReplyListener l) {
		this.mReplyListener = l;
	}
	
	public String getComment() {
		return mComment.getText().toString();
	}
	
	/**
	 * The result is false only when the comment, the image and the audio are all absent. For
	 * example, a comment of two spaces with no files gives false when trimSpace is true and true
	 * when it is false.
	 */
	public boolean hasContent(boolean trimSpace) {
		String comment = trimSpace ? getComment().trim() : getComment();
		// A file reference that no longer exists on disk counts as no attachment.
		return !(TextUtils.isEmpty(comment) 
				&& (getImage() == null || !getImage().exists())
				&& (getAudio() == null || !getAudio().exists()));
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass result is discarded; the Bundle holds the image path if there is one, the
		// comment and the state.
		super.onSaveInstanceState();
		Bundle data = new Bundle();
		if (mImageFile != null) {
			data.putString("imageFile", mImageFile.getAbsolutePath());
		}
		data.putString("comment", getComment());
		data.putInt("display_status", mDisplayStatus);
		return data;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle data = (Bundle) state;
			if (mImageFile == null) {
				String imagePath = data.getString("imageFile");
				if (imagePath != null) {
					File imageFile = new File(imagePath);
					// setImage switches to the image selector and notifies the listener, but the
					// replay below then sets the final state.
					setImage(imageFile);
				}
			}
			String comment = data.getString("comment");
			mComment.setText(comment);
			mCommentFake.setText(comment);
			
			// getInt returns 0 when the key is missing, which matches no constant, so no state
			// method runs and the status stays 0.
			mDisplayStatus = data.getInt("display_status"); 
			if (DISPLAY_STATUS_MINIMUM == mDisplayStatus) {
			    minimize();
            } else if (DISPLAY_STATUS_COMMENT_EDITOR == mDisplayStatus) {
                showComment();
            } else if (DISPLAY_STATUS_IMAGE_SELECTOR == mDisplayStatus) {
                showImageSelector();
            } else if (DISPLAY_STATUS_AUDIO_RECORDER == mDisplayStatus) {
                showAudioRecorder();
            }
		}
	}
	
	public void setMaxRecordTime(long timeMillis) {
		mAudioRecorder.setMaxRecordTime(timeMillis);
	}
	
	public int getDisplayStatus() {
        return mDisplayStatus;
    }
	
	public void stopVoicePlaying() {
	    mAudioRecorder.stopVoicePlaying();
	}
	
}
