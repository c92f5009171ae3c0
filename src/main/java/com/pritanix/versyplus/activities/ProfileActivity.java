/*
 * Lets the signed-in user edit their profile: display name, bio, location, website, email, gender,
 * avatar and cover image. onCreate fills the form from the cached user. Text watchers and the
 * gender spinner then raise dirty flags that enable the save menu item. Tapping the avatar or
 * cover flips the ViewFlipper to a media grid; a captured, picked or grid image is resized off the
 * UI thread, checked against the size limit and shown as a local preview. Saving runs as a chain
 * of async calls (avatar upload, then cover upload, then profile update), and each listener starts
 * the next step or finishes the activity with RESULT_OK.
 */
package com.pritanix.versyplus.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.file.FileUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.adapters.MediaAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.user.assets.UserAssetsListener;
import com.pritanix.versyplus.common.type.user.assets.UserAssetsManager;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.type.user.users.UsersManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.SpacesItemDecoration;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.BitmapHelper;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserPrivate;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The profile activity
 */
public class ProfileActivity extends BaseAppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Request codes compared with requestCode in onActivityResult to tell a camera capture from a
     * gallery pick.
     */
    private static int REQUEST_IMAGE_CAPTURE = 1;
    private static int RESULT_LOAD_IMAGE = 2;

    /**
     * Index of the form page inside the ViewFlipper. flipPrevious always returns here, while
     * flipNext moves on to the next child, the picker page at index 1 that onBackPressed and the
     * home button check for.
     */
    private static final int mBASE_CHILD_VIEW = 0;
    private static final int mTAG_CAT_VIEW = 2;
    private static final int mHASH_LIST_SIZE_LIMIT = 3;

    /**
     * Count passed to Utils.retrieveGalleryMedia when the grid is filled; those items follow the
     * two fixed camera and gallery tiles in the list.
     */
    private static final int mGALLERY_PREVIEW_LIMIT = 13;

    private ViewFlipper mProfileViewFlipper;
    private Spinner gender;
    private CircleImageView mProfilePicture;
    private RelativeLayout mProfilePickerLayout;
    private EditText mEmail;
    private EditText location, website, bio;
    private EditText mUserName;
    private MenuItem saveButton;
    private TextWatcher mTextWatcher;
    /**
     * Images chosen for upload, kept until save() hands them to the chain; each is only read when
     * its matching updated flag is set.
     */
    private UploadMedia profileUploadMedia, coverUploadMedia;
    private ImageView mCoverPic;
    private RelativeLayout mEditProfilePicLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Backing list of the media grid adapter: the two fixed tiles first, then recent gallery
     * media.
     */
    private List<UploadMedia> mGalleryList;
    private MediaAdapter mMediaAdapter;
    /**
     * Overlay shown with a step-specific message while an upload or profile update runs; the
     * listeners or the catch blocks hide it again.
     */
    private RelativeLayout mProgressLayout;
    private RecyclerView mMediaGrid;

    /**
     * Service singletons read once when the activity is constructed; the uploads and the profile
     * update go through these managers and report back through the static listener classes below.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private UsersManager usersManager = serviceManager.getUsersManager();
    private UserAssetsManager userAssetsManager = serviceManager.getUserAssetsManager();

    private TextView mEditProfileTitle, mProgressText;

    /**
     * Values for which image the picker is editing. The click listeners store them in preferences,
     * setUpLoadMediaObject reads them back, and UserAssetsListenerImpl carries one to pick its
     * error message.
     */
    private static final int sPROFILE_PICTURE = 1;
    private static final int sCOVER_PICTURE = 2;

    /**
     * Target of the last image tap; stays 0 until the avatar or cover is tapped.
     */
    private int mPicture_type = 0;

    public Toolbar mToolBar;
    /**
     * Size limits in whole megabytes from the client config; only the image limit is compared, in
     * setImageUpload.
     */
    private int mMaxVideoSize = VersyClientConfigHelper.getInstance().getMaxVideoMegabytes();
    private int mMaxImageSize = VersyClientConfigHelper.getInstance().getMaxImageMegabytes();

    /**
     * Dirty flags: mTextChanged covers the five text fields and the gender spinner, the others a
     * newly chosen avatar or cover. Any one of them enables the save item, and save() uses them to
     * pick which steps of the chain to run. Nothing in the activity resets them to false, except
     * that the spinner's onNothingSelected clears mTextChanged.
     */
    private boolean mTextChanged = false, mProfilePicUpdated = false,
            mCoverPicUpdated = false;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        mToolBar = (Toolbar) findViewById(R.id.edit_profile_tool_bar);
        mToolBar.setContentInsetsAbsolute(0, 0);

        mProfilePicture = (CircleImageView) findViewById(R.id.profile_pic);

        mCoverPic = (ImageView) findViewById(R.id.cover_pic);
        mEditProfilePicLayout = (RelativeLayout) findViewById(R.id.change_cover_layout);

        mProfilePickerLayout = (RelativeLayout) findViewById(R.id.upload_media_layout);
        // The picker layout starts hidden; the cancel_post menu item hides it again.
        mProfilePickerLayout.setVisibility(View.GONE);

        mMediaGrid = (RecyclerView) findViewById(R.id.media_grid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mMediaGrid.setLayoutManager(gridLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.tag_padding);
        mMediaGrid.addItemDecoration(new SpacesItemDecoration(spacing));

        mProgressLayout = (RelativeLayout) findViewById(R.id.download_layout_root);
        mProgressText = (TextView) findViewById(R.id.download_progress_text);


        mEditProfileTitle = (TextView) findViewById(R.id.edit_profile_title);
        mEditProfileTitle.setTypeface(Utils.RobotoRegular(this));

        mProfileViewFlipper = (ViewFlipper) findViewById(R.id.profile_view_flipper);

        IUserPrivate userPrivate = UserHelper.getInstance().getUser();
        // Everything below, including the field lookups, listeners, toolbar setup and gallery
        // grid, runs only when a cached user exists.
        if (userPrivate != null) {
            IMedia profileIMedia = ModelUtils.getAvatar(userPrivate);
            // Remote images load only when a URL is present; otherwise the layout's default
            // picture stays.
            if (profileIMedia != null && !TextUtils.isEmpty(profileIMedia.getMediaUrl())) {
                GlideUtils.loadIconImage(this, mProfilePicture, profileIMedia,
                        R.drawable.avatar_generic_lrg);
            }

            IMedia backgroundIMedia = ModelUtils.getBackground(userPrivate);
            if (backgroundIMedia != null && !TextUtils.isEmpty(backgroundIMedia.getMediaUrl())) {
                GlideUtils.loadCoverImage(this, mCoverPic, backgroundIMedia, R.drawable.profile_bg);
            }


            mUserName = (EditText) findViewById(R.id.user_name_display);
            mUserName.setText(userPrivate.getDisplayName());

            bio = (EditText) findViewById(R.id.bio_display);
            bio.setText(userPrivate.getDescription());

            location = (EditText) findViewById(R.id.location_display);
            location.setText(userPrivate.getLocation());

            website = (EditText) findViewById(R.id.webaddress_display);
            website.setText(userPrivate.getWebSite());

            mEmail = (EditText) findViewById(R.id.email_display);
            mEmail.setText(userPrivate.getEmailAddress());
            // For accounts registered by email the address field is locked, but saveProfile still
            // reads its text and sends it.
            if (PreferenceUtils.isEmailRegistration()) {
                mEmail.setEnabled(false);
            }
            gender = (Spinner) findViewById(R.id.gender_display);

            // spinner listener
            gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, final int position, final long id) {
                    checkGenderUpdated();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                    mTextChanged = false;
                }
            });

            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.gender, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            gender.setAdapter(adapter);
            // genderPosition needs the adapter set just above, because it reads the labels at
            // indexes 1 and 2.
            gender.setSelection(genderPosition());

            // Toolbar
            Toolbar tb = (Toolbar) findViewById(R.id.edit_profile_tool_bar);
            setSupportActionBar(tb);
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which steps back
            // from the picker before leaving the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Both image listeners record the target in the field and in preferences before
            // flipping to the picker. The preference copy is the one setUpLoadMediaObject reads
            // once an image comes back.
            View.OnClickListener ProfilePicClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mPicture_type = sPROFILE_PICTURE;
                    PreferenceUtils.setUserProfilePictureType(mPicture_type);
                    flipNext();
                }
            };

            View.OnClickListener EditProfilePicClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mPicture_type = sCOVER_PICTURE;
                    PreferenceUtils.setUserProfilePictureType(mPicture_type);
                    flipNext();
                }
            };

            View.OnClickListener CancelClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            };

            mProfilePicture.setOnClickListener(ProfilePicClick);
            // pictureType = 2 for EditProfilePic
            mEditProfilePicLayout.setOnClickListener(EditProfilePicClick);

            // The list is created before setupGalleryList posts its work, so the runnable always
            // appends to a fresh list.
            mGalleryList = new ArrayList<>();
            setupGalleryList();
         }

    }

 

    /**
     * Posts the grid fill to the message queue of the thread running onCreate (the Handler binds
     * to that thread's looper), so it runs after onCreate returns. The gallery query and adapter
     * creation still happen on the UI thread.
     */
    private void setupGalleryList() {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                L.d("App-Versy", "ProfileActivity.setupGalleryList - start...");

                // The fixed tiles are added first so they take the first two grid cells, ahead of
                // the gallery items.
                addStaticGalleryItems();

                mGalleryList.addAll(Utils.retrieveGalleryMedia(ProfileActivity.this,
                        mGALLERY_PREVIEW_LIMIT, false, false));
                mMediaAdapter = new MediaAdapter(ProfileActivity.this, mGalleryList, ProfileActivity.this);
           
                mMediaGrid.setAdapter(mMediaAdapter);

                L.d("App-Versy", "ProfileActivity.setupGalleryList - start...done");
            }

        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i("App-Versy", "ProfileActivity.onConfigurationChanged");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The save item exists only once the menu is inflated; until then checkForProfileChanges
        // skips it because it is null.
        saveButton = menu.findItem(R.id.action_save);
        // Watchers are attached here, after onCreate has filled the fields with setText, so
        // loading the stored values does not set mTextChanged.
        addTextWatchListener();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = true;
        final int id = item.getItemId();

        switch (id) {
        case android.R.id.home:
            // On the picker page (child 1) the up arrow returns to the form instead of closing the
            // screen. This case returns true directly and never reaches super.
            if (mProfileViewFlipper.getDisplayedChild() == 1) {
                flipPrevious();
            } else {
                onBackPressed();
            }
            L.i(this.getClass().getSimpleName(), "HOME PRESSED");
            return retVal;

        // The remaining cases break out and fall through to super.onOptionsItemSelected, whose
        // result is returned.
        case R.id.cancel_post:
            mProfilePickerLayout.setVisibility(View.GONE);
            break;

        case R.id.action_save:
            L.d("App-Versy", "ProfileActivity.onOptionsItemSelected - save...");
            save();
            break;

        default:
            break;
        }

        retVal = super.onOptionsItemSelected(item);
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the up arrow: leaving the picker page keeps the activity open. The
        // slide-out animation is applied in both branches.
        if (mProfileViewFlipper.getDisplayedChild() == 1) {
            flipPrevious();
        } else {
           super.onBackPressed();
        }
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Utils.emailCheck returns an error message when the address is invalid. A non-empty message
     * is shown in a Snackbar and yields false, while an empty or null result counts as valid.
     * validateUserName follows the same pattern with Utils.nameCheck.
     */
    public boolean validateEmail(final String email) {
        boolean valid = false;
        String errorMessage = Utils.emailCheck(email);
        if (!TextUtils.isEmpty(errorMessage)) {
            Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    public boolean validateUserName(final String userName) {
        boolean valid = false;

        String errorMessage = Utils.nameCheck(userName);
        if (!TextUtils.isEmpty(errorMessage)) {
            Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    
    /**
     * Called after every text edit, gender change and image selection. The save item stays enabled
     * while any dirty flag is set, and nothing happens while the menu is not yet created.
     */
    public void checkForProfileChanges() {
        if (saveButton != null) {
            if (mTextChanged || mProfilePicUpdated || mCoverPicUpdated) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    }
    
    private void addTextWatchListener() {
        // One watcher instance is shared by all five fields. onTextChanged marks the form dirty,
        // and afterTextChanged refreshes the save item. Because the flag is never cleared by
        // editing, retyping the original text still leaves save enabled.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start,
                    final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start,
                    final int before, final int count) {
                mTextChanged = true;
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                checkForProfileChanges();
            }
        };
        mEmail.addTextChangedListener(mTextWatcher);
        mUserName.addTextChangedListener(mTextWatcher);
        bio.addTextChangedListener(mTextWatcher);
        location.addTextChangedListener(mTextWatcher);
        website.addTextChangedListener(mTextWatcher);

    }

    /**
     * This activity-level callback only logs the selected item. The gender spinner uses its own
     * anonymous listener, set in onCreate.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        L.i("GENDER SELECTED: ", parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Adds exactly two placeholder entries: index 0 flagged as camera preview and index 1 as image
     * gallery, neither with a file.
     */
    private void addStaticGalleryItems() {
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setCameraPreview(true);
                uploadMedia.setImageGallery(false);
                mGalleryList.add(uploadMedia);
            } else {
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setCameraPreview(false);
                uploadMedia.setImageGallery(true);
                mGalleryList.add(uploadMedia);
            }
        }
    }

    /**
     * Final step for every image source after resizing. The megabyte size is rounded down through
     * two integer divisions: a 5,500,000-byte file gives 5371 KB and then 5 MB, so it passes a
     * limit of 5. Within the limit, the MIME type, URI, path, byte size and dimensions go into a
     * new UploadMedia for setUpLoadMediaObject; over it, an error dialog is shown. Any exception
     * is only logged.
     */
    private void setImageUpload(final File resizedImageFile) {
        try {
            Uri uri = Uri.fromFile(resizedImageFile);
            String mimeType = Utils.getMimeType(this, uri);

            Long mediaLength = resizedImageFile.length();
            int mediaSize = mediaLength.intValue();
            int mediaSizeKb = mediaSize / (1024);
            int mediaSizeMb = mediaSizeKb / (1024);

            if (mediaSizeMb <= mMaxImageSize) {
                Pair<Integer, Integer> dimensions = BitmapHelper
                        .getImageDimensions(resizedImageFile);
                int width = dimensions.first;
                int height = dimensions.second;

                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setMimeType(mimeType);
                uploadMedia.setImageUri(uri.toString());
                uploadMedia.setMediaSize(mediaSize);
                uploadMedia.setImagePath(uri.getPath());
                uploadMedia.setMediaWidth(width);
                uploadMedia.setMediaHeight(height);
                L.d("App-Versy",
                        "ProfileActivity.setImageUpload - parsing image, uploadMedia: "
                        + uploadMedia);
                setUpLoadMediaObject(uploadMedia);
            } else {
                displayMediaErrorDialog();
            }
        } catch (Exception e) {
            L.e("App-Versy", "ProfileActivity.setImageUpload - parsing image", e);
        }
    }

  
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera branch: the intent data is not used. The capture is read from the temp file named
        // by the stored temp gallery file name, and the resized copy gets "resized_" prefixed to
        // that same name. Non-image MIME types fall through silently.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            try {
                L.d("App-Versy", "ProfileActivity.onActivityResult - camera result...");
                File rawMediaFile = FileUtils
                        .getTempFile(PreferenceUtils.getTempGalleryFileName());
                Uri uri = Uri.fromFile(rawMediaFile);
                String mimeType = Utils.getMimeType(this, uri);

                L.d("App-Versy", "ProfileActivity.onActivityResult - mimeType: " + mimeType
                        + ", rawMediaFile: " + rawMediaFile);
                if (mimeType.contains("image/")) {
                    // The resize runs in AsyncBitmapResizeTask; the listener receives the resized
                    // file and continues with setImageUpload.
                    BitmapHelper.AsyncBitmapResizeListener listener = new BitmapHelper.AsyncBitmapResizeListener() {

                        @Override
                        public void onResizedBitmap(final File destFile) {
                            L.d("App-Versy",
                                    "ProfileActivity.onActivityResult.AsyncBitmapResizeListener - resized bitmap, destFile: "
                                            + destFile);
                            setImageUpload(destFile);
                        }
                    };

                    BitmapHelper.AsyncBitmapResizeTask asyncBitmapRsizeTask = new BitmapHelper.AsyncBitmapResizeTask(
                            listener);
                    asyncBitmapRsizeTask.execute(rawMediaFile, "resized_"
                            + PreferenceUtils.getTempGalleryFileName());

                }

            } catch (Exception e) {
                L.e("App-Versy",
                        "ProfileActivity.onActivityResult - an error occurred handling media from camera",
                        e);
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {

            // Gallery branch: the content URI is turned into a file path, and the resized copy is
            // named "resized_" plus the original file name. A null intent throws inside the try
            // and is only logged.
            try {
                L.d("App-Versy", "ProfileActivity.onActivityResult - gallery result...");

                Uri uri = data.getData();
                String path = Utils.getPathFromContentUri(uri, this);
                File rawMediaFile = new File(path);
                String filename = rawMediaFile.getName();
                String mimeType = Utils.getMimeType(this, uri);

                L.d("App-Versy", "ProfileActivity.onActivityResult - mimeType: " + mimeType
                        + ", rawMediaFile: " + rawMediaFile);
                if (mimeType.contains("image/")) {
                    // GIFs are logged and skipped, other non-image types are ignored without a
                    // log, so in both cases the form stays unchanged.
                    if (mimeType.contains("gif")) {
                        L.w("App-Versy",
                                "ProfileActivity.onActivityResult - user selected gif from gallery, ignore");
                    } else {
                        BitmapHelper.AsyncBitmapResizeListener listener = new BitmapHelper.AsyncBitmapResizeListener() {

                            @Override
                            public void onResizedBitmap(final File destFile) {
                                L.d("App-Versy",
                                        "ProfileActivity.onActivityResult.AsyncBitmapResizeListener - resized bitmap, destFile: "
                                                + destFile);
                                setImageUpload(destFile);
                            }
                        };

                        BitmapHelper.AsyncBitmapResizeTask asyncBitmapRsizeTask = new BitmapHelper.AsyncBitmapResizeTask(
                                listener);
                        asyncBitmapRsizeTask.execute(rawMediaFile, "resized_" + filename);
                    }
                }

            } catch (Exception e) {
                L.e("App-Versy",
                        "ProfileActivity.onActivityResult - an error occurred handling media from gallery",
                        e);
            }
        }

    }

    /**
     * Same filter and resize path as the gallery result, but the path and MIME type come from the
     * given UploadMedia itself. A null MIME type throws on contains and is only logged by the
     * catch.
     */
    public void setMediaSelected(final UploadMedia uploadMedia) {
        try {
            L.i("App-Versy",
                    "ProfileActivity.setMediaSelected - gallery grid result, selected uploadMedia: "
                            + uploadMedia);
            String mimeType = uploadMedia.getMimeType();
            if (mimeType.contains("image/")) {
                File rawMediaFile = new File(uploadMedia.getImagePath());
                String filename = rawMediaFile.getName();
                L.d("App-Versy", "ProfileActivity.setMediaSelected - mimeType: " + mimeType
                        + ", rawMediaFile: " + rawMediaFile);
                if (mimeType.contains("gif")) {
                    L.w("App-Versy",
                            "ProfileActivity.setMediaSelected - user selected gif from gallery grid, ignore");
                } else {
                    BitmapHelper.AsyncBitmapResizeListener listener = new BitmapHelper.AsyncBitmapResizeListener() {

                        @Override
                        public void onResizedBitmap(final File destFile) {
                            L.d("App-Versy",
                                    "ProfileActivity.setMediaSelected.AsyncBitmapResizeListener - resized bitmap, destFile: "
                                            + destFile);
                            setImageUpload(destFile);
                        }
                    };

                    BitmapHelper.AsyncBitmapResizeTask asyncBitmapRsizeTask = new BitmapHelper.AsyncBitmapResizeTask(
                            listener);
                    asyncBitmapRsizeTask.execute(rawMediaFile, "resized_" + filename);
                }
            }

        } catch (Exception e) {
            L.e("App-Versy", "ProfileActivity.setMediaSelected - an error occured handling selected media",
                    e);
        }
    }

    /**
     * Routes an image to the avatar or cover by the picture type read from preferences, not by
     * mPicture_type. The chosen slot keeps the media for save(), sets its updated flag, shows a
     * local preview and returns to the form. A stored type matching neither value keeps nothing
     * but still refreshes the save item. Non-image media is ignored entirely.
     */
    public void setUpLoadMediaObject(final UploadMedia uploadMedia) throws FileNotFoundException {
        if (uploadMedia.getMimeType().contains("image/")) {

            if (PreferenceUtils.getUserProfilePictureType() == sPROFILE_PICTURE) {
                profileUploadMedia = uploadMedia;
                mProfilePicUpdated = true;

                GlideUtils.clear(mProfilePicture);// clear old bitmap;
                GlideUtils.loadLocalIconImage(ProfileActivity.this, mProfilePicture, uploadMedia);

                flipPrevious();
            } else if (PreferenceUtils.getUserProfilePictureType() == sCOVER_PICTURE) {

                coverUploadMedia = uploadMedia;
                
                GlideUtils.loadLocalCoverImage(this, mCoverPic, uploadMedia);
                flipPrevious();
                mCoverPicUpdated = true;

            }
            
            checkForProfileChanges();
          
        }
    }

    /**
     * flipNext moves one child forward (form to picker) with right-to-left animations.
     * flipPrevious jumps straight to child 0 with the reverse animations, wherever the flipper
     * currently is.
     */
    private void flipNext() {
        mProfileViewFlipper.setInAnimation(this, R.anim.in_from_right);
        mProfileViewFlipper.setOutAnimation(this, R.anim.out_to_left);
        mProfileViewFlipper.showNext();
    }

    private void flipPrevious() {
        mProfileViewFlipper.setInAnimation(this, R.anim.in_from_left);
        mProfileViewFlipper.setOutAnimation(this, R.anim.out_to_right);
        mProfileViewFlipper.setDisplayedChild(mBASE_CHILD_VIEW);
    }
    
    /**
     * The email is checked first and the user name only if it passes, so at most one Snackbar
     * error appears per save.
     */
    private boolean validateTextFields() {
        boolean ok = true;
        String emailText = mEmail.getText().toString();
        if (!validateEmail(emailText)) {
            ok = false;
        } else {
            String userNameText = mUserName.getText().toString();
            ok = validateUserName(userNameText);
        }
        return ok;
    }

    /**
     * Validation runs only when text or gender changed, so image-only edits skip it. Example: with
     * the avatar and text changed, this starts the avatar upload and returns; onUploadedAvatar
     * finds no cover change and calls saveProfile, and onUpdateMe then finishes the screen. A set
     * flag whose media is null is logged and skipped. With no flag set, nothing happens.
     */
    private void save() {
        Utils.hideKeyboard(mUserName, this);
        if (!mTextChanged || (validateTextFields())) {
            // uploads are chained: the listener continues with the next step
            if (mProfilePicUpdated) {
                if (profileUploadMedia != null) {
                    saveProfilePic(profileUploadMedia);
                    return;
                } else {
                    L.e("App-Versy", "ProfileActivity.save - profile upload media is null");
                }
            }
            if (mCoverPicUpdated) {
                if (coverUploadMedia != null) {
                    saveCoverPic(coverUploadMedia);
                    return;
                } else {
                    L.e("App-Versy", "ProfileActivity.save - cover upload media is null");
                }
            }
            if (mTextChanged) {
                saveProfile();
            }
        }
    }

    /**
     * Starts the avatar upload with a listener tagged sPROFILE_PICTURE. Only an exception thrown
     * by the call itself is handled here (overlay hidden, failure Snackbar); asynchronous failures
     * arrive in UserAssetsListenerImpl.onError.
     */
    private void saveProfilePic(final UploadMedia profileUploadMedia) {
        try {
            L.i("App-Versy", "ProfileActivity.saveProfilePic - updating profile pic - profile upload media: " + profileUploadMedia);
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressText.setText(getString(R.string.uploading_profile_picture));
            AsyncTaskId asyncTaskId = userAssetsManager.uploadAvatar(new UserAssetsListenerImpl(this, sPROFILE_PICTURE), profileUploadMedia);
            L.d("App-Versy", "ProfileActivity.saveProfilePic - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", "ProfileActivity.saveProfilePic - exception", e);
            mProgressLayout.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.uploading_profile_picture_failed), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Cover counterpart of saveProfilePic: the listener is tagged sCOVER_PICTURE, and success
     * continues in onUploadedBackground.
     */
    private void saveCoverPic(final UploadMedia coverUploadMedia) {
        try {
            L.i("App-Versy", "ProfileActivity.saveCoverPic - updating cover pic - cover upload media: " + coverUploadMedia);
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressText.setText(getString(R.string.uploading_cover_picture));
            AsyncTaskId asyncTaskId = userAssetsManager.uploadBackground(new UserAssetsListenerImpl(this, sCOVER_PICTURE), coverUploadMedia);
            L.d("App-Versy", "ProfileActivity.saveCoverPic - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", "ProfileActivity.saveCoverPic - exception", e);
            mProgressLayout.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.uploading_cover_picture_failed), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds a fresh IUserPrivate from the current field values, so all six values are sent every
     * time, not just the changed ones. Spinner index 0 maps to a null gender, and any other index
     * sends the item's label text.
     */
    private void saveProfile() {
        String emailText = mEmail.getText().toString();
        String userNameText = mUserName.getText().toString();
        String bioText = bio.getText().toString();
        String locationText = location.getText().toString();
        String websiteText = website.getText().toString();
        String genderText = null;
        if (gender.getSelectedItemPosition() > 0) {
            genderText = gender.getSelectedItem().toString();
        }
        IUserPrivate userPrivate = new IUserPrivate();
        userPrivate.setDescription(bioText);
        userPrivate.setDisplayName(userNameText);
        userPrivate.setEmailAddress(emailText);
        userPrivate.setGender(genderText);
        userPrivate.setLocation(locationText);
        userPrivate.setWebSite(websiteText);
        try {
            L.i("App-Versy", "ProfileActivity.saveProfile - updating user profile - userPrivate: " + userPrivate);
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressText.setText(getString(R.string.updating_user_profile));
            AsyncTaskId asyncTaskId = usersManager.updateMe(new UsersListenerImpl(this), userPrivate);
            L.d("App-Versy", "ProfileActivity.saveProfile - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", "ProfileActivity.saveProfile - exception", e);
            mProgressLayout.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.updating_user_profile_failed), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * With a stored gender, any selected label that differs marks the form dirty. With none
     * stored, any index above 0 does. Example: stored null and the user picks index 2, so the form
     * is dirty; picking index 0 afterwards does not clear the flag.
     */
    private void checkGenderUpdated() {
        IUserPrivate userPrivate = UserHelper.getInstance().getUser();
        if (userPrivate != null) {
            if (userPrivate.getGender() != null) {
                if (!gender.getSelectedItem().toString().equals(userPrivate.getGender())) {
                    mTextChanged = true;
                    checkForProfileChanges();
                }
            }
            if (userPrivate.getGender() == null) {
                if (gender.getSelectedItemPosition() > 0) {
                    mTextChanged = true;
                    checkForProfileChanges();
                }
            }
        }
    }

    /**
     * Returns 1 or 2 when the stored gender equals the label at that index, and 0 for a null or
     * unmatched value. The spinner adapter must already hold at least three items.
     */
    private int genderPosition() {
        IUserPrivate userPrivate = UserHelper.getInstance().getUser();
        int position = 0;
        if (userPrivate.getGender() == null) {
            position = 0;
        } else if (userPrivate.getGender().equals(gender.getItemAtPosition(1).toString())) {
            position = 1;
        } else if (userPrivate.getGender().equals(gender.getItemAtPosition(2).toString())) {
            position = 2;
        }

        return position;
    }
    
    /**
     * Untitled dialog shown for an image over the size limit; its dialog_cancel view dismisses it.
     */
    private void displayMediaErrorDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.media_error_dialog);
        dialog.show();
        TextView ok = (TextView) dialog.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the activity only weakly, so a pending request does not keep a closed screen alive.
     * Callbacks return silently if the activity was collected or is finishing. The batch lookup
     * and delete callbacks are not used by this screen and do nothing.
     */
    private static class UsersListenerImpl implements UsersListener {

        private final WeakReference<ProfileActivity> activityWeakRef;

        private UsersListenerImpl(final ProfileActivity activity) {
            this.activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onBatchLookupUsers(final AsyncTaskId asyncTaskId,
                final Map<String, IFeedUser> result) {
        }

        /**
         * Last step of the save chain: hides the overlay, sets RESULT_OK and finishes with the
         * same slide-out animation as back.
         */
        @Override
        public void onUpdateMe(final AsyncTaskId asyncTaskId, final IUserPrivate me) {
            L.i("App-Versy", "ProfileActivity.UsersListenerImpl.onUpdateMe - asyncTaskId: " + asyncTaskId);
            ProfileActivity activity = this.activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mProgressLayout.setVisibility(View.GONE);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }

        @Override
        public void onDeleteMe(final AsyncTaskId asyncTaskId) {
        }

        /**
         * The error is cast to VersyAsyncTaskError. When handleServerError returns true, nothing
         * more is shown here. Otherwise parseServerError yields a pair whose second element,
         * falling back to the update-failed string, is shown in a Snackbar.
         */
        @Override
        public void onError(final AsyncTaskId asyncTaskId, final AsyncTaskError error) {
            L.e("App-Versy", "ProfileActivity.UsersListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            ProfileActivity activity = this.activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mProgressLayout.setVisibility(View.GONE);
                if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {
                }
                else {
                    Pair<ServerResponseUtils.ServerValidationErrorType, String> parsedError = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, activity.getString(R.string.updating_user_profile_failed));
                    Snackbar.make(activity.findViewById(android.R.id.content), parsedError.second, Snackbar.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Listener shared by both uploads. uploadType (sPROFILE_PICTURE or sCOVER_PICTURE) only
     * selects the error message, because success is routed by which callback fires. The activity
     * is held weakly, as in UsersListenerImpl.
     */
    private static class UserAssetsListenerImpl implements UserAssetsListener {

        private final WeakReference<ProfileActivity> activityWeakRef;
        private final int uploadType;

        private UserAssetsListenerImpl(final ProfileActivity activity, final int uploadType) {
            this.activityWeakRef = new WeakReference<>(activity);
            this.uploadType = uploadType;
        }

        /**
         * After the avatar, the chain goes on to the cover if it was updated, then to the profile
         * if text changed, and otherwise finishes with RESULT_OK. The overlay is hidden first; the
         * next step shows it again with its own message.
         */
        @Override
        public void onUploadedAvatar(final AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "ProfileActivity.UserAssetsListenerImpl.onUploadedAvatar - asyncTaskId: " + asyncTaskId);
            ProfileActivity activity = this.activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mProgressLayout.setVisibility(View.GONE);
                if (activity.mCoverPicUpdated) {
                    if (activity.coverUploadMedia != null) {
                        activity.saveCoverPic(activity.coverUploadMedia);
                        return;
                    } else {
                        L.e("App-Versy", "ProfileActivity.UserAssetsListenerImpl.onUploadedAvatar - cover upload media is null");
                    }
                }
                if (activity.mTextChanged) {
                    activity.saveProfile();
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        }

        /**
         * The avatar is already done here, because save() and onUploadedAvatar always upload it
         * before the cover. Only the profile update or finishing remains.
         */
        @Override
        public void onUploadedBackground(final AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "ProfileActivity.UserAssetsListenerImpl.onUploadedBackground - asyncTaskId: " + asyncTaskId);
            ProfileActivity activity = this.activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mProgressLayout.setVisibility(View.GONE);
                if (activity.mTextChanged) {
                    activity.saveProfile();
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        }

        /**
         * Same server-error handling as UsersListenerImpl, but the fallback message depends on
         * uploadType. The chain stops here with all flags still set, so pressing save again
         * restarts from the avatar if it was changed.
         */
        @Override
        public void onError(final AsyncTaskId asyncTaskId, final AsyncTaskError error) {
            L.e("App-Versy", "ProfileActivity.UserAssetsListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            ProfileActivity activity = this.activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mProgressLayout.setVisibility(View.GONE);
                if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {       
                }
                else {
                    switch (uploadType) {
                    case sPROFILE_PICTURE: {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                activity.getString(R.string.uploading_profile_picture_failed), Snackbar.LENGTH_SHORT).show();
                        break;
                    }
                    case sCOVER_PICTURE: {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                activity.getString(R.string.uploading_cover_picture_failed), Snackbar.LENGTH_SHORT).show();
                        break;
                    }
    
                    }               
                }
            }
        }
    }

}
