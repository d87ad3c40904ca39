/*
 * Checks how PrivacyCMPHelper turns the UMP outcomes into UnitySendMessage calls, which are read
 * back from the log tag Unity. @Before clears the cached gConsentInformation and launches the
 * activity. @After resets the static UMP switches and ends the activity, since all of them are
 * shared across tests in the process.
 */
package com.welletec.gametech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.welletec.app.Launcher;
import com.welletec.app.UnityPlayerLifecycleActivity;
import com.welletec.gametech.activity.Lifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The consent bridge, with the activity started as the program starts it and the messages read
 * from what the Unity stand-in logs.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyCMPHelperTest {
    private ActivityController<UnityPlayerLifecycleActivity> controller;

    @Before
    public void launch() throws Exception {
        // Cleared so that each test starts with no consent information, which
        // presentPrivacyOptionsForm depends on.
        PrivacyCMPHelper.gConsentInformation = null;
        controller = Launcher.launch().setup();
    }

    @After
    public void restore() {
        // The UMP switches are static, so a REQUIRED status or an error set by one test would
        // otherwise reach the next.
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        UserMessagingPlatform.setFormError(null);
        UserMessagingPlatform.setUpdateFailure(null);
        controller.pause().stop().destroy();
    }

    private static List<String> unityMessagesAfterIdle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        // Clearing means each later assertion sees only messages sent since the previous read.
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void requestConsentInfoUpdateTellsUnityWhetherPrivacyOptionsAreRequired() {
        PrivacyCMPHelper.requestConsentInfoUpdate();
        // The default NOT_REQUIRED status arrives as the argument False.
        assertEquals(Arrays.asList("PrivacyHelper.OnCMPDidLoad(False)"), unityMessagesAfterIdle());
        ConsentInformation created = PrivacyCMPHelper.gConsentInformation;

        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        PrivacyCMPHelper.requestConsentInfoUpdate();
        assertEquals(Arrays.asList("PrivacyHelper.OnCMPDidLoad(True)"), unityMessagesAfterIdle());
        // The second request reuses the cached ConsentInformation; getConsentInformation here
        // returns a new object on every call, so sameness proves the cache.
        assertSame(created, PrivacyCMPHelper.gConsentInformation);
    }

    @Test
    public void aFormErrorComesBeforeDidLoadAndAFailedUpdateSendsLoadError() {
        UserMessagingPlatform.setFormError(new FormError());
        PrivacyCMPHelper.requestConsentInfoUpdate();
        // The update succeeds but the form is dismissed with an error, so the load error is sent
        // first and the load still completes with False.
        assertEquals(Arrays.asList("PrivacyHelper.OnCMPLoadError()", "PrivacyHelper.OnCMPDidLoad(False)"),
                unityMessagesAfterIdle());

        UserMessagingPlatform.setUpdateFailure(new FormError());
        PrivacyCMPHelper.requestConsentInfoUpdate();
        // A failed update sends only the load error, with no OnCMPDidLoad, even though the form
        // error is still set.
        assertEquals(Arrays.asList("PrivacyHelper.OnCMPLoadError()"), unityMessagesAfterIdle());
    }

    @Test
    public void presentPrivacyOptionsFormIsDroppedUntilConsentInformationExists() {
        PrivacyCMPHelper.presentPrivacyOptionsForm();
        // With no consent information this call sends nothing, not even an error.
        assertEquals(Collections.emptyList(), unityMessagesAfterIdle());

        PrivacyCMPHelper.requestConsentInfoUpdate();
        PrivacyCMPHelper.presentPrivacyOptionsForm();
        assertEquals(Arrays.asList("PrivacyHelper.OnCMPDidLoad(False)", "PrivacyHelper.OnPrivacyOptionsComplete()"),
                unityMessagesAfterIdle());
    }

    @Test
    public void readIABStringReadsTheDefaultSharedPreferences() {
        PreferenceManager.getDefaultSharedPreferences(Lifecycle.gApplicationContext).edit()
                .putString("IABTCF_TCString", "CPstored").commit();
        assertEquals("CPstored", PrivacyCMPHelper.readIABString("IABTCF_TCString"));
        // A key that was never written reads as null.
        assertNull(PrivacyCMPHelper.readIABString("IABTCF_AddtlConsent"));
    }
}
