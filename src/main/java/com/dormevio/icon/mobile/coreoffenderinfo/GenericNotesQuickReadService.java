/*
 * Builds the resource URI for reading one offender's generic notes, optionally narrowed by start
 * date, end date and a current note key, and turns JSON text into a GenericNotesModelContainer.
 * Any failure inside Search reaches the caller as WebServiceCallFailedException.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

import org.joda.time.DateTime;

class GenericNotesQuickReadService {

    private UtilityService utilityService;

    /**
     * Takes the shared UtilityService through its getInstance factory rather than creating one.
     */
    public GenericNotesQuickReadService(Context context) {
        this.utilityService = UtilityService.getInstance(context);
    }

    /**
     * Each filter becomes a query parameter only when it is non-null. Dates are written with
     * String.valueOf, which gives DateTime's toString form.
     */
    public GenericNotesModelContainer Search(String offenderCode, DateTime startDate, DateTime endDate, Integer currentGenericNoteReferenceKeyId) {
        try {
            // build up resource URI
            Uri.Builder ub = new Uri.Builder();
            ub.path("offender");
            ub.appendPath(offenderCode);
            ub.appendPath("genericNotesQuickRead");
            if (startDate != null)
                ub.appendQueryParameter("startDate", String.valueOf(startDate));
            if (endDate != null)
                ub.appendQueryParameter("endDate", String.valueOf(endDate));
            if (currentGenericNoteReferenceKeyId != null)
                ub.appendQueryParameter("CurrentGenericNoteReferenceKeyId", String.valueOf(currentGenericNoteReferenceKeyId));
            String json = "";

            // parse JSON into Java objects
            return (GenericNotesModelContainer) JsonService.getInstance().fromJson(json, GenericNotesModelContainer.class);
        } catch (Throwable t) {
            // Because Throwable is caught, errors as well as exceptions arrive wrapped in this one
            // type.
            throw new WebServiceCallFailedException(t);
        }
    }
}
