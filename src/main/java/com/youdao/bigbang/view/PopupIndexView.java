/*
 * Row of page-indicator dots with one selected. setPageCount must run first, because it looks up
 * the container and shows the first N dots with dot 0 selected. updateIndex then moves the
 * selected image from the old position to the new one.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.bigbang.R;

public class PopupIndexView extends FrameLayout {

	private ImageView lastsel, currentsel;
	private Bitmap NormalPoint, SelectPoint;
	private int index = 0;
	private LinearLayout layout;

	private int PageCount = 0;
	private Context mContext=null;

	public PopupIndexView(Context context) {
		super(context);
		setView();//初始化view
		
		
	}

	public PopupIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView();
	}
	public void setPageCount(int pageCount){
		// Capped at 10. The dots are found by resource name point1, point2 and so on, so an id
		// must exist for each visible dot. Dots beyond the count are not hidden here.
		if(pageCount>10)pageCount=10;
		PageCount=pageCount;
		index=0;
		if(layout==null){
			layout=(LinearLayout) findViewById(R.id.popup_container_layput);
		}
		for(int j=0;j<pageCount;j++){
			int id = getResources().getIdentifier("point" + (j+1), "id", mContext.getPackageName());
			ImageView p=(ImageView)layout.findViewById(id);
			p.setVisibility(VISIBLE);
			if(j==0) p.setImageBitmap(SelectPoint);
			else p.setImageBitmap(NormalPoint);                
		}
	}

	private void setView() {
		mContext=getContext();
		NormalPoint = BitmapFactory.decodeResource(getResources(), R.drawable.page_off);
		SelectPoint = BitmapFactory.decodeResource(getResources(),R.drawable.page_on);
	}

	/**
	 * Positions are child indexes of the container, not dot names, so pos 0 is its first child.
	 */
	public void updateIndex(int pos) {
		lastAnim();
		index = pos;
		nextAnim();
	}

	private void lastAnim() {

		lastsel = (ImageView) layout.getChildAt(index);
	}

	/**
	 * The old dot is cleared before the new one is set, so passing the current position leaves it
	 * selected.
	 */
	private void nextAnim() {
		currentsel = (ImageView) layout.getChildAt(index);
		lastsel.setImageBitmap(NormalPoint);
		currentsel.setImageBitmap(SelectPoint);
		
	}
}
