/*
 * Lazily created single instance that builds an offenderTextBoxWithSupStatus request URI and
 * parses JSON into an OffenderTextBoxWithSupStatusModel through JsonService, rethrowing any
 * failure as WebServiceCallFailedException.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.net.Uri;

public class OffenderTextBoxWithSupStatusService {
    private static OffenderTextBoxWithSupStatusService instance;
    private UtilityService utilityService;

    private OffenderTextBoxWithSupStatusService(Context context) {
        utilityService = UtilityService.getInstance(context);
    }

    /**
     * Only the first context is used, and only as its application context, so no Activity outlives
     * its screen here.
     */
    public static OffenderTextBoxWithSupStatusService getInstance(Context context) {
        if (instance == null) {
            instance = new OffenderTextBoxWithSupStatusService(context.getApplicationContext());
        }
        return instance;
    }

    public OffenderTextBoxWithSupStatusModel Load(String offenderCode) {
        final OffenderTextBoxWithSupStatusModel phone;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offenderTextBoxWithSupStatus");
            // A null offenderCode leaves the query empty rather than adding the parameter with no
            // value.
            if (offenderCode != null) {
                builder.appendQueryParameter("offenderCode", offenderCode);
            }
            String json = "";
            phone = JsonService.getInstance().fromJson(json, OffenderTextBoxWithSupStatusModel.class);

        } catch (Throwable e) {
            throw new WebServiceCallFailedException(e);
        }
        return phone;
    }

}
