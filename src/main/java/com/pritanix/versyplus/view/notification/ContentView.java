/*
 * Shows one content notification row. bindData reads a feed entry, a notification type and the
 * content item from its arguments, and shows the sharer or author through the base view. It then
 * fills the row with a media thumbnail, a removed-post notice, or a quoted and shortened title or
 * message. The ids worked out in bindData feed every click listener, so contentId and notifId must
 * be set before setupNotificationText runs and before the listeners are built. Views come from the
 * layout named by getLayoutId and are filled by ContentView$$ViewBinder, and freeResources cancels
 * the image load on the thumbnail.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IShareInfo;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.UserCategoryAndContentFeedNotification;

public class ContentView extends BaseUserView {

    /**
     * Longest title or message shown before it is cut at a word boundary; see the worked example
     * in bindData.
     */
    private static final int CONTENT_TEXT_MAX_CHARS = 70;

    /**
     * State set by bindData and then read by setupNotificationText and by every click listener it
     * creates.
     */
    private String notifId;
    private String contentId;
    private ModelUtils.NotificationType notificationType;
    private IFeedEntry iFeedEntry;
    private IUserFeedContent iUserFeedContent;

    /**
     * These are optional in binding, but bindData calls all four without null checks, so the
     * layout must contain each of them.
     */
    @Nullable @Bind(R.id.content_thumbnail_layout) protected RelativeLayout contentThumbnailLayout;
    @Nullable @Bind(R.id.content_thumbnail) protected ImageView contentThumbnail;
    @Nullable @Bind(R.id.content_thumbnail_play) protected ImageView contentThumbnailPlay;
    @Nullable @Bind(R.id.content_text) protected TextView contentText;

    public ContentView(BaseNavigationListFragment currentFragment, BaseNotificationTileView baseNotificationTileView) {
        super(currentFragment, baseNotificationTileView);
    }

    @Override
    public void freeResources() {
        // Clear any images we've called GLIDE on
        if (contentThumbnail != null) {
            // Releases the Glide load on the thumbnail; a layout without this view leaves the
            // field null, hence the check.
            GlideUtils.clear(contentThumbnail);
        }
    }

    @Override
    public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        // Each argument is read by position. A missing slot throws ArrayIndexOutOfBoundsException
        // and a wrong type throws ClassCastException, and both are caught here. Either case, or a
        // null value, logs and returns false before any view is touched.
        try {
            iFeedEntry = (IFeedEntry)args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "ContentView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "ContentView.bindData - IFeedEntry not specified");
            return false;
        }

        try {
            notificationType = (ModelUtils.NotificationType)args[1];
            if (notificationType == null) {
                L.e("App-Versy", "ContentView.bindData - notification type is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "ContentView.bindData - notification type not specified");
            return false;
        }

        try {
            iUserFeedContent = (IUserFeedContent)args[2];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "ContentView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "ContentView.bindData - IUserFeedContent not specified");
            return false;
        }

        // Read once so that every listener built below gets the same notification id.
        notifId = ModelUtils.getNotificationId(iFeedEntry);

        // Check if the feed content is a shared content. If so, we'd like to
        // use the info about the user who shared the post.
        IFeedUser fullUser;

        if (ModelUtils.isRepostedContent(iUserFeedContent)) {
            IShareInfo shareInfo = iUserFeedContent.getShareInfo();
            fullUser = shareInfo.getSharer();
        } else {
            fullUser = iUserFeedContent.getAuthor();
        }

        setUpUser(fullUser);

        // When the parent id is itself a content id, the listeners are handed the parent's id;
        // otherwise they get the item's own id.
        if (ModelUtils.isAnyContentId(iUserFeedContent.getParentId())) {
            L.w("App-Versy", "ContentView.bindData - parent id: " + iUserFeedContent.getParentId() + " is content, using parent id not content id");
            contentId = iUserFeedContent.getParentId();
        } else {
            L.d("App-Versy", "ContentView.bindData - parent id: " + iUserFeedContent.getParentId() + " is not content, using content id: " + iUserFeedContent.getId());
            contentId = iUserFeedContent.getId();
        }

        // Stays null unless the entry is a category notification with a category; only the
        // KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2 text uses it.
        String catName = null;

        if (iFeedEntry instanceof UserCategoryAndContentFeedNotification) {
            UserCategoryAndContentFeedNotification notification = (UserCategoryAndContentFeedNotification) iFeedEntry;
            ICategory category = notification.getCategory();
            if (category != null) {
                catName = category.getDisplayName();
            }
        }

        // Must run after contentId is set, because the listener it attaches captures contentId at
        // this moment.
        setupNotificationText(catName);

        // Nothing below changes this value, so any call that passes the argument checks returns
        // true.
        boolean valid = true;

        boolean isRedacted = ModelUtils.isRedactedContent(iUserFeedContent);
        // Each branch sets both the thumbnail layout and the text view, their visibility and their
        // listener. This way the outcome never depends on what the views showed before.
        if (isRedacted) {
            {
                contentThumbnailLayout.setVisibility(View.GONE);
                contentThumbnailLayout.setOnClickListener(null);
            }
            {
                contentText.setVisibility(View.VISIBLE);
                contentText.setTypeface(Utils.RobotoRegular(context));
                contentText.setText(R.string.post_removed_title);
                contentText.setOnClickListener(new ReplaceWithConversationFragmentListenerImpl(this, contentId, iFeedEntry, notifId));
            }
        } else {
            IMedia image = ModelUtils.getMedia(iUserFeedContent);
            // Only show the image if there is one. Otherwise, show post name.
            if (image != null) {
                {
                    contentText.setVisibility(View.GONE);
                    contentText.setOnClickListener(null);
                }
                {
                    contentThumbnailLayout.setVisibility(View.VISIBLE);
                    String mimeType = image.getMimeType();
                    // A video gets its thumbnail image plus the play overlay. Any other MIME type
                    // is loaded as a preview with the placeholder drawable, and the overlay is
                    // hidden.
                    if (mimeType.startsWith("video/")) {
                        GlideUtils.loadContentMediaThumbnail(currentFragment, contentThumbnail, ModelUtils.getThumbnail(image), mimeType);
                        contentThumbnailPlay.setVisibility(View.VISIBLE);
                    } else {
                        GlideUtils.loadPreviewThumbnail(currentFragment, contentThumbnail, image, R.drawable.image_placeholder_patch);
                        contentThumbnailPlay.setVisibility(View.GONE);
                    }
                    contentThumbnailLayout.setOnClickListener(new ReplaceWithConversationFragmentListenerImpl(this, contentId, iFeedEntry, notifId));
                }
            } else {
                {
                    contentThumbnailLayout.setVisibility(View.GONE);
                    contentThumbnailLayout.setOnClickListener(null);
                }
                {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setTypeface(Utils.RobotoRegular(context));
                    // The name wins over the message. If both are empty, the text stays empty and
                    // the row shows just two quote marks.
                    String contentTextToSet = "";
                    if (!TextUtils.isEmpty(iUserFeedContent.getName())) {
                        contentTextToSet = iUserFeedContent.getName();
                    } else if (!TextUtils.isEmpty(iUserFeedContent.getMessage())) {
                        contentTextToSet = iUserFeedContent.getMessage();
                    }

                    StringBuilder buffy = new StringBuilder("\"");
                    // Example: in a 100-character title whose last space at or before index 70
                    // sits at 64, the text becomes its first 64 characters plus "..." inside
                    // quotes. With no space, or only one at index 0, the cut falls at exactly 70
                    // characters.
                    if (contentTextToSet.length() > CONTENT_TEXT_MAX_CHARS) {
                        int lastSpace = contentTextToSet.lastIndexOf(" ", CONTENT_TEXT_MAX_CHARS);
                        String shortenedText;
                        if (lastSpace > 0) {
                            shortenedText = contentTextToSet.substring(0, lastSpace);
                        } else {
                            shortenedText = contentTextToSet.substring(0, CONTENT_TEXT_MAX_CHARS);
                        }
                        buffy.append(shortenedText);
                        buffy.append("...");
                    } else {
                        buffy.append(contentTextToSet);
                    }
                    buffy.append("\"");

                    contentText.setText(buffy.toString());
                    contentText.setOnClickListener(new ReplaceWithConversationFragmentListenerImpl(this, contentId, iFeedEntry, notifId));
                }
            }
        }

        return valid;
    }

    /**
     * Picks the line of text by notification type. Types not listed leave notificationText as it
     * was, but the click listener is attached for every type.
     */
    private void setupNotificationText(String catName) {
        notificationText.setTypeface(Utils.RobotoRegular(context));

        switch (notificationType) {
            case USER_INITIATED_PRIVATE_CONVERSATION_NOTIFICATION:
                notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.started_conversation_notification));
                break;
            case PUBLIC_CONTENT_FOLLOWED_NOTIFICATION:
                notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.following_conversation_notification));
                break;
            case PUBLIC_CONTENT_ACTIVITY_NOTIFICATION:
            case PRIVATE_CONTENT_ACTIVITY_NOTIFICATION:
                notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.new_replies_notification));
                break;
            case USER_MENTION_NOTIFICATION:
                notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.user_mention_notification));
                break;
            case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2:
                notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.king_posted_notification, catName));
                break;
        }
        notificationText.setOnClickListener(new ReplaceWithConversationFragmentListenerImpl(this, contentId, iFeedEntry, notifId));
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_content;
    }
}
