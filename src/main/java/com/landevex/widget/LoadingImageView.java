/*
 * Shows the image for a path by trying the application's in-memory bitmap cache, then a file under
 * the temporary image directory, and only then an asynchronous ImageLoadingTask, with a default
 * drawable shown meanwhile. The view is the task's callback: onPostExecute hands the path and
 * bitmap to setLoadingDrawableInternal, which caches and displays it. Only one task is tracked,
 * and each new request or detachment cancels the previous one so a stale result cannot replace a
 * newer image. It also draws an optional red stroked border.
 */
package com.landevex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.task.BaseDataAsyncTask;
import com.landevex.task.DataAsyncTask;
import com.landevex.task.ImageLoadingTask;
import com.landevex.tv.R;
import com.landevex.util.StringUtils;

import java.lang.ref.WeakReference;

public class LoadingImageView extends ImageView implements BaseDataAsyncTask.DataAsyncCallback {

	private static final String TAG = "LoadingImageView";
	private WeakReference<LoadingDrawableCallback> mLoadingDrawableCallback;
	/**
	 * The task in flight, or null after cancellation or completion.
	 */
	private ImageLoadingTask mImageLoadingTask;
	/**
	 * Set only by the overload taking a type, and it persists for later requests. A value of 1
	 * makes a failed load send a broadcast.
	 */
	private int mType;
	private Context mContext;

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderwidth);
		mContext = context;
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderwidth);
		mContext = context;
	}

	public LoadingImageView(Context context) {
		super(context);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderwidth);
		mContext = context;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelLoadingTask();
	}

	/**
	 * The weak reference is stored after the load call because that call runs cancelLoadingTask,
	 * which would otherwise clear it again.
	 */
	public void setLoadingDrawable(LoadingDrawableCallback loadingDrawableCallback) {

		if (loadingDrawableCallback != null) {
			setLoadingDrawable(loadingDrawableCallback.getLoadingPath(), loadingDrawableCallback.getImageSize(getContext()));
			mLoadingDrawableCallback = new WeakReference<LoadingImageView.LoadingDrawableCallback>(loadingDrawableCallback);
		}

	}

	public void setLoadingDrawable(String path) {
		setLoadingDrawable(path, null);

	}

	public void setLoadingDrawable(String path, boolean isNeedTemp, boolean isTemp) {
		setLoadingDrawable(path, null, isNeedTemp, isTemp);

	}

	public void setLoadingDrawable(String path, int type, String LoadingDrawable) {
		mType = type;
		setLoadingDrawable(path, LoadingDrawable);
	}

	/**
	 * Differs from the two-string overload only in deriving the temporary file name from the temp
	 * flags and passing that name to the task as a third argument.
	 */
	public void setLoadingDrawable(String path, String LoadingDrawable, boolean isNeedTemp, boolean isTemp) {
		cancelLoadingTask();
		LandeVexApplication application = (LandeVexApplication) getContext().getApplicationContext();
		Bitmap bitmap = application.getBitmapCache(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			String saveName = StringUtils.getNameFromPath(path, isNeedTemp, isTemp);
			bitmap = BitmapFactory.decodeFile(Constants.FILE_TMP_IMG + saveName);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			} else {
				setImageResource(R.drawable.default_drawable);
				mImageLoadingTask = new ImageLoadingTask(getContext(), DataAsyncTask.TASK_IMAGE_LORDING, this);
				mImageLoadingTask.execute(path, LoadingDrawable, saveName);
			}
		}
	}

	public void setLoadingDrawable(String path, String LoadingDrawable) {
		// Cancelling first stops an earlier task's late result from overriding what this call
		// displays.
		cancelLoadingTask();
		LandeVexApplication application = (LandeVexApplication) getContext().getApplicationContext();
		Bitmap bitmap = application.getBitmapCache(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			bitmap = BitmapFactory.decodeFile(Constants.FILE_TMP_IMG + StringUtils.getNameFromPath(path));
			if (bitmap != null) {
				setImageBitmap(bitmap);
			} else {
				setImageResource(R.drawable.default_drawable);
				mImageLoadingTask = new ImageLoadingTask(getContext(), DataAsyncTask.TASK_IMAGE_LORDING, this);
				mImageLoadingTask.execute(path, LoadingDrawable);
			}
		}
	}

	public void cancelLoadingTask() {
		if (mImageLoadingTask != null) {
			mImageLoadingTask.cancel(true, true);
		}
		// The callback reference is cleared here as well, so a cancelled or finished request
		// leaves neither task nor callback behind.
		mImageLoadingTask = null;
		mLoadingDrawableCallback = null;
	}

	private void setLoadingDrawableInternal(String path, Bitmap d) {
		// A null bitmap leaves the default placeholder showing.
		if (d != null) {
			LandeVexApplication application = (LandeVexApplication) getContext().getApplicationContext();
			application.addBitmapCache(path, d);
			setImageBitmap(d);
		} else {
			if (mType == 1) {
				mContext.sendBroadcast(new Intent(Constants.ACTION_LOADIMAGE_FAILED));
			}
		}
		// Drops the finished task so the next request does not try to cancel it.
		cancelLoadingTask();
	}

	@Override
	public void onPostExecute(int what, Object object) {
		switch (what) {
		case DataAsyncTask.TASK_IMAGE_LORDING: {
			// Casting a null object yields null, so checking after the cast is enough.
			Pair<String, Bitmap> ret = (Pair<String, Bitmap>) object;
			if (object != null) {
				setLoadingDrawableInternal(ret.first, ret.second);
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onPreExecute(int what) {
	}

	@Override
	public void onProgressUpdate(int what, Object object) {

	}

	@Override
	public void onCancelled(int what) {
	}

	public static interface LoadingDrawableCallback {

		public String getLoadingPath();

		public String getImageSize(Context context);

	}

	/**
	 * Although these fields are declared after the constructors, their initializers run before any
	 * constructor body, so borderPaint already exists when the constructors configure it.
	 */
	protected int borderColor = Color.RED;
	protected int borderwidth = 12;
	protected int paddingwidth = 2;
	protected boolean showBoder = false;
	protected Paint borderPaint = new Paint();

	public void setColour(int color) {
		this.borderColor = color;
		borderPaint.setColor(color);
	}

	public void setBorderWidth(int width) {
		this.borderwidth = width;
		borderPaint.setStrokeWidth(width);
	}

	public void setShowBorder(boolean b) {
		showBoder = b;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBoder) {
			Rect rect = canvas.getClipBounds();
			rect.top += borderwidth / 2;
			rect.left += borderwidth / 2;
			rect.right -= borderwidth / 2;
			rect.bottom -= borderwidth / 2;
			canvas.drawRect(rect, borderPaint);
		}
	}

}
