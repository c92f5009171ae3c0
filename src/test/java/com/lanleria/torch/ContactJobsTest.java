/*
 * Exercises contacts end to end: each test registers other users on the backend, writes the
 * phone's address book, registers this phone's own number, then builds MainActivity and drives its
 * contacts tabs. The contacts() helper puts MainActivity in contacts mode, selects the tab by
 * navigation index and returns that tab's ContactListFragment list, and the checks read that list
 * through listed() and row(). Address-book sync and backend replies arrive later, so every check
 * waits in until() with a failure message rather than asserting at once. Dialogs are reached
 * through popup(), which is always the most recent AlertDialog, so a confirmation dialog replaces
 * the profile dialog as the target.
 */
package com.lanleria.torch;

import static com.lanleria.torch.TorchHost.listed;
import static com.lanleria.torch.TorchHost.row;
import static com.lanleria.torch.TorchHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lanleria.torch.manager.FriendManager.FilterType;
import com.lanleria.torch.ui.activity.BlockedContactsActivity;
import com.lanleria.torch.ui.activity.ConversationActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.fragment.ContactListFragment;
import com.lanleria.torch.ui.fragment.MainPagerFragment;
import com.lanleria.torch.util.ConversationUtils;
import com.solsavia.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stub.myriad.MyriadBackend;

