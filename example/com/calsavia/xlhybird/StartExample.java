package com.calsavia.xlhybird;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example: the app, with MyApplication from the manifest, starts against the
 * portal stand-in; the invitation screen takes a code and the main screen loads the portal's page.
 * Run it with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        configured();
        System.out.println("config from " + server.base() + ": base web URL " + sp().getKeyBaseWebUrl());
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        System.out.println("activity: InvitationActivity; entering code " + CODE);
        ((EditText) invitation.findViewById(R.id.ed)).setText(CODE);
        invitation.findViewById(R.id.button).performClick();
        waitFor(() -> invitation.isFinishing());
        Intent next = shadowOf(invitation).getNextStartedActivity();
        System.out.println("activity: " + next.getComponent().getShortClassName() + ", invitation kept: " + sp().getInv());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("loaded URL: " + loadedUrl(main));
        pageLoaded(main);
        for (String script : PageShadow.SENT) {
            System.out.println("JavaScript sent to the page: " + script);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
