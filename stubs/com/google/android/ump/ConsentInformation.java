// Stand-in for Google's UMP consent SDK, which no registry here serves: see UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // The activity and params are ignored and the outcome is set only by setUpdateFailure,
        // whereas the real SDK requests the consent status from Google's server.
        if (UserMessagingPlatform.updateFailure != null) {
            onFailure.onConsentInfoUpdateFailure(UserMessagingPlatform.updateFailure);
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return UserMessagingPlatform.privacyOptionsRequirementStatus;
    }
}