/**
 * Torch's contacts: the phone's address book made friends and invites, browsing and
 * searching, recommendations, favourites, blocks, and calling or keeping a contact, through
 * MainActivity's contacts tabs against the Myriad stand-in, with others acting on their phones.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /**
     * A fresh backend for each test, started in startBackend and stopped in stopBackend.
     */
    private MyriadBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Runs before the backend starts and before the phone is prepared, so each test begins
        // from TorchHost's uninstalled state rather than the previous test's.
        TorchHost.uninstall();
        backend = MyriadBackend.start(8086);
        TorchHost.preparePhone();
    }

    @After
    public void stopBackend() throws Exception {
        TorchHost.stop(backend);
    }

    @Test
    public void addressBookMakesAUserAFriendAndListsANonUserToInvite() throws Exception {
        // This number registers before the address book is written and before this phone
        // registers, so the sync finds it as a user; the second address-book number never
        // registers and stays a non-user.
        new OtherPhone().register(backend, "+447700901311");
        TorchHost.addressBook("Abe Friend", "+447700901311", "Abe Nonuser", "+447700901312");
        TorchHost.register(backend, "+447700901310");

        // setup().visible() takes the activity through its lifecycle and attaches its window, so
        // list rows are laid out and can be read and clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = contacts(main, FilterType.FavouritesAndSolsavia);
        String invite = main.getString(R.string.invite_to_solsavia);
        // A non-user's row carries a second line, the invite_to_solsavia text, after its name;
        // both rows must be present before the sync counts as done.
        until("address book not synced", () -> listed(list).contains("Abe Friend\n")
                && listed(list).contains("Abe Nonuser\n" + invite));

        // Tapping a non-user's row opens the profile dialog, whose invite button is pressed
        // through popup().
        row(list, "Abe Nonuser").performClick();
        popup().findViewById(R.id.imagebutton_contact_profile_invite).performClick();
        // The confirmation is a toast with the contact's name formatted into invite_confirmation,
        // compared against the latest toast on each poll.
        until("no invite sent", () -> main.getString(R.string.invite_confirmation, "Abe Nonuser").equals(ShadowToast.getTextOfLatestToast()));
        // After the invite, the same row's second line changes from invite_to_solsavia to
        // invited_to_solsavia.
        until("not shown as invited", () -> listed(list).contains("Abe Nonuser\n" + main.getString(R.string.invited_to_solsavia)));
    }

    @Test
    public void contactsAreListedByInitialAndFoundBySearch() throws Exception {
        // The first argument is this phone's number and the rest are name and number pairs: two
        // friends under B and one under C, so the list needs two section headers.
        friends("+447700901320", "Bea Baker", "+447700901321", "Bea Cole", "+447700901322", "Cy Dent", "+447700901323");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = contacts(main, FilterType.FavouritesAndSolsavia);
        until("friends not listed", () -> listed(list).contains("Cy Dent"));
        // The (?s) flag lets .* cross line breaks; the pattern needs a "B" header line before both
        // Bea rows, then a "C" header line before Cy Dent, so friends are grouped under their
        // initial in alphabetical order.
        assertTrue(listed(list), listed(list).matches("(?s).*\nB\nBea Baker\n.*Bea Cole\n.*\nC\n.*Cy Dent\n.*"));

        EditText search = (EditText) list.findViewById(R.id.edittext_search_contact);
        // The query is upper case while the name is mixed case, so "Bea Cole" still being listed
        // shows the search ignores case.
        search.setText("COLE");
        // The filter is applied asynchronously, so looper time passes before the list is read.
        TorchHost.idle(Duration.ofMillis(200));
        assertTrue(listed(list), listed(list).contains("Bea Cole"));
        assertFalse(listed(list), listed(list).contains("Bea Baker") || listed(list).contains("Cy Dent"));
        // Clearing the query must bring back every friend, not only the last match.
        search.setText("");
        TorchHost.idle(Duration.ofMillis(200));
        assertTrue(listed(list), listed(list).contains("Bea Baker") && listed(list).contains("Cy Dent"));
    }

    @Test
    public void recommendedFriendsAreAcceptedAndIgnored() throws Exception {
        // This number is registered but has no address-book entries; the two users below list it
        // under "Me", which is what makes them recommendations for this phone.
        String me = "+447700901330";
        TorchHost.register(backend, me);
        new OtherPhone().register(backend, "+447700901331").addressBook("Me", me);
        new OtherPhone().register(backend, "+447700901332").addressBook("Me", me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView recommended = contacts(main, FilterType.Recommended);
        // the users who have my number, shown by their numbers as they have no profile names
        until("no recommendations", () -> listed(recommended).contains("+447700901331\n") && listed(recommended).contains("+447700901332\n"));

        // Only the first recommendation is accepted, through its row's accept icon.
        row(recommended, "+447700901331").findViewById(R.id.imageview_recommended_contact_accept).performClick();
        // accepting offers to keep the number in the phone book
        Intent keep = shadowOf(main).getNextStartedActivity();
        // Accepting starts the contacts insert screen with the recommended number in the PHONE
        // extra, so the number can be saved to the phone book.
        assertEquals(ContactsContract.Intents.Insert.ACTION, keep.getAction());
        assertEquals("+447700901331", keep.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The second recommendation is ignored instead, so the two answers can be told apart
        // afterwards.
        row(recommended, "+447700901332").findViewById(R.id.imageview_recommended_contact_ignore).performClick();
        // "+4477009013" is the prefix both recommended numbers share, so its absence means both
        // rows have left the Recommended tab.
        until("recommendations not answered", () -> !listed(recommended).contains("+4477009013"));

        // contacts() switches back to navigation index 0 for the friends tab.
        ListView friends = contacts(main, FilterType.FavouritesAndSolsavia);
        // The accepted user becomes a friend, listed by number because it has no profile name.
        until("accepted friend not listed", () -> listed(friends).contains("+447700901331\n"));
        // The ignored user must not have become a friend.
        assertFalse(listed(friends), listed(friends).contains("+447700901332"));
    }

    @Test
    public void newFavouriteMovesUnderFavourites() throws Exception {
        // Both friends share the initial E, so marking one a favourite must split them between two
        // sections.
        friends("+447700901340", "Eve Later", "+447700901341", "Eve Liked", "+447700901342");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = contacts(main, FilterType.FavouritesAndSolsavia);
        until("friends not listed", () -> listed(list).contains("Eve Liked"));
        // A long click opens the same profile dialog, whose favourite icon is toggled here.
        row(list, "Eve Liked").performLongClick();
        AlertDialog popup = popup();
        popup.findViewById(R.id.imageview_contact_profile_favourite).performClick();
        // The profile dialog is dismissed before the list is checked.
        popup.dismiss();

        // The favourites section header is the tab title in upper case, as the regex below expects
        // it.
        String favourites = main.getString(R.string.title_contacts_tab_favourite).toUpperCase();
        // The favourites header must come first with Eve Liked under it, and Eve Later must still
        // sit under her own E header further down.
        until("not under favourites", () -> listed(list).matches("(?s).*\n" + favourites + "\nEve Liked\n.*\nE\nEve Later\n.*"));
        // the index's E leads to the E below the favourites
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // e is the index of "E" among the adapter's sections, and getPositionForSection(e) gives
        // the row where that section starts; if "E" were missing, indexOf would give -1.
        int e = Arrays.asList(index.getSections()).indexOf("E");
        // Rendering that position with no recycled view must show only the "E" header, not the
        // favourites header above Eve Liked.
        assertEquals("E\n", TorchHost.shown(list.getAdapter().getView(index.getPositionForSection(e), null, list)));

        // with every friend a favourite, adding a contact is still offered
        row(list, "Eve Later").performLongClick();
        // Once both friends are favourites, the E section empties, and the list must still offer
        // the add_a_contact row.
        popup = popup();
        popup.findViewById(R.id.imageview_contact_profile_favourite).performClick();
        popup.dismiss();
        // The E header with Eve Later under it must be gone, and the add_a_contact text must
        // appear.
        until("no add a contact row", () -> !listed(list).contains("\nE\nEve Later\n")
                && listed(list).contains(main.getString(R.string.add_a_contact)));
    }

    @Test
    public void blockedContactIsUnblockedFromTheBlockedList() throws Exception {
        // A single friend, so the blocked list has exactly one entry to find.
        friends("+447700901350", "Gus Blocked", "+447700901351");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = contacts(main, FilterType.FavouritesAndSolsavia);
        until("friend not listed", () -> listed(list).contains("Gus Blocked"));
        row(list, "Gus Blocked").performLongClick();
        // The block button opens a confirmation dialog, which becomes the latest dialog.
        popup().findViewById(R.id.imagebutton_contact_profile_block).performClick();
        // popup() now returns the confirmation dialog, not the profile dialog, and its positive
        // button confirms the block.
        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("still listed", () -> !listed(list).contains("Gus Blocked"));

        // Settings opens inside MainActivity, where the blocked_contacts entry is found.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The entry may not exist or be enabled straight after the menu click, so both are waited
        // for before clicking.
        until("no blocked contacts", () -> main.findViewById(R.id.blocked_contacts) != null && main.findViewById(R.id.blocked_contacts).isEnabled());
        main.findViewById(R.id.blocked_contacts).performClick();
        // Robolectric records the Intent instead of starting the activity, so
        // BlockedContactsActivity is built by hand from the Intent MainActivity started.
        Activity blocked = Robolectric.buildActivity(BlockedContactsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
        ListView blockedList = (ListView) blocked.findViewById(R.id.blocked_contacts_list);
        until("not in the blocked list", () -> listed(blockedList).contains("Gus Blocked"));
        // Unblocking also asks for confirmation, confirmed through the latest dialog's positive
        // button.
        row(blockedList, "Gus Blocked").findViewById(R.id.blocked_contact_unblock).performClick();
        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("still blocked", () -> !listed(blockedList).contains("Gus Blocked"));

        // The contacts list is looked up again in MainActivity to check that the unblocked friend
        // returns.
        ListView unblocked = contacts(main, FilterType.FavouritesAndSolsavia);
        until("not back among the contacts", () -> listed(unblocked).contains("Gus Blocked"));
    }

    @Test
    public void contactIsCalledAndASendersNumberKept() throws Exception {
        // Hal is a friend in the address book; the stranger is registered but never added to the
        // address book.
        friends("+447700901360", "Hal Caller", "+447700901361");
        OtherPhone stranger = new OtherPhone().register(backend, "+447700901362");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = contacts(main, FilterType.FavouritesAndSolsavia);
        until("friend not listed", () -> listed(list).contains("Hal Caller"));
        row(list, "Hal Caller").performLongClick();
        // The call button starts ACTION_DIAL with a tel: URI of the friend's number, which opens
        // the dialer rather than placing the call.
        popup().findViewById(R.id.imagebutton_contact_profile_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+447700901361", call.getDataString());

        // a message from someone not in the address book: their number is offered to the phone book
        stranger.send(ConversationUtils.getOneToOneConversationId(stranger.userId), "Hello");
        shadowOf(main).clickMenuItem(R.id.action_chat);
        // The conversations list may not exist until chat mode has loaded, so null is checked
        // first; the stranger is listed by number because the address book has no name for it.
        until("no conversation", () -> main.findViewById(R.id.listview_conversations) != null
                && listed((ListView) main.findViewById(R.id.listview_conversations)).contains("+447700901362"));
        ListView conversations = (ListView) main.findViewById(R.id.listview_conversations);
        View conversation = row(conversations, "+447700901362");
        // The row is clicked as an item with the position the list reports for that view, which
        // starts ConversationActivity.
        conversations.performItemClick(conversation, conversations.getPositionForView(conversation), 0);
        // The chat screen is built from the Intent MainActivity recorded.
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        ListView messages = (ListView) chat.findViewById(R.id.listview_chats);
        // The messages list has no adapter until the conversation has loaded, so the adapter is
        // checked before its rows are read.
        until("message not shown", () -> messages.getAdapter() != null && listed(messages).contains("Hello"));
        // Tapping the sender's photo on the message row opens a profile dialog that offers to add
        // the number.
        row(messages, "Hello").findViewById(R.id.contact_photo).performClick();
        popup().findViewById(R.id.imagebutton_contact_profile_add).performClick();
        // This insert is started by the chat screen, so it is read from the chat's shadow rather
        // than MainActivity's.
        Intent keep = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, keep.getAction());
        // The key "phone" is the same extra as ContactsContract.Intents.Insert.PHONE, and
        // ACTION_INSERT is the same action checked in the recommendation test.
        assertEquals("+447700901362", keep.getStringExtra("phone"));
    }

    /** Registers the number with these friends (name, number, ...) in the phone's address book, each a user. */
    private void friends(String me, String... namesAndNumbers) throws Exception {
        // Starting at 1 and stepping by 2 visits only the numbers: for ("Bea Baker", n1, "Bea
        // Cole", n2) it registers n1 and n2, and a trailing name with no number is skipped.
        for (int i = 1; i < namesAndNumbers.length; i += 2) {
            new OtherPhone().register(backend, namesAndNumbers[i]);
        }
        // The whole array is handed to the address book as name and number pairs.
        TorchHost.addressBook(namesAndNumbers);
        // This phone registers last, so every friend is already a user when the address book is
        // synced.
        TorchHost.register(backend, me);
    }

    /** The dialog shown last. */
    private static AlertDialog popup() {
        // Each call looks the dialog up again, so after a dialog opens another one, the result
        // changes.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The contacts list of the tab, as MainActivity shows it in contacts mode. */
    private static ListView contacts(MainActivity main, FilterType tab) throws Exception {
        // Switches MainActivity to contacts mode and lets 500 ms of looper time pass, so the pager
        // and its tabs exist before a tab is selected.
        shadowOf(main).clickMenuItem(R.id.action_contacts);
        TorchHost.idle(Duration.ofMillis(500));
        // Only Recommended maps to navigation index 1; every other FilterType selects index 0.
        main.getSupportActionBar().setSelectedNavigationItem(tab == FilterType.Recommended ? 1 : 0);
        TorchHost.idle(Duration.ofMillis(500));
        // The tabs are child fragments of the MainPagerFragment in R.id.container, and the first
        // one whose filter type equals the requested tab wins.
        MainPagerFragment pager = (MainPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof ContactListFragment && ((ContactListFragment) page).getFilterType() == tab) {
                return (ListView) page.getView().findViewById(R.id.listview_contacts_list);
            }
        }
        // Reached when no child fragment shows the requested filter type, naming that tab in the
        // failure.
        throw new AssertionError("no " + tab + " tab");
    }
}
