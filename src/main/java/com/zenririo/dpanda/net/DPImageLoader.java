package com.zenririo.dpanda.net;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image loader that reports only loaded bitmaps and errors.
 */
public class DPImageLoader extends ImageLoader {
	public DPImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
		super(queue, imageCache);
	}
	
	/**
	 * Loads the image. The listener may be called before this method returns when the
	 * bitmap is cached. Unlike Volley's listener, it is not told about a missing bitmap
	 * while the request is going on.
	 *
	 * @return  container for the request
	 */
	public DPImageContainer get(String url, final DPImageListener listener, int maxWidth,
			int maxHeight) {
		ImageContainer container = super.get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley first reports an empty container at once (to show a default image).
				if (response.getBitmap() != null) {
					listener.onResponse(new DPImageContainer(response), isImmediate);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}, maxWidth, maxHeight);
		return new DPImageContainer(container);
	}
	
	/**
	 * Image request and its bitmap once loaded.
	 */
	public static class DPImageContainer {
		private final ImageLoader.ImageContainer mContainer;
		
		private DPImageContainer(ImageLoader.ImageContainer container) {
			mContainer = container;
		}
		
		public Bitmap getBitmap() {
			return mContainer.getBitmap();
		}
		
		public String getRequestUrl() {
			return mContainer.getRequestUrl();
		}
		
		public void cancelRequest() {
			mContainer.cancelRequest();
		}
	}
	
	/**
	 * Listener of an image request.
	 */
	public interface DPImageListener {
		void onResponse(DPImageContainer container, boolean isImmediate);
		
		void onErrorResponse(VolleyError error);
	}
}
