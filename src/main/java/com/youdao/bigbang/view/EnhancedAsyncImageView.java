/*
 * Shows a circular, ring-bordered avatar that is loaded locally or over the network from a url.
 * setImageUrl stores the url and callback and tags the view with the url. It then either reads a
 * bitmap from temp files or assets, or starts a BigBangHttpConnection whose reply handler passes
 * the result on only while that url is still mImageUrl. An accepted download is displayed, may be
 * saved to a temp file depending on the unkeyed view tag and the login type, and is handed to the
 * callback. onDraw replaces the normal ImageView drawing with a scaled, circle-cropped copy of the
 * current drawable.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.http.BigBangHttpConnection;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PicUtils;

/**
 * description : 带有异步请求网络图片的图片View
 * 			1.采用的是异步数据加载机制，即如果网络URL非空，则直接传递数据交给HttpConnetction
 * 			去完成后续工作，并由AsyncDataCallback回调机制返回执行结果，至EnhancedAsyncImageView.
 */
public class EnhancedAsyncImageView extends ImageView {


	private final static int STROKE_WIDTH 					= 4;
	private String 			mImageUrl 						= null;
	private AsyncDataCallback mCallback 					= null;
	private Paint 			mPaint 							= new Paint();
	/**
	 * Set by the four-argument setImageUrl; saveUserPhoto uses it as the temp file name for views
	 * tagged "top3".
	 */
	private String 			mDefPhotoName 					= null;
	/**
	 * When true, scaleBitmap stretches the image to the view's width on both axes before cropping.
	 */
	private boolean 		mResize 						= true;
	private AssetManager 	mAssets 						= null;

	/**
	 * 网络异步请求得到的Bitmap在主线程中回调至这里进行显示
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (3 == msg.what) {
				if (msg.obj != null) {
					Logger.d(this, "EnhancedAsyncImageView Bitmap not null");
					Bitmap bm = (Bitmap) msg.obj;
					setImageBitmap(bm);
					getRootView().requestLayout(); // UI刷新
					saveUserPhoto(bm);
					if (mCallback != null) {
						Logger.d(mContext, "mImageUrl: " + mImageUrl + " tag_url: " + getTag(R.id.tag_img_url));
						// The callback gets the keyed url tag, not mImageUrl. Both setImageUrl
						// forms set that tag to the requested url.
						mCallback.execute(getTag(R.id.tag_img_url), bm);
					}
				}
			}
		};
		
	};

	public EnhancedAsyncImageView(Context context) {
		super(context);
		mContext = context;
		mAssets = context.getAssets();
	}

	public EnhancedAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAssets = context.getAssets();
	}

	public EnhancedAsyncImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAssets = context.getAssets();
	}
	
	public void setImageUrl(String imageUrl, AsyncDataCallback callback, boolean resize) {
		setTag(R.id.tag_img_url, imageUrl);
		this.mImageUrl = imageUrl;
		this.mCallback = callback;
		this.mResize = resize;
		Bitmap bm = null;
		// An empty url shows the cached avatar or the default image at once, with no network
		// request.
		if (TextUtils.isEmpty(imageUrl)) {
			bm = getLocalUserImage(mContext, null);
		} else if (isAssetsUrl(imageUrl)) {
			bm = getLocalUserImage(mContext, imageUrl);
		} else {
			// The reply handler is bound to this url, so if setImageUrl is called again before the
			// reply arrives, the older reply is dropped.
			BigBangHttpConnection imageConnetction = new BigBangHttpConnection(urlHandler(imageUrl));
			imageConnetction.get(imageUrl);
		}
		
		if (bm != null) {
			setImageBitmap(bm);
			getRootView().requestLayout();
		}
	}
	
	public void setImageUrl(String imageUrl, AsyncDataCallback callback, boolean resize, String defaultPhotoName) {
		setTag(R.id.tag_img_url, imageUrl);
		this.mImageUrl 		= imageUrl;
		this.mCallback 		= callback;
		this.mResize 		= resize;
		this.mDefPhotoName  = defaultPhotoName;
		// Unlike the three-argument form, nothing local is shown here, so an empty url leaves the
		// current image as it is.
		if (!TextUtils.isEmpty(imageUrl)) {
			BigBangHttpConnection imageConnetction = new BigBangHttpConnection(urlHandler(imageUrl));
			imageConnetction.get(imageUrl);
		}
	}
	
	/**
	 * 直接当参数传递进来的图片已经是已处理好的图片时，用这个函数进行绘制
	 * @param bitmap
	 */
	public void setImage(Bitmap bitmap) {
		// A download still pending for an earlier url no longer replaces this image.
		mImageUrl = null;
		setImageBitmap(bitmap);
		getRootView().requestLayout();
	}
	
