/*
 * Runs the screen for writing a new post, a reply under a parent item, or a direct message, and
 * then publishing it through PublishContentManager. onCreate wires the views, then handleIntent
 * reads the launch extras to choose the mode: a parentId extra makes a reply and a userId extra
 * makes a direct message. The body can carry hashtag colouring and user mentions. A single image
 * or video can be attached from the gallery grid, the camera, a gallery result or a share. Images
 * are resized in the background and size-checked before the resulting UploadMedia is stored in
 * mFinalMedia. Pressing post runs postAction's checks and then postContent, which first creates or
 * adds the user's categories asynchronously; UserCategoryListenerImpl then calls postContent(true)
 * to publish and finish, while direct messages skip that category step.
 */
package com.pritanix.versyplus.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.file.FileUtils;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.adapters.MediaAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.SpacesItemDecoration;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.usertagging.UserTaggingFragment;
import com.pritanix.versyplus.location.LocationHelper;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.BitmapHelper;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tag.PostingTagsHelper;
import com.pritanix.versyplus.tutorial.TutorialPopup;
import com.pritanix.versyplus.tutorial.TutorialPopupCallback;
import com.pritanix.versyplus.upload.Text;
import com.pritanix.versyplus.upload.UpLoadMessage;
import com.pritanix.versyplus.usertagging.UserTaggingEditText;
import com.pritanix.versyplus.usertagging.UserTaggingTextWatcher;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.RelativePlace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives clicks from its own buttons, mention-search events from UserTaggingTextWatcher and
 * UserTaggingFragment, tag events from PostingTagsHelper, and dismissals from TutorialPopup, and
 * reacts to each of them by updating the composer state below.
 */
