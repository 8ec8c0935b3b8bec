/*
 * Pairs the charge rows and specialty rows loaded for one supervision status.
 */
package com.dormevio.icon.mobile.chargeinformation;

import java.util.List;

public class SupervisionStatusChildListContainer {

    public List<SupervisionChargeDisplay> chargeList;
    public List<SupervisionSpecialtyDisplay> specialtyList;
}
