/*
 * Shared UI steps for the job tests, all acting on real views under Robolectric. Screen text is
 * read through shown, which relies on VersyHost.texts. until idles the main looper through
 * VersyHost.idle in 100 ms steps and asserts at the end, and next, pickCover, returned and signUp
 * all lean on it to let asynchronous work land. Where Robolectric plays no gesture or system
 * hand-off, a step produces the effect directly: the drawer moves with no slide, the refresh
 * listener is called through reflection, started activities are built from their Intents, and
 * results are handed back by hand.
 */
package com.pritanix.versyplus.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserPrivate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's steps in the job tests: taps, typing and waiting on what the screens show, and a
 * sign-up through the app's own registration manager for tests that start signed in.
 */
final class VersySteps {

    private VersySteps() {
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails naming the numeric id instead of with a null pointer when the view is not in the
        // current layout.
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /**
     * Opens MainActivity's drawer as a swipe does, or lets the slide of its closing end; Robolectric
     * does not run the drawer's slides, so each is ended at once.
     */
    static void slideDrawer(Activity main, boolean open) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        if (open) {
            // false skips the slide, so the drawer is open as soon as this returns.
            drawer.openDrawer(GravityCompat.START, false);
        } else {
            drawer.closeDrawer(GravityCompat.START, false);
        }
    }

    /** Taps the shown text under the view, or the nearest of its parents that takes taps. */
    /** Pulls the list down: the swipe layout hands a pull to its refresh listener. */
    static void pullToRefresh(Activity activity, int id) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reads it; getDeclaredField throws NoSuchFieldException if the class has no
        // such field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    /**
     * Finds the first visible TextView whose whole text equals the string, then climbs parents
     * until one has a click listener. The climb stops at the first parent that is not a View, and
     * that last view is clicked even if it has no listener.
     */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("\"" + text + "\" not shown in " + shown(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree, so nothing below it is matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the entire text, so "Gus" does not match "Gus K."; styled text is
        // compared by its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * No check here: a missing view or one that is not an EditText ends in a NullPointerException
     * or ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts shown under the view, as VersyHost reads them. */
    static String shown(View view) {
        return String.valueOf(VersyHost.texts(view));
    }

    static String shown(Activity activity) {
        // android.R.id.content is the root of the activity's own layout, so dialogs in their own
        // windows are not included.
        return shown(activity.findViewById(android.R.id.content));
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 100 ms of looper time, about 10 s; the condition is tested before
        // each round, so one that already holds costs no idling.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            VersyHost.idle(Duration.ofMillis(100));
        }
        // Tested once more after the loop so the assertion sees the state left by the last round
        // of idling.
        assertTrue(what, condition.call());
    }

    /** Waits until the activity starts another one, and builds that one as the system would. */
    static Activity next(final Activity activity) throws Exception {
        // Keeps the first Intent found; getNextStartedActivity removes it from the shadow's queue,
        // and compareAndSet stops a later null poll from overwriting it.
        final AtomicReference<Intent> started = new AtomicReference<Intent>();
        until("no activity started by " + activity, () -> {
            started.compareAndSet(null, shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        });
        // The class named by the Intent's component is loaded and checked to be an Activity;
        // asSubclass throws ClassCastException otherwise.
        Class<? extends Activity> nextClass = Class.forName(started.get().getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the started Intent so the new activity sees its extras, and taken through
        // setup and visible as a launch would.
        Activity next = Robolectric.buildActivity(nextClass, started.get()).setup().visible().get();
        // A fixed half second of looper time lets the new screen's first loads run before the
        // caller reads it.
        VersyHost.idle(Duration.ofMillis(500));
        return next;
    }

    /** Signs up through the app's registration manager, which stores the signed-in user. */
    static IUserPrivate signUp(String name) throws Exception {
        // Holds either the user or the error, whichever the listener gets first; null means no
        // answer yet.
        final AtomicReference<Object> done = new AtomicReference<Object>();
        ServiceManager.getInstance().getRegistrationManager().requestAndConfirmEmail(new RegistrationListener() {
            @Override public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser) { done.set(user); }
            @Override public void onUserLoggedIn(AsyncTaskId id, IUserPrivate user, boolean needsConfirmation) { }
            @Override public void onError(AsyncTaskId id, AsyncTaskError error) { done.set(error); }
        }, name + "@example.org", "secret1", name, null);
        until("no answer to the sign-up", () -> done.get() != null);
        // On an error the message is that error's text, so a failed sign-up reports why.
        assertTrue(String.valueOf(done.get()), done.get() instanceof IUserPrivate);
        return (IUserPrivate) done.get();
    }

    /** Picks the gallery picture as the cover on a create community screen. */
    static void pickCover(Activity create, Uri picture) throws Exception {
        click(create, R.id.linearLayout_add_photo_prompt);
        Activity select = next(create);
        final RecyclerView grid = (RecyclerView) select.findViewById(R.id.media_grid);
        // The tile at adapter position 1 is the one tapped; the wait covers the grid filling
        // asynchronously.
        until("no gallery tile", () -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        VersyHost.pickFromGallery(select, picture);
        // The gallery screen's result is handed to the create screen by hand, as Robolectric does
        // not deliver it.
        returned(select, create);
    }

    /** Waits until the activity finishes, and hands its result to the one that started it, as the system does. */
    static void returned(final Activity from, Activity to) throws Exception {
        until(from + " not finished", () -> from.isFinishing());
        // The starter receives the finished activity's own start Intent together with its result
        // code and result Intent, through the shadow.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the link (a clickable span) of the shown text under the view, as a touch on it does. */
    static void clickLink(View root, String link) {
        assertTrue("link \"" + link + "\" not shown in " + shown(root), tapLink(root, link));
    }

    private static boolean tapLink(View view, String link) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only spanned text can carry clickable spans, so plain text views are passed over.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // The link text must equal exactly the characters the span covers.
                if (link.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                    // The span is called with its own text view, as a tap on the link would call
                    // it.
                    span.onClick(view);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapLink(((ViewGroup) view).getChildAt(i), link)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the item of the shown text in the open menu dialog (MenuDialog's list). */
    static void chooseFromMenu(String item) {
        // The latest dialog is cast to AlertDialog; any other dialog type throws
        // ClassCastException here.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh, with no recycled view, and matched by contains, so the
            // first row whose text includes the item wins.
            if (shown(list.getAdapter().getView(i, null, list)).contains(item)) {
                // The row's position is passed as both position and id to the list's item click
                // listener.
                list.performItemClick(list, i, i);
                return;
            }
        }
        throw new AssertionError("\"" + item + "\" not in the menu");
    }
}