	@Override
	public void setImageResource(int resId) {
		// A download still pending for an earlier url no longer replaces this image.
		mImageUrl = null;
		super.setImageResource(resId);
	}

	/**
	 * 设置默认图片(如果有缓存，则用缓存图片)
	 */
	public void setImage(String defaultPhotoName) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(defaultPhotoName)) {
			bm = getLocalUserImage(mContext, defaultPhotoName);
		}
		if (bm != null) {
			setImageBitmap(bm);
			getRootView().requestLayout();
		}
	}
	
	/**
	 * 保存用户图片,如果是第三方登录的用户图片保存成本地文件 
	 * @param bitmap
	 */
	private void saveUserPhoto(Bitmap bitmap) {
		// The unkeyed tag, which is separate from the keyed url tag, selects the case. Ordinary
		// views keep the picture under a fixed name per login type (2 or 3), "top3" views keep it
		// under mDefPhotoName, and "rank_list" views never save.
		if (!"rank_list".equals(getTag()) && !"top3".equals(getTag())) {
			int loginType = User.getInstance().getLoginType();
			if (loginType == 2) {
				PicUtils.savePngAtTemp(bitmap, "user_qq.png");
			} else if (loginType == 3) {
				PicUtils.savePngAtTemp(bitmap, "user_weibo.png");
			}
		} else if ("top3".equals(getTag())) {
			if (!TextUtils.isEmpty(mDefPhotoName)) {
				PicUtils.savePngAtTemp(bitmap, mDefPhotoName);
			}
		}
	}

	private Paint mShadowPaint	= new Paint();
	private Bitmap mShowBitmap	= null;
	private Context mContext	= null;
	@Override
	protected void onDraw(Canvas canvas) {
		if (!this.isInEditMode()) {
			if (mShowBitmap != null) {
				// Each draw allocates a new circle copy, so the copy from the previous draw is
				// released first.
				recycle(mShowBitmap);
			}
			mShadowPaint.setAntiAlias(true); 					//设置画笔的锯齿效果
			mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Bitmap bitmap = null;
			Drawable drawable = this.getDrawable();
			if (drawable != null) {
				// A drawable set on this view must be a BitmapDrawable for this cast; with no
				// drawable, the local image is used instead.
				bitmap = ((BitmapDrawable)drawable).getBitmap();
			} else {
				bitmap = getLocalUserImage(mContext, null);
			}
			// The bitmap is first scaled to the view width when mResize is set, then cut into a
			// circle of the view width minus 6.
			mShowBitmap = circleBitmap(scaleBitmap(bitmap));
			Rect src = new Rect(0, 0, mShowBitmap.getWidth(), mShowBitmap.getHeight());
			mPaint.reset();
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// mPaint was just reset, so this fills a circle in the default paint colour behind the
			// avatar, 3 px smaller in radius than the avatar.
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, mShowBitmap.getWidth() / 2 - 3, this.mPaint);
		    canvas.drawBitmap(mShowBitmap, src, calculateDestRect(src), this.mPaint);
		}
	}
	
	private Rect calculateDestRect(Rect src) {
		int centerWidth = this.getWidth() / 2;
		int centerHeight = this.getHeight() / 2;
		// Centres a rectangle of the source size on the view centre; a 94 px source in a 100 px
		// view gives (3, 3, 97, 97).
		return new Rect(centerWidth - src.width() / 2, centerHeight - src.height() / 2, centerWidth + src.width() / 2, centerHeight + src.height() / 2);
	}
	
	/**
	 * 制作圆形背景
	 * @param bitmap	任意切割后得到的头像
	 * @return			圆形头像
	 */
	private Bitmap circleBitmap(Bitmap bitmap) {
		int backWidth = this.getWidth() - 6;
		int headWidth = bitmap.getWidth();
		Bitmap output = Bitmap.createBitmap(backWidth, backWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Centres the head on the back. A 100 px head on a 94 px back lands at (-3, -3, 97, 97),
		// so 3 px are cut from each edge.
		Rect rectDst = new Rect((backWidth - headWidth) / 2, (backWidth - headWidth) / 2, (backWidth + headWidth) / 2, (backWidth + headWidth) / 2);
		mPaint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		mPaint.setColor(0xFFFFFFFF);
		// The white circle is drawn first so the SRC_IN draw of the head keeps only pixels inside
		// it, cropping the head to a circle.
		canvas.drawCircle(backWidth / 2, backWidth / 2, backWidth / 2, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rectSrc, rectDst, mPaint);
		mPaint.reset();
		mPaint.setColor(0xFFEBEBEB);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setAntiAlias(true); 
		// Inset by half the stroke so the 4 px ring lies inside the back; for a 94 px back the
		// radius is 45 and the ring covers 43 to 47.
		canvas.drawCircle(backWidth / 2, backWidth / 2, backWidth / 2 - STROKE_WIDTH / 2, mPaint);
        return output;
    }

	
	/**
	 * 根据用户设置决定是否缩小图片
	 * @param src 图片源
	 * @return 新的图片
	 */
	private Bitmap scaleBitmap(Bitmap src) {
		if (mResize) {
			int wSrc = src.getWidth();
			int hSrc = src.getHeight();
			int wDst = this.getWidth();
			// Both factors use the view width, so the result is square whatever the source's
			// aspect ratio. For example, 200 x 100 scaled to 80 uses factors 0.4 and 0.8.
			float sWidth = ((float) wDst) / wSrc;
			float sHeight = ((float) wDst) / hSrc;
			Matrix matrix = new Matrix();
			matrix.postScale(sWidth, sHeight);
			Bitmap bm = Bitmap.createBitmap(src, 0, 0, wSrc, hSrc, matrix, true);
			src = bm;
		}
		return src;
	}
	
	/**
	 * 本地用户图片
	 * 如果是第三方登录用户就显示保存的用户头像，否则显示默认图片
	 * @return 本地设定的默认图片
	 */
	private static final String DEFAULT_IMG = "image/user.png";
	private Bitmap getLocalUserImage(Context context, String imageUrl) {
		Bitmap bitmap = null;
		// Chooses by the unkeyed view tag. "rank_list" always uses the bundled default, "top3"
		// looks for a temp file named by imageUrl, and other views use the login-type file or an
		// asset path, falling back to the default.
		if ("rank_list".equals(getTag())) {
			bitmap = PicUtils.readBmpFromAsset(context, DEFAULT_IMG);
		} else if ("top3".equals(getTag())) {
			bitmap = PicUtils.getBitmapFromTemp(imageUrl);
			if (bitmap == null) {
				bitmap = PicUtils.readBmpFromAsset(context, DEFAULT_IMG);
			}
		} else {
			if (TextUtils.isEmpty(imageUrl)) {
				int loginType = User.getInstance().getLoginType();
				if (loginType == 2) {
					bitmap = PicUtils.getBitmapFromTemp("user_qq.png");
				} else if (loginType == 3) {
					bitmap = PicUtils.getBitmapFromTemp("user_weibo.png");
				}
			} else if (isAssetsUrl(imageUrl)) {
				bitmap = PicUtils.readBmpFromAsset(context, imageUrl);
			}
			if (bitmap == null) {
				bitmap = PicUtils.readBmpFromAsset(context, DEFAULT_IMG);
			}
		}
		return bitmap;
	}
	
	/**
	 * 判断是否为从Assets中获取图片的路径
	 * @param imageUrl
	 * @return
	 */
	private boolean isAssetsUrl(String imageUrl) {
		return imageUrl.startsWith("assets://");
	}
	
	public String getImageUrl() {
		return this.mImageUrl;
	}
	
	private Handler urlHandler(final String url) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Compares the url this handler was made for with the latest one. setImage and
				// setImageResource set mImageUrl to null, so replies arriving after them are
				// dropped too.
				if (TextUtils.equals(url, mImageUrl)) {
					// Calls the shared handler directly rather than posting to it, so the display
					// runs on the looper of the thread that called setImageUrl, where new
					// Handler() was bound.
					handler.handleMessage(msg);
				}
			}
		};
	}
	
	private void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
}
