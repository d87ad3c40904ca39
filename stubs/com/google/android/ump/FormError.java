// Stand-in for Google's UMP consent SDK, which no registry here serves: see UserMessagingPlatform.
package com.google.android.ump;

/**
 * Carries no error code or message, unlike the SDK's FormError.
 */
public class FormError {
}
