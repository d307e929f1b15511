/*
 * Lists lesson rows in one list view: the rows of progressGroup come first, then those of
 * operateGroup. getCount adds the two sizes. getView turns a position into a list and an index
 * within it, then calls resumeConvertView. That method hides the shared sections of a recycled row
 * and shows the one section that matches the item's render type. Images with no bundled drawable
 * load through the shared ImageLoader with opImgOptions, and AnimateFirstDisplayListener fades in
 * each URI only on its first successful load. None of the data setters calls notifyDataSetChanged.
 */
package com.youdao.bigbang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.RenderResGenerator;
import com.youdao.bigbang.view.LessonStatusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainLessonAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mActivity = null;
	/**
	 * Rows shown first; list positions 0 to progressGroup.size()-1 index straight into this list.
	 */
	private List<LessonItemInfo> progressGroup = new ArrayList<LessonItemInfo>();
	/**
	 * Rows shown after the progress rows; list position p maps to index p - progressGroup.size().
	 */
	private List<LessonItemInfo> operateGroup = new ArrayList<LessonItemInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener for every row, so its record of faded-in URIs lasts as long as the adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions opImgOptions = null;
	/**
	 * Prefix for local lock-tag images; the full URI is mBasePath + tag + ".png".
	 */
	private String mBasePath = null;
	
	public MainLessonAdapter(Context context) {
		mActivity = context;
		mInflater = LayoutInflater.from(context);
		// Shows a placeholder while loading and the fail drawable for an empty URI or an error.
		// Caches in memory and on disc, stretches to the view's exact size, decodes as RGB_565 (no
		// alpha) and uses corner radius 0.
		opImgOptions = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.op_on_loading) // resource or drawable
	    .showImageForEmptyUri(R.drawable.op_load_fail)
	    .showImageOnFail(R.drawable.op_load_fail)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .considerExifParams(true)
	    .displayer(new RoundedBitmapDisplayer(0))
	    .build();
		mBasePath = "file://" + FileUtils.toSDCardPath("BBEnglish/json/");
	}
	
	/**
	 * Replaces the progress rows by copying the caller's items; clearing first keeps repeated
	 * calls from stacking rows. A null argument makes addAll throw.
	 */
	public void setInProgressDatas(List<LessonItemInfo> list){
		if(progressGroup != null){
			progressGroup.clear();
			progressGroup.addAll(list);
		}
	}
	public void setOperateDatas(List<LessonItemInfo> list){
		if(operateGroup != null){
			operateGroup.clear();
			operateGroup.addAll(list);
		}
	}
	
	/**
	 * Appends instead of replacing, so earlier operate rows stay. In the null branch the caller's
	 * own list is adopted rather than copied.
	 */
	public void addOperateDatas(List<LessonItemInfo> list){
		if(operateGroup == null){
			operateGroup = list;
		}else{
			operateGroup.addAll(list);
		}
	}
	
	@Override
	public int getCount() {
		return progressGroup.size() + operateGroup.size() ;
	}
	
	public int getOnGoCount () {
		return progressGroup.size();
	}
	
	public int getOpCount () {
		return operateGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 progress rows and 2 operate rows, position 4 gives operateGroup.get(1);
		// position 5 or more gives null.
		if(position  < progressGroup.size()) 
			return progressGroup.get(position) ;
		else
		{
			
			if( ( position - progressGroup.size() ) < operateGroup.size() ) {
				return operateGroup.get(position - progressGroup.size()) ;	
			}
		}
		return null;
	}
	
	// 通过Group数组，获取正在进行的课程组
	public LessonItemInfo getCurOngoLesson() {
		if(progressGroup== null || progressGroup.size() == 0) {
			return null;
		}
		else if(progressGroup.size() == 1) {
			if(progressGroup.get(0).getRenderType() != LessonItemInfo.LessonRenderType.IN_PROGRESS_LESSON) {
				 return null;
			}
			return progressGroup.get(0);
		} else if(progressGroup.size() >= 2) {
			if(progressGroup.get(1).getRenderType() != LessonItemInfo.LessonRenderType.IN_PROGRESS_LESSON) {
				 return null;
			}
			return progressGroup.get(1);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * Row views are recycled, so head, body, tips and operationImg are hidden first; otherwise a
	 * section left over from a different row type would stay visible. Each branch then shows its
	 * own section and, except OPERATE_NEO, hides operateGroup.
	 */
	private void resumeConvertView(List<LessonItemInfo> list,int pos, ViewHolder holder,ViewGroup parent){
		
		if(holder != null){
			holder.head.setVisibility(View.GONE);
			holder.body.setVisibility(View.GONE);
			holder.tips.setVisibility(View.GONE);
			holder.operationImg.setVisibility(View.GONE);

		}
		// Kept only for the OPERATE_NEO branch, which checks it for null.
		LessonItemInfo lessonItemInfo = null;
		if(list.size() > pos){
			lessonItemInfo = list.get(pos);
		}
		
		if (list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD) {
			holder.arrowIv.setVisibility(View.VISIBLE);
			holder.head.setVisibility(View.VISIBLE);
			holder.headTitle.setText("课程");
			// The red dot follows the stored "lesson_info_modified" flag, which defaults to false.
			if(PreferenceUtil.getBoolean("lesson_info_modified", false)) {
				holder.dotIv.setVisibility(View.VISIBLE);
			} else {
				holder.dotIv.setVisibility(View.GONE);
			}
			if(getOnGoCount() == 1) { //在进行中的课程只有一个组时，不显示课程数
				holder.headNum.setVisibility(View.GONE);
			} else {
				// The count shows only when there is more than one progress row and the item asks
				// for it; a total of 12 reads "共12课".
				if(!list.get(pos).isShowGroupHeadNum()) {
					holder.headNum.setVisibility(View.GONE);		
				} else {
					holder.headNum.setVisibility(View.VISIBLE);
					holder.headNum.setText("共"+list.get(pos).getTotalMissionNum()+"课");	
				}
			}
			holder.operateGroup.setVisibility(View.GONE);
			
		} else if (list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.IN_PROGRESS_LESSON ) {
			holder.body.setVisibility(View.VISIBLE);
			holder.operateGroup.setVisibility(View.GONE);
            holder.bodyTitle.setText(list.get(pos).getTitleChs());
			holder.bodyTitle.setTextColor(Color.parseColor("#000000"));
			holder.bodyDesc.setText(list.get(pos).getDes());
			holder.bodyDesc.setVisibility(View.VISIBLE);
			holder.bodyDescIcon.setVisibility(View.GONE);
			holder.bodyIcon.setVisibility(View.VISIBLE);
			holder.bodyIconBg.setVisibility(View.VISIBLE);
			holder.bodyDesc.setTextColor(mActivity.getResources().getColor(R.color.index_gray));
	
			// A non-empty course status shows the coming icon and "<status>上线" instead of the
			// lock-tag icon.
			if(!TextUtils.isEmpty(list.get(pos).getCourseStatus())) {
				holder.bodyIcon.setImageResource(R.drawable.main_category_coming);
				holder.bodyDesc.setText(list.get(pos).getCourseStatus() + "上线");
			} else {
				int resId = RenderResGenerator.generateLockTagResId(list.get(pos).getLockTag());
				// -1 means no bundled drawable, so the icon loads from local storage; tag "abc"
				// becomes mBasePath + "abc.png".
				if(resId == -1) {
					String imgUri = mBasePath+list.get(pos).getLockTag()+".png";
					Logger.d(mActivity, "imgUri: " + imgUri); 
					imageLoader.displayImage(imgUri, holder.bodyIcon, opImgOptions, animateFirstListener);
				} else {
					holder.bodyIcon.setImageResource(resId);
				}
			}
			// A zero total is caught here to avoid dividing by zero.
			if(list.get(pos).getTotalMissionNum() == 0) { //task total num == 0
				holder.bodyIconBg.setProgress(0);
			} else {
				// Integer percent: 3 passed of 8 gives 300/8 = 37.
				holder.bodyIconBg.setProgress(list.get(pos).getPassedMissionNum()*100/list.get(pos).getTotalMissionNum());
			}
			
			if(!TextUtils.isEmpty(list.get(pos).getCourseCategory())) { //标签1
				holder.bodyTag1Dot.setVisibility(View.VISIBLE);
				holder.bodyTag1.setVisibility(View.VISIBLE);
				holder.bodyTag1.setText(list.get(pos).getCourseCategory());
			} else {
				holder.bodyTag1Dot.setVisibility(View.GONE);
				holder.bodyTag1.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(list.get(pos).getOpStatus())) { //标签2
				holder.bodyTag2.setVisibility(View.VISIBLE);
				holder.bodyTag2.setText(list.get(pos).getOpStatus());
			} else {
				holder.bodyTag2.setVisibility(View.GONE);
			}
			holder.bodyTag3.setVisibility(View.GONE); //无标签3
			
		} else if (list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.LOCKED_LESSON) {
			holder.body.setVisibility(View.VISIBLE);
			holder.bodyTitle.setText(list.get(pos).getTitleChs());
			holder.bodyTitle.setTextColor(Color.parseColor("#000000"));
			holder.bodyDesc.setTextColor(mActivity.getResources().getColor(R.color.index_gray));
			// Description order: a status gives "<status>上线"; otherwise an unlocked row shows its
			// description, a locked row with dependOn shows the unlock condition, and any other
			// locked row hides the description.
			if(TextUtils.isEmpty(list.get(pos).getCourseStatus())) { 
				if (!list.get(pos).isLocked()) {
					holder.bodyDesc.setText(list.get(pos).getDes());
					holder.bodyDesc.setVisibility(View.VISIBLE);
					holder.bodyDescIcon.setVisibility(View.GONE);
				} else if(!TextUtils.isEmpty(list.get(pos).getDependOn())) {	//解锁条件：数量 + 标签
					String lockCondition;
					// dependOn of the form "tag:count" splits on the colon, so "abc:3" shows
					// "需要完成3个" with abc's small icon. Without a colon the count is 1 and the whole
					// string is the tag.
					if(list.get(pos).getDependOn().contains(":")) {
						String[] tmp =list.get(pos).getDependOn().split("\\:");
						lockCondition = "需要完成"+tmp[1]+"个";
						// The large-icon lookup decides whether a bundled drawable exists; the
						// small variant is what gets shown.
						if(RenderResGenerator.generateLockTagResId(tmp[0]) == -1) {
							String imgUri = mBasePath+tmp[0]+".png";
							imageLoader.displayImage(imgUri, holder.bodyDescIcon, opImgOptions, animateFirstListener);
						} else {
							holder.bodyDescIcon.setImageResource(RenderResGenerator.generateLockTagSmallResId(tmp[0]));
						}
					} else {
						lockCondition = "需要完成1个";
						if(RenderResGenerator.generateLockTagResId(list.get(pos).getDependOn()) == -1) {
							String imgUri = mBasePath+list.get(pos).getDependOn()+".png";
							imageLoader.displayImage(imgUri, holder.bodyDescIcon, opImgOptions, animateFirstListener);
						} else {
							holder.bodyDescIcon.setImageResource(RenderResGenerator.generateLockTagSmallResId(list.get(pos).getDependOn()));
						}
					}
					holder.bodyDesc.setText(lockCondition);
					holder.bodyDesc.setVisibility(View.VISIBLE);
					holder.bodyDescIcon.setVisibility(View.VISIBLE);
				} else {
					holder.bodyDesc.setVisibility(View.GONE);
					holder.bodyDescIcon.setVisibility(View.GONE);
				}
		    
				
			} else {
				holder.bodyDesc.setText(list.get(pos).getCourseStatus() + "上线");
				holder.bodyDesc.setVisibility(View.VISIBLE);
				holder.bodyDescIcon.setVisibility(View.GONE);
			}
			holder.bodyIcon.setVisibility(View.VISIBLE);
			holder.bodyIconBg.setVisibility(View.VISIBLE);
			
			// Trims before the check, so a whitespace-only status counts as not future here. A
			// null status throws on trim, which is caught and leaves isFuture false.
			boolean isFuture = false;
			try {
				if(!TextUtils.isEmpty(list.get(pos).getCourseStatus().trim())) {
					isFuture = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Icon order: coming icon for a future course, the lock-tag image for an unlocked one,
			// otherwise the lock drawable.
			if(isFuture) {
				holder.bodyIcon.setImageResource(R.drawable.main_category_coming);
			} else {	
				if(!list.get(pos).isLocked()) {
					int resId = RenderResGenerator.generateLockTagResId(list.get(pos).getLockTag());
					if(resId == -1) {
						String imgUri = mBasePath+list.get(pos).getLockTag()+".png";
						imageLoader.displayImage(imgUri, holder.bodyIcon, opImgOptions, animateFirstListener);
					} else {
						holder.bodyIcon.setImageResource(resId);
					}
				} else {
					holder.bodyIcon.setImageResource(R.drawable.main_lesson_lock);
				}	
			}
			// Locked-lesson rows always show an empty progress ring.
			holder.bodyIconBg.setProgress(0);
			if(!TextUtils.isEmpty(list.get(pos).getCourseCategory())) { //标签1
				holder.bodyTag1Dot.setVisibility(View.VISIBLE);
				holder.bodyTag1.setVisibility(View.VISIBLE);
				holder.bodyTag1.setText(list.get(pos).getCourseCategory());
			} else {
				holder.bodyTag1Dot.setVisibility(View.GONE);
				holder.bodyTag1.setVisibility(View.GONE);
			}
			//无标签2、标签3
			holder.bodyTag2.setVisibility(View.GONE);
			holder.bodyTag3.setVisibility(View.GONE);
			holder.operateGroup.setVisibility(View.GONE);
		} else if(list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_HEAD) {
			holder.head.setVisibility(View.VISIBLE);
			Logger.d(mActivity, "LessonItemInfo.LessonRenderType.OPERATE_HEAD");
			holder.headTitle.setText("课间操");
			holder.headNum.setVisibility(View.GONE);
			holder.arrowIv.setVisibility(View.GONE);
			holder.dotIv.setVisibility(View.GONE);
			holder.operateGroup.setVisibility(View.GONE);
		}  else if(list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_LESSON) {
			holder.operationImg.setVisibility(View.VISIBLE);
			holder.operateGroup.setVisibility(View.GONE);
			// The banner spans the parent width minus 14dp. Its height keeps the image ratio:
			// width 700 with ratio 2.0 gives height 350.
			int width = parent.getWidth() - DisplayUtils.dip2px(mActivity, 14);
			int height = (int) (width / list.get(pos).getImgRatio());
			Logger.d(mActivity, "ratio calculate w: " +width + "  h: " + height);
			ViewGroup.LayoutParams params = holder.operationImg.getLayoutParams();
			params.height = height;
			params.width = width;
			holder.operationImg.setLayoutParams(params);
			imageLoader.displayImage(list.get(pos).getImgUrl(), holder.operationImg, opImgOptions, animateFirstListener);
		} else if(list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_NEO) {
			holder.operateGroup.setVisibility(View.VISIBLE);
			Logger.d(mActivity, "LessonItemInfo.LessonRenderType.OPERATE_HEAD");
			if(null != lessonItemInfo){
				holder.optNameTv.setText(lessonItemInfo.getName());
				holder.optDesTv.setText(lessonItemInfo.getDes());
				holder.optTypeTv.setText(lessonItemInfo.getType());
				imageLoader.displayImage(list.get(pos).getImgUrl(), holder.optImgIv, opImgOptions, animateFirstListener);
			}
						
		} else if ( list.get(pos).getRenderType() == LessonItemInfo.LessonRenderType.TIPS) {
			holder.tips.setVisibility(View.VISIBLE);
			holder.operateGroup.setVisibility(View.GONE);
			// getTipsText returns a string resource id and getTipsRes a drawable id, both resolved
			// here.
			holder.tipsText.setText(mActivity.getString(list.get(pos).getTipsText()));
			holder.tipsImage.setBackgroundResource(list.get(pos).getTipsRes());	
		}
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on each call but replaced by the tagged one when the view is
		// recycled. The row is inflated without a parent.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lesson_group_item, null);

			holder.layoutBg = (LinearLayout) convertView.findViewById(R.id.group_item_bg);
			holder.head = (RelativeLayout) convertView.findViewById(R.id.group_item_head);
			holder.headTitle = (TextView) convertView.findViewById(R.id.group_item_head_title);
			holder.headNum = (TextView) convertView.findViewById(R.id.group_item_head_num);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
			
			holder.body = (LinearLayout) convertView.findViewById(R.id.group_item_body);
			holder.bodyTitle = (TextView) convertView.findViewById(R.id.group_item_body_title);
			holder.bodyDesc = (TextView) convertView.findViewById(R.id.group_item_body_desc);
			holder.bodyDescIcon = (ImageView) convertView.findViewById(R.id.group_item_body_desc_icon);
			holder.bodyIcon = (ImageView) convertView.findViewById(R.id.group_item_body_icon);
			holder.bodyIconBg = (LessonStatusView) convertView.findViewById(R.id.group_item_body_icon_bg);
			holder.bodyTag1Dot = (ImageView) convertView.findViewById(R.id.group_item_body_tag1_dot);
			holder.bodyTag1 = (TextView) convertView.findViewById(R.id.group_item_body_tag1);
			holder.bodyTag2 = (TextView) convertView.findViewById(R.id.group_item_body_tag2);
			holder.bodyTag3 = (TextView) convertView.findViewById(R.id.group_item_body_tag3);

			holder.tips = (LinearLayout) convertView.findViewById(R.id.group_item_tips);
			holder.tipsText = (TextView) convertView.findViewById(R.id.group_item_tips_text);
			holder.tipsImage = (ImageView) convertView.findViewById(R.id.group_item_tips_img);
			holder.dotIv = (ImageView) convertView.findViewById(R.id.iv_dot);
			holder.operationImg = (ImageView) convertView.findViewById(R.id.group_item_operation_img);
			
			holder.operateGroup = (LinearLayout)convertView.findViewById(R.id.group_item_operation_layout);
			holder.optImgIv = (ImageView)convertView.findViewById(R.id.opt_img_iv);
			holder.optNameTv = (TextView)convertView.findViewById(R.id.opt_name_tv);
			holder.optDesTv = (TextView)convertView.findViewById(R.id.opt_des_tv);
			holder.optTypeTv = (TextView)convertView.findViewById(R.id.opt_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Same mapping as getItem: positions past the progress rows index into operateGroup.
		if(position < progressGroup.size()){
			resumeConvertView(progressGroup,position , holder,parent);
		}else{
			resumeConvertView(operateGroup,(position -progressGroup.size() )  , holder,parent);
		}
		return convertView;
	}
	
	/**
	 * Returns the live list, so changes made through it change the adapter's rows directly.
	 */
	public List<LessonItemInfo> getProgressGroup() {

		return progressGroup;
	}
	
	public List<LessonItemInfo> getOperateGroup() {
		return operateGroup;
	}

	
	/**
	 * Caches the child views of one inflated lesson_group_item so findViewById runs only when the
	 * row is first inflated. It is stored in the row's tag.
	 */
	class ViewHolder {
		LinearLayout layoutBg = null;
		RelativeLayout head = null;
		TextView headTitle = null;
		TextView headNum = null;
		ImageView arrowIv = null;
		
		LinearLayout body = null;
		TextView bodyTitle = null;
		TextView bodyDesc = null;
		ImageView bodyDescIcon = null;
		ImageView bodyIcon =  null;
		LessonStatusView bodyIconBg = null;
		ImageView bodyTag1Dot = null;
		TextView bodyTag1 = null;
		TextView bodyTag2 = null;
		TextView bodyTag3 = null;

		
		LinearLayout tips = null;
		TextView tipsText = null;
		ImageView tipsImage = null;
		ImageView  operationImg = null;
		ImageView dotIv = null;
		
		LinearLayout operateGroup = null;
		ImageView optImgIv = null;
		TextView optNameTv = null;
		TextView optDesTv = null;
		TextView optTypeTv = null;
	}
	
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * URIs already faded in. It grows by one per distinct URI and is never cleared.
	     */
	    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // Fades in for 500 ms only the first time a URI loads; later loads of the same URI,
	        // for example on recycled rows, show without animation.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
