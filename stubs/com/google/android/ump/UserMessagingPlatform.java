// Stand-in for Google's UMP consent SDK, which no registry here serves: it calls back at once on
// the calling thread. Updates succeed, forms are dismissed with no error and privacy options are
// NOT_REQUIRED, unless a test's own call sets otherwise through the setters below.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    static ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    static FormError formError;
    static FormError updateFailure;

    public static void setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus status) {
        privacyOptionsRequirementStatus = status;
    }

    /** Every form is dismissed with this error; null for none. */
    public static void setFormError(FormError error) {
        formError = error;
    }

    /** Every update fails with this error; null lets updates succeed. */
    public static void setUpdateFailure(FormError error) {
        updateFailure = error;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /**
     * Dismisses at once without loading or showing a form, whereas the SDK shows one when consent
     * is required.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(formError);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(formError);
    }
}
