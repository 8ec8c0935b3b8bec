/*
 * Reads supervision status data for an offender from a web service. Each method builds a relative
 * path under offender/{code}/supervisionStatus, fetches it through SupervisionClient against the
 * root URL from UtilityService, and parses the JSON into a container class. Any throwable along
 * the way, including parse errors, is rethrown wrapped in WebServiceCallFailedException, which the
 * fragment's LoadTask catches to read the reauthentication flag and the message.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

class SupervisionStatusService {

    /**
     * Passed to SupervisionClient on every call.
     */
    private Context context;
    private UtilityService utilityService;

    /**
     * Create a new object
     *
     * @param context Current context
     */
    public SupervisionStatusService(Context context) {

        this.context = context;
        // Supplies the root URL, which is read again on each call.
        this.utilityService = UtilityService.getInstance(context);
    }

    /**
     * Enumerate {@link SupervisionStatusListContainer} by offender code
     *
     * @param offenderCode Offender code
     * @return {@link SupervisionStatusListContainer}
     */
    public SupervisionStatusListContainer EnumerateDisplayByOffenderCode(String offenderCode) {

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offender");
            // appendPath encodes the code as a single segment, so for example a code with a space
            // becomes %20 rather than breaking the path.
            builder.appendPath(offenderCode);
            builder.appendPath("supervisionStatus");
            return JsonService.getInstance().fromJson(SupervisionClient.get(context, utilityService.getRootURL(), builder), SupervisionStatusListContainer.class);
        } catch (Throwable t) {
            // Wrapping gives callers a single exception type to catch for network and parse
            // failures alike.
            throw new WebServiceCallFailedException(t);
        }
    }

    /**
     * Fetches the charge and specialty children of one status; for example, code X and id 7 give
     * offender/X/supervisionStatus/children/7.
     */
    public SupervisionStatusChildListContainer LoadSupervisionStatusChildren(String offenderCode, int referenceId) {

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offender");
            builder.appendPath(offenderCode);
            builder.appendPath("supervisionStatus");
            builder.appendPath("children");
            // The id is written in decimal by String.valueOf.
            builder.appendPath(String.valueOf(referenceId));
            return JsonService.getInstance().fromJson(SupervisionClient.get(context, utilityService.getRootURL(), builder), SupervisionStatusChildListContainer.class);
        } catch (Throwable t) {
            throw new WebServiceCallFailedException(t);
        }
    }

    /**
     * Retrieve Supervision Status model container by offender code and reference id
     *
     * @param offenderCode Offender code
     * @param referenceId  Reference id
     * @return {@link SupervisionStatusModelContainer}
     */
    public SupervisionStatusModelContainer Load(String offenderCode, int referenceId) {

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("offender");
            builder.appendPath(offenderCode);
            builder.appendPath("supervisionStatus");
            // Here the id follows supervisionStatus directly, with no children segment, which
            // separates this path from the children request.
            builder.appendPath(String.valueOf(referenceId));
            return JsonService.getInstance().fromJson(SupervisionClient.get(context, utilityService.getRootURL(), builder), SupervisionStatusModelContainer.class);
        } catch (Throwable t) {
            throw new WebServiceCallFailedException(t);
        }
    }
}
