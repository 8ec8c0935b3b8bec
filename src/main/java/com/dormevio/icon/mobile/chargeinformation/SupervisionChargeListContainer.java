/*
 * Wraps a list of SupervisionChargeDisplay rows.
 */
package com.dormevio.icon.mobile.chargeinformation;

import java.util.List;

class SupervisionChargeListContainer {
    public List<SupervisionChargeDisplay> chargeList;

    public SupervisionChargeListContainer() {
    }
}
