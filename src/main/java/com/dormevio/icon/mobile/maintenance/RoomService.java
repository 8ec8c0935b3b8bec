/*
 * Parses a JSON string into a RoomListContainer through the JsonService singleton and returns only
 * that container's roomList. Any failure during parsing reaches the caller as a
 * WebServiceCallFailedException.
 */
package com.dormevio.icon.mobile.maintenance;

import android.content.Context;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

import java.util.List;

class RoomService {

    private UtilityService utilityService;

    public RoomService(Context context){
        utilityService = UtilityService.getInstance(context);
    }

    public List<DomainReferenceModel> EnumerateDomainReferenceByHousingUnitId(RoomParametersSupportModel roomParametersSupportModel) {
        RoomListContainer response;

        try {
            response = (RoomListContainer) JsonService.getInstance().fromJson("", RoomListContainer.class);
        } catch (Throwable e) {
            // Catching Throwable wraps errors as well as exceptions, so callers only need to
            // handle WebServiceCallFailedException.
            throw new WebServiceCallFailedException(e);
        }

        // Returns the parsed container's list as is, with no copy and no null check.
        return response.roomList;
    }

}
