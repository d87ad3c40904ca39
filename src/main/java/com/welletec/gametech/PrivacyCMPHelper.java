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

/**
 * Bridges the UMP consent SDK to the Unity object "PrivacyHelper" through UnitySendMessage. Every
 * SDK call is posted to Lifecycle.gHandler.
 */
@Keep
public class PrivacyCMPHelper {
    private static ConsentInformation gConsentInformation;

    static ConsentInformation getConsentInformation() {
        return gConsentInformation;
    }

    static void setConsentInformation(ConsentInformation ci) {
        gConsentInformation = ci;
    }

    static void notifyDidLoad(String canRequestAds) {
        sendDidLoadMessage(canRequestAds);
    }

    static void notifyLoadError() {
        sendLoadErrorMessage();
    }

    static void notifyOptionsComplete() {
        sendOptionsCompleteMessage();
    }

    @Keep
    static void presentPrivacyOptionsForm() {
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the form only after requestConsentInfoUpdate has created the consent
                // information. Otherwise the request is dropped and Unity never receives
                // OnPrivacyOptionsComplete.
                if (PrivacyCMPHelper.getConsentInformation() != null) {
                    UserMessagingPlatform.showPrivacyOptionsForm(Lifecycle.gActivity, formError -> {
                        // Sent whether or not formError is set.
                        PrivacyCMPHelper.notifyOptionsComplete();
                    });
                }
            }
        });
    }

    /**
     * Returns null when the key is absent.
     */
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
                // Created once, then reused by later calls.
                if (PrivacyCMPHelper.getConsentInformation() == null) {
                    PrivacyCMPHelper.setConsentInformation(UserMessagingPlatform.getConsentInformation(Lifecycle.gApplicationContext));
                }
                ConsentDebugSettings debugSettings = (new ConsentDebugSettings.Builder(Lifecycle.gActivity)).build();
                ConsentRequestParameters params = (new ConsentRequestParameters.Builder()).setConsentDebugSettings(debugSettings).build();
                // If the update itself fails, only OnCMPLoadError is sent.
                PrivacyCMPHelper.getConsentInformation().requestConsentInfoUpdate(Lifecycle.gActivity, params, () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(Lifecycle.gActivity, formError -> {
                        // On a form error, OnCMPLoadError is sent first and OnCMPDidLoad still
                        // follows.
                        if (formError != null) {
                            PrivacyCMPHelper.notifyLoadError();
                        }
                        // Sends "True" only when privacy options are REQUIRED, and "False" for
                        // every other status.
                        PrivacyCMPHelper.notifyDidLoad((PrivacyCMPHelper.getConsentInformation().getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) ? "True" : "False");
                    });
                }, formError -> {
                    PrivacyCMPHelper.notifyLoadError();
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
