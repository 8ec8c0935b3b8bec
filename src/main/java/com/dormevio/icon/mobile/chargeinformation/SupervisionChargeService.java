/*
 * Fetches one supervision charge from the web service. Load builds a relative path from the
 * offender code and charge id, passes it with the root URL from UtilityService to
 * SupervisionClient.get, and parses the reply with JsonService into a
 * SupervisionChargeModelContainer. Any failure is rethrown as WebServiceCallFailedException.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

class SupervisionChargeService {
    private Context context;
    private UtilityService utilityService;

    public SupervisionChargeService(Context context) {
        this.context = context;
        this.utilityService = UtilityService.getInstance(context);
    }

    /**
     * For offender code "A1" and charge id 42, the path segments are "offender", "A1",
     * "ChargeInformation" and "42". appendPath encodes each segment, so special characters in
     * offenderCode cannot add extra segments.
     */
    public SupervisionChargeModelContainer Load(String offenderCode, int chargeId) {
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offender");
            builder.appendPath(offenderCode);
            builder.appendPath("ChargeInformation");
            builder.appendPath(String.valueOf(chargeId));

            // The root URL is read from UtilityService on each call, not cached in this service.
            return JsonService.getInstance().fromJson(SupervisionClient.get(context, utilityService.getRootURL(), builder), SupervisionChargeModelContainer.class);
        } catch (Throwable ex) {
            // Catching Throwable means runtime errors, including a null offenderCode, also surface
            // as WebServiceCallFailedException for LoadTask to report.
            throw new WebServiceCallFailedException(ex);
        }
    }
}
