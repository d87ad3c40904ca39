/*
 * Bridges the User Messaging Platform consent SDK to Unity: the consent update and the privacy
 * options form run as posts on Lifecycle.gHandler, and their outcomes go back as UnitySendMessage
 * calls to the Unity object "PrivacyHelper". requestConsentInfoUpdate must have run first, since
 * it creates the cached gConsentInformation that presentPrivacyOptionsForm needs; without it the
 * options post does nothing and sends no message. readIABString runs directly on the caller's
 * thread against the default SharedPreferences, needs Lifecycle.gApplicationContext set, and
 * returns null for a missing key.
 */
package com.welletec.gametech;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

@Keep
public class PrivacyCMPHelper {
    /**
     * Created on the first consent update and reused by every later call.
     */
    static ConsentInformation gConsentInformation;

    @Keep
    static void presentPrivacyOptionsForm() {
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gConsentInformation != null) {
                    UserMessagingPlatform.showPrivacyOptionsForm(Lifecycle.gActivity, formError -> {
                        // Sent whether or not the form reported an error.
                        sendOptionsCompleteMessage();
                    });
                }
            }
        });
    }

    @Keep
    static String readIABString(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Lifecycle.gApplicationContext);
        return pref.getString(key, null);
    }

    @Keep
    static void requestConsentInfoUpdate() {
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gConsentInformation == null) {
                    gConsentInformation = UserMessagingPlatform.getConsentInformation(Lifecycle.gApplicationContext);
                }
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(Lifecycle.gActivity).build();
                ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
                // If the update itself fails, only OnCMPLoadError is sent.
                gConsentInformation.requestConsentInfoUpdate(Lifecycle.gActivity, params, () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(Lifecycle.gActivity, formError -> {
                        if (formError != null) {
                            sendLoadErrorMessage();
                        }
                        // Sent after OnCMPLoadError as well, so a form failure yields both
                        // messages; the value is "True" only when the privacy options status is
                        // REQUIRED.
                        sendDidLoadMessage((gConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) ? "True" : "False");
                    });
                }, formError -> {
                    sendLoadErrorMessage();
                });
            }
        });
    }

    private static void sendDidLoadMessage(String canRequestAds) {
        UnityPlayer.UnitySendMessage("PrivacyHelper", "OnCMPDidLoad", canRequestAds);
    }

    private static void sendLoadErrorMessage() {
        UnityPlayer.UnitySendMessage("PrivacyHelper", "OnCMPLoadError", "");
    }

    private static void sendOptionsCompleteMessage() {
        UnityPlayer.UnitySendMessage("PrivacyHelper", "OnPrivacyOptionsComplete", "");
    }
}
