/*
 * Wraps the image widgets inside a content item's view. The constructor binds the image and the
 * GIF label from the given view. toggleThumbnailImage loads a thumbnail of the content's media
 * through GlideUtils and makes the image clickable. A click serialises the media to JSON and opens
 * FullScreenImageActivity with it. freeResources clears the pending image load and the bitmap held
 * by the image view.
 */
package com.pritanix.versyplus.view.content;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.FullScreenImageActivity;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;

import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;

public class ImageContentViewProxy {
	
	
	private BaseNavigationListFragment currentFragment;
	/**
	 * Nullable because the bound layout may lack these ids; freeResources checks imageView for
	 * null before clearing it.
	 */
	@Nullable @Bind(R.id.image) protected ImageView imageView;
	@Nullable @Bind(R.id.gif_label) protected TextView gifLabel;
	
	
	public ImageContentViewProxy(final BaseNavigationListFragment currentFragment, final View view) {
		this.currentFragment = currentFragment;
		ButterKnife.bind(this, view);
	}
	
	public void freeResources() {
		if(imageView != null) {
			GlideUtils.clear(imageView);
			GlideUtils.recycleBitmap(imageView);
		}
	}
	
	public void toggleThumbnailImage(final IUserFeedContent iUserFeedContent) {	
		final IMedia iMedia = ModelUtils.getMedia(iUserFeedContent);
		if(iMedia != null) {
			final String mediaUri = iMedia.getMediaUrl();
			// With no media or a null URL, no listener is set and nothing is loaded, so the image
			// view keeps whatever it showed before.
			if(mediaUri != null) {
				imageView.setOnClickListener(new ImageOnClickListener(this, iMedia));
				GlideUtils.loadContentImageThumbnail(this.currentFragment, imageView, iMedia, gifLabel);
			}
		} 
	}
	
	private static class ImageOnClickListener implements View.OnClickListener {
		
		/**
		 * Weak so a click handler left on the widget does not keep the proxy and its fragment
		 * reachable.
		 */
		private final WeakReference<ImageContentViewProxy> viewProxyWeakReference;
		private final IMedia iMedia;
		
		private ImageOnClickListener(final ImageContentViewProxy imageContentView, final IMedia iMedia) {
			this.viewProxyWeakReference = new WeakReference<ImageContentViewProxy>(imageContentView);
			this.iMedia = iMedia;
		}

		@Override
		public void onClick(View view) {
			final ImageContentViewProxy imageContentViewProxy = viewProxyWeakReference.get();
			if(imageContentViewProxy != null) {
				final MainActivity mainActivity = (MainActivity)imageContentViewProxy.currentFragment.getActivity();
				if(mainActivity != null && !mainActivity.isFinishing()) {
					// The fullscreen flag goes on the current activity's window before the new
					// screen starts.
					mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					Intent intent = new Intent(mainActivity, FullScreenImageActivity.class);
					final String iMediaJSON;
					try {
						// If serialisation fails, the click is logged and dropped, no activity
						// starts, and the fullscreen flag set above stays on.
						iMediaJSON = JSONUtils.objectToJSON(iMedia);
					} catch(Exception e) {
						L.e("App-Versy", "ImageContentViewProxy.ImageOnClickListener.onClick - couldn't create IMedia JSON", e);
						return;
					}
					// The media travels as a JSON string under the key "iMedia", so the receiving
					// activity has to read that same key.
					intent.putExtra("iMedia", iMediaJSON);
					mainActivity.startActivity(intent);
				}
			}
		}

	}

}
