/*
 * Glide asks the Factory for a loader, and the loader turns each VideoThumbnail model into a
 * fetcher that supplies the thumbnail as an InputStream.
 */
package com.pritanix.versyplus.video;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * Glide loader that hands a VideoThumbnail to a VideoThumbnailFetcher; registered with Glide in
 * VersyApplication.
 */
public class VideoThumbnailLoader implements StreamModelLoader<VideoThumbnail> {

	@Override
	public DataFetcher<InputStream> getResourceFetcher(VideoThumbnail model, int width, int height) {
		// The requested width and height are ignored; every request gets a new fetcher for its
		// model.
		return new VideoThumbnailFetcher(model);
	}

	public static class Factory implements ModelLoaderFactory<VideoThumbnail, InputStream> {

		@Override
		public ModelLoader<VideoThumbnail, InputStream> build(Context context, GenericLoaderFactory factories) {
			// The loader holds no state, so building a fresh one each time costs nothing.
			return new VideoThumbnailLoader();
		}

		@Override
		public void teardown() {
			// no op
		}
	}

}
