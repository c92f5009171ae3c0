/*
 * Lets the user pick one image for an avatar or cover, shown in a three-column grid: a camera
 * tile, a gallery tile, then up to 13 recent gallery items. A pick from the grid
 * (setMediaSelected), from a camera result or from the gallery picker goes through an asynchronous
 * bitmap resize. The resize callback calls setUploadMedia, which checks the resized file against
 * the configured size limit. Within the limit, an UploadMedia is returned to the caller together
 * with the picType it was opened with. Otherwise an error dialog is shown and the screen stays
 * open. GIFs and non-image types are ignored.
 */
package com.pritanix.versyplus.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pritanix.core.common.file.FileUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.adapters.MediaAdapter;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.SpacesItemDecoration;
import com.pritanix.versyplus.misc.BitmapHelper;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SelectMediaActivity extends BaseAppCompatActivity {
	
    /**
     * Count of gallery items requested from Utils.retrieveGalleryMedia. The two static tiles are
     * added on top of it.
     */
    private final static int mGALLERY_PREVIEW_LIMIT 					= 13;
	
	/**
	 * Request codes matched in onActivityResult to tell a camera result from a gallery-picker
	 * result.
	 */
	private static int REQUEST_IMAGE_CAPTURE = 1;
    private static int RESULT_LOAD_IMAGE = 2;
	
    /**
     * Size limits in whole megabytes, read from client config in the constructor. Only the image
     * limit is checked, in setUploadMedia.
     */
    private int mMaxVideoSize = 0;
    private int mMaxImageSize = 0; 
    
	private Toolbar mToolBar;
	private TextView mToolBarTitle;
	private RecyclerView mMediaGrid;
	private MediaAdapter mMediaAdapter;
	private List<UploadMedia> mGalleryList;
	
	/**
	 * Read from the launch extras and echoed back in the result so the caller knows which image
	 * slot was filled.
	 */
	private int picType;
	
	/**
	 * Runs before onCreate, so the config helper must already be usable when the activity is
	 * instantiated.
	 */
	public SelectMediaActivity() {
		mMaxVideoSize = VersyClientConfigHelper.getInstance().getMaxVideoMegabytes();
		mMaxImageSize = VersyClientConfigHelper.getInstance().getMaxImageMegabytes();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		
		mToolBar = (Toolbar) findViewById(R.id.select_image_tool_bar);
		 // Zero insets let the custom title view start at the toolbar's edge.
		 mToolBar.setContentInsetsAbsolute(0, 0);;

		mToolBarTitle = (TextView) findViewById(R.id.textView_select_image_title);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		mMediaGrid = (RecyclerView) findViewById(R.id.media_grid);
		
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mMediaGrid.setLayoutManager(gridLayoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.tag_padding);
        mMediaGrid.addItemDecoration(new SpacesItemDecoration(spacing));

        // Requires non-null launch extras. If PIC_TYPE is absent, getInt yields 0.
        picType = this.getIntent().getExtras().getInt(VersyConstants.PIC_TYPE);
        
        // Any other picType leaves the title text as defined in the layout.
        if (picType == VersyConstants.AVATAR_IMAGE) {
        	mToolBarTitle.setText(getString(R.string.select_avatar_image));
        } else if (picType == VersyConstants.BACKGROUND_IMAGE) {
        	mToolBarTitle.setText(getString(R.string.select_cover_image));
        }
        // Created here because setupGalleryList's posted task fills it.
        mGalleryList = new ArrayList<UploadMedia>();

        setupGalleryList();
	}
		
	private void setupGalleryList() {
        // The Handler is created on the main thread, so the posted task runs after onCreate
        // returns but still on the main thread, including the gallery query.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
				L.d("App-Versy", "SelectMediaActivity.setupGalleryList - start...");
            	
                // Adding gallery item placers
                addStaticGalleryItems();
                
                // The static tiles are added first, so the camera and gallery tiles take positions
                // 0 and 1 ahead of the retrieved media.
                mGalleryList.addAll(Utils.retrieveGalleryMedia(SelectMediaActivity.this, mGALLERY_PREVIEW_LIMIT, false, false));
                
                // Create an adapter and add it
                mMediaAdapter = new MediaAdapter(SelectMediaActivity.this, mGalleryList, SelectMediaActivity.this);
                mMediaGrid.setAdapter(mMediaAdapter);

				L.d("App-Versy", "SelectMediaActivity.setupGalleryList - start...done");
            }
        });
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		L.i("App-Versy", "SelectMediaActivity.onConfigurationChanged");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		boolean retValue;
        switch (id) {
        case android.R.id.home:
            // Routes the toolbar up arrow through onBackPressed so it gets the same reverse slide
            // animation.
            onBackPressed();
            L.i(this.getClass().getSimpleName(), "HOME PRESSED");
            retValue = true;
        	break;
        default:
            retValue = super.onOptionsItemSelected(item);
        	break;
        }
        return retValue;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
    /**
     * Two passes: i == 0 adds the camera-preview tile and i == 1 adds the image-gallery tile.
     */
    private void addStaticGalleryItems() {
	    // Adding Static Gallery Items: camera preview first, then image gallery
	    for (int i=0; i<2; i++) {

	        if (i == 0) {
	            UploadMedia media = new UploadMedia();
	            media.setCameraPreview(true);
	            media.setImageGallery(false);
	            mGalleryList.add(media);
	        } else {
	            UploadMedia media = new UploadMedia();
	            media.setCameraPreview(false);
	            media.setImageGallery(true);
	            mGalleryList.add(media);
	        }

	    }
    }
	
    /**
     * Size is compared in whole megabytes after two integer divisions, which truncate. For
     * example, 5,500,000 bytes gives 5371 KB, then 5 MB, which passes a limit of 5. Any exception,
     * including from reading dimensions, is only logged, and the activity stays open with no
     * result.
     */
    private void setUploadMedia(File resizedImageFile) {
		try {
			Uri uri = Uri.fromFile(resizedImageFile);
			String mimeType = Utils.getMimeType(this, uri);
			Long mediaLength = resizedImageFile.length();
			int mediaSize = mediaLength.intValue();
			int mediaSizeKb = (mediaSize / 1024);
			int mediaSizeMb = (mediaSizeKb / 1024);
			// Only within the limit is the media returned. Otherwise the dialog lets the user pick
			// again.
			if (mediaSizeMb <= mMaxImageSize) {
				Pair<Integer, Integer> dimensions = BitmapHelper.getImageDimensions(resizedImageFile);
				int width = dimensions.first;
				int height = dimensions.second;
				
				UploadMedia uploadMedia = new UploadMedia();
				uploadMedia.setMimeType(mimeType);
				uploadMedia.setImageUri(uri.toString());
				uploadMedia.setMediaSize(mediaSize);
				uploadMedia.setImagePath(uri.getPath());
				uploadMedia.setMediaWidth(width);
				uploadMedia.setMediaHeight(height);
				
				L.d("App-Versy", "SelectMediaActivity.setUploadMedia - parsing image, uploadMedia: " + uploadMedia);
				returnUploadMedia(uploadMedia);
			} else {
				displayMediaErrorDialog();
			}
		} catch (Exception e) {
			L.e("App-Versy", "SelectMediaActivity.setUploadMedia - parsing image", e);
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The camera image is read from a temp file whose name comes from preferences. The
        // returned data intent is not used.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
    		try {
                L.d("App-Versy", "SelectMediaActivity.onActivityResult - camera result...");

        		// grab the temp file
                File rawMediaFile = FileUtils.getTempFile(PreferenceUtils.getTempGalleryFileName());
                
                Uri uri = Uri.fromFile(rawMediaFile);
                
        		String mimeType = Utils.getMimeType(this, uri);

                L.d("App-Versy", "SelectMediaActivity.onActivityResult - mimeType: " + mimeType + 
                		", rawMediaFile: " + rawMediaFile);

        		// Non-image types fall through without any action or message.
        		if (mimeType.contains("image/")) {
						BitmapHelper.AsyncBitmapResizeTask bitmapTask = new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {

							@Override
							public void onResizedBitmap(File destFile) {
								L.d("App-Versy", "SelectMediaActivity.onActivityResult.AsyncBitmapResizeListener - " +
										"resized bitmap, destFile: " + destFile);

								setUploadMedia(destFile);
							}
						});
						// The resize runs as an AsyncTask. Its output is named "resized_" plus the
						// temp file name, and the callback passes it to setUploadMedia.
						bitmapTask.execute(rawMediaFile, "resized_" + PreferenceUtils.getTempGalleryFileName());
                }
        		
        	} catch (Exception e) {
        		L.e("App-Versy", "SelectMediaActivity.onActivityResult - an error occurred handling media from camera", e);
        	}
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
    		try {
                L.d("App-Versy", "SelectMediaActivity.onActivityResult - gallery result...");
                
                // The content Uri is turned into a file path so the resizer can read the file
                // directly.
                Uri uri = data.getData();
                String path = Utils.getPathFromContentUri(uri, this);
                File rawMediaFile = new File(path);
                String filename = rawMediaFile.getName();

                String mimeType = Utils.getMimeType(this, uri);

                L.d("App-Versy", "SelectMediaActivity.onActivityResult - mimeType: " + mimeType + 
                		", rawMediaFile: " + rawMediaFile);

				if (mimeType.contains("image/")) {
					// GIFs are logged and ignored, leaving the activity open with no result.
					if (mimeType.contains("gif")) {
						L.w("App-Versy", "SelectMediaActivity.onActivityResult - user selected gif from gallery, ignore");
					} else {
						BitmapHelper.AsyncBitmapResizeTask bitmapTask = new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {

							@Override
							public void onResizedBitmap(File destFile) {
								L.d("App-Versy", "SelectMediaActivity.onActivityResult.AsyncBitmapResizeListener - " +
										"resized bitmap, destFile: " + destFile);

								setUploadMedia(destFile);
							}
						});
						bitmapTask.execute(rawMediaFile, "resized_" + filename);
					}
                }
        		
        	} catch (Exception e) {
        		L.e("App-Versy", "SelectMediaActivity.onActivityResult - an error occurred handling media from gallery", e);
        	}
        }
	}
	
	/**
	 * Handles a tile picked from the grid. Only non-GIF images go on to resize. Video types,
	 * although listed below, fall through without action.
	 */
	public void setMediaSelected(UploadMedia uploadMedia) {
        try {
            /*
             * Expected mimeType: 
		     * "image/png", "image/jpeg", "image/gif"
		     * "video/3gpp", "video/mp4"
             */
     		L.i("App-Versy", "SelectMediaActivity.setMediaSelected - gallery grid result, " +
        			"selected uploadMedia: " + uploadMedia);
        	
    		String mimeType = uploadMedia.getMimeType();

    		if (mimeType.contains("image/")) {
                File rawMediaFile = new File(uploadMedia.getImagePath());
                String filename = rawMediaFile.getName();

                L.d("App-Versy", "SelectMediaActivity.setMediaSelected - mimeType: " + mimeType + 
                		", rawMediaFile: " + rawMediaFile);

				if (mimeType.contains("gif")) {
					L.w("App-Versy", "SelectMediaActivity.setMediaSelected - user selected gif from gallery grid, ignore");
				} else {
					BitmapHelper.AsyncBitmapResizeTask bitmapTask = new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {

						@Override
						public void onResizedBitmap(File destFile) {
							L.d("App-Versy", "SelectMediaActivity.setMediaSelected.AsyncBitmapResizeListener - " +
									"resized bitmap, destFile: " + destFile);

							setUploadMedia(destFile);
						}
					});
					bitmapTask.execute(rawMediaFile, "resized_" + filename);
				}
            }
    		
    	} catch (Exception e) {
    		L.e("App-Versy", "SelectMediaActivity.setMediaSelected - an error occured handling selected media", e);
    	}
	}
	
	/**
	 * Finishes without overridePendingTransition, unlike the back paths, so the default closing
	 * animation is used.
	 */
	private void returnUploadMedia(UploadMedia uploadMedia) throws FileNotFoundException {
		Intent intent = new Intent();
		intent.putExtra(VersyConstants.PIC_TYPE, picType);
		intent.putExtra("uploadMedia", uploadMedia);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Shown when the resized image exceeds the size limit. Dismissing it leaves the picker open
	 * for another choice.
	 */
	private void displayMediaErrorDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.media_error_dialog);
		dialog.show();

		TextView ok = (TextView) dialog.findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
}
