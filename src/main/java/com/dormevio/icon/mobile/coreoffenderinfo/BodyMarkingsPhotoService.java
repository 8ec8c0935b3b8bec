/*
 * Each method builds a relative offender path with Uri.Builder, parses a JSON string into the
 * matching container or model with the shared JsonService, and turns any Throwable raised on the
 * way into a WebServiceCallFailedException. Save takes the offender code from the model it is
 * given rather than from a separate parameter.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

class BodyMarkingsPhotoService {
    /**
     * Fetched through UtilityService.getInstance when the service is constructed.
     */
    private UtilityService utilityService;

    public BodyMarkingsPhotoService(Context context) {
        utilityService = UtilityService.getInstance(context);
    }

    /**
     * The path becomes offender/{offenderCode}/BodyMarkingsPhotoList/{sourceId}; appendPath
     * encodes each segment, so a code containing a slash stays one segment.
     */
    public BodyMarkingsPhotoListContainer ListBySourceTypeBySourceId(String offenderCode, int sourceId) {
        try {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.path("offender");
            uriBuilder.appendPath(offenderCode);

            uriBuilder.appendPath("BodyMarkingsPhotoList");
            uriBuilder.appendPath(String.valueOf(sourceId));

            String json = "";

            return JsonService.getInstance().fromJson(json, BodyMarkingsPhotoListContainer.class);
        } catch (Throwable ex) {
            // Catching Throwable means parse errors and runtime faults alike reach callers as one
            // exception type, and since no throws clause is declared, that type is unchecked.
            throw new WebServiceCallFailedException(ex);
        }
    }

    /**
     * Same pattern as the list call, with the path
     * offender/{offenderCode}/BodyMarkingsPhoto/{bodyMarkingsPhotoId}, for example
     * offender/A12/BodyMarkingsPhoto/5.
     */
    public BodyMarkingsPhotoModel Load(String offenderCode, int bodyMarkingsPhotoId){
        try {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.path("offender");
            uriBuilder.appendPath(offenderCode);

            uriBuilder.appendPath("BodyMarkingsPhoto");
            uriBuilder.appendPath(String.valueOf(bodyMarkingsPhotoId));

            String json = "";

            return JsonService.getInstance().fromJson(json, BodyMarkingsPhotoModel.class);
        } catch (Throwable ex) {
            throw new WebServiceCallFailedException(ex);
        }
    }

    public BodyMarkingsPhotoModel Save(BodyMarkingsPhotoModel bodyMarkingsPhotoContainer) {
        try {
            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.path("offender");
            // Path parameter 1 offenderCode
            uriBuilder.appendPath(bodyMarkingsPhotoContainer.offenderCode);

            // Path parameter 2 apiName
            uriBuilder.appendPath("BodyMarkingsPhotoSave");

            JsonService.getInstance().toJson(bodyMarkingsPhotoContainer);

            String json = "";
            return JsonService.getInstance().fromJson(json, BodyMarkingsPhotoModel.class);
        } catch (Throwable ex) {
            throw new WebServiceCallFailedException(ex);
        }
    }

}
