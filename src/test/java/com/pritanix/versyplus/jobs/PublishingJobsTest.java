package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.pickCover;
import static com.pritanix.versyplus.jobs.VersySteps.returned;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.type;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserFeedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.versy.VersyBackend;

/**
 * Posting, deleting and sharing: a post written in
 * PostContentActivity with a place and a mention, a reply deleted from the conversation, and a
 * community shared to another app, with other members acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishingJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        // Same default port that Member's base URL targets.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void postToMyCommunityWithAPlaceAndAMentionIsShownThereAndNotifiesTheMentioned() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        Member lee = new Member(backend, "Lee");
        lee.join(chess);
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.join(chess);
        VersyHost.locate(51.5080, -0.1281);

        final MainActivity main = openCommunity("Chess");
        main.findViewById(R.id.category_view_pager).findViewById(R.id.upload_content).performClick();
        final Activity post = next(main);
        // Typed key by key so the mention search runs on the partial name.
        typeKeys((EditText) post.findViewById(R.id.content_field), "club night with @Le");
        final View tagging = post.findViewById(R.id.frameLayout_user_tagging_search_container);
        until("Lee not offered", () -> shown(tagging).contains("Lee"));
        // Picking completes the mention, so the stored message ends with the full name and a
        // space.
        clickText(tagging, "Lee");

        click(post, R.id.add_location);
        final Activity where = next(post);
        until("no places", () -> shown(where).contains("British Museum"));
        clickText(where.findViewById(R.id.locations_list), "British Museum");
        click(where, R.id.done);
        // Robolectric does not hand a finished activity's result back by itself, so the place
        // screen's result is delivered to the composer here.
        shadowOf(post).receiveResult(where.getIntent(), shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        click(post, R.id.post);
        until("not published", post::isFinishing);

        // Index 0 is the newest post, the one just published.
        IUserFeedContent stored = ivy.feed(ivy.id).getContent().get(0);
        assertEquals("club night with @Lee ", stored.getMessage());
        assertEquals("British Museum", stored.getPlace().getPlaceName());
        assertEquals(lee.id, stored.getMentions().get(0).getId());
        // Lee's newest notification must point at this same post.
        assertEquals(stored.getId(), ModelUtils.getIFeedContent(lee.notifications().get(0)).getId());
        final View page = main.findViewById(R.id.category_view_pager);
        // the community's next poll finds only her own post: no new posts banner
        VersyHost.idle(Duration.ofSeconds(30));
        assertEquals(View.GONE, page.findViewById(R.id.news_updates).getVisibility());
        // Each attempt taps the updates bar again, then checks the page for both the post and its
        // place.
        until("post not shown", () -> {
            page.findViewById(R.id.news_updates).performClick();
            return shown(page).contains("club night with @Lee") && shown(page).contains("British Museum");
        });
    }

    @Test
    public void communityStartedInThePickerIsCreatedWithThePost() throws Exception {
        Uri picture = VersyHost.galleryPicture("yarn");
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("travel");

        final MainActivity main = openCommunity("Travel");
        main.findViewById(R.id.category_view_pager).findViewById(R.id.upload_content).performClick();
        final Activity post = next(main);
        typeKeys((EditText) post.findViewById(R.id.content_field), "first stitches");
        clickText(post.findViewById(R.id.communities_layout), post.getString(R.string.posting_tags_choose_communities));
        final Activity select = next(post);
        type(select, R.id.interest_search, "Knitting");
        // The typed name matches no community, so the picker offers to start one under that title.
        until("no offer to start it", () -> shown(select.findViewById(R.id.textView_community_title)).contains("Knitting"));
        click(select, R.id.create_community_button_layout);
        Activity create = next(select);
        // Sets the new community's cover from the picture prepared at the start of the test.
        pickCover(create, picture);
        click(create, R.id.done);
        returned(create, select);
        VersyHost.idle(Duration.ofSeconds(1));
        // After a second of idle time the server must still lack the community, whose id is the
        // lower-cased typed name; it may only appear with the post.
        assertFalse("created before the post", ivy.communities().contains("category:knitting"));

        // Two taps, as in the media test's helper: the first leaves the search and the second
        // returns the choice.
        click(select, R.id.textView_select_community_done);
        click(select, R.id.textView_select_community_done);
        returned(select, post);
        click(post, R.id.post);
        until("not published", post::isFinishing);
        // The community is created on the server after the post is sent, so its presence is
        // polled.
        until("not created with the post", () -> ivy.communities().contains("category:knitting"));
    }

    @Test
    public void deletingAnotherMembersReplyToMyPostRemovesIt() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        String hiking = ivy.createCommunity("hiking");
        // The post's id lets Gus reply to it and lets the final check read its replies.
        String post = ivy.post(hiking, "who comes along?");
        Member gus = new Member(backend, "Gus");
        gus.join(hiking);
        gus.post(post, "buy my boots");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The signed-in user's stream shows her own post without any community being opened.
        until("post not shown", () -> shown(main).contains("who comes along?"));
        // row only finds rows that are laid out, so the post has to be on screen.
        row((RecyclerView) main.findViewById(R.id.stream_list), "who comes along?").findViewById(R.id.replies_layout).performClick();
        until("reply not shown", () -> shown(main).contains("buy my boots"));
        row((RecyclerView) main.findViewById(R.id.content_reply_list), "buy my boots").findViewById(R.id.more_menu_icon).performClick();
        // Delete is picked from the menu dialog's list by its string, then the confirmation
        // dialog's yes button is tapped.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), main.getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();

        // A post's feed holds its replies, so an empty one means the reply is gone on the server.
        until("reply not deleted", () -> ivy.feed(post).getContent().isEmpty());
        until("reply still shown", () -> !shown(main).contains("buy my boots"));
    }

    @Test
    public void sharingACommunityOffersTheAppsThatTakeTextAndSendsItsLink() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        new Member(backend, "Ivy").signedInHere().join(chess);
        // Registers an app that takes shared text, so the share dialog lists it by the label Mail.
        VersyHost.installTextReceiver("org.example.mail", "Mail");

        final MainActivity main = openCommunity("Chess");
        main.findViewById(R.id.category_view_pager).findViewById(R.id.category_share_layout).performClick();
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_responders), "Mail");

        // The chosen app is started by an explicit SEND intent, and its text must carry the
        // community's link.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.mail", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8085/c/chess"));
    }

    /** MainActivity with the community of the name opened from the drawer. */
    private static MainActivity openCommunity(String name) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View drawer = main.findViewById(R.id.sidebar_list);
        slideDrawer(main, true);
        until(name + " not in the drawer", () -> shown(drawer).contains(name));
        clickText(drawer, name);
        slideDrawer(main, false);
        // Callers tap upload_content straight after, so the wait also needs that button inside the
        // page.
        until("no community page", () -> main.findViewById(R.id.category_view_pager) != null
                && main.findViewById(R.id.category_view_pager).findViewById(R.id.upload_content) != null);
        return main;
    }

    /** Types into the field key by key at its cursor, as the keyboard does, so its watchers see each key. */
    private static void typeKeys(EditText field, String text) throws Exception {
        field.requestFocus();
        // Moves the cursor to the end so the keys land after any text already in the field.
        field.setSelection(field.length());
        for (char key : text.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(key));
            // Lets the app's scheduled work run between keys, so a watcher's search gets time to
            // answer.
            VersyHost.idle(Duration.ofMillis(100));
        }
    }

    /** Taps the item of the list that shows the text. */
    private static void pick(ListView list, String text) {
        assertNotNull("no list to pick \"" + text + "\" from", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each item's view from the adapter with no recycled view, so items not yet
            // laid out can still be matched.
            View item = list.getAdapter().getView(i, null, list);
            if (shown(item).contains(text)) {
                // performItemClick calls the list's item listener with the position and id, as a
                // real tap would.
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" not offered");
    }

    /** The shown row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is reported missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("\"" + text + "\" not in " + shown(list));
    }
}
