package com.zenririo.dpanda.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.zenririo.dpanda.net.DPImageLoader;
import com.zenririo.dpanda.util.DPLog;

/**
 * Handles fetching an image from a URL.
 */
public class DPNetworkImageView extends FrameLayout {
	private InnerNetworkImageView mInnerImageView;
	private ProgressBar mLoadingView;
	private int mDefaultImageResId;
	private int mErrorImageResId;
	private volatile boolean mLoadingComplete = false;
	
	public DPNetworkImageView(Context context) {
		this(context, null);
	}
	
	public DPNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FrameLayout.LayoutParams lp =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
		
		mInnerImageView = new InnerNetworkImageView(context);
		mInnerImageView.setLayoutParams(lp);
		addView(mInnerImageView);
		
		mLoadingView = new ProgressBar(context);
		mLoadingView.setLayoutParams(lp);
		addView(mLoadingView);
	}
	
	private void onLoadingComplete() {
		mLoadingView.setVisibility(View.GONE);
		mLoadingComplete = true;
	}
	
	/**
	 * Sets URL of the image that should be loaded into this view.
	 *
	 * @param   url							Image URL
	 * @param   imageLoader					DPImageLoader that will be used to make the request
	 * 										(to be able to share connection/cache)
	 */
	public void setImageUrl(final String url, DPImageLoader imageLoader) {
		mLoadingView.setVisibility(View.VISIBLE);
		mInnerImageView.setImageUrl(url, imageLoader);
	}
	
	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it
	 * completes.
	 */
	public void setDefaultImage(int resId) {
		mDefaultImageResId = resId;
		mInnerImageView.showDefaultImageIfAvailable();
	}
	
	/**
	 * Sets the error image resource ID to be used for this view in the event that the image
	 * requested fails to load.
	 */
	public void setErrorImage(int resId) {
		mErrorImageResId = resId;
	}
	
	private class InnerNetworkImageView extends ImageView {
		private String mUrl;
		private DPImageLoader.DPImageContainer mImageContainer;
		private DPImageLoader mImageLoader;
		
		public InnerNetworkImageView(Context context) {
			this(context, null);
		}
		
		public InnerNetworkImageView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public InnerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public void setImageUrl(String url, DPImageLoader imageLoader) {
			mUrl = url;
			mImageLoader = imageLoader;
			// The URL has potentially changed. See if we need to load it.
			loadImageIfNecessary(false);
		}
		
		private void showDefaultImageIfAvailable() {
			if (mDefaultImageResId != 0) {
				setImageResource(mDefaultImageResId);
			} else {
				setImageBitmap(null);
			}
			onLoadingComplete();
		}
		
		@SuppressLint("NewApi")
		private void loadImageIfNecessary(final boolean isInLayoutPass) {
			int width = getWidth();
			int height = getHeight();
			boolean isFullyWrapContent = false;
			if (getLayoutParams() != null &&
					getLayoutParams().height == FrameLayout.LayoutParams.WRAP_CONTENT &&
					getLayoutParams().width == FrameLayout.LayoutParams.WRAP_CONTENT) {
				isFullyWrapContent = true;
			}
			
			// Nothing to load while the view has no size and does not wrap its content.
			if (width == 0 && height == 0 && !isFullyWrapContent) {
				return;
			}
			
			// if the URL to be loaded in this view is empty,
			// cancel any old requests and clear the currently loaded image.
			if (TextUtils.isEmpty(mUrl)) {
				if (mImageContainer != null) {
					mImageContainer.cancelRequest();
					mImageContainer = null;
				}
				showDefaultImageIfAvailable();
				return;
			}
			
			// If we were already looking at a different image...
			if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
				// if the URL is the same as the previous request, we don't need to do anything.
				if (mImageContainer.getRequestUrl().equals(mUrl)) {
					DPLog.d("Same url: %s, loading complete [%b]", mUrl, mLoadingComplete);
					if (mLoadingComplete) {
						onLoadingComplete();
					}
					return;
				} else {
					// If it's not the same URL, cancel the old request and fall through
					// to load the new one.
					mImageContainer.cancelRequest();
					showDefaultImageIfAvailable();
				}
			}
			
			// The pre-existing content of this ImageView doesn't match the current URL.
			// Load the new image from the network.
			mLoadingComplete = false;
			int maxWidth = width;
			int maxHeight = height;
			
			if (getContext() != null) {
				WindowManager wm =
						(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				maxWidth = size.x;
				maxHeight = size.y;
			}
			
			mImageContainer =
					mImageLoader.get(mUrl, new DPImageLoader.DPImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DPLog.e(error);
							if (mErrorImageResId != 0) {
								setImageResource(mErrorImageResId);
							}
							onLoadingComplete();
						}
						
						@Override
						public void onResponse(final DPImageLoader.DPImageContainer response,
								boolean isImmediate) {
							// If this was an immediate response that was delivered inside a layout
							// pass, do not set the image immediately as it will trigger a requestLayout inside
							// a layout pass.
							// Instead, post a runnable to update the image.
							if (isImmediate && isInLayoutPass) {
								post(new Runnable() {
									@Override
									public void run() {
										onResponse(response, false);
									}
								});
								return;
							}
							if (response.getBitmap() != null) {
								setImageBitmap(response.getBitmap());
							}
							onLoadingComplete();
						}
					}, maxWidth, maxHeight);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Set placeholder bitmap.
			if (mDefaultImageResId != 0 && getDrawable() == null) {
				setImageResource(mDefaultImageResId);
			}
			loadImageIfNecessary(true);
		}
		
		@Override
		protected void onDetachedFromWindow() {
			if (mImageContainer != null) {
				// If the view was bound to an image request, cancel it,
				// so it doesn't leak resources by completing in the background.
				mImageContainer.cancelRequest();
				setImageBitmap(null);
				// Also clear out the container so we can reload the image if necessary.
				mImageContainer = null;
			}
			super.onDetachedFromWindow();
		}
		
		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			invalidate();
		}
	}
}
