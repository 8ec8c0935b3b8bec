/*
 * Wrapper whose single model field is the JSON shape that SupervisionChargeService.Load returns.
 */
package com.dormevio.icon.mobile.chargeinformation;

public class SupervisionChargeModelContainer {
    public SupervisionChargeModel model;
}
