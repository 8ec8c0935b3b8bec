/*
 * Fetches one supervision specialty record, together with its option lists, from the web service
 * and parses the JSON into a SupervisionSpecialtyModelContainer.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

class SupervisionSpecialtyService {
    private Context context;
    private UtilityService utilityService;

    public SupervisionSpecialtyService(Context context)
    {
        this.context = context;
        this.utilityService = UtilityService.getInstance(context);
    }

    /**
     * Builds a path relative to the root URL, with each segment encoded by appendPath. For
     * example, offender A1 and id 7 give offender/A1/SpecialtyInformation/7.
     */
    public SupervisionSpecialtyModelContainer Load(String offenderCode, int specialtyId) {
        SupervisionSpecialtyModelContainer returnData = null;
        try
        {
            //URI format
            //uri = offender/{offenderCode}/SpecialtyInformation/{specialtyId}

            Uri.Builder builder = new Uri.Builder();
            builder.path("offender");
            builder.appendPath(offenderCode);
            builder.appendPath("SpecialtyInformation");
            builder.appendPath(String.valueOf(specialtyId));

            String responseJson = SupervisionClient.get(context, utilityService.getRootURL(), builder);
            returnData = JsonService.getInstance().fromJson(responseJson, SupervisionSpecialtyModelContainer.class);
        }
        catch (Throwable ex)
        {
            // Any throwable from the request or the parse is wrapped. Because Load declares no
            // throws clause, the wrapper must be unchecked, and callers catch it to read its
            // message and reauthentication flag.
            throw new WebServiceCallFailedException(ex);
        }

        return returnData;
    }
}
