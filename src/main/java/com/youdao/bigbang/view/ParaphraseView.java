/*
 * Scrolling list of ParaphraseItemView rows, one for each dictionary response that has a result,
 * with an optional height cap. The cap comes from the first styleable attribute or setMaxHeight,
 * and onMeasure applies it. updateTransContent rebuilds the rows and passes the interrupt flag on.
 * Items call quitCurrentPlayer before they play, which resets every row's sound button.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.localdict.model.DictResponse;
import com.youdao.bigbang.util.Logger;

import java.util.List;

public class ParaphraseView extends ScrollView{
	/**
	 * Sentinel meaning no height cap; onMeasure compares maxHeight against it by value.
	 */
	public static int WITHOUT_MAX_HEIGHT_VALUE = -1;
	
	@ViewId(R.id.lv_paraphrase)
	private LinearLayout paraphraseLayout = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Copied into each item only when updateTransContent creates it, so changing it later does not
	 * affect rows that already exist.
	 */
	private boolean interruptAudio = true;
	
	private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

	public ParaphraseView(Context context) {
		super(context);
		init(context);
	}

	public ParaphraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
		// getDimension returns pixels as a float, which the cast truncates; if the attribute is
		// absent, the -1 sentinel stays.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParaphraseView, 0, 0);
		// first attribute of the ParaphraseView styleable: the maximum height
		maxHeight = (int) a.getDimension(0, WITHOUT_MAX_HEIGHT_VALUE);
		a.recycle();
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_paraphrase, this, true);
		Injector.inject(this, this);
	}
	
	public void setInterruptAudio(boolean interruptAudio) {
		this.interruptAudio = interruptAudio;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// Example: parent offers 800 px and maxHeight is 500, so the spec becomes AT_MOST 500.
			// The mode is always forced to AT_MOST.
			int newHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE && newHeight > maxHeight) newHeight = maxHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);
			// getLayoutParams can be null before the view is attached; the exception is then
			// caught, and finally still measures with the already clamped spec.
			this.getLayoutParams().height = newHeight;
		} catch (final Exception e) {
			Logger.e(this, "onMeasure Error forcing height");
		} finally {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Only applied on the next measure pass; nothing here requests a layout.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	/**
	 * responses must not be null. The old items are cleared and the view scrolls to the top. An
	 * empty list leaves the view empty. If no response has a result and the first response is not
	 * null, one no-result item shows the first query.
	 */
	public void updateTransContent(List<DictResponse> responses){
		boolean isHasResult=false;
		paraphraseLayout.removeAllViews();
		this.scrollTo(0, 0);
		for(DictResponse response : responses){
			if (response!=null&&response.result!=null) {
				isHasResult=true;
				final ParaphraseItemView paraphraseItemView=new ParaphraseItemView(getContext());
				paraphraseItemView.setInterruptAudio(interruptAudio);
				paraphraseItemView.updateContent(response);
				paraphraseItemView.setParentView(this);
				paraphraseLayout.addView(paraphraseItemView);
			}
		}
		// The fallback row uses the first response's query even if that response has a null
		// result.
		if(!isHasResult&&responses.size()>0&&responses.get(0)!=null){
			final ParaphraseItemView paraphraseItemView=new ParaphraseItemView(getContext());
			paraphraseItemView.setInterruptAudio(interruptAudio);
			paraphraseItemView.setNoResult(responses.get(0).query);
			paraphraseLayout.addView(paraphraseItemView);
		}
	}
	public void quitCurrentPlayer(){
		// Every child is cast to ParaphraseItemView, which holds because updateTransContent is the
		// only code shown that adds children.
		for(int i=0;i<paraphraseLayout.getChildCount();i++){
			ParaphraseItemView paraphraseItemView=(ParaphraseItemView)paraphraseLayout.getChildAt(i);
			paraphraseItemView.restoreSoundPalyer();
		}
	}
	
	

}
