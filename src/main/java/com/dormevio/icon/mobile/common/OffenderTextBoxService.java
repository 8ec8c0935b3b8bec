/*
 * Lazily created single instance that builds an offenderTextBox request URI from optional
 * arguments and parses JSON into an OffenderTextBoxModel through JsonService. Every failure inside
 * Load is rethrown as one exception type.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.net.Uri;

public class OffenderTextBoxService {
    private static OffenderTextBoxService instance;
    private UtilityService utilityService;

    private OffenderTextBoxService(Context context) {
        utilityService = UtilityService.getInstance(context);
    }

    /**
     * The first call fixes the instance to the application context, so later context arguments are
     * ignored and no Activity is retained.
     */
    public static OffenderTextBoxService getInstance(Context context) {
        if (instance == null) {
            instance = new OffenderTextBoxService(context.getApplicationContext());
        }
        return instance;
    }

    public OffenderTextBoxModel Load(String offenderCode, Boolean showPhoneNumber, Boolean showPrimarySupStatus) {
        final OffenderTextBoxModel phone;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offenderTextBox");
            // Each parameter is appended only when non-null, so Load("A1", true, null) gives
            // offenderTextBox?offenderCode=A1&showPhoneNumber=true, with Booleans written as true
            // or false.
            if (offenderCode != null) {
                builder.appendQueryParameter("offenderCode", offenderCode);
            }
            if (showPhoneNumber != null) {
                builder.appendQueryParameter("showPhoneNumber", showPhoneNumber.toString());
            }
            if (showPrimarySupStatus != null) {
                builder.appendQueryParameter("showPrimarySupStatus", showPrimarySupStatus.toString());
            }
            String json = "";
            phone = JsonService.getInstance().fromJson(json, OffenderTextBoxModel.class);

        } catch (Throwable e) {
            // Any Throwable, including JsonIOException from JsonService, reaches the caller as
            // WebServiceCallFailedException.
            throw new WebServiceCallFailedException(e);
        }
        return phone;
    }

}
