/*
 * Wrapper that RoomService unwraps, handing back its roomList of room references.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class RoomListContainer {
    public List<DomainReferenceModel> roomList;
}
