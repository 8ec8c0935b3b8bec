/*
 * Wraps the list of specialty display rows as one object.
 */
package com.dormevio.icon.mobile.chargeinformation;

import java.util.List;

class SupervisionSpecialtyListContainer {
    public List<SupervisionSpecialtyDisplay> specialtyList;

    public SupervisionSpecialtyListContainer() {}
}