public class PostContentActivity extends BaseAppCompatActivity implements View.OnClickListener,
        UserTaggingTextWatcher.IUserTaggingListener, UserTaggingFragment.UserTaggingCallback, PostingTagsHelper.IPostingTagListener, TutorialPopupCallback{

    /**
     * Used as the log tag for the hashtag tracing in checkTags and the content watcher.
     */
    private static final String TAG = PostContentActivity.class.getSimpleName();

    /**
     * Child index of the compose page in mViewFlipper; onClick and onBackPressed treat any
     * displayed index above 0 as being off this page.
     */
    private static final int mCOMPOSSE_MESSAGE_VIEW = 0;
    /**
     * Child index of the media-picker page that flipToAttachMediaView switches to.
     */
    private static final int mATTACH_MEDIA_VIEW = 1;
    /**
     * Passed as the limit to Utils.retrieveGalleryMedia; the three static camera, image and video
     * entries are placed ahead of these items in the grid.
     */
    private static final int mGALLERY_PREVIEW_LIMIT = 13;
    /**
     * Maximum number of hashtags kept in mHashListMain; addTagToList sends every further tag to
     * mHashListOverflow.
     */
    private static final int mHASH_LIST_SIZE_LIMIT = 3;

    /**
     * Main-thread handler used to delay showing the formatting bar after the heading is touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Request code that onActivityResult matches to treat a result as a camera capture stored in
     * the temporary gallery file.
     */
    private static int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code that onActivityResult matches to treat a result's data Uri as a gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 2;

    /**
     * The content field's Editable that hashtag colour spans are set on; handleIntent fetches it
     * again after each setText so that the spans land on the text that is actually shown.
     */
    private Spannable mSpannable;
    private EditText mHeadingField;
    private UserTaggingEditText mTextField;
    // used to determine image render view for camera / gallery
    private ImageView mAttachDisplay;
    /**
     * The attach button's icon shows whether media is attached (see toggleAttachState), and the
     * location button's icon shows whether a place is set.
     */
    private ImageButton mAttachButton, mAddLocationButton;
    private ImageView mRemoveMedia;
    /**
     * Container for the attachment preview; it is shown once media is accepted and hidden when the
     * attachment is removed; it also anchors most snackbars.
     */
    private RelativeLayout mAttachDisplayLayout;
    /**
     * Formatting bar below the inputs; its top edge sets how much height the mention search
     * fragment gets.
     */
    private RelativeLayout mFormatTextLayout;
    /**
     * Holds the category tags drawn by PostingTagsHelper; it is hidden for replies and direct
     * messages.
     */
    private LinearLayout mCommunitiesLayout;
    /**
     * Three-column grid of the static picker icons followed by recent gallery media.
     */
    private RecyclerView mMediaGrid;
    /**
     * mAdd is the Done button of the add-categories state, and mCancelPost and mPost come from the
     * custom toolbar layout rather than from the activity layout.
     */
    private TextView mAdd, mCancelPost, mPost;
    /**
     * Switches between the compose page (index 0) and the attach-media page (index 1).
     */
    private ViewFlipper mViewFlipper;
    private ScrollView mPostInputScrollView;
    /**
     * Backing list of the media grid: indexes 0 to 2 are the static entries and the gallery items
     * follow them.
     */
    private ArrayList<UploadMedia> mGalleryList;
    private MediaAdapter mMediaAdapter;
    private Toolbar mToolBar;
    /**
     * mNewLine is set when the body's last character is a newline and cleared on the next body
     * change.
     */
    private boolean mNewLine, mAttachActive;
    /**
     * Size limits in whole megabytes, read from the client config; setImageUpload and
     * setVideoUpload compare truncated file sizes against them.
     */
    private int mMaxVideoSize, mMaxImageSize;

    /**
     * Each popup is non-null only while it is showing; onBackPressed and popupDismissed set them
     * back to null, and closing the communities popup leads to the editor popup.
     */
    private TutorialPopup editorTutorial, communitiesTutorial;

    /**
     * The single media item to upload; null means the post is text only, and that choice is what
     * sends postContent to publishTextContent or to publishMediaContent.
     */
    private UploadMedia mFinalMedia;
    /**
     * Text segments built by contentFieldWatcher, one per cursor line, each with start and end
     * offsets; postContent walks them to split a title from the message.
     */
    private ArrayList<Text> mTextList;
    /**
     * Recognised hashtags, first come first kept, capped at mHASH_LIST_SIZE_LIMIT; checkTags
     * prunes any tag whose text is no longer in the body.
     */
    private ArrayList<String> mHashListMain;
    /**
     * Hashtags that arrived after mHashListMain was already full.
     */
    private ArrayList<String> mHashListOverflow;
    /**
     * Category ids passed in through the "categoryIds" extra; postContent adds them to the posted
     * categories and the mention search receives them as its scope.
     */
    private ArrayList<String> inheritedCategoryIds;
    /**
     * Parsed from the "iCategory" JSON extra; populateInitialSelectedTags draws it as the initial
     * selected tag.
     */
    private ICategory mInheritedICategory;
    /**
     * A non-null value marks a reply: handleIntent hides the heading and communities, postAction
     * skips the category requirement, and publishing uses publishContentFeed under this id.
     */
    private String mParentId;
    /**
     * The mention search fragment created by onUserSearchInitiate; later callbacks look it up
     * again by container id.
     */
    private UserTaggingFragment mUserTaggingFragment;
    /**
     * Tracks mention triggers in the body, owns the mention spans and the name-to-id map, and
     * supplies the mentions sent with a post.
     */
    private UserTaggingTextWatcher mUserTaggingTextWatcher;
    /**
     * Reset for each new search fragment so that animateInView runs only once, on the first
     * non-empty result.
     */
    private boolean mHasAminatedUserTaggingFrag;

    // Direct Message
    private boolean mIsDirectMessagePost;
	/**
	 * Recipient id from the "userId" extra; when it is non-null the post is a direct message and
	 * goes to publishDMFeed.
	 */
	private String mDMUserId;
	/**
	 * Read from the "userName" extra, the same key that handleIntent also reads for the reply
	 * hint.
	 */
	private String mDMUserName;

    // Tagging
	private boolean showTagCommunityPopup;
    /**
     * Zero outside a hashtag; the content watcher raises it on '#' and on each change after that,
     * and resets it to 0 when a space is typed.
     */
    private int mHashTagLengthCount = 0;
    /**
     * Draws and tracks the selected categories (existing ones, user ones and new inputs) and
     * reports deselection and create-community taps back here.
     */
    private PostingTagsHelper mPostingTagsHelper;

    /**
     * Latest hashtag candidate set by tagCheck; it holds the body text from the changed offset to
     * the end and is cleared once addTagToList stores it.
     */
    private String mTag;

    /**
     * Process-wide service registry; the managers below are fetched from it once, when the
     * activity is constructed.
     */
    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final PublishContentManager publishContentManager = serviceManager.getPublishContentManager();
    private CategoryLookupManager categoryLookupManager = serviceManager.getCategoryLookupManager();
    private DirectMessagingUsersManager directMessagingUsersManager = serviceManager.getDirectMessagingUsersManager();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();

    /**
     * The emptiness flags below are set by the text watchers, by media attachment and by
     * attachment removal.
     */
    private boolean mIsHeadingPostEmpty = true;
    private boolean mIsBodyPostEmpty = true;
    private boolean mIsImageViewPostEmpty = true;
    /**
     * Holds the body text and the offset of its first ASCII-only change; postContent uses them
     * when a title segment has to be cut from the message.
     */
    private UpLoadMessage mMessage;

    /**
     * Supplies the device location that is sent as geometry with every publish call.
     */
    private LocationHelper locationHelper = LocationHelper.getInstance();

    /**
     * New categories typed by the user, keyed by display name; insertion order is kept so that
     * postContent can return the last-added one as the "categoryId" result.
     */
    private Map<String, CategoryInput> newCategoryMap = new LinkedHashMap<>();

    /**
     * Place chosen in SelectLocationActivity, or null when none is set; postContent changes a
     * "Precise" type to "Point" before sending it.
     */
    private RelativePlace relativePlace;
    /**
     * Height of the content field at its first layout, including vertical margins;
     * onUserSearchInitiate subtracts it to size the search fragment.
     */
    private int mTextFieldInitialHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_content);

        //different size for Video and Image
        mMaxVideoSize = VersyClientConfigHelper.getInstance().getMaxVideoMegabytes();
        // These limits are read once, so a config change while the screen is open does not take
        // effect until it is reopened.
        mMaxImageSize = VersyClientConfigHelper.getInstance().getMaxImageMegabytes();

        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
        }

        // show the keyboard when the composer opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The custom toolbar is inflated with no parent and then added into the Toolbar, so its
        // cancel and post views are looked up on this view further down.
        View mPostToolBar = LayoutInflater.from(this).inflate(
                R.layout.upload_content_toolbar, null);
        // The insets are cleared so that the custom toolbar spans the full width of the bar.
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        // remove default margins
        mToolBar.setContentInsetsAbsolute(0, 0);

        mToolBar.addView(mPostToolBar);
        // Scrolled back to the top when the mention search animates in.
        mPostInputScrollView = (ScrollView) findViewById(R.id.scrollView_post_editTexts);
        mAdd = (TextView) findViewById(R.id.add);
        // mAdd starts disabled at half opacity and is enabled only through
        // toggleAddCategoriesDoneButton(true).
        mAdd.setOnClickListener(this);
        toggleAddCategoriesDoneButton(false);

        mMediaGrid = (RecyclerView) findViewById(R.id.media_grid);
        // Three columns, so the three static picker entries fill exactly the first row.
        GridLayoutManager grid = new GridLayoutManager(this, 3);
        mMediaGrid.setLayoutManager(grid);
        int spacing = getResources().getDimensionPixelSize(
                R.dimen.tag_padding);
        // Spacing between grid cells comes from the tag padding dimension.
        mMediaGrid.addItemDecoration(new SpacesItemDecoration(spacing));
        // Created here because the Runnable that setupGalleryList posts appends to it after
        // onCreate returns.
        mGalleryList = new ArrayList<UploadMedia>();
        mRemoveMedia = (ImageView) findViewById(R.id.remove_attachment);
        mRemoveMedia.setOnClickListener(this);
        mAttachDisplayLayout = (RelativeLayout) findViewById(R.id.attachment_display_layout);
        mTextField = (UserTaggingEditText) findViewById(R.id.content_field);
        // Caps the body at the configured character limit; input beyond that length is dropped by
        // the filter.
        mTextField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(VersyClientConfigHelper.getInstance().getMaxMessageCharLimit())});
        // The mention watcher is attached to the body and reports mention events back through this
        // activity as its listener.
        mUserTaggingTextWatcher = new UserTaggingTextWatcher(mTextField, this);
        // Records the field's first laid-out height and then unregisters itself, so later growth
        // of the field does not change the value; for example, 120 px tall with margins of 16 and
        // 8 gives 144.
        mTextField.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mTextField.getLayoutParams();
                mTextFieldInitialHeight = bottom - top + params.topMargin + params.bottomMargin;
                mTextField.removeOnLayoutChangeListener(this);
            }
        });
        mMessage = new UpLoadMessage();
        mHashListMain = new ArrayList<String>();
        mHashListOverflow = new ArrayList<String>();

        mFormatTextLayout = (RelativeLayout) findViewById(R.id.formatting_layout);
        mHeadingField = (EditText) findViewById(R.id.heading_field);
        // Keeps mIsHeadingPostEmpty in step with the heading text.
        mHeadingField.addTextChangedListener(headingFieldWatcher);
        // When the config hides the title, postAction checks only the body length.
        if (VersyClientConfigHelper.getInstance().isHidePostContentTitle()) {
            mHeadingField.setVisibility(View.GONE);
        }
        mAttachDisplay = (ImageView) findViewById(R.id.attachment_display);
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // Pressing enter in the heading moves focus to the body; a null event, as sent for IME
        // action buttons, returns false so that the default action runs.
        mHeadingField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // enter moves focus to the content field
                        if (event != null
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            mTextField.requestFocus();
                            return true;
                        }
                        return false;


                    }

                });
        // Shows the formatting bar 300 ms after any touch on the heading; returning false lets the
        // EditText still take focus and place the cursor.
        mHeadingField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mFormatTextLayout.setVisibility(View.VISIBLE);
                    }
                }, 300);
                return false;
            }
        });
        // The content watcher handles hashtag colouring, the segment list and the empty flag for
        // the body.
        mTextField.addTextChangedListener(contentFieldWatcher);
        mTextField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes sure that a tap makes the body focusable and clickable again.
                mTextField.setFocusable(true);
                mTextField.setClickable(true);
            }
        });

        mAttachButton = (ImageButton) findViewById(R.id.attachment);
        mAttachButton.setOnClickListener(this);

        mCommunitiesLayout = (LinearLayout) findViewById(R.id.communities_layout);
        // The helper draws tags into mCommunitiesLayout, caps them at the configured maximum per
        // content item, and calls back through IPostingTagListener.
        mPostingTagsHelper = new PostingTagsHelper(this, mCommunitiesLayout,
                versyClientConfigHelper.getMaxCategoriesPerContent());

        mAddLocationButton = (ImageButton) findViewById(R.id.add_location);
        mAddLocationButton.setOnClickListener(this);

        mTextList = new ArrayList<Text>();
        // Initial span target; handleIntent refreshes it if it replaces the text.
        mSpannable = mTextField.getText();

        // The toolbar buttons are given the Roboto Regular typeface in code.
        mCancelPost = (TextView) mPostToolBar.findViewById(R.id.cancel_post);
        mCancelPost.setTypeface(Utils.RobotoRegular(this));
        mCancelPost.setOnClickListener(this);
        mPost = (TextView) mPostToolBar.findViewById(R.id.post);
        mPost.setTypeface(Utils.RobotoRegular(this));
        mPost.setOnClickListener(this);

        // Order matters: handleIntent needs the views found above, populateInitialSelectedTags
        // reads the mInheritedICategory that handleIntent parses, and the direct-message check
        // reads the flag that handleIntent sets.
        handleIntent();
        setupGalleryList();
        populateInitialSelectedTags();

        if (mIsDirectMessagePost) {
            initDirectMessageUI();
        }
    }

    /**
     * Starts the tutorial chain with the communities popup; dismissing it (type 9 in
     * popupDismissed) leads to the editor popup, and the seen flag is written only when the editor
     * popup is shown.
     */
    private void initTutorialEditorPopupIfNecessary() {
        if (!PreferenceUtils.hasSeenTutorialEditor()) {
            // Posted to the layout so that the popup is anchored after the view has been laid out.
            mCommunitiesLayout.post(new Runnable() {
                @Override
                public void run() {
                    // TutorialPopup.isShowingPopup is static, so a popup already open anywhere
                    // stops a second one from opening.
                    if (!TutorialPopup.isShowingPopup) {
                        communitiesTutorial = new TutorialPopup(PostContentActivity.this,
                                                                9,
                                                                PostContentActivity.this);
                        communitiesTutorial.showPopup(mCommunitiesLayout);
                    }
                }
            });

        }
    }

    /**
     * Update UI to appropriate Direct Message look. Communities layout and headline are hidden.
     */
    private void initDirectMessageUI() {
    	mPost.setText(getString(R.string.send));
        mCommunitiesLayout.setVisibility(View.GONE);
        mHeadingField.setVisibility(View.GONE);
        // The hint is the reply prefix string followed by the recipient name from the "userName"
        // extra.
        mTextField.setHint(getString(R.string.reply_to) + mDMUserName);

        // Set the private message Toolbar Title
        TextViewRobotoRegular dmToolbarTitle = (TextViewRobotoRegular) mToolBar.findViewById(R.id.textView_private_message);
        // The title view sits in the inflated toolbar layout, and it is changed only if the lookup
        // finds it.
        if(dmToolbarTitle != null) {
            dmToolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the launch extras that choose the mode and prefill: reply parent, inherited
     * categories, prefilled text with mentions, direct-message recipient, and shared text or
     * image. Without extras nothing changes, and the post stays a non-DM, non-reply post.
     */
    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mParentId = extras.getString("parentId");
            // A reply hides the heading and communities; the title and hint change only when a
            // non-empty "userName" is supplied.
            if (mParentId != null) {
                mHeadingField.setVisibility(View.GONE);
                mCommunitiesLayout.setVisibility(View.GONE);
                // set TextField hint to reply to user
                String replyToName = extras.getString("userName");
                if (!TextUtils.isEmpty(replyToName)) {
                    TextViewRobotoRegular postTitle = (TextViewRobotoRegular) findViewById(R.id.textView_new_post_title);
                    postTitle.setText(Utils.capitalizeEachWord(getString(R.string.zero_replies)));
                    mTextField.setHint(getString(R.string.reply_to) + replyToName);
                }
            }
            // Null when the extra is absent; postContent checks for null before using it.
            inheritedCategoryIds = extras.getStringArrayList("categoryIds");
            String jsonICategory = extras.getString("iCategory");
            // A JSON parse failure is only logged, which leaves mInheritedICategory null so that
            // no initial tag is drawn.
            if(jsonICategory != null) {
                try {
                    mInheritedICategory = JSONUtils.jsonToObject(jsonICategory, ICategory.class);
                } catch (IOException e) {
                    L.e("App-Versy", "PostcontentActivity.handleIntent IOException creating mInheritedICategory");
                }
            }

            String convReplyText = extras.getString("conversationReplyText");
            // After setText the Editable is fetched again and the mention spans are restored on
            // that new text.
            if (!TextUtils.isEmpty(convReplyText)) {
                // If this is a reply message, let's immediately paste it in.
                mTextField.setText(convReplyText);
                mSpannable = mTextField.getText();
                recreateIMentionsIfPresent(extras);
            }

            String quickPostText = extras.getString("quickPostText");
            // If both prefill extras are present, this setText runs second and replaces the reply
            // text.
            if (!TextUtils.isEmpty(quickPostText)) {
                // If this is a quick post, let's immediately paste it in.
                mTextField.setText(quickPostText);
                mSpannable = mTextField.getText();
                recreateIMentionsIfPresent(extras);
            }

			mDMUserId = extras.getString("userId");
			mDMUserName = extras.getString("userName");
			// The direct-message mode depends only on whether "userId" is present; the same
			// "userName" extra also serves as the recipient name.
			mIsDirectMessagePost = mDMUserId != null;
            // The new-post title is made visible only for posts that are not direct messages.
            if(!mIsDirectMessagePost) {
                TextViewRobotoRegular postTitle = (TextViewRobotoRegular) findViewById(R.id.textView_new_post_title);
                postTitle.setVisibility(View.VISIBLE);
            }
            // getInt returns 0 when the key is missing; values that match neither case leave the
            // composer unchanged.
            int sharedType = extras.getInt(VersyConstants.SHARED_TYPE);
            switch (sharedType) {
                case VersyConstants.SHARED_TEXT:
                    // Shared text replaces any text prefilled above.
                    String uriStr = extras.getString(VersyConstants.SHARED_URI);
                    mTextField.setText(uriStr);
                    mSpannable = mTextField.getText();
                    break;
                case VersyConstants.SHARED_IMAGE:
                    try {
                        uriStr = extras.getString(VersyConstants.SHARED_URI);
                        // A shared image goes through the same path as a gallery result; any
                        // failure there is logged and the post stays without media.
                        Uri uri = Uri.parse(uriStr);
                        parseGalleryContent(uri);
                    } catch (Exception e) {
                        L.e("App-Versy", "PostContentActivity.onCreate - an error occurred handling media from gallery", e);
                    }
                    break;
            }
        }
    }

    /**
     * Restores mention spans from the parallel arrays in the extras: span objects, starts, ends
     * and flags. The three int arrays are indexed by the span-array position and are expected to
     * be at least as long as it, with offsets inside the current text.
     */
    private void recreateIMentionsIfPresent(Bundle extras) {
        Parcelable[] spanObjects = extras.getParcelableArray("parcelableSpanArray");
        if (spanObjects != null) {
            int[] spanStart = extras.getIntArray("intSpanStartArray");
            int[] spanEnd = extras.getIntArray("intSpanEndArray");
            int[] spanFlags = extras.getIntArray("intSpanFlagArray");
            for (int i = 0; i < spanObjects.length; i++) {
                mTextField.getText().setSpan(spanObjects[i], spanStart[i], spanEnd[i], spanFlags[i]);
                char[] userNameChars = mTextField.getText().subSequence(spanStart[i], spanEnd[i]).toString().toCharArray();
                // Each bullet character inside a restored mention is painted transparent; for a
                // span over offsets 5 to 12 with a bullet at offset 8, offsets 8 to 9 get the
                // transparent colour.
                for (int j = 0; j < userNameChars.length; j++) {
                    Character character = userNameChars[j];
                    // hide the bullet spacer characters inside the mention
                    if (character == '\u2022') {
                        mTextField.getText().setSpan(new ForegroundColorSpan(
                                        mTextField.getContext().getResources().getColor(R.color.transparent)),
                                spanStart[i] + j, spanStart[i] + j + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // The name-to-id map is restored only when spans were supplied; it is cast from the
            // serialized extra to a HashMap.
            mUserTaggingTextWatcher.setUserNameToIdMap((HashMap<String, String>) extras.getSerializable("userNameToIdMap"));
        }
    }

    /**
     * Draws the inherited category as the first selected tag when one was passed in, then starts
     * the tutorial chain whether or not a tag was drawn.
     */
    private void populateInitialSelectedTags() {
        if(mInheritedICategory != null) {
            ArrayList<ICategory> iCategoryArrayList = new ArrayList<>();
            iCategoryArrayList.add(mInheritedICategory);
            // addICategoryList takes a list, so the single inherited category is wrapped in one.
            mPostingTagsHelper.addICategoryList(iCategoryArrayList);
            mPostingTagsHelper.drawTags();
        }
        initTutorialEditorPopupIfNecessary();
    }

    /**
     * Fills the grid by posting to a main-thread handler, so the work runs after onCreate returns
     * but still on the UI thread.
     */
    private void setupGalleryList() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                L.d("App-Versy", "PostContentActivity.setupGalleryList - start...");
                //add the first three items with static icons
                addStaticGalleryItems();
                mGalleryList.addAll(Utils.retrieveGalleryMedia(
                        PostContentActivity.this, mGALLERY_PREVIEW_LIMIT, true, true));

                // The adapter is built only after the list is filled, and the activity is passed
                // to it as its callback owner.
                mMediaAdapter = new MediaAdapter(
                        PostContentActivity.this, mGalleryList, PostContentActivity.this);
                mMediaGrid.setAdapter(mMediaAdapter);
                L.d("App-Versy", "PostContentActivity.setupGalleryList - start...done");
            }
        });
    }

    // add static views to gallery list
    private void addStaticGalleryItems() {
        // add the static icons to the first three entries
        for (int i = 0; i <= 2; i++) {
            // first item will be camera button
            if (i == 0) {
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setCameraPreview(true);
                uploadMedia.setImageGallery(false);
                uploadMedia.setVideoGallery(false);
                mGalleryList.add(uploadMedia);
            } else if (i == 1) {
                // second item will be image icon
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setCameraPreview(false);
                uploadMedia.setImageGallery(true);
                mGalleryList.add(uploadMedia);
            } else {
                // third item will be video icon
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setCameraPreview(false);
                uploadMedia.setVideoGallery(true);
                mGalleryList.add(uploadMedia);
            }
        }
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add:
                // Done on the category view only returns to the compose page.
                flipBack();
                break;

            case R.id.attachment:
                flipToAttachMediaView();
                break;
            case R.id.add_location:
                // Choosing a location needs the network; without it only a toast is shown.
                if (!isNetworkAvailable()) {
                    displayNoNetworkToast();
                } else {
                    launchSelectLocationActivity();
                }
                break;
            case R.id.remove_attachment:
                // Removing the attachment hides the preview, marks the image slot empty, resets
                // the camera icon and drops mFinalMedia, so the next post is text only.
                mAttachDisplayLayout.setVisibility(View.GONE);
                mIsImageViewPostEmpty = true;
                toggleAttachState(false);
                mFinalMedia = null;
                break;
            case R.id.cancel_post:
                // if flipped then return user to compose view
                if (mViewFlipper.getDisplayedChild() > 0) {
                    flipBack();
                } else {
                    displayPostDiscardConfirmation();
                }
                break;
            case R.id.post:
                // Posting also needs the network, and the check runs before any validation.
                if (!isNetworkAvailable()) {
                    displayNoNetworkToast();
                } else {
                    postAction();
                }
                break;
        }
    }

    /**
     * Opens the place picker and hands it the current place as JSON in "relativePlaceStr", so it
     * can start from that place. If serialization throws, the error is logged and the picker does
     * not open. The result comes back to onActivityResult under SELECT_LOCATION_REQUEST_ID.
     */
    private void launchSelectLocationActivity() {
        Intent selectLocationIntent = new Intent(this, SelectLocationActivity.class);
        if(relativePlace != null) {
            try {
                String relativePlaceStr = JSONUtils.objectToJSON(relativePlace);
                selectLocationIntent.putExtra("relativePlaceStr", relativePlaceStr);
            } catch (Exception e) {
                L.e("App-Versy", "PostContentActivity - an error occurred converting relative place", e);
                return;
            }
        }
        startActivityForResult(selectLocationIntent, VersyConstants.SELECT_LOCATION_REQUEST_ID);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Android calls this only for the configuration changes that the activity declares it handles
     * itself; here it only logs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i("App-Versy", "PostContentActivity.onConfigurationChanged");
    }

    /**
     * Alert box displayed if user attempts to navigate away from the compose view
     * if attempting to post a direct message, we want to change the text to better reflect action.
     */
	private void displayPostDiscardConfirmation() {
		// Builds a non-cancelable dialog, so the user has to pick OK or Cancel.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String title;
		String message;

		// Direct messages get their own wording; otherwise the text warns about losing new
		// communities when newCategoryMap holds any.
		if (mIsDirectMessagePost) {
			title = getString(R.string.discard_message_title);
			message = getString(R.string.discard_message_text);
		} else {
			title = getString(R.string.post_discard_heading);
			// determine what message we need to display, if they tapped new cat, display extra messaging
			if (newCategoryMap.size() > 0) {
				message = getString(R.string.community_create_discard_post);
			} else {
				message = getString(R.string.post_discard_body);
			}
		}

		alertDialogBuilder.setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// RESULT_CANCELED tells the caller that nothing was posted before
								// the activity finishes with the slide-back animation.
								setResult(RESULT_CANCELED);
								PostContentActivity.this.finish();
								PostContentActivity.this.overridePendingTransition(
										R.anim.in_from_left, R.anim.out_to_right);
								hideKeyboard();

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.cancel();
							}

						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

    /**
     * Handles a pick from the gallery grid: images other than GIFs are resized into "resized_"
     * plus the file name before setImageUpload; GIFs go straight through; only MP4 videos are
     * accepted. Other types are ignored, and any exception, such as from a missing MIME type, is
     * logged and nothing is attached.
     */
    public void setMediaSelected(UploadMedia uploadMedia) {
        try {
            L.i("App-Versy", "PostContentActivity.setMediaSelected - gallery grid result, selected uploadMedia: " + uploadMedia);
            final String mimeType = uploadMedia.getMimeType();
            if (mimeType.contains("image/")) {
                final File rawMediaFile = new File(uploadMedia.getImagePath());
                final String filename = rawMediaFile.getName();
                L.d("App-Versy", "PostContentActivity.setMediaSelected - mimeType: " + mimeType + ", rawMediaFile: " + rawMediaFile);
                if (mimeType.contains("gif")) {
                    setImageUpload(rawMediaFile);
                } else {
                    // The resize runs as an AsyncTask, and setImageUpload runs in its callback
                    // once the resized file exists.
                    new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {
                        @Override
                        public void onResizedBitmap(File destFile) {
                            L.d("App-Versy", "PostContentActivity.setMediaSelected.AsyncBitmapResizeListener - resized bitmap, destFile: " + destFile);
                            setImageUpload(destFile);
                        }
                    }).execute(rawMediaFile, "resized_" + filename);
                }
            } else if (mimeType.contains("video/") && mimeType.contains("mp4")) {
                final File rawMediaFile = new File(uploadMedia.getVideoPath());
                L.d("App-Versy", "PostContentActivity.setMediaSelected - mimeType: " + mimeType + ", rawMediaFile: " + rawMediaFile);
                setVideoUpload(rawMediaFile);
            }

        } catch (Exception e) {
            L.e("App-Versy", "PostContentActivity.setMediaSelected - an error occured handling selected media", e);
        }
    }

    /**
     * Stores the media as the attachment and shows its preview, then returns to the compose page.
     * For images the GIF flag is set from the MIME type before Glide loads the preview with it. An
     * MP4 video shows a preview loaded from its video Uri, and any other video type shows an
     * unsupported-type snackbar instead of a preview.
     */
    public void setUpLoadMediaObject(UploadMedia uploadMedia) throws FileNotFoundException {
        L.d("App-Versy", "PostContentActivity.setUpLoadMediaObject - uploadMedia: " + uploadMedia);
        mFinalMedia = uploadMedia;
        mIsImageViewPostEmpty = false;
        if (uploadMedia.getMimeType().contains("image/")) {
            uploadMedia.setIsGif(uploadMedia.getMimeType().contains("gif"));
            GlideUtils.loadLocalMediaImage(this, mAttachDisplay, uploadMedia.getImageUri(), uploadMedia.getIsGif());
            mAttachDisplayLayout.setVisibility(View.VISIBLE);
            flipBack();
        } else if (uploadMedia.getMimeType().contains("video/")) {
            if (uploadMedia.getMimeType().contains("mp4")) {

                GlideUtils.loadLocalMediaImage(this, mAttachDisplay, uploadMedia.getVideoUri(), false);
                mAttachDisplayLayout.setVisibility(View.VISIBLE);
                flipBack();
            } else {
                Snackbar.make(mAttachDisplayLayout, getString(R.string.unsupported_media_type),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token and does nothing when no view
     * has focus; it also clears focus from the heading.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            mHeadingField.clearFocus();
            Log.d("FOCUSED", "VIEW FOCUSED : " + view);
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the input method to show the keyboard, using the focused view's window token; it does
     * nothing when no view has focus.
     */
    private void showKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Consumes key-down events for the enter key, so a view with this listener ignores enter
     * presses; all other keys pass through.
     */
    View.OnKeyListener enterListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                return true;
            }
            return false;
        }
    };

    /**
     * Keeps the first three tags in the main list; for example, a fourth tag typed while three are
     * stored goes to the overflow list.
     */
    private void addTagToList(String tag) {
        if (mHashListMain.size() < mHASH_LIST_SIZE_LIMIT) {
            mHashListMain.add(tag);
        } else {
            mHashListOverflow.add(tag);
        }
    }

    /**
     * Records the candidate hashtag in mTag and paints the changed range start to end black; any
     * exception from setSpan, such as a range outside the text, is ignored.
     */
    private void tagCheck(String s, int start, int end) {
        try {
            mTag = s;
            mSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_colour)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {

        }
    }

    /**
     * Logs and prunes main-list hashtags against the current body using a plain substring test, so
     * "#cat" is kept while "#cats" is still in the text.
     */
    private void checkTags(CharSequence c) {
        String s = c.toString();
        if (mHashListMain != null && mHashListMain.size() > 0) {
            for (int i = 0; i < mHashListMain.size(); i++) {
                L.i(TAG, "HASH TAGS: " + mHashListMain.get(i));
                if (s.contains(mHashListMain.get(i))) {
                    L.i(TAG, mHashListMain.get(i) + " is in list");
                } else {
                    L.i(TAG, mHashListMain.get(i) + " Removed from List");
                    mHashListMain.remove(mHashListMain.get(i));
                }
            }
        }
    }

    /**
     * Tracks whether the heading counts as empty: a length of 0 sets the flag and a length of at
     * least MIN_POST_LENGTH clears it. Lengths in between keep the previous value, so deleting
     * down to a short non-empty heading leaves the flag false.
     */
    TextWatcher headingFieldWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (s.length() == 0) {
                mIsHeadingPostEmpty = true;
            } else if (s.length() >= VersyConstants.MIN_POST_LENGTH) {
                mIsHeadingPostEmpty = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Runs on every body change to drive hashtag detection and colouring, the ASCII copy in
     * mMessage, the body-empty flag and the per-line Text segments. start and count give the range
     * that the change inserted.
     */
    TextWatcher contentFieldWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            Text textObject = null;
            mTextField.removeTextChangedListener(contentFieldWatcher);

            // letter is the first inserted character; for a deletion at the end of the text,
            // charAt throws and letter stays empty.
            String letter = "";
            try {
                letter = Character.toString(s.charAt(start));

            } catch (Exception e) {

            }

            // Typing '#' starts a hashtag: the range is coloured and the counter starts; the block
            // after this one then runs too on the same change.
            if (letter.equals("#")) {
                tagCheck(s.toString().substring(start), start, start + count);
                mHashTagLengthCount++;
            }

            // A space ends the hashtag, so the tracking block below is skipped for this change.
            if (letter.equals(" ")) {
                mHashTagLengthCount = 0;
            }
            // While inside a hashtag, each change sets mTag to the text from the changed offset to
            // the end and colours the inserted range.
            if (mHashTagLengthCount != 0) {

                tagCheck(s.toString().substring(start), start, start + count);
                mHashTagLengthCount++;
            }

            String areEnglishCharsOnly = s.toString();

            // The body is copied only when the whole text is ASCII and not blank; the start offset
            // is saved on the first copy alone, while mMessage's body is still null.
            if (areEnglishCharsOnly.matches("^\\p{ASCII}*$")
                    && areEnglishCharsOnly.trim().length() > 0) {

                if (mMessage.getBody() == null) {
                    mMessage.setStartIndex(start);
                }
                mMessage.setBody(s.toString());

            }

            // Same rule as the heading: 0 marks the body empty, at least MIN_POST_LENGTH marks it
            // non-empty, and lengths in between keep the previous value.
            if (s.length() == 0) {
                mIsBodyPostEmpty = true;

            } else if (s.length() >= VersyConstants.MIN_POST_LENGTH) {
                mIsBodyPostEmpty = false;

            }

            mTextField.addTextChangedListener(contentFieldWatcher);

            if (mNewLine) {
                mNewLine = false;
            }
            // text field has no content
            if (mTextList.size() < 1) {
                textObject = new Text();
            } else {
                // extract the main text object
                for (Text tx : mTextList) {
                    if (tx.getLine() == getCurrentCursorLine(mTextField)) {
                        textObject = tx;
                    } else {
                        textObject = new Text();
                    }
                }
            }
            // if body text has been created from start
            if (textObject.getStart() == null) {
                textObject.setStart(start);
            }

            textObject.setEnd(start + count);
            textObject.setLine(getCurrentCursorLine(mTextField));

            // Only segments not already in the list are appended, so an existing segment is
            // updated in place.
            if (mTextList.contains(textObject)) {
                mTextList.indexOf(textObject);
            } else {
                mTextList.add(textObject);
            }

            String text = s.toString();

            // lastChar stays null only for empty text, and the block below runs only for non-empty
            // text, so it is non-null when compared.
            String lastChar = null;
            if (s.length() != 0) {
                lastChar = "" + text.charAt(text.length() - 1);
            }

            if (text.length() > 0) {

                // A space after a hashtag either stores mTag (no whitespace inside and more than
                // one character) and clears it, or paints the first occurrence of mTag in the body
                // in the secondary text colour.
                if (lastChar.equals(" ") && mTag != null) {
                    Pattern pattern = Pattern.compile("\\s");
                    Matcher matcher = pattern.matcher(mTag);
                    boolean found = matcher.find();

                    if (!found && mTag.length() > 1) {
                        addTagToList(mTag);
                        mTag = null;
                    } else {

                        int index = mTextField.getText().toString()
                                .indexOf(mTag);

                        if (index != -1) {
                            mSpannable
                                    .setSpan(
                                            new ForegroundColorSpan(
                                                    getResources()
                                                            .getColor(
                                                                    R.color.secondaryText)),
                                            index, index + mTag.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int i = 0; i < mHashListMain.size(); i++) {
                            L.i("TAG(" + String.valueOf(i) + "): ",
                                    mHashListMain.get(i));
                        }
                    }
                }
            }

            // A trailing newline finishes a hashtag by the same rule as a space, and it also sets
            // mNewLine.
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {

                if (mTag != null) {
                    Pattern pattern = Pattern.compile("\\s");
                    Matcher matcher = pattern.matcher(mTag);
                    boolean found = matcher.find();

                    if (!found && mTag.length() > 1) {
                        addTagToList(mTag);
                        mTag = null;
                    } else {

                        int index = mTextField.getText().toString()
                                .indexOf(mTag);

                        if (index != -1) {
                            mSpannable
                                    .setSpan(
                                            new ForegroundColorSpan(getResources()
                                                    .getColor(R.color.secondaryText)),
                                            index, index + mTag.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }
                }

                mNewLine = true;
                L.i(TAG, s.toString());
            } else if (count == 0 && s.equals("")) {

                mTextList.remove(textObject);
            }

            mTextField.removeTextChangedListener(contentFieldWatcher);
            mTextField.addTextChangedListener(contentFieldWatcher);

            // Runs after every change so that hashtags deleted from the body leave the main list.
            checkTags(s);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns the current line the cursor is on.
     * Returns -1 if selection is unavailable or the current layout is null.
     *
     * @see Layout#getLineForOffset(int)
     */
    protected int getCurrentCursorLine(EditText editText) {
        int selectionStart = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (!(selectionStart == -1 || layout == null)) {
            return layout.getLineForOffset(selectionStart);
        }

        return -1;
    }

    /**
     * Clears focus from both inputs and shows the filled camera icon when media is attached, or
     * the plain one when it is not.
     */
    private void toggleAttachState(boolean attach) {
        mHeadingField.clearFocus();
        mTextField.clearFocus();
        if (attach) {
            Utils.setImageBackground(this, mAttachButton,
                    R.drawable.ic_camera_filled);

        } else {
            Utils.setImageBackground(this, mAttachButton,
                    R.drawable.ic_camera);

        }
    }

    /**
     * Checks the draft before publishing. A post that is neither a direct message nor a reply
     * needs at least one selected or new category. When the title is hidden, only the body counts:
     * empty with no media is rejected, and under 3 characters with no media is too short.
     * Otherwise both fields count: for example, heading "Hi" with an empty body and no media is
     * too short, while heading "Hey" passes. Attached media lets even an empty text through.
     */
    private void postAction() {
        hideKeyboard();

        if (!mIsDirectMessagePost && mParentId == null && mPostingTagsHelper.getPostingCategoryList().size() == 0 && newCategoryMap.size() == 0) {
            Snackbar.make(mAttachDisplayLayout,
                    getString(R.string.too_few_categories_on_post),
                    Snackbar.LENGTH_LONG).show();

        } else if (VersyClientConfigHelper.getInstance().isHidePostContentTitle()) {
            if (mTextField.getText().toString().length() == 0
                    && mFinalMedia == null) {
                Snackbar.make(mAttachDisplayLayout,
                        getString(R.string.post_empty_error),
                        Snackbar.LENGTH_LONG).show();
            } else if (mTextField.getText().toString().length() < 3
                    && mFinalMedia == null) {
                Snackbar.make(
                        mAttachDisplayLayout,
                        getString(R.string.post_too_short_text_error),
                        Snackbar.LENGTH_LONG).show();
            } else {
                if (postContent(false)) {
                }
            }
        } else {
            if (mTextField.getText().toString().length() == 0
                    && mHeadingField.getText().toString().length() == 0
                    && mFinalMedia == null) {
                Snackbar.make(mAttachDisplayLayout,
                        getString(R.string.post_empty_error),
                        Snackbar.LENGTH_LONG).show();
            } else if (mTextField.getText().toString().length() < 3
                    && mHeadingField.getText().toString().length() < 3
                    && mFinalMedia == null) {
                Snackbar.make(
                        mAttachDisplayLayout,
                        getString(R.string.post_too_short_text_error),
                        Snackbar.LENGTH_LONG).show();
            } else {
                if (postContent(false)) {
                }
            }
        }
    }

    /**
     * Gathers the posted categories (selected tag ids, new-category display names and inherited
     * ids) and enforces the configured minimum for posts that are not direct messages. The first
     * call, with false, asks UserCategoryManager to create or add the categories; its listener
     * calls back with true, which publishes and finishes. Direct messages publish on the first
     * call. The method returns false only when the minimum check fails; a failed publish still
     * returns true after its snackbar.
     */
    private boolean postContent(boolean hasSetCatBookmarks) {
        List<String> allCategoriesToPost = mPostingTagsHelper.getPostingCategoryList();
        allCategoriesToPost.addAll(newCategoryMap.keySet());
        if(inheritedCategoryIds != null && inheritedCategoryIds.size() > 0) {
            allCategoriesToPost.addAll(inheritedCategoryIds);
        }
        L.i(getClass().getSimpleName(), "Selected Tags for Posting: " + allCategoriesToPost);

        if(!mIsDirectMessagePost && allCategoriesToPost.size() < versyClientConfigHelper.getMinInterestsOnPost()) {
            Snackbar.make(mAttachDisplayLayout,
                    getString(R.string.too_few_categories_on_post),
                    Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            String message = null;
            StringBuilder nameBuilder = new StringBuilder();
            // A non-title segment sets the message to the whole body with hidden characters
            // stripped and the loop goes on; the first title segment cuts the title out of
            // mMessage's body and stops the loop. With no segments, message stays null.
            for (Text txt : mTextList) {
                // text is not a title
                if (!txt.getTitle()) {
                    message = Utils.getPostTextWithoutHiddenChars(mTextField.getText());
                } else {
                    // if title is in use
                    if (txt.getStart() <= mMessage.getStartIndex()) {
                        // For example, a title segment from 0 to 5 over the body "Hello world"
                        // yields the name "Hello" and the message "world".
                        nameBuilder.append((mMessage.getBody()
                                .substring(txt.getStart(), txt.getEnd())));
                        message = mMessage.getBody().substring(txt.getEnd()).trim();

                    } else {
                        message = mMessage.getBody().trim();
                    }
                    break;
                }
            }

            // send a "Precise" place as type "Point"
            if(relativePlace != null && relativePlace.getType() != null && relativePlace.getType().equals("Precise")) {
                relativePlace.setType("Point");
            }

            // Existing categories are turned into inputs from their stripped ids, and new
            // categories are appended as their stored CategoryInput objects, so none is converted
            // twice.
            List<CategoryInput> allCategoryInputsToPost = new ArrayList<>();
            for(String category: allCategoriesToPost) {
                if(!newCategoryMap.containsKey(category)) {
                    allCategoryInputsToPost.add(ModelUtils.convertToCategoryInput(ModelUtils.stripCategoryId(category)));
                }
            }

            allCategoryInputsToPost.addAll(newCategoryMap.values());
            L.i("App-Versy", "PostContentActivity.postContent - all categories: " + allCategoryInputsToPost);
            // Publishing happens only after the category step has finished, or straight away for
            // direct messages.
            if(hasSetCatBookmarks || mIsDirectMessagePost) {
            if(mFinalMedia == null) {
                if (!publishTextContent(mParentId, mHeadingField.getText().toString(), message, allCategoriesToPost, relativePlace)) {
                    Snackbar.make(mHeadingField, getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                } else {
                    if(!newCategoryMap.isEmpty()) {
                        // The last key in insertion order is the most recently added new category,
                        // and its converted id is returned to the caller.
                        String categoryId = ModelUtils.convertToCategoryId(new ArrayList<>(newCategoryMap.keySet()).get(newCategoryMap.size() - 1));
                        // return newly created category id if available
                        Intent resultData = new Intent();
                        resultData.putExtra("categoryId", categoryId);
                        setResult(RESULT_OK, resultData);
                    } else {
                        setResult(RESULT_OK);
                    }
                    PostContentActivity.this.finish();
                    PostContentActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            } else {
                // Same routing and result handling as the text branch, with the attached media
                // passed along.
                if (!publishMediaContent(mParentId, mHeadingField.getText().toString(), message, allCategoriesToPost, relativePlace, mFinalMedia)) {
                    Snackbar.make(mHeadingField, getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                } else {
                    if(!newCategoryMap.isEmpty()) {
                        String categoryId = ModelUtils.convertToCategoryId(new ArrayList<>(newCategoryMap.keySet()).get(newCategoryMap.size() - 1));
                        // return newly created category id if available
                        Intent resultData = new Intent();
                        resultData.putExtra("categoryId", categoryId);
                        setResult(RESULT_OK, resultData);
                    } else {
                        setResult(RESULT_OK);
                    }
                    PostContentActivity.this.finish();
                    PostContentActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        } else {
                // A failure to start the category request is only logged, and nothing is published
                // in that case.
                try {
                    userCategoryManager.createOrAddUserCategories(new UserCategoryListenerImpl(this), allCategoryInputsToPost);
                } catch(Exception e) {
                    L.e("App-Versy", "PostContentActivity.postContent - an error occurred setting category bookmarks before post", e);
                }
            }
        }
        return true;
    }

	/**
	 * Normalises the fields (a blank name becomes null, otherwise it is trimmed; a blank message
	 * becomes null) and routes the post: a direct message goes to publishDMFeed without
	 * categories, no parent goes to publishMyBroadcastFeed, and a parent goes to
	 * publishContentFeed. Location geometry, mentions and the converted place go with each call.
	 * It returns false only if the publish call throws; the task id is only logged.
	 */
	private boolean publishTextContent(String parentId, String name, String message, List<String> categories, RelativePlace relativePlace) {
        name = (TextUtils.isEmpty(name)) ? null : name.trim();
        message = (TextUtils.isEmpty(message)) ? null : message;
        String taskId;
        try {
            if (mDMUserId != null) {
                taskId = publishContentManager.publishDMFeed(mDMUserId, name, message,
                        locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(),
                        ModelUtils.convertToPlace(relativePlace));
            } else {
                if (parentId == null) {
                    taskId = publishContentManager.publishMyBroadcastFeed(name, message, categories,
                            locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(), ModelUtils.convertToPlace(relativePlace));
                } else {
                    taskId = publishContentManager.publishContentFeed(parentId, name, message, categories,
                            locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(), ModelUtils.convertToPlace(relativePlace));
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "PostContentActivity.publishTextContent - async exception", e);
            return false;
        }
        L.d("App-Versy", "PostContentActivity.publishTextContent - taskId: " + taskId);
        return true;
    }

    /**
     * Same normalisation and routing as publishTextContent, with the UploadMedia passed to each
     * publish call.
     */
    private boolean publishMediaContent(String parentId, String name, String message, List<String> categories,
                                        RelativePlace relativePlace, UploadMedia uploadMedia) {
        name = (TextUtils.isEmpty(name)) ? null : name.trim();
        message = (TextUtils.isEmpty(message)) ? null : message;
        String taskId;
        try {
            if (mDMUserId != null) {
                taskId = publishContentManager.publishDMFeed(mDMUserId, name, message,
                        locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(),
                        ModelUtils.convertToPlace(relativePlace), uploadMedia);
            } else {
                if (parentId == null) {
                    taskId = publishContentManager.publishMyBroadcastFeed(name, message, categories, locationHelper.getLocationAsGeometry(),
                            mUserTaggingTextWatcher.getIMentions(), ModelUtils.convertToPlace(relativePlace), uploadMedia);
                } else {
                    taskId = publishContentManager.publishContentFeed(parentId, name, message, categories,  locationHelper.getLocationAsGeometry(),
                            mUserTaggingTextWatcher.getIMentions(), ModelUtils.convertToPlace(relativePlace), uploadMedia);
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "PostContentActivity.publishMediaContent - async exception", e);
            return false;
        }
        L.d("App-Versy", "PostContentActivity.publishMediaContent - taskId: " + taskId);
        return true;
    }

    /**
     * Checks the image against the configured megabyte limit and builds the UploadMedia with its
     * Uri, path, byte size and pixel size before attaching it. The megabytes come from two
     * truncating divisions: 6,291,455 bytes gives 6143 KB and then 5 MB, which passes a limit of
     * 5. An oversized image opens the error dialog, and exceptions are logged with nothing
     * attached.
     */
    private void setImageUpload(File resizedImageFile) {
        try {
            Uri uri = Uri.fromFile(resizedImageFile);
            String mimeType = Utils.getMimeType(this, uri);
            Long mediaLength = resizedImageFile.length();
            int mediaSize = mediaLength.intValue();
            int mediaSizeKb = mediaSize / 1024;
            int mediaSizeMb = mediaSizeKb / 1024;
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
                L.d("App-Versy", "PostContentActivity.setImageUpload - parsing image, uploadMedia: " + uploadMedia);
                setUpLoadMediaObject(uploadMedia);
            } else {
                displayMediaErrorDialog();
            }
        } catch (Exception e) {
            L.e("App-Versy", "PostContentActivity.setImageUpload - parsing image", e);
        }
    }

    /**
     * Checks the video against the video limit using the same truncated-megabyte arithmetic, reads
     * the width and height from a frame taken by MediaMetadataRetriever, and attaches the
     * UploadMedia. An oversized video opens the error dialog, and exceptions are logged with
     * nothing attached.
     */
    private void setVideoUpload(File videoFile) {
        try {
            Uri uri = Uri.fromFile(videoFile);
            String mimeType = Utils.getMimeType(this, uri);
            Long mediaLength = videoFile.length();
            int mediaSize = mediaLength.intValue();
            int mediaSizeKb = mediaSize / 1024;
            int mediaSizeMb = mediaSizeKb / 1024;
            if (mediaSizeMb <= mMaxVideoSize) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoFile.getAbsolutePath());
                Bitmap frame = retriever.getFrameAtTime();
                int width = frame.getWidth();
                int height = frame.getHeight();
                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setMimeType(mimeType);
                uploadMedia.setMediaSize(mediaSize);
                uploadMedia.setVideoUri(uri.toString());
                uploadMedia.setVideoPath(uri.getPath());
                uploadMedia.setMediaWidth(width);
                uploadMedia.setMediaHeight(height);
                L.d("App-Versy", "PostContentActivity.setVideoUpload - parsing video, uploadMedia: " + uploadMedia);
                setUpLoadMediaObject(uploadMedia);
            } else {
                displayMediaErrorDialog();
            }
        } catch (Exception e) {
            L.e("App-Versy", "PostContentActivity.setVideoUpload - parsing image", e);
        }
    }

    /**
     * Routes results by request code: a camera capture, a gallery pick, a location choice, or a
     * community selection. The create-community result needs no handling, and results that are not
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                L.d("App-Versy", "PostContentActivity.onActivityResult - camera result...");
                // The camera result is read from the temporary file named in preferences; images
                // are resized into "resized_" plus that name, and only MP4 videos are accepted.
                final File rawMediaFile = FileUtils.getTempFile(PreferenceUtils.getTempGalleryFileName());
                Uri uri = Uri.fromFile(rawMediaFile);
                String mimeType = Utils.getMimeType(PostContentActivity.this, uri);
                L.d("App-Versy", "PostContentActivity.onActivityResult - mimeType: " + mimeType + ", rawMediaFile: " + rawMediaFile);
                if (mimeType.contains("image/")) {
                    new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {
                        @Override
                        public void onResizedBitmap(File destFile) {
                            L.d("App-Versy", "PostContentActivity.onActivityResult.AsyncBitmapResizeListener - resized bitmap, destFile: " + destFile);
                            setImageUpload(destFile);
                        }
                    }).execute(rawMediaFile, "resized_" + PreferenceUtils.getTempGalleryFileName());
                } else if (mimeType.contains("video/") && mimeType.contains("mp4")) {
                    setVideoUpload(rawMediaFile);
                }
            } catch (Exception e) {
                L.e("App-Versy", "PostContentActivity.onActivityResult - an error occurred handling media from camera", e);
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
            try {
                L.d("App-Versy", "PostContentActivity.onActivityResult - gallery result...");
                Uri uri = data.getData();
                parseGalleryContent(uri);
            } catch (Exception e) {
                L.e("App-Versy", "PostContentActivity.onActivityResult - an error occurred handling media from gallery", e);
            }
        } else if (requestCode == VersyConstants.SELECT_LOCATION_REQUEST_ID && resultCode == RESULT_OK) {
            String relativePlaceStr = data.getStringExtra("relativePlaceStr");
            // Both an absent extra and the literal string "null" clear the place and reset the
            // location icon.
            if (relativePlaceStr != null && !relativePlaceStr.equals("null")) {
                try {
                    relativePlace = JSONUtils.jsonToObject(relativePlaceStr, RelativePlace.class);
                    // The filled icon is set only after the place JSON parses; on a parse failure
                    // the previous place and icon stay.
                    mAddLocationButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_location_filled_smalll, null));
                } catch (Exception e) {
                    L.e("App-Versy", "PostContentActivity.onActivityResult - an error occurred recreating relative place", e);
                }
            } else {
                relativePlace = null;
                mAddLocationButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_location_black_small, null));
            }
        } else if (requestCode == VersyConstants.CREATE_COMMUNITY_REQUEST_ID && resultCode == RESULT_OK) {
            // nothing to handle for this result
        } else if (requestCode == VersyConstants.SELECT_COMMUNITY_REQUEST_ID && resultCode == RESULT_OK) {
            L.i("App-Versy", "PostContentActivity.onActivityResult - returned from SelectCommunityActivity");
            // The tags are rebuilt from the three JSON lists returned by the selection screen;
            // each entry that fails to parse is logged and skipped on its own.
            mPostingTagsHelper.clearAllTags();

            Bundle extras = data.getExtras();
            ArrayList<String> jsonNewCategories = extras.getStringArrayList("newCategoryList");
            ArrayList<String> jsonIUserCategories = extras.getStringArrayList("iUserCategoryList");
            ArrayList<String> jsonICategories = extras.getStringArrayList("allCategoriesKey");

            try {
                ArrayList<CategoryInput> categoryInputList = new ArrayList<>();
                if (jsonNewCategories != null && jsonNewCategories.size() > 0) {
                    for (String newCategoryJson : jsonNewCategories) {
                        try {
                            CategoryInput categoryInput = JSONUtils.jsonToObject(newCategoryJson, CategoryInput.class);
                            categoryInputList.add(categoryInput);
                        } catch (IOException e) {
                            L.e("App-Versy", "PostContentActivity.onActivityResult IOException creating CategoryInput", e);
                        }
                    }
                }

                // The new-category map is always replaced by the returned selection; an empty
                // return leaves it empty.
                newCategoryMap.clear();
                if (categoryInputList.size() > 0) {
                    for (CategoryInput categoryInput : categoryInputList) {
                        // New categories are keyed by display name, so two inputs with the same
                        // name keep only the later one.
                        newCategoryMap.put(categoryInput.getDisplayName(), categoryInput);
                    }
                    mPostingTagsHelper.addCategoryInputList(categoryInputList);
                }

                ArrayList<ICategory> iCategoryList = new ArrayList<>();
                if(jsonICategories != null && jsonICategories.size() > 0) {
                    for (String iCategoryJson : jsonICategories) {
                        try {
                            ICategory iCategory = JSONUtils.jsonToObject(iCategoryJson, ICategory.class);
                            iCategoryList.add(iCategory);
                        } catch(IOException e) {
                            L.e("App-Versy", "PostContentActivity.onActivityResult IOException creating ICategory", e);
                        }
                    }
                    mPostingTagsHelper.addICategoryList(iCategoryList);
                }

                ArrayList<IUserCategory> iUserCategoriesList = new ArrayList<>();
                if(jsonIUserCategories != null && jsonIUserCategories.size() > 0) {
                    for (String iUserCategoryJson : jsonIUserCategories) {
                        try {
                            IUserCategory iUserCategory = JSONUtils.jsonToObject(iUserCategoryJson, IUserCategory.class);
                            iUserCategoriesList.add(iUserCategory);
                        } catch(IOException e) {
                            L.e("App-Versy", "PostContentActivity.onActivityResult IOException creating IUserCategory", e);
                        }
                    }
                    mPostingTagsHelper.addIUserCategoryList(iUserCategoriesList);
                }
                // The tags are redrawn once, after all three lists have been added.
                mPostingTagsHelper.drawTags();
            } catch(Exception e) {
                L.e("App-Versy", "PostContentActivity.onActivityResult, RETURNING FROM CREATE COMMUNITY - couldn't parse JSON", e);
            }

        }
    }

    /**
     * Resolves a content Uri to a file path and MIME type, then sends images and MP4 videos to the
     * same resize or size-check path as the grid; other videos show an unsupported-type snackbar.
     * A null Uri, or a type that is neither image nor video, is ignored.
     */
    private void parseGalleryContent(Uri uri) {
        // ensure there is something to infer from selected media
        if (uri != null) {
            String path = Utils.getPathFromContentUri(uri, this);
            final File rawMediaFile = new File(path);
            final String filename = rawMediaFile.getName();
            String mimeType = Utils.getMimeType(this, uri);
            L.d("App-Versy", "PostContentActivity.parseGalleryContent - mimeType: " + mimeType + ", rawMediaFile: " + rawMediaFile);
            if (mimeType.contains("image/")) {
                if (mimeType.contains("gif")) {
                    setImageUpload(rawMediaFile);
                } else {
                    new BitmapHelper.AsyncBitmapResizeTask(new BitmapHelper.AsyncBitmapResizeListener() {
                        @Override
                        public void onResizedBitmap(File destFile) {
                            L.d("App-Versy", "PostContentActivity.parseGalleryContent.AsyncBitmapResizeListener - resized bitmap, destFile: " + destFile);
                            setImageUpload(destFile);
                        }
                    }).execute(rawMediaFile, "resized_" + filename);
                }
            } else if (mimeType.contains("video/")) {
                // only accept mp4 files
                if (mimeType.contains("mp4")) {
                    setVideoUpload(rawMediaFile);
                } else {
                    Snackbar.make(
                            mAttachDisplayLayout,
                            getString(R.string.unsupported_media_type),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows the custom oversized-media dialog without a title; its single button only dismisses
     * it.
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

    /**
     * Hides the keyboard and slides to the media page; the animations are set before the switch so
     * that they apply to it.
     */
    private void flipToAttachMediaView() {
        hideKeyboard();
        mViewFlipper.setInAnimation(this, R.anim.in_from_right);
        mViewFlipper.setOutAnimation(this, R.anim.out_to_left);
        mViewFlipper.setDisplayedChild(mATTACH_MEDIA_VIEW);
    }

    private void flipToAddTagsView() {
    }

    /**
     * Returns to the compose page with reverse slides, disables Done, shows the keyboard, sets the
     * camera icon from mFinalMedia and keeps cancel visible.
     */
    private void flipBack() {
        mAdd.setVisibility(View.GONE);

        toggleAddCategoriesDoneButton(false);
        mViewFlipper.setInAnimation(this, R.anim.in_from_left);
        mViewFlipper.setOutAnimation(this, R.anim.out_to_right);
        mViewFlipper.setDisplayedChild(mCOMPOSSE_MESSAGE_VIEW);
        showKeyboard();
        toggleAttachState((mFinalMedia != null) ? true : false);
        mCancelPost.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes the first match in this order: the communities tutorial (which then opens the
     * editor tutorial), the editor tutorial, the mention search (also dropping its span when a
     * search is active), the media page, and finally the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if(communitiesTutorial != null) {
            communitiesTutorial.dismissTooltip();
            communitiesTutorial = null;
            showEditorTutorial();
        } else if(editorTutorial != null) {
            editorTutorial.dismissTooltip();
            editorTutorial = null;
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout_user_tagging_search_container);
            if (fragment != null) {
                ((UserTaggingFragment) fragment).animateOutView();
                if (mUserTaggingTextWatcher.getIsSearchActive()) {
                    // Remove the span currently being performed the search on.
                    mUserTaggingTextWatcher.removeSpanForCurrentSearch();
                }
            } else if (mViewFlipper.getDisplayedChild() > 0) {
                flipBack();
            } else {
                displayPostDiscardConfirmation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open while the activity is paused.
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showTagCommunityPopup) {
        }
        // On the media page the keyboard is kept hidden, which overrides the visible state set in
        // onCreate.
        if (mViewFlipper.getDisplayedChild() > 0) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Enables Done at full opacity when true; when false it disables it at half opacity and makes
     * it unclickable.
     */
    private void toggleAddCategoriesDoneButton(boolean alertDone) {

        if (alertDone) {
            mAdd.setClickable(true);
            mAdd.setEnabled(true);
            mAdd.setAlpha(1f);

        } else {
            mAdd.setClickable(false);
            mAdd.setEnabled(false);
            mAdd.setAlpha(.5f);
        }
    }

    /**
     * Adds a mention search fragment only when the container is empty, so repeated triggers reuse
     * the one already shown. Its height is the formatting bar's top minus the first body height;
     * for example, 900 minus 144 gives 756 px. commitAllowingStateLoss lets the commit go through
     * even after the state has been saved.
     */
    @Override
    public void onUserSearchInitiate(String searchString) {
        L.i("App-Versy", "PostContentActivity onUserSearchInitiate for - " + searchString);
        FrameLayout containerLayout = (FrameLayout) findViewById(R.id.frameLayout_user_tagging_search_container);
        if (containerLayout.getChildCount() == 0) {
            RelativeLayout layoutUnderneathSearch = (RelativeLayout) findViewById(R.id.formatting_layout);
            int userTaggingFragmentHeight = layoutUnderneathSearch.getTop() - mTextFieldInitialHeight;
            mHasAminatedUserTaggingFrag = false;
            mUserTaggingFragment = UserTaggingFragment.newInstance(searchString, inheritedCategoryIds, userTaggingFragmentHeight);
            mUserTaggingFragment.setUserTaggingListener(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout_user_tagging_search_container, mUserTaggingFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onUserSearchUpdate(String query) {
        // Forwards the query only while a search fragment is in the container.
        UserTaggingFragment userTaggingFragment =
                (UserTaggingFragment) getSupportFragmentManager().
                        findFragmentById(R.id.frameLayout_user_tagging_search_container);
        if (userTaggingFragment != null) {
            userTaggingFragment.search(query);
        }
    }

    @Override
    public void onMaximumTriggerCharsEntered() {
        // The message includes the configured maximum number of mentions per message.
        Snackbar.make(mViewFlipper,
                getString(R.string.userTagging_max_mentions,
                        VersyClientConfigHelper.getInstance().getMaxUserMentionsPerMessage()),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onSpanDeletedByUser() {
        // Deleting a mention span closes the search the same way a finish request does.
        onFinishRequested();
    }

    @Override
    public void onUserFirstTouch() {
        // No - Op
    }

    /**
     * Removes the search fragment if one is present, then restores unlimited body lines and shows
     * the heading again.
     */
    @Override
    public void onFinishRequested() {
        UserTaggingFragment userTaggingFragment =
                (UserTaggingFragment) getSupportFragmentManager().
                        findFragmentById(R.id.frameLayout_user_tagging_search_container);
        if (userTaggingFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(getSupportFragmentManager().findFragmentById(R.id.frameLayout_user_tagging_search_container)).commitAllowingStateLoss();
        }
        mTextField.setMaxLines(Integer.MAX_VALUE);
        mHeadingField.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserSelected(IEntitySummary iEntitySummary) {
        // The watcher inserts the chosen user's name into the body at the mention being searched.
        mUserTaggingTextWatcher.insertUserName(iEntitySummary);
    }

    /**
     * Listener callback from UserTaggingFragment to notify PostContentActivity if there are valid
     * results to display. Animates in a new UserTaggingFragment is none exists. onFinishRequested()
     * is called as a result of no new results to indicate a tag should be removed. If a new tag is
     * entered and there is no UserTaggingFragment currently displayed, one will be animated in.
     * The below call to createNewSpanBeforeCursorPosition() will force the onTextChange listener to
     * be called to force a new search to be done using the current string.
     *
     * @param numberOfResults -- The number of results the search returned. 0 results will make the
     *                        UserTaggingFragment invisible.
     */
    @Override
    public void onUserTaggingResultsReceived(int numberOfResults) {
        if (numberOfResults > 0) {
            // The fragment animates in once per instance; mHasAminatedUserTaggingFrag is reset for
            // each new fragment in onUserSearchInitiate.
            if (!mHasAminatedUserTaggingFrag) {
                mHasAminatedUserTaggingFrag = true;
                mUserTaggingFragment.animateInView();
            }
            mUserTaggingTextWatcher.createNewSpanBeforeCursorPosition();
        } else {
            onFinishRequested();
            if (mUserTaggingTextWatcher.getIsSearchActive()) {
                // Remove the span currently being performed the search on.
                mUserTaggingTextWatcher.removeSpanForCurrentSearch();
            }
        }
    }

    /**
     * Removes the search fragment and runs the pending transaction at once, then drops the search
     * span and restores the heading and the body's unlimited lines.
     */
    @Override
    public void onUserCloseButtonTapped() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(getSupportFragmentManager().findFragmentById(R.id.frameLayout_user_tagging_search_container)).commitAllowingStateLoss();
        // ensure that we wait for the fragment to be removed so we can guarantee that the span is removed
        getSupportFragmentManager().executePendingTransactions();
        // Remove the span currently being performed the search on.
        mUserTaggingTextWatcher.removeSpanForCurrentSearch();

        mHeadingField.setVisibility(View.VISIBLE);
        mTextField.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Once the fragment is in and a search is active, the heading is hidden and the body collapsed
     * to one line, and the scroll to the top is posted so that it runs after that layout change.
     */
    @Override
    public void onTaggingAnimationInComplete() {
        if (mUserTaggingTextWatcher.getIsSearchActive()) {
            mHeadingField.setVisibility(View.GONE);
            mTextField.setMaxLines(1);
            mPostInputScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mPostInputScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onPostingTagDeselected(String tagName) {
        // The communities area is shown again only when no categories and no new-category inputs
        // are left selected.
        if(mPostingTagsHelper.getPostingCategoryList().size() == 0 && mPostingTagsHelper.getCategoryInputList().size() == 0) {
            mCommunitiesLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens SelectCommunityActivity with the reply parent and the current tags serialized as JSON
     * under the same three keys that onActivityResult reads back; entries that fail to serialize
     * are logged and left out.
     */
    @Override
    public void onCreateCommunityClicked() {
        Intent selectCommunityIntent = new Intent(this, SelectCommunityActivity.class);
        Bundle extras = new Bundle();
        extras.putString("parentId", mParentId);

        // bring any tags that were selected in
        ArrayList<String> newCategories = new ArrayList<>();
        ArrayList<String> iUserCategories = new ArrayList<>();
        ArrayList<String> inheritedPlusSearchICategories = new ArrayList<>();

        // process new categories
        List<CategoryInput> categoryInputList = mPostingTagsHelper.getCategoryInputList();
        if(categoryInputList.size() > 0) {
            for(CategoryInput categoryInput: categoryInputList) {
                try {
                    newCategories.add(JSONUtils.objectToJSON(categoryInput));
                } catch(JsonProcessingException e) {
                    L.e("App-Versy", "PostContentActivity.onCreateCommunityClicked JSONProcessingException for CategoryInput", e);
                }

            }
        }

        // process IUser categories
        List<IUserCategory> iUserCategoryList = mPostingTagsHelper.getIUserCategoryList();
        if(iUserCategoryList.size() > 0) {
            for(IUserCategory iUserCategory: iUserCategoryList) {
                try {
                    iUserCategories.add(JSONUtils.objectToJSON(iUserCategory));
                } catch(JsonProcessingException e) {
                    L.e("App-Versy", "PostContentActivity.onCreateCommunityClicked JSONProcessingException for IUserCategory", e);
                }
            }
        }

        // process top bar I categories - both search and inherited
        List<ICategory> iCategoryList = mPostingTagsHelper.getICategoryList();
        if(iCategoryList.size() > 0) {
            for(ICategory iCategory: iCategoryList) {
                try {
                    inheritedPlusSearchICategories.add(JSONUtils.objectToJSON(iCategory));
                } catch(JsonProcessingException e) {
                    L.e("App-Versy", "PostContentActivity.onCreateCommunityClicked JSONProcessingException for ICategory", e);
                }
            }
        }

        extras.putStringArrayList("newCategoryList", newCategories);
        extras.putStringArrayList("iUserCategoryList", iUserCategories);
        extras.putStringArrayList("allCategoriesKey", inheritedPlusSearchICategories);

        selectCommunityIntent.putExtras(extras);
        startActivityForResult(selectCommunityIntent, VersyConstants.SELECT_COMMUNITY_REQUEST_ID);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onCategoryInputDeselected(CategoryInput categoryInput) {
        // The value is matched by equality but removed by its display name, which is the map key.
        if(newCategoryMap.containsValue(categoryInput)) {
            L.i("App-Versy", "PostContentActivity.onCategoryInputDeselected removing CategoryInput from map and selectedTagView.");
            newCategoryMap.remove(categoryInput.getDisplayName());
        } else {
            L.e("App-Versy", "PostContentActivity.onCategoryInputDeselected this should not happen!");
        }

    }

    /**
     * Listener for when communities tutorial is dismissed
     * after the communities tutorial is dismissed, we show the editors tutorial
     * @param popupType
     */
    @Override
    public void popupDismissed(int popupType) {
        switch(popupType) {
            // 9 is the type number the communities popup is created with, so closing it opens the
            // editor popup next.
            case 9:
                communitiesTutorial = null;
                showEditorTutorial();
                break;
            case 1: {
                editorTutorial = null;
                break;
            }
        }
    }

    /**
     * Shows the editor popup anchored on the location button after layout, and marks it seen only
     * when it is actually shown; if another popup is open, nothing happens and the flag stays
     * unset.
     */
    private void showEditorTutorial() {
        mAddLocationButton.post(new Runnable() {
            @Override
            public void run() {
                if(!TutorialPopup.isShowingPopup) {
                    editorTutorial = new TutorialPopup(PostContentActivity.this,
                            1,
                            PostContentActivity.this);
                    editorTutorial.showPopup(mAddLocationButton);
                    PreferenceUtils.setHasSeenTutorialEditor(true);
                }
            }
        });
    }

    /**
     * Receives the result of the category request made before posting. It holds the activity only
     * weakly, so a finished activity can still be collected and a late callback then does nothing.
     */
    private static class UserCategoryListenerImpl implements UserCategoryListener {

        private final WeakReference<PostContentActivity> weakRef;

        private UserCategoryListenerImpl(PostContentActivity activity) {
            weakRef = new WeakReference<PostContentActivity>(activity);
        }

        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "PostContentActivity.UserCategoryListenerImpl.onUserCategoriesAdded, asyncTaskId : " + asyncTaskId);
            // category bookmarks set - go ahead and post
            PostContentActivity activity = weakRef.get();
            if (activity != null) {
                RefreshDataUtils.refreshUserCategories(true);
                activity.postContent(true);
            }
        }

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isAccepted) {
            // not used in this context
        }

        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isRejected) {
            // not used in this context
        }

        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> userCategories) {
            // not used in this context
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "PostContentActivity.UserCategoryListenerImpl.onError - error: " + error);
            PostContentActivity activity = weakRef.get();
            if (activity != null) {
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {
                }
            }
        }
    }
}
