/*
 * Runs a campaign end to end under Robolectric. Kim's community and a campaign that points at it
 * are set up on a VersyBackend. A push bundle naming the campaign is handed to the app through
 * VersyHost, and tapping the notification returns the Activity under test. The test waits with
 * until for the campaign's title and message, then clicks its action. It checks both the backend's
 * click count and that the community page opened.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.until;

import android.app.Activity;
import android.os.Bundle;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.fragments.campaign.CampaignFragment;
import com.pritanix.versyplus.notification.helper.CampaignNotificationHelper;
import com.pritanix.versyplus.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import stub.versy.VersyBackend;

/**
 * A campaign message: the operator's campaign on the backend stand-in, its push
 * given to the app by the host, and the notification tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown, so each test works against its own
        // backend instance on the default port.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // The ServiceManager singleton keeps its managers between tests, so it is reset here,
        // before the backend it talks to goes away.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void campaignPushOpensTheCampaignWhoseActionIsReportedAndOpened() throws Exception {
        // Kim owns the community that the campaign's action leads to, and Ivy is the user signed
        // in on the device, who gets the push.
        String chess = new Member(backend, "Kim").createCommunity("chess");
        new Member(backend, "Ivy").signedInHere();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(CampaignFragment.TITLE_TEXT, "Spring tournament");
        properties.put(CampaignFragment.MESSAGE_TEXT, "Sign up by Friday");
        properties.put(CampaignFragment.ACTION_TEXT, "To the community");
        // The action's id is the community id returned by createCommunity, which is what lets a
        // click on the action open that community.
        properties.put(CampaignFragment.ACTION_ID, chess);
        final String campaign = backend.addCampaign(properties);

        Bundle push = new Bundle();
        // The bodyLocKey and campaignId keys mark this push as a campaign, and the id returned by
        // addCampaign ties it to the stored properties.
        push.putString("bodyLocKey", "new.campaign.alert");
        push.putString("campaignId", campaign);
        push.putString("body", "A spring tournament");
        VersyHost.push(push);
        // The notification is found by CampaignNotificationHelper.NOTIFICATION_ID, and the
        // Activity its tap starts is what every later step inspects.
        final Activity main = VersyHost.tapNotification(CampaignNotificationHelper.NOTIFICATION_ID);
        // Both texts come from the campaign's stored properties, not from the push body, which
        // only says A spring tournament.
        until("no campaign", () -> shown(main).contains("Spring tournament") && shown(main).contains("Sign up by Friday"));

        click(main, R.id.action_layout);
        // until keeps checking while the backend's count for this campaign is anything other than
        // exactly 1.
        until("click not reported", () -> backend.campaignClicks(campaign) == 1);
        // R.id.category_join exists only once a community page is on screen, which is how the
        // opened action is detected.
        until("community not opened", () -> main.findViewById(R.id.category_join) != null);
    }
}
