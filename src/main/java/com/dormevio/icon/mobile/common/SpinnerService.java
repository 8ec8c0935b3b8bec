/*
 * Fills Android spinners with reference-data lists and finds the position of a stored id or value
 * in a filled spinner. A fill method usually inserts a blank placeholder at position 0 of the
 * caller's own list, which changes that list, then wraps the list in a type-specific ArrayAdapter
 * built with the shared spinner item layout and the stored Context. The index methods scan the
 * spinner's items and return 0 when nothing matches, so position 0 also stands for "no selection".
 * Most model types have parallel overloads for IconSpinner and RequirableSpinner. Callers share
 * one instance obtained through getInstance.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.ZipCodeLookUpInfoModelAdapter;
import com.dormevio.icon.mobile.coreoffenderinfo.BodyMarkingTypeDomainReferencePlus;
import com.dormevio.icon.mobile.coreoffenderinfo.BodyMarkingsTypeDomainReferencePlusAdapter;
import com.dormevio.icon.mobile.movements.MovementCodeDomainReferencePlus;
import com.dormevio.icon.mobile.movements.MovementCodeDomainReferencePlusAdapter;
import com.dormevio.icon.mobile.securitystandards.NonToxinSubtypeDisplayAdapter;
import com.dormevio.icon.mobile.securitystandards.NonToxinSubtypeValueDisplay;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.RequirableSpinner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SpinnerService
{
    /**
     * Set only by the first getInstance call and used for every adapter this service creates;
     * contexts passed to later getInstance calls are ignored.
     */
    private final Context context;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static SpinnerService instance;

    /**
     * Linear scan for the item whose referenceKey.id equals id. An id of 0 or less returns 0
     * without scanning. Null items and items without a referenceKey are skipped. A miss also
     * returns 0, so a miss cannot be told apart from a match at position 0.
     */
    private int getBodyMarkingTypeDomainReferencePlusSpinnerIndex(IconSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				BodyMarkingTypeDomainReferencePlus d = (BodyMarkingTypeDomainReferencePlus)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

    /**
     * Same scan as the body-marking helper, applied to movement-code items.
     */
    private int getMovementCodeDomainReferencePlusIndex(IconSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				MovementCodeDomainReferencePlus d = (MovementCodeDomainReferencePlus)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * The placeholder is added only when the first item has a non-empty name, so a first item with
	 * a null or empty name counts as an existing blank and a refill does not stack blanks; for
	 * example [A, B] becomes [blank, A, B]. A null or empty list becomes a new empty list with no
	 * placeholder, unlike most other fill methods.
	 */
	public void fillBodyMarkingTypeDomainReferencePlusSpinner(IconSpinner spinner,
			List<BodyMarkingTypeDomainReferencePlus> list) {
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new BodyMarkingTypeDomainReferencePlus(null, null, null, false, false, false));
		} else
			list = new ArrayList<BodyMarkingTypeDomainReferencePlus>();

		BodyMarkingsTypeDomainReferencePlusAdapter adapter = new BodyMarkingsTypeDomainReferencePlusAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * Same placeholder guard as the body-marking fill, but a null or empty input becomes a list
	 * holding only the placeholder, so the spinner always has at least one row.
	 */
	public void fillCrimeCodeDomainReferencePlusSpinner(IconSpinner spinner,
			List<CrimeCodeDomainReferencePlus> list)
	{
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new CrimeCodeDomainReferencePlus(null, "", "", "", "", null, null));
		} else {
			list = new ArrayList<CrimeCodeDomainReferencePlus>();
			list.add(0, new CrimeCodeDomainReferencePlus(null, "", "", "", "", null, null));
		}

			CrimeCodeDomainReferencePlusModelAdapter adapter = new CrimeCodeDomainReferencePlusModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * Plain Spinner overload with the same guard and placeholder-only fallback as the IconSpinner
	 * and RequirableSpinner overloads.
	 */
	public void fillDomainReferencePlusSpinner(Spinner spinner,
			List<DomainReferencePlusModel> list)
	{
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new DomainReferencePlusModel(null, "", ""));
		} else {
			list = new ArrayList<DomainReferencePlusModel>();
			list.add(0, new DomainReferencePlusModel(null, "", ""));
		}
			DomainReferencePlusModelAdapter adapter = new DomainReferencePlusModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * Same guard and placeholder-only fallback, for id/name reference models.
	 */
	public void fillDomainReferenceSpinner(IconSpinner spinner,
			List<DomainReferenceModel> list)
	{
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new DomainReferenceModel(null, ""));
		} else {
			list = new ArrayList<DomainReferenceModel>();
			list.add(0, new DomainReferenceModel(null, ""));
		}
			DomainReferenceModelAdapter adapter = new DomainReferenceModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * includeAll picks the placeholder label: "All" when true, blank otherwise, and the value is
	 * "" either way. includeAll must be non-null because it is unboxed. For example ["M", "F"]
	 * with includeAll true becomes [("", "All"), M, F].
	 */
	public void fillDomainValueStringAndDescriptionSpinner(IconSpinner spinner,
			List<DomainValueStringAndDescriptionModel> list,Boolean includeAll)
	{
		if (list == null)
			list = new ArrayList<DomainValueStringAndDescriptionModel>();
		// A placeholder is inserted only for an empty list or when the first item's value is
		// non-empty; an earlier placeholder has value "", so refilling the same list adds no
		// second one. A null first item also skips the insert.
		if (list.isEmpty() || (list.get(0) != null && !list.get(0).value.equals("") && !list.get(0).value.equals(""))) {
			if(!includeAll){
				list.add(0, new DomainValueStringAndDescriptionModel("",""));
			} else {
				list.add(0, new DomainValueStringAndDescriptionModel("","All"));
			}
		}

		DomainValueStringAndDescriptionModelAdapter adapter = new DomainValueStringAndDescriptionModelAdapter(
											context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * Unlike the RequirableSpinner overload, no placeholder is inserted; the list goes to the
	 * adapter unchanged.
	 */
	public void fillHashTableSpinner(IconSpinner spinner,
			List<Hashtable> list) {
		HashtableModelAdapter adapter = new HashtableModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * Same guarded placeholder and placeholder-only fallback, for movement codes.
	 */
	public void fillMovementCodeDomainReferencePlusSpinner(IconSpinner spinner,
			List<MovementCodeDomainReferencePlus> list) {
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new MovementCodeDomainReferencePlus(null, null, null, null, false, false, false, false, false, false, false, false));
		} else {
			list = new ArrayList<MovementCodeDomainReferencePlus>();
			list.add(0, new MovementCodeDomainReferencePlus(null, null, null, null, false, false, false, false, false, false, false, false));
		}

		MovementCodeDomainReferencePlusAdapter adapter = new MovementCodeDomainReferencePlusAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * The placeholder is inserted unconditionally, so filling the same list twice leaves two blank
	 * rows at the top.
	 */
	public void fillSecurityStandardToxinSubTypeDomainReferencePlus(
			IconSpinner spinner,
			List<NonToxinSubtypeValueDisplay> list)
	{
		if (list != null)
			list.add(0, new NonToxinSubtypeValueDisplay(null, "", false, false, false));
		else {
			list = new ArrayList<NonToxinSubtypeValueDisplay>();
			list.add(0, new NonToxinSubtypeValueDisplay(null, "", false, false, false));
		}

		NonToxinSubtypeDisplayAdapter adapter = new NonToxinSubtypeDisplayAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * Unconditional placeholder insert, as in the subtype fill.
	 */
	public void fillSecurityStandardToxinTypeDomainReferencePlus(IconSpinner spinner,
			List<SecurityStandardToxinTypeDomainReferencePlus> list)
	{
		if (list != null)
			list.add(0, new SecurityStandardToxinTypeDomainReferencePlus(null, "", null));
		else {
			list = new ArrayList<SecurityStandardToxinTypeDomainReferencePlus>();
			list.add(0, new SecurityStandardToxinTypeDomainReferencePlus(null, "", null));
		}

			SecurityStandardToxinTypeDomainReferencePlusModelAdapter adapter = new SecurityStandardToxinTypeDomainReferencePlusModelAdapter(
			context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * Scanning starts at 1, which skips the placeholder row. id must be non-null because it is
	 * unboxed, and every item from position 1 on must have a non-null referenceKey and id, since
	 * neither is null-checked. Example: [blank, id 5, id 9] with id 9 returns 2; id 0 returns 0 at
	 * once.
	 */
	public int getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(IconSpinner spinner, Integer id) {
		if (id==0) return 0;
		int i;
		for(i = 1; i < spinner.getCount(); i++)
		{
			CrimeCodeDomainReferencePlus crimeCode = (CrimeCodeDomainReferencePlus)spinner.getItemAtPosition(i);
			if (crimeCode.referenceKey.id.intValue() == id.intValue())
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Public form of the id scan for DomainReferencePlusModel items: ids of 0 or less and misses
	 * both return 0.
	 */
	public int getDomainReferencePlusSpinnerIndex(IconSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				DomainReferencePlusModel d = (DomainReferencePlusModel)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Same id scan for DomainReferenceModel items.
	 */
	public int getDomainReferenceSpinnerIndex(IconSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				DomainReferenceModel d = (DomainReferenceModel)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Scanning starts at 1 to skip the placeholder, using an exact case-sensitive match; the
	 * RequirableSpinner overload ignores case. A null value breaks out on the first pass and
	 * returns 0. Example: [blank, "A", "B"] with "B" returns 2.
	 */
	public int getDomainValueStringAndDescriptionSpinnerIndex(IconSpinner spinner, String value) {
		int i;
		for(i = 1; i < spinner.getCount(); i++)
		{
			DomainValueStringAndDescriptionModel domain = (DomainValueStringAndDescriptionModel)spinner.getItemAtPosition(i);
			if (value != null)
			{
				if (domain.value.equals(value))
					return i;
			} else {
				break;
			}

		}
		return 0;
	}

	/**
	 * For each Hashtable item, only the first key its enumeration returns is read, and that key's
	 * value in string form is compared with value. Each item must hold at least one entry whose
	 * key is a String. Scanning starts at 0, so the placeholder, whose value is "", matches the
	 * value "". A null value or no match returns 0.
	 */
	public int getHashtableSpinnerIndex(IconSpinner spinner, String value) {
		if(spinner.getCount() > 0 ){

			int x;
			for(x = 0; x < spinner.getCount(); x++){
				Hashtable currentKey = ((Hashtable)spinner.getItemAtPosition(x));
				Enumeration e = currentKey.keys();
				if (value != null)
				{
					String k = (String) e.nextElement();
					String valueString = currentKey.get(k).toString();
					if(valueString.equals(value))
						return x;
				}else {
					break;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * key must be non-null. A null id returns 0; otherwise the unboxed id goes to the int scan.
	 */
	public int getMovementCodeDomainReferencePlusIndex(IconSpinner spinner, ReferenceKey key) {
		if (key.id == null) return 0;
		return getMovementCodeDomainReferencePlusIndex(spinner, key.id);
	}

	/**
	 * A match needs a case-insensitive city name and an equal stateId; items with a null city or
	 * state are skipped. Scanning starts at 0, and a miss returns 0.
	 */
	public int getZipCodeLookUpInfoSpinnerIndex(IconSpinner spinner, String city, int stateId) {
		for(int i = 0; i < spinner.getCount(); i++)
		{
			ZipCodeLookUpInfo d = (ZipCodeLookUpInfo)spinner.getItemAtPosition(i);
			if (d != null && d.cityName != null
					&& d.cityName.equalsIgnoreCase(city)
					&& d.stateId != null && d.stateId == (stateId))
				return i;
		}
		return 0;
	}

	/**
	 * RequirableSpinner version of the body-marking id scan, with the same rules for 0, negative
	 * ids and misses.
	 */
	private int getBodyMarkingTypeDomainReferencePlusSpinnerIndex(RequirableSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				BodyMarkingTypeDomainReferencePlus d = (BodyMarkingTypeDomainReferencePlus)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * RequirableSpinner version of the DomainReferencePlusModel id scan.
	 */
	private int getDomainReferencePlusSpinnerIndex(RequirableSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				DomainReferencePlusModel d = (DomainReferencePlusModel)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * RequirableSpinner version of the DomainReferenceModel id scan.
	 */
	private int getDomainReferenceSpinnerIndex(RequirableSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				DomainReferenceModel d = (DomainReferenceModel)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * RequirableSpinner version of the movement-code id scan.
	 */
	private int getMovementCodeDomainReferencePlusIndex(RequirableSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				MovementCodeDomainReferencePlus d = (MovementCodeDomainReferencePlus)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * IconSpinner overload, with the same guarded placeholder and placeholder-only fallback as the
	 * Spinner version.
	 */
	public void fillDomainReferencePlusSpinner(IconSpinner spinner,
			List<DomainReferencePlusModel> list) {
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new DomainReferencePlusModel(null, "", ""));
		} else {
			list = new ArrayList<DomainReferencePlusModel>();
			list.add(0, new DomainReferencePlusModel(null, "", ""));
		}

		DomainReferencePlusModelAdapter adapter = new DomainReferencePlusModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * RequirableSpinner overload of the same fill.
	 */
	public void fillDomainReferencePlusSpinner(RequirableSpinner spinner,
			List<DomainReferencePlusModel> list) {
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new DomainReferencePlusModel(null, "", ""));
		} else {
			list = new ArrayList<DomainReferencePlusModel>();
			list.add(0, new DomainReferencePlusModel(null, "", ""));
		}

		DomainReferencePlusModelAdapter adapter = new DomainReferencePlusModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * A null id or -1 returns 0 before the scan; the int helper would also return 0 for -1,
	 * because it rejects ids of 0 or less.
	 */
	public int getBodyMarkingTypeDomainReferencePlusSpinnerIndex(IconSpinner spinner, ReferenceKey key) {
		if (key.id == null || key.id == -1) return 0;
		return getBodyMarkingTypeDomainReferencePlusSpinnerIndex(spinner, key.id);
	}

	/**
	 * RequirableSpinner form of the body-marking ReferenceKey lookup.
	 */
	public int getBodyMarkingTypeDomainReferencePlusSpinnerIndex(RequirableSpinner spinner, ReferenceKey key) {
		if (key.id == null || key.id == -1) return 0;
		return getBodyMarkingTypeDomainReferencePlusSpinnerIndex(spinner, key.id);
	}

	/**
	 * key itself must be non-null; only a null id is screened.
	 */
	public int getDomainReferencePlusSpinnerIndex(IconSpinner spinner, ReferenceKey key) {
		if (key.id == null) return 0;
		return getDomainReferencePlusSpinnerIndex(spinner, key.id);
	}

	public int getDomainReferencePlusSpinnerIndex(RequirableSpinner spinner, ReferenceKey key) {
		if (key.id == null) return 0;
		return getDomainReferencePlusSpinnerIndex(spinner, key.id);
	}

	/**
	 * The only ReferenceKey overload here that also accepts a null key, returning 0 for it.
	 */
	public int getDomainReferenceSpinnerIndex(IconSpinner spinner, ReferenceKey key) {
		if (key == null || key.id == null) return 0;
		return getDomainReferenceSpinnerIndex(spinner, key.id);
	}

	/**
	 * Like the body-marking lookup, this screens out both a null id and -1; key must be non-null.
	 */
	public int getDomainReferenceSpinnerIndex(RequirableSpinner spinner, ReferenceKey key) {
		if (key.id == null || key.id == -1) return 0;
		return getDomainReferenceSpinnerIndex(spinner, key.id);
	}

    /**
     * Private, so instances come only from getInstance.
     */
    private SpinnerService(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the instance on the first call and then always returns it, so the Context from that
     * first call is the one every adapter uses.
     */
    public static SpinnerService getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SpinnerService(context);
        }
        return instance;
    }

	/**
	 * Generic fill for any model and adapter pair, with the layout resource supplied by the
	 * caller. The placeholder is built through the model type's no-argument constructor and
	 * inserted unconditionally. A null list becomes an empty list with no placeholder. Any
	 * reflection failure, including a missing constructor, is rethrown wrapped in a
	 * RuntimeException.
	 */
	public <ModelType, AdapterType extends ArrayAdapter<ModelType>> void fillSpinner(RequirableSpinner spinner, int spinnerItemResId, List<ModelType> list,
																					 Class<ModelType> modelType, Class<AdapterType> adapterType)
	{
		// use reflection to create the blank model and the adapter of the given types
		try{
			if (list != null)
				list.add(0, modelType.newInstance());
			else
				list = new ArrayList<ModelType>();
			// The adapter class must have a public constructor taking exactly (Context, primitive
			// int, List), or getConstructor throws.
			Constructor<AdapterType> adapterTypeConstructor = adapterType.getConstructor(new Class[]{Context.class, int.class, List.class});
			AdapterType adapter = adapterTypeConstructor.newInstance(context, spinnerItemResId, list);
			spinner.setAdapter(adapter);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The placeholder is inserted unconditionally, and a null response becomes a placeholder-only
	 * list.
	 */
	public void fillZipCodeLookUpInfo(IconSpinner stateSpinner, List<ZipCodeLookUpInfo> response) {
		if (response != null)
			response.add(0, new ZipCodeLookUpInfo(null, "",""));
		else {
			response = new ArrayList<ZipCodeLookUpInfo>();
			response.add(0, new ZipCodeLookUpInfo(null, "",""));
		}

		ZipCodeLookUpInfoModelAdapter adapter = new ZipCodeLookUpInfoModelAdapter(context, R.layout.common_domainreferencemodel_spinner_item, response);
		stateSpinner.setAdapter(adapter);
	}

	/**
	 * RequirableSpinner form of the movement-code ReferenceKey lookup: key must be non-null, and a
	 * null id returns 0.
	 */
	public int getMovementCodeDomainReferencePlusIndex(RequirableSpinner spinner, ReferenceKey key) {
		if (key.id == null) return 0;
		return getMovementCodeDomainReferencePlusIndex(spinner, key.id);
	}

	/**
	 * Same as the IconSpinner crime-code fill: a guarded placeholder and a placeholder-only list
	 * for null or empty input.
	 */
	public void fillCrimeCodeDomainReferencePlusSpinner(RequirableSpinner spinner, List<CrimeCodeDomainReferencePlus> list)
	{
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new CrimeCodeDomainReferencePlus(null, "", "", "", "", null, null));
		} else {
			list = new ArrayList<CrimeCodeDomainReferencePlus>();
			list.add(0, new CrimeCodeDomainReferencePlus(null, "", "", "", "", null, null));
		}

			CrimeCodeDomainReferencePlusModelAdapter adapter = new CrimeCodeDomainReferencePlusModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * Unlike the IconSpinner overload, this scans from 0, null-checks each item and key, and
	 * returns 0 for ids of 0 or less.
	 */
	public int getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(RequirableSpinner spinner, int id) {
		if (id > 0)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				CrimeCodeDomainReferencePlus d = (CrimeCodeDomainReferencePlus)spinner.getItemAtPosition(i);
				if (d != null && d.referenceKey != null && d.referenceKey.id == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * RequirableSpinner form with the same unconditional placeholder insert.
	 */
	public void fillSecurityStandardToxinTypeDomainReferencePlus(RequirableSpinner spinner,
			List<SecurityStandardToxinTypeDomainReferencePlus> list)
	{
		if (list != null)
			list.add(0, new SecurityStandardToxinTypeDomainReferencePlus(null, "", null));
		else {
			list = new ArrayList<SecurityStandardToxinTypeDomainReferencePlus>();
			list.add(0, new SecurityStandardToxinTypeDomainReferencePlus(null, "", null));
		}

		SecurityStandardToxinTypeDomainReferencePlusModelAdapter adapter = new SecurityStandardToxinTypeDomainReferencePlusModelAdapter(
			context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * RequirableSpinner form with the same unconditional placeholder insert.
	 */
	public void fillSecurityStandardToxinSubTypeDomainReferencePlus(
			RequirableSpinner spinner,
			List<NonToxinSubtypeValueDisplay> list)
	{
		if (list != null)
			list.add(0, new NonToxinSubtypeValueDisplay(null, "", false, false, false));
		else {
			list = new ArrayList<NonToxinSubtypeValueDisplay>();
			list.add(0, new NonToxinSubtypeValueDisplay(null, "", false, false, false));
		}

		NonToxinSubtypeDisplayAdapter adapter = new NonToxinSubtypeDisplayAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * Matches on zipId instead of city and state. Ids of 0 or less and misses return 0.
	 */
	public int getZipCodeLookUpInfoSpinnerIndex(IconSpinner zips, int id)
	{
		if (id > 0)
		{
			for(int i = 0; i < zips.getCount(); i++)
			{
				ZipCodeLookUpInfo d = (ZipCodeLookUpInfo) zips.getItemAtPosition(i);
				if (d != null && d.zipId != null && d.zipId == id)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Unlike the IconSpinner overload, the placeholder is inserted unconditionally, and a null
	 * list becomes a placeholder-only list.
	 */
	public void fillBodyMarkingTypeDomainReferencePlusSpinner(RequirableSpinner spinner,
			List<BodyMarkingTypeDomainReferencePlus> list)
	{
		if (list != null)
			list.add(0, new BodyMarkingTypeDomainReferencePlus(null, null, null, false, false, false));
		else {
			list = new ArrayList<BodyMarkingTypeDomainReferencePlus>();
			list.add(0, new BodyMarkingTypeDomainReferencePlus(null, null, null, false, false, false));
		}

		BodyMarkingsTypeDomainReferencePlusAdapter adapter = new BodyMarkingsTypeDomainReferencePlusAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * Same as the IconSpinner overload, except that the comparison ignores case, so "abc" finds an
	 * item whose value is "ABC".
	 */
	public int getDomainValueStringAndDescriptionSpinnerIndex(RequirableSpinner spinner, String value) {
		int i;
		for(i = 1; i < spinner.getCount(); i++)
		{
			DomainValueStringAndDescriptionModel domain = (DomainValueStringAndDescriptionModel)spinner.getItemAtPosition(i);
			if (value != null)
			{
				if (domain.value.equalsIgnoreCase(value))
					return i;
			} else {
				break;
			}

		}
		return 0;
	}

	/**
	 * Mirrors the IconSpinner movement-code fill, with the guarded placeholder and the
	 * placeholder-only fallback.
	 */
	public void fillMovementCodeDomainReferencePlusSpinner(RequirableSpinner spinner, List<MovementCodeDomainReferencePlus> list)
	{
		if (list != null && list.size() > 0) {
			if (list.get(0).name != null && !list.get(0).name.equalsIgnoreCase(""))
				list.add(0, new MovementCodeDomainReferencePlus(null, null, null, null, false, false, false, false, false, false, false, false));
		} else {
			list = new ArrayList<MovementCodeDomainReferencePlus>();
			list.add(0, new MovementCodeDomainReferencePlus(null, null, null, null, false, false, false, false, false, false, false, false));
		}

			MovementCodeDomainReferencePlusAdapter adapter = new MovementCodeDomainReferencePlusAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}

	/**
	 * A null list gets no placeholder and is passed to the adapter unchanged; otherwise the guard
	 * and the "All" choice work as in the IconSpinner overload.
	 */
	public void fillDomainValueStringAndDescriptionSpinner(RequirableSpinner spinner, List<DomainValueStringAndDescriptionModel> list, Boolean includeAll)
	{
		if (list != null && (list.isEmpty() || (list.get(0) != null && !list.get(0).value.equals("") && !list.get(0).value.equals("")))) {
			if(!includeAll){
				list.add(0, new DomainValueStringAndDescriptionModel("",""));
			} else {
				list.add(0, new DomainValueStringAndDescriptionModel("","All"));
			}
		}

		DomainValueStringAndDescriptionModelAdapter adapter = new DomainValueStringAndDescriptionModelAdapter(
											context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	public int getHashtableSpinnerIndex(RequirableSpinner spinner, String value) {
		if(spinner.getCount() > 0 ){

			int x;
			for(x = 0; x < spinner.getCount(); x++){
				Hashtable currentKey = ((Hashtable)spinner.getItemAtPosition(x));
				Enumeration e = currentKey.keys();
				if (value != null)
				{
					String k = (String) e.nextElement();
					String valueString = currentKey.get(k).toString();
					if(valueString.equals(value))
						return x;
				}else {
					break;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * The placeholder is a one-entry table mapping "causeNumber" to "", created through an
	 * anonymous subclass initializer. With a single entry, getHashtableSpinnerIndex reads that
	 * entry's value, so a lookup of "" lands on position 0.
	 */
	public void fillHashTableSpinner(RequirableSpinner spinner, List<Hashtable> list) {
		if (list != null)
			list.add(0, new Hashtable<String, String>(){{put("causeNumber", "");}});
		else {
			list = new ArrayList<Hashtable>();
			list.add(0, new Hashtable<String, String>(){{put("causeNumber", "");}});
		}
		HashtableModelAdapter adapter = new HashtableModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
		spinner.setAdapter(adapter);
	}

	/**
	 * The placeholder is inserted unconditionally, unlike the guarded IconSpinner overload, so
	 * refilling the same list adds another blank row.
	 */
	public void fillDomainReferenceSpinner(RequirableSpinner spinner, List<DomainReferenceModel> list)
	{
		if (list != null)
			list.add(0, new DomainReferenceModel(null, ""));
		else {
			list = new ArrayList<DomainReferenceModel>();
			list.add(0, new DomainReferenceModel(null, ""));
		}
			DomainReferenceModelAdapter adapter = new DomainReferenceModelAdapter(
				context, R.layout.common_domainreferencemodel_spinner_item, list);
			spinner.setAdapter(adapter);
	}
}
