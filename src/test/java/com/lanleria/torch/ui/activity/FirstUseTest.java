/*
 * Launches the app as a first-time user and checks that it lands on FirstUseActivity. The number
 * field must be shown and the country spinner preset.
 */
package com.lanleria.torch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanleria.torch.TorchHost;
import com.lanleria.torch.data.app.Country;
import com.solsavia.chat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstUseTest {

    @After
    public void settle() throws Exception {
        TorchHost.settle();
    }

    @Test
    public void newUserGoesFromSplashToNumberEntry() throws Exception {
        // Prepares the phone before the app starts. The "GB" expected below comes from the country
        // this preparation sets up.
        TorchHost.preparePhone();

        Activity activity = TorchHost.launch();

        assertEquals(FirstUseActivity.class, activity.getClass());
        EditText number = (EditText) activity.findViewById(R.id.msisdn_edittext_no);
        // isShown also needs every ancestor to be visible, so this fails if the number entry sits
        // in a hidden layout.
        assertTrue(number.isShown());
        // the country list starts at the SIM's country
        Spinner country = (Spinner) activity.findViewById(R.id.spinner_country_code);
        assertEquals("GB", ((Country) country.getSelectedItem()).getCountryCode());
    }
}
