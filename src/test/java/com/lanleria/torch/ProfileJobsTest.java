/*
 * Drives the app's first-use and profile screens under Robolectric against a live local backend,
 * and checks what the backend ends up holding. Each test starts from a wiped app, a fresh backend
 * on port 8086 and a prepared phone, and TorchHost.until polls conditions while moving the main
 * looper and alarms on. The first test follows launch, number entry, the texted code and the
 * branding splash through to the profile screen. The second registers the app's user and a second
 * phone, then checks, through that phone's view of the user, that the avatar and the trimmed name
 * were saved.
 */
package com.lanleria.torch;

import static com.lanleria.torch.TorchHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.ui.activity.FirstUseActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.activity.ProfileActivity;
import com.lanleria.torch.ui.fragment.BrandFragment;
import com.solsavia.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.myriad.MyriadBackend;

/**
 * A new user's first screens: the carrier's branding shown once the number is
 * verified, and the own profile's name and photo saved, against the Myriad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Started anew before each test and stopped after it.
     */
    private MyriadBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Wiped before the backend starts, so the app begins as if freshly installed.
        TorchHost.uninstall();
        // The port OtherPhone posts to.
        backend = MyriadBackend.start(8086);
        TorchHost.preparePhone();
    }

    @After
    public void stopBackend() throws Exception {
        TorchHost.stop(backend);
    }

    @Test
    public void carrierBrandingIsShownOnceTheNumberIsVerified() throws Exception {
        // A fresh install has no user, so the splash leads to the first-use screen.
        Activity firstUse = TorchHost.launch();
        assertEquals(FirstUseActivity.class, firstUse.getClass());
        // the splash screen fetched the SIM carrier's branding meanwhile
        until("no branding", () -> FileHelper.INSTANCE.getMissingAssetsList().isEmpty());

        ((EditText) firstUse.findViewById(R.id.msisdn_edittext_no)).setText("7700901401");
        // The number is typed without its country code, yet the code is looked up under +44, so
        // the wait ends only if the app sends it in that form.
        firstUse.findViewById(R.id.btn_send_code).performClick();
        // The wait needs both the code at the backend and the code entry fields on screen, since
        // the next lines type into them.
        until("no code texted", () -> backend.textedCode("+447700901401") != null && firstUse.findViewById(R.id.edit_text_code_letters) != null);
        // The code is split after three characters between the letters field and the numbers
        // field; substring(3) takes all the rest, whatever the code's length.
        String code = backend.textedCode("+447700901401");
        ((EditText) firstUse.findViewById(R.id.edit_text_code_letters)).setText(code.substring(0, 3));
        ((EditText) firstUse.findViewById(R.id.edit_text_code_numbers)).setText(code.substring(3));
        firstUse.findViewById(R.id.token_verification_button).performClick();

        // The splash image view can exist before its image is set, so its drawable is checked as
        // well.
        until("no branding shown", () -> firstUse.findViewById(R.id.branded_splashscreen) != null
                && ((ImageView) firstUse.findViewById(R.id.branded_splashscreen)).getDrawable() != null);
        assertTrue(((FirstUseActivity) firstUse).getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrandFragment);
        // then a new user makes a profile
        until("no profile screen", () -> shadowOf(firstUse).peekNextStartedActivity() != null);
        // peek left the started intent queued; getNextStartedActivity takes it here for the check.
        assertEquals(ProfileActivity.class.getName(), shadowOf(firstUse).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownNameAndPhotoAreSaved() throws Exception {
        // The second phone registers first so it has credentials to look the app's user up by
        // number later.
        OtherPhone friend = new OtherPhone().register(backend, "+447700901411");
        // The app's user is registered through the app's own commands, skipping the first-use
        // screens.
        TorchHost.register(backend, "+447700901410");
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        until("no profile", () -> profile.findViewById(R.id.profile_name) != null);

        // The gallery choice starts a chooser; answering it with RESULT_OK and the picture's Uri
        // plays the user picking that file.
        profile.findViewById(R.id.photo).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // Both the crop screen's rotate button and the loaded photo are awaited before saving.
        until("no crop screen", () -> profile.findViewById(R.id.rotate_clockwise_button) != null
                && ((ImageView) profile.findViewById(R.id.photo)).getDrawable() != null);
        profile.findViewById(R.id.save_button).performClick();
        // The avatar counts as saved once the backend serves a URL for it to another user;
        // profile_name is awaited too, as the name is typed there next.
        until("photo not uploaded", () -> profile.findViewById(R.id.profile_name) != null && friend.user("+447700901410").getAvatarUrl() != null);

        ((EditText) profile.findViewById(R.id.profile_name)).setText(" Ann Own ");
        // The name was typed with spaces around it, and the check below expects it trimmed to "Ann
        // Own".
        profile.findViewById(R.id.save_button).performClick();
        until("name not saved", () -> "Ann Own".equals(friend.user("+447700901410").getDisplayName()));
        // a new user goes on to the main screen
        until("no main screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** A photo in the phone's gallery, as a picker hands it back. */
    private static Uri picture() throws Exception {
        // Written to the app's cache dir under a fixed name, so each call overwrites the last; the
        // Uri returned is a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        // A 400 by 300 image of one solid colour, stored as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
