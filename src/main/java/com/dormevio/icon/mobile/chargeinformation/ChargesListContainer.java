package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.List;

/**
 * Response body for the charges list: active and inactive charge rows plus the order-by choices
 * that fill the spinner.
 */
@SuppressWarnings("CanBeFinal")
public class ChargesListContainer {
    public List<ChargesDisplay> chargeActiveDisplay;
    public List<ChargesDisplay> chargeInactiveDisplay;
    public List<DomainValueStringAndDescriptionModel> orderByList;

}
