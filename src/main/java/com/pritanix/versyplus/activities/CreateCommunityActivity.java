/*
 * Runs a form for creating a community: the user types a name and an optional description, picks a
 * cover image, and taps done. While the name is typed, each change of three or more characters
 * asks CategoryLookupManager whether that name exists, caches the answer in searchResultsCache and
 * shows or hides a warning. Done checks the name length and cover, runs one more existence lookup,
 * and for a free name builds a CategoryInput, uploads the cover through CategoryAssetsManager,
 * then either returns the input as JSON or, when the caller asked to create now, registers it with
 * UserCategoryManager and returns the new category id. The callbacks read form state such as
 * mCategoryInput, mCurrentName and currentAsyncTaskId at the moment each reply arrives.
 */
package com.pritanix.versyplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.asset.CategoryAssetsListener;
import com.pritanix.versyplus.common.type.category.asset.CategoryAssetsManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCommunityActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * The managers are taken from the shared ServiceManager when the activity is constructed;
     * lookups, the cover upload and category creation below go through these three.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private CategoryAssetsManager categoryAssetsManager = serviceManager.getCategoryAssetsManager();
    private CategoryLookupManager categoryLookupManager = serviceManager.getCategoryLookupManager();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();

    /**
     * Shortest trimmed name that done accepts; names typed shorter than this are not looked up
     * while typing.
     */
    private static final int CREATE_COMMUNITY_NAME_CHAR_MIN = 3;

    /**
     * Upper bounds enforced by LengthFilter in initUI and used by the characters-left counters;
     * with 25, a 20-character name leaves 5.
     */
    private static final int CREATE_COMMUNITY_NAME_CHAR_MAX = 25;
    private static final int CREATE_COMMUNITY_DESCRIPTION_CHAR_MAX = 70;

    /**
     * Maps a name to whether it exists. Keys come from the intent's existingNewCommunities (all
     * true) and from replies to the typing lookups, and a hit skips the server call.
     */
    private Map<String, Boolean> searchResultsCache = new HashMap<>();
    /**
     * Id of the most recent existence lookup, whether started by typing or by done; replies to the
     * typing listener carrying any other id are dropped.
     */
    private AsyncTaskId currentAsyncTaskId;

    private EditText mCommNameEditText;
    private EditText mCommDescEditText;
    private TextView mNameCharsRemaining;
    private TextView mDescCharsRemaining;

    private ScrollView mScrollView;

    private TextView mDone;
    private TextView mCancel;
    private String mSearchStr;
    private Toolbar mToolBar;
    private RelativeLayout mUploadingProgress;

    private TextView mCommunityExistsTextView;
    private LinearLayout mCommunityExistsLayout;

    private ImageView mBackgroundImageView;

    private LinearLayout mAddPhotoLayout;

    /**
     * Cover picked in SelectMediaActivity; done will not proceed while it is null, and its upload
     * supplies the final media of the category.
     */
    private UploadMedia mCoverUploadMedia;



    /**
     * Built only after a lookup reports the name is free; the upload step and the create-now step
     * both read it.
     */
    private CategoryInput mCategoryInput;
    /**
     * Trimmed copies of the two fields, kept current by the text watchers and read when the
     * CategoryInput is built.
     */
    private String mCurrentName = "";
    private String mCurrentDescription = "";
    private CheckBox mPrivateCheckbox;


    /**
     * Read from the intent; false makes a successful upload return the CategoryInput JSON, true
     * makes it create the category first and return its id.
     */
    private boolean isCreateNow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_community);

        // The custom toolbar layout is inflated without a parent and added to the toolbar, whose
        // zero insets let it use the full width; its done and cancel views route to onClick.
        View mPostToolBar= LayoutInflater.from(this).inflate(R.layout.create_community_toolbar, null);
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mToolBar.setContentInsetsAbsolute(0, 0);

        mUploadingProgress = (RelativeLayout) findViewById(R.id.community_upload_layout_root);

        mToolBar.addView(mPostToolBar);
        mDone = (TextView) mPostToolBar.findViewById(R.id.done);
        mDone.setTypeface(Utils.RobotoRegular(this));
        mDone.setOnClickListener(this);
        mCancel = (TextView) mPostToolBar.findViewById(R.id.cancel);
        mCancel.setTypeface(Utils.RobotoRegular(this));
        mCancel.setOnClickListener(this);

        mCommNameEditText = (EditText) findViewById(R.id.community_name);
        mCommDescEditText = (EditText) findViewById(R.id.community_description);
        mNameCharsRemaining = (TextView) findViewById(R.id.textView_community_name_chars_remaining);
        mDescCharsRemaining = (TextView) findViewById(R.id.textView_community_desc_chars_remaining);


        mBackgroundImageView = (ImageView) findViewById(R.id.community_bg_image);


        // Both the prompt and the image open media selection, so the image stays tappable after a
        // cover has been chosen and the prompt is hidden.
        mAddPhotoLayout = (LinearLayout) findViewById(R.id.linearLayout_add_photo_prompt);
        mAddPhotoLayout.setOnClickListener(this);
        mBackgroundImageView.setOnClickListener(this);

        mCommunityExistsLayout = (LinearLayout) findViewById(R.id.community_exists_layout);
        mCommunityExistsTextView = (TextView) findViewById(R.id.textView_community_exists);


        mScrollView = (ScrollView) findViewById(R.id.scrollView_create_community);

        mPrivateCheckbox = (CheckBox) findViewById(R.id.checkbox_private);

        // initUI must run before handleIntent: the watchers it attaches fire on the setText calls
        // there, which fills both counters, sets mCurrentName and starts a lookup for a prefilled
        // name.
        initUI();

        handleIntent();
    }

    private void handleIntent() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSearchStr = bundle.getString("searchString");
            // Names in existingNewCommunities are cached as taken before the name is set, so a
            // prefilled or typed match shows the exists message without asking the server.
            ArrayList<String> existingNewCommunities = bundle.getStringArrayList("existingNewCommunities");
            if (existingNewCommunities != null && !existingNewCommunities.isEmpty()) {
                for (String existingCommunityName : existingNewCommunities) {
                    searchResultsCache.put(existingCommunityName, true);
                }
            }
            // Defaults to false when the extra is missing, and stays false when there are no
            // extras at all.
            isCreateNow = bundle.getBoolean("isCreateNow", false);
        }

        if (!TextUtils.isEmpty(mSearchStr)) {
            mCommNameEditText.setText(mSearchStr);
        } else {
            mCommNameEditText.setText("");
        }
        // Setting the empty description still fires its watcher, which shows all 70 characters as
        // left.
        mCommDescEditText.setText("");
    }

    private void initUI() {

        // LengthFilter caps each field at its maximum, so the counters computed by the watchers do
        // not go below zero.
        mCommNameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CREATE_COMMUNITY_NAME_CHAR_MAX) });
        mCommDescEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CREATE_COMMUNITY_DESCRIPTION_CHAR_MAX) });

        setTextWatcherCommName();
        setTextWatcherCommDesc();

    }

    /**
     * Called from the upload callback when create-now is set; sends a one-element list to
     * UserCategoryManager and leaves finishing the activity to UserCategoryListenerImpl.
     */
    private void handleCreateNow() {
        L.e("App-Versy", "CreateCommunityActivity.handleCreateNow");
        List<CategoryInput> categoryList = new ArrayList<>();
        categoryList.add(mCategoryInput);

        // Id derived from the name by ModelUtils; the listener keeps it because
        // onUserCategoriesAdded returns it as the categoryId extra.
        String newCategoryId = ModelUtils.convertToCategoryId(mCategoryInput.getName());

        // An exception here is only logged, so the activity stays open with no message to the
        // user.
        try {
            userCategoryManager.createOrAddUserCategories(new UserCategoryListenerImpl(this, newCategoryId), categoryList);
        } catch (Exception e) {
            L.e("App-Versy", "CreateCommunityActivity.handleCreateNow - an error occurred adding new category bookmark", e);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.community_bg_image:
                getNewCategoryImage();
                break;

            case R.id.linearLayout_add_photo_prompt:
                getNewCategoryImage();
                break;

            case R.id.cancel:
                finish();
                break;

            // Without a network only a toast is shown; with one, verification may start the
            // lookup, upload and create chain.
            case R.id.done:

                if (!isNetworkAvailable()) {
                    displayNoNetworkToast();
                }
                else {
                    verifyCommunityDetails();
                }
                break;

        }
    }

    /**
     * Asks SelectMediaActivity for a background image; the choice comes back in onActivityResult
     * under SELECT_MEDIA_REQUEST_ID.
     */
    private void getNewCategoryImage() {
        Intent coverSelectIntent = new Intent(this, SelectMediaActivity.class);
        coverSelectIntent.putExtra(VersyConstants.PIC_TYPE, VersyConstants.BACKGROUND_IMAGE);
        startActivityForResult(coverSelectIntent, VersyConstants.SELECT_MEDIA_REQUEST_ID);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Checks the trimmed name length and the cover before any server call and picks one of three
     * toasts: a name of 3 or more characters without a cover gets the image message, a short name
     * without a cover gets the combined message, and a short name with a cover gets the name
     * message.
     */
    private void verifyCommunityDetails() {
        L.d("App-Versy", "CreateCommunityActivity.verifyCommunityDetails");

        boolean validated = false;

        if( mCurrentName.length() >= CREATE_COMMUNITY_NAME_CHAR_MIN ) {

            if (mCoverUploadMedia == null) {
                Toast.makeText(this,getString(R.string.community_create_validation_image), Toast.LENGTH_LONG).show();
            } else {
                validated = true;
            }

        } else {

            if (mCoverUploadMedia == null) {
                Toast.makeText(this,getString(R.string.community_create_validation_name_plus_image), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,getString(R.string.community_create_validation_name), Toast.LENGTH_LONG).show();
            }
        }

        // This lookup's id replaces currentAsyncTaskId, so any reply still pending for the typing
        // listener no longer matches and is dropped; the answer goes to CategoryLookupListenerImpl
        // instead.
        if (validated) {
            try {
                CategoryLookupListenerImpl listener = new CategoryLookupListenerImpl(this);
                currentAsyncTaskId = categoryLookupManager.getCategoryExists(listener, mCurrentName);
            } catch (Exception e) {
                L.e("App-Versy", "CreateCommunityActivity.verifyCommunityDetails exception from CategoryLookupListenerImpl", e);
            }
        }

    }




    /**
     * Takes the activity as a parameter so callers holding only a weak reference pass the resolved
     * instance. It uploads only when mCategoryInput exists and shows the progress overlay until a
     * listener callback hides it. On an exception it hides the overlay again and shows a snackbar
     * unless the activity is finishing.
     */
    private static void saveCoverPic(CreateCommunityActivity ctx) {

        try {
            L.i("App-Versy", "CreateCommunityActivity.saveCoverPic - updating media, mCoverUploadMedia: " + ctx.mCoverUploadMedia);

            if (ctx.mCategoryInput != null) {
                ctx.mUploadingProgress.setVisibility(View.VISIBLE);
                AsyncTaskId asyncTaskId = ctx.categoryAssetsManager.uploadNewCommunityBackground(new CategoryAssetsListenerImpl(ctx), ctx.mCoverUploadMedia);
                L.d("App-Versy", "CreateCommunityActivity.saveCoverPic - asyncTaskId: " + asyncTaskId);
            }
        } catch (Exception e) {
            L.e("App-Versy", "CreateCommunityActivity.saveCoverPic - exception", e);
            ctx.mUploadingProgress.setVisibility(View.GONE);
            if( !ctx.isFinishing()) {
                Snackbar.make(ctx.mBackgroundImageView, ctx.getString(R.string.cat_uploading_cover_picture_failed), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VersyConstants.SELECT_MEDIA_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int picType = bundle.getInt(VersyConstants.PIC_TYPE);
            // The media is stored whatever picType says, and done only checks that it is set; the
            // preview and the hidden prompt follow only for a background image.
            mCoverUploadMedia = (UploadMedia) bundle.getSerializable("uploadMedia");
            L.i("App-Versy", "CreateCommunityActivity.onActivityResult - returned from select media, picType: " + picType +
                ", uploadMedia: " + mCoverUploadMedia);
            if (picType == VersyConstants.BACKGROUND_IMAGE) {
                GlideUtils.clear(mBackgroundImageView);
                GlideUtils.loadLocalCoverImage(this, mBackgroundImageView, mCoverUploadMedia);
                mAddPhotoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every exit through finish, including back, cancel and both result paths, plays the opposite
     * slide to the one used when opening media selection.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Back goes through finish, so it gets the same transition and sets no result here.
     */
    @Override
    public void onBackPressed(){

        finish();
    }

    /**
     * Returns the finished CategoryInput, with its uploaded media, as JSON under iCategory; if
     * serialising fails the activity still ends with RESULT_OK but without that extra.
     */
    private static void returnResult(CreateCommunityActivity ctx) {
        Intent returnIntent = new Intent();
        try {
            String iCategoryJSON = JSONUtils.objectToJSON(ctx.mCategoryInput);
            returnIntent.putExtra("iCategory", iCategoryJSON);
        } catch (Exception e) {
            L.e("App-Versy", "CreateCommunityActivity.returnResult - couldn't create JSON", e);
        }
        ctx.setResult(Activity.RESULT_OK, returnIntent);
        ctx.finish();
    }


    /**
     * Receives the outcome of the cover upload. It holds the activity only through a weak
     * reference, so once the activity is collected each callback does nothing beyond logging.
     */
    private static class CategoryAssetsListenerImpl implements CategoryAssetsListener {

        private final WeakReference<CreateCommunityActivity> activityWeakRef;

        private CategoryAssetsListenerImpl(CreateCommunityActivity ctx) {
            this.activityWeakRef = new WeakReference<>(ctx);
        }

        /**
         * Left empty; here only the two-argument background callback and onError act.
         */
        @Override
        public void onUploadedAvatar(AsyncTaskId asyncTaskId, boolean isUploaded, IMedia iMedia) {

        }

        /**
         * On success it hides the overlay and replaces the local media set in onCategoryExists
         * with the uploaded one. It then either returns the CategoryInput or creates the category,
         * depending on isCreateNow.
         */
        @Override
        public void onUploadedNewCommunityBackground(AsyncTaskId asyncTaskId, IMedia backgroundImageIMedia) {

            L.i("App-Versy", "CreateCommunityActivity.CategoryAssetsListenerImpl.onUploadedNewCommunityBackground - asyncTaskId: " + asyncTaskId + ", iMedia: " + backgroundImageIMedia);
            CreateCommunityActivity ctx = activityWeakRef.get();
            if( ctx != null ) {
                ctx.mUploadingProgress.setVisibility(View.GONE);
                ctx.mCategoryInput.setMedia(backgroundImageIMedia);

                if (!ctx.isCreateNow) {
                    returnResult(ctx);
                } else {
                    ctx.handleCreateNow();
                }

            }
        }

        @Override
        public void onUploadedNewCommunityBackground(AsyncTaskId asyncTaskId, boolean isUploaded, IMedia iMedia) {

        }

        /**
         * Hides the overlay and lets AppServerResponseUtils show a server error if it can;
         * otherwise it shows a generic upload-failure snackbar while the activity is still live.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {

            L.e("App-Versy", "CreateCommunityActivity.CategoryAssetsListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            CreateCommunityActivity ctx = activityWeakRef.get();
            if (ctx != null) {
                ctx.mUploadingProgress.setVisibility(View.GONE);
                // The error is cast to VersyAsyncTaskError, so the manager must deliver that
                // subtype here.
                boolean displayedError = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, ctx);
                if (!displayedError) {
                    if (!ctx.isFinishing()) {
                        Snackbar.make(ctx.mCommNameEditText, ctx.getString(R.string.cat_uploading_cover_picture_failed), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }






    /**
     * For true it shows the exists message; for false it clears and collapses the warning layout.
     * It is called with cached and fresh answers alike.
     */
    private void handleSearchResultCategories(boolean categoryExists) {
        if( categoryExists ) {
            mCommunityExistsTextView.setText(getString(R.string.community_exists_message));
            mCommunityExistsLayout.setVisibility(View.VISIBLE);
        } else {
            mCommunityExistsTextView.setText("");
            mCommunityExistsLayout.setVisibility(View.GONE);
        }
    }


    private void setTextWatcherCommName() {
        mCommNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, int count) {
                try {
                    // Once any lookup has been started, every change asks the manager to cancel
                    // its pending existence tasks.
                    if( currentAsyncTaskId != null ) {
                        categoryLookupManager.cancelCategoryExistsTasks();
                    }

                    // The raw, untrimmed text is the lookup key, while mCurrentName and done use
                    // the trimmed text; "abc " and "abc" are therefore cached separately.
                    final String query = s.toString();

                    // With fewer than 3 characters nothing is shown or hidden, so the warning from
                    // the last answer remains.
                    if (query.length() < CREATE_COMMUNITY_NAME_CHAR_MIN) {
                        L.d("App-Versy", "CreateCommunityActivity.setTextWatcherCommName.onTextChanged - ignore too short, query: " + query);

                    } else if (searchResultsCache.containsKey(query)) {
                        L.d("App-Versy", "CreateCommunityActivity.setTextWatcherCommName.onTextChanged - retrieved from cache, query: " + query);
                        handleSearchResultCategories(searchResultsCache.get(query));
                    } else {
                        L.d("App-Versy", "CreateCommunityActivity.setTextWatcherCommName.onTextChanged - new search using query: " + query);

                        // A new anonymous listener is created for each lookup; only
                        // onCategoryExists and onError act.
                        CategoryLookupListener listener = new CategoryLookupListener() {
                            @Override
                            public void onFirstUseCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> firstUseCategories, List<String> selectedIds) {

                            }

                            @Override
                            public void onCategorySearchResults(AsyncTaskId asyncTaskId, String searchQuery, List<ICategory> iCategories) {

                            }

                            @Override
                            public void onDefaultCategoriesUpdated(AsyncTaskId asyncTaskId, List<IDefaultCategory> iDefaultCategories) {

                            }

                            @Override
                            public void onContentCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> iCategories) {

                            }

                            @Override
                            public void onCategoryExists(AsyncTaskId asyncTaskId, String categoryName, String categoryId, boolean categoryExists) {

                                // Replies are matched against the latest lookup id, so a slow
                                // answer for "abc" cannot overwrite the shown answer for "abcd".
                                if (!currentAsyncTaskId.equals(asyncTaskId)) {
                                    L.i("App-Versy", "CreateCommunityActivity.setTextWatcherCommName.onCategoryExists - ignore, not most recent search" +
                                            ", currentAsyncTaskId: " + currentAsyncTaskId + ", asyncTaskId: " + asyncTaskId + ", categoryName: " + categoryName);
                                } else {
                                    // Cached under the categoryName reported in the reply, which
                                    // later identical queries then find without a server call.
                                    searchResultsCache.put(categoryName, categoryExists);

                                    handleSearchResultCategories(categoryExists);
                                }
                            }

                            @Override
                            public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
                                L.e("App-Versy", "CreateCommunityActivity.setTextWatcherCommName.CategoryLookupListener.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
                                // Server errors are only passed on for display; the warning is
                                // left unchanged.
                                if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, CreateCommunityActivity.this)) {

                                }
                            }
                        };
                        // The returned id becomes the one that later replies are compared with.
                        currentAsyncTaskId = categoryLookupManager.getCategoryExists(listener, query);
                    }

                } catch (Exception e) {
                    L.e("App-Versy", "PostContentActivity.TextWatcher.onTextChanged - exception", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counter colours by characters left out of 25: 10 or more is green (up to 15
                // typed), 5 to 9 is orange (16 to 20), and under 5 is red (21 to 25); 18 typed
                // leaves 7, which is orange.
                final int len = s.length();
                final int charsRemaining = CREATE_COMMUNITY_NAME_CHAR_MAX - len;
                if (charsRemaining >= 10) {
                    mNameCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.green_password_colour));
                }
                if (charsRemaining < 10 && charsRemaining >= 5) {
                    mNameCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.orange_password_colour));
                }
                if (charsRemaining < 5) {
                    mNameCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.red_text));
                }
                mNameCharsRemaining.setText(getString(R.string.chars_left, charsRemaining));

                // mCurrentName holds the trimmed text, so "  abc  " counts as 3 for validation
                // while the counter above used the raw length of 7.
                String newText;
                if (mCommNameEditText.getText() != null) {
                    newText = mCommNameEditText.getText().toString().trim();
                } else {
                    newText = "";
                }

                if (!newText.equals(mCurrentName)) {
                    mCurrentName = newText;
                }
                L.i("App-Versy", "CreateCommunityActivity.mCommNameEditText.afterTextChanged - newText: " + newText + ", mCurrentName: " + mCurrentName);

            }
        });

    }

    private void setTextWatcherCommDesc() {

        mCommDescEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same scheme against 70: 40 or more left is green (up to 30 typed), 10 to 39 is
                // orange (31 to 60), and below 10 is red; 45 typed leaves 25, which is orange.
                final int len = s.length();
                final int charsRemaining = CREATE_COMMUNITY_DESCRIPTION_CHAR_MAX - len;
                if (charsRemaining >= 40) {
                    mDescCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.green_password_colour));
                }
                if (charsRemaining < 40 && charsRemaining >= 10) {
                    mDescCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.orange_password_colour));
                }
                if (charsRemaining < 10) {
                    mDescCharsRemaining.setTextColor(ContextCompat.getColor(CreateCommunityActivity.this, R.color.red_text));
                }
                mDescCharsRemaining.setText(getString(R.string.chars_left, charsRemaining));

                // Each edit scrolls the form downward, toward the description and its counter.
                mScrollView.scrollTo(0, mScrollView.getBottom());

                String newText;
                if (mCommDescEditText.getText() != null) {
                    newText = mCommDescEditText.getText().toString().trim();
                } else {
                    newText = "";
                }

                // Stored trimmed; it becomes the description attribute when the CategoryInput is
                // built.
                if (!newText.equals(mCurrentDescription)) {
                    mCurrentDescription = newText;
                }
                L.i("App-Versy", "CreateCommunityActivity.mCommDescEditText.afterTextChanged - newText: " + newText + ", mCurrentDescription: " + mCurrentDescription);

            }
        });
    }

    /**
     * Handles the existence check started by done. Like the upload listener, it holds the activity
     * weakly, and only onCategoryExists and onError act.
     */
    private static class CategoryLookupListenerImpl implements CategoryLookupListener {

        private final WeakReference<CreateCommunityActivity> weakRef;

        private CategoryLookupListenerImpl(CreateCommunityActivity ctx) {
            this.weakRef = new WeakReference<>(ctx);
        }

        @Override
        public void onFirstUseCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> firstUseCategories, List<String> selectedIds) {

        }

        @Override
        public void onCategorySearchResults(AsyncTaskId asyncTaskId, String query, List<ICategory> searchedCategories) {

        }

        @Override
        public void onDefaultCategoriesUpdated(AsyncTaskId asyncTaskId, List<IDefaultCategory> iDefaultCategories) {

        }

        @Override
        public void onContentCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> searchedCategories) {

        }

        /**
         * A taken name only logs, leaving the form as it was. A free name builds the CategoryInput
         * from the current name, description, picked cover and private checkbox, then starts the
         * upload. The fields are read when the reply arrives, so edits made in the meantime are
         * included.
         */
        @Override
        public void onCategoryExists(AsyncTaskId asyncTaskId, String categoryName, String categoryId, boolean exists) {

            L.i("App-Versy", "CreateCommunityActivity.CategoryLookupListenerImpl.onCategoryExists, categoryName: " + categoryName + ", exists: " + exists);

            CreateCommunityActivity ctx = weakRef.get();
            if( ctx != null ) {

                if (!exists) {
                    L.i("App-Versy", "CreateCommunityActivity.CategoryLookupListenerImpl.onCategoryExists this is a unique name.");

                    ctx.mCategoryInput = new CategoryInput();
                    ctx.mCategoryInput.setDisplayName(ctx.mCurrentName);
                    ctx.mCategoryInput.setName(ctx.mCurrentName);
                    Map<String, String> attributesMap = new HashMap<>();
                    if (attributesMap == null) {
                        attributesMap = new HashMap<>();
                    }
                    attributesMap.put("description", ctx.mCurrentDescription);
                    ctx.mCategoryInput.setAttributes(attributesMap);

                    // Local media made from the picked cover; the upload callback replaces it with
                    // the server's media.
                    ctx.mCategoryInput.setMedia(ModelUtils.generateLocalIMedia(ctx.mCoverUploadMedia));

                    // Only a checked box sets a type; otherwise the type is left unset.
                    if( ctx.mPrivateCheckbox.isChecked()) {
                        L.i("App-Versy", "CreateCommunityActivity.CategoryLookupListenerImpl.onCategoryExists setting CategoryInput type to private.");
                        ctx.mCategoryInput.setType("PRIVATE");
                    }

                    saveCoverPic(ctx);
                } else {
                    L.i("App-Versy", "CreateCommunityActivity.CategoryLookupListenerImpl.onCategoryExists this is not a unique name.");
                }
            }
        }

        /**
         * Errors are passed to AppServerResponseUtils for display, and the form stays open.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "CreateCommunityActivity.CategoryLookupListenerImpl.onError - error: " + error);

            CreateCommunityActivity ctx = weakRef.get();
            if( ctx != null ) {
                boolean displayedError = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, ctx);
                if (!displayedError) {
                }
            }
        }
    }

    /**
     * Completes the create-now path; it carries the id derived before the request so the result
     * can name the new category.
     */
    private static class UserCategoryListenerImpl implements UserCategoryListener {

        private final WeakReference<CreateCommunityActivity> weakRef;
        private final String newCategoryId;

        private UserCategoryListenerImpl(CreateCommunityActivity ctx, String newCategoryId) {
            this.weakRef = new WeakReference<>(ctx);
            this.newCategoryId = newCategoryId;
        }

        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "CreateCommunityActivity.UserCategoryListenerImpl.onUserCategoriesAdded, asyncTaskId : " + asyncTaskId);

            CreateCommunityActivity ctx = weakRef.get();
            if (ctx != null ) {
                // Asks RefreshDataUtils to refresh the user's categories before returning
                // RESULT_OK with the categoryId extra.
                RefreshDataUtils.refreshUserCategories(true);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("categoryId", newCategoryId);
                ctx.setResult(Activity.RESULT_OK, returnIntent);
                ctx.finish();
            }
        }

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isAccepted) {

        }

        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isRejected) {

        }

        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> userCategories) {

        }

        /**
         * On failure only error display is attempted. The activity stays open, and tapping done
         * again repeats the lookup and upload.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "CreateCommunityActivity.UserCategoryListenerImpl.onError - error: " + error);
            CreateCommunityActivity ctx = weakRef.get();
            if( ctx != null ) {
                boolean displayedError = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, ctx);
                if (!displayedError) {
                }
            }
        }
    }



}
