/*
 * Bundles one movement model with option lists for its from and to regions and facilities, its
 * movement codes and its categories, plus the ids of the chosen regions and facilities.
 */
package com.dormevio.icon.mobile.movements;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.List;

public class MovementsModelContainer {
	public List<DomainReferenceModel> facilityFromList;
	public List<DomainReferenceModel> facilityToList;
	public List<MovementCodeDomainReferencePlus> movementCodeList;
	public List<DomainValueStringAndDescriptionModel> movementCategoryList;
	public MovementsModel model;
	public Integer regionFromId;
	public Integer regionToId;
	public Integer facilityToId;
	public Integer facilityFromId;
	public List<DomainReferenceModel> regionFromList;

	public List<DomainReferenceModel> regionToList;

}
