/*
 * Backs an expandable list of supervision status records, where each group row shows one record
 * and its child rows, fetched on demand, list that record's charges followed by its specialties.
 * Tapping a group's expand button runs ChildLoadTask in the background. On success the result is
 * cached in the children map under the group's reference key id, each charge and specialty is
 * indexed by its own id and tagged with that parent id, and only then is the group expanded, so
 * the child count and child views read a filled cache. Child positions run charges first and
 * specialties after, and an empty list still takes one placeholder row that shows a no-data
 * section. Tapping a group, charge or specialty row opens an add/edit dialog through showDialog,
 * and only one load runs at a time, gated by the childLoadTask field.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.RemoteAsyncTask;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.mobile.layout.HorizontalFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups are the SupervisionStatusDisplay entries of parentList, addressed by list position;
 * children exist only for groups whose load has completed and been cached.
 */
public class SupervisionStatusDisplayAdapter<A> extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference from the constructor, so addAll appends to the same list object the caller
	 * passed in.
	 */
	private List<SupervisionStatusDisplay> parentList;
	private UtilityService utilityService;
	/**
	 * Taken from the parent argument on every getGroupView call; onSuccess, onGroupExpanded and
	 * the collapse button all rely on it having been set by at least one group bind.
	 */
	private ExpandableListView listView = null;
	/**
	 * Built from the constructor's context and rebuilt from the activity in onAttach.
	 */
	private SupervisionStatusService chargeSpecialtyRetrievalService;
	/**
	 * Keyed by the parent supervision status reference key id; an entry here is what makes
	 * getChildrenCount return more than zero for that group.
	 */
	private Map<Integer, ChildLoadResponse> children = new HashMap<>();
	/**
	 * Keyed by each charge's own reference key id, so a charge row's view id (set to that same id)
	 * finds its record when clicked.
	 */
	private Map<Integer, SupervisionChargeDisplay> chargeList = new HashMap<>();
	/**
	 * Same indexing as chargeList, for specialties, used by the specialty click listener.
	 */
	private Map<Integer, SupervisionSpecialtyDisplay> specialtyList = new HashMap<>();
    /**
     * Non-null while a fetch is outstanding; load returns without doing anything while it is set.
     */
    private ChildLoadTask childLoadTask;
	private static final FormatService formatService = new FormatService();
	private FragmentManager manager;
	/**
	 * Position of the group currently allowed to show the open label, or -1 before any open group
	 * has been drawn.
	 */
	private int open = -1;
	/**
	 * Position of the group allowed to show the closed label, or -1 before any closed group has
	 * been drawn.
	 */
	private int closed = -1;

	/**
	 * Input for one background fetch of a group's charges and specialties.
	 */
	public class ChildLoadRequest {
        /**
         * Left null when no offender is selected at the time load builds the request.
         */
        String offenderCode;
        ReferenceKey parentReferenceKey;
        int parentPosition;
        /**
         * The group's expanded state when the button was tapped; onSuccess uses it to choose
         * between collapsing and expanding.
         */
        boolean isExpanded;
	}

	/**
	 * Output of one fetch; carries the request's group identity through so onSuccess can cache and
	 * expand the right group.
	 */
	public class ChildLoadResponse {
		/**
		 * Null when the web service call failed, which onSuccess treats as the failure signal.
		 */
		SupervisionStatusChildListContainer supervisionStatusChildListContainer; 
        ReferenceKey parentReferenceKey;
        int parentPosition;
        boolean isExpanded;
        /**
         * Copied from the exception on failure and passed to forceReauthentication together with
         * message.
         */
        boolean requiresReauthentication;
		String message;
	}

	/**
	 * Background fetch of one group's children; doInBackground runs off the main thread, while
	 * onSuccess and onCompleted touch the shared maps and the list view.
	 */
	public class ChildLoadTask extends RemoteAsyncTask<ChildLoadRequest, ChildLoadResponse> {

		/**
		 * Private, so instances come only from load, which also stores the instance in
		 * childLoadTask.
		 */
		private ChildLoadTask() {}

		@Override
		public ChildLoadResponse doInBackground(ChildLoadRequest request) {
			// The request fields are copied only on success, so a failed response has a null
			// container and carries just the error flag and message.
			ChildLoadResponse response = new ChildLoadResponse();
			try {

				// load only builds a request when referenceKey is non-null, so the id dereference
				// here has a key to read.
				response.supervisionStatusChildListContainer = chargeSpecialtyRetrievalService.LoadSupervisionStatusChildren(request.offenderCode, request.parentReferenceKey.id);
				response.isExpanded = request.isExpanded;
				response.parentReferenceKey = request.parentReferenceKey;
				response.parentPosition = request.parentPosition;
			} catch (WebServiceCallFailedException e) {
				// Releases the single-load gate as soon as the call fails; onCompleted clears it
				// again afterwards.
				childLoadTask = null;
				response.requiresReauthentication = e.requiresReauthentication;
				response.message = e.getMessage();
			}
			return response;
		}

		@Override
		public void onSuccess(ChildLoadResponse response) {
            // Cache the result on the main thread before the group is expanded. The child count
            // and child views read from these maps. A failed fetch leaves no container.
            if (response != null && response.supervisionStatusChildListContainer == null) {
                // A missing container means the fetch failed, so the user is sent through the
                // reauthentication flow with the service's message.
                utilityService.forceReauthentication(getActivity(), response.requiresReauthentication, response.message, getDashboardActivity(), getFragmentManager());
            }
            else if (response != null) {
                // Cached under the parent key id; this must run before expandGroup below, because
                // expansion immediately queries getChildrenCount and getChildView.
                this.setChildLoadResponse(response.parentReferenceKey.id, response);
            }
            // Stops without changing the group when the activity is gone, the response is null, or
            // a non-empty error message came back.
            if (getActivity() == null 
                || response == null 
                || (response.message != null && !response.message.equals(""))) {
                return;
            }
            
            // load is only called for a collapsed group, so isExpanded arrives false there and the
            // group expands.
            if (response.isExpanded) {
                listView.collapseGroup(response.parentPosition);
            }
            else {
                listView.expandGroup(response.parentPosition);
            }				
		}

		@Override
		public void onCompleted() {
			// Runs after onSuccess, so the gate stays closed until the cache is written and the
			// group has been expanded.
			super.onCompleted();
            // Clearing the gate lets the next button tap start a new load.
            childLoadTask = null;
		}

        /**
         * Stores the whole response, then stamps each charge and specialty with the parent key and
         * indexes it by its own id. For example, key 12 with charges 40 and 41 leaves chargeList
         * holding 40 and 41, each with supervisionStatusId 12. A reload replaces the group's
         * entry, and an item id seen before overwrites the older map entry.
         */
        public void setChildLoadResponse(Integer key, ChildLoadResponse response) {
            children.put(key, response);
            for (int i = 0; i < response.supervisionStatusChildListContainer.chargeList.size(); i++) {
                response.supervisionStatusChildListContainer.chargeList.get(i).supervisionStatusId = key;
                chargeList.put(response.supervisionStatusChildListContainer.chargeList.get(i).referenceKey.id, response.supervisionStatusChildListContainer.chargeList.get(i));
            }

            for (int i = 0; i < response.supervisionStatusChildListContainer.specialtyList.size(); i++) {
                response.supervisionStatusChildListContainer.specialtyList.get(i).supervisionStatusId = key;
                specialtyList.put(response.supervisionStatusChildListContainer.specialtyList.get(i).referenceKey.id, response.supervisionStatusChildListContainer.specialtyList.get(i));
            }
		}
	}	
    
	/**
	 * Row views of one group item, looked up once at inflation and kept as the view's tag so
	 * recycled rows skip findViewById.
	 */
	public static class ParentViewHolder {
        TextView openTextView;
        TextView closedTextView;
		TextView supervisionStatusTextView;
		TextView	startDateTextView;
		TextView	tddTextView;
		TextView  sddTextView;
        TextView  tddSddTextView;
		TextView	primaryTextView;
		TextView  workUnitTextView;
		TextView  caseManagerTextView;
		TextView  supervisionModifierTextView;
		TextView  endDateTextView;
		TextView  changeReasonTextView;

        LinearLayout endDateLayout;
        LinearLayout changeReasonLayout;
        LinearLayout supervisionModifierLayout;
        LinearLayout caseManagerLayout;
        LinearLayout workUnitLayout;
		LinearLayout	primaryLayout;
  		LinearLayout tddSddLayout;
		LinearLayout  sddLayout;
		LinearLayout  tddLayout;
        LinearLayout  publicRecordSection;

        LinearLayout expandChildButtonSection;
        Button 						expandChildButton;

        HorizontalFlowLayout dataSection;
	}

	/**
	 * A child row's layout holds both a charge section and a specialty section, plus header and
	 * no-data sections; getChildView shows whichever fits the child position.
	 */
	public static class ChildViewHolder {
		HorizontalFlowLayout   dataSection;
		TextView               offenseDateTextView;
		TextView               jurisdictionTextView;
		TextView               causeTextView;
		TextView               countTextView;
		TextView               classTextView;
		TextView               statusTextView;
		TextView               convictingTextView;
		LinearLayout         sddLayout;
		TextView             sddTextView;
		LinearLayout         tddLayout;
		TextView             tddTextView;
		TextView             startDateTextView;
		TextView             endDateTextView;
		TextView             sequenceNumberTextView;

        LinearLayout         chargesHeaderSection;
        LinearLayout         publicRecordSection;
        LinearLayout         supervisionStatusChargeSection;
        LinearLayout         chargesNoDataFoundSection;

        LinearLayout         emptyChargesHeaderSection;
        LinearLayout         emptyChargesSection;
        LinearLayout         emptyChargesNoDataFoundSection;

        TextView             chargesNoDataFound;

        TextView             specialtyTextView;
		TextView             specialtyWorkUnitTextView;
		TextView             specialtyStartDateTextView;
		TextView             specialtyEndDateTextView;
        HorizontalFlowLayout specialtyDataSection;

        LinearLayout         specialtiesHeaderSection;
        LinearLayout         specialtiesNoDataFoundSection;
        LinearLayout         supervisionStatusSpecialtySection;

        LinearLayout         emptySpecialtiesHeaderSection;
        LinearLayout         emptySpecialtiesSection;
        LinearLayout         emptySpecialtiesNoDataFoundSection;

        TextView             specialtiesNoDataFound;
	}

	/**
	 * Resolves the hosting DashboardActivity through getContext, so it works both when the adapter
	 * was given the activity itself and when it was given a wrapper around it.
	 */
	private DashboardActivity getActivity() {
		if (getContext() instanceof DashboardActivity)
		{
			return (DashboardActivity) getContext();
		}

		return (DashboardActivity) getContext().getBaseContext();
	}

	/**
	 * Returns null when no activity can be resolved.
	 */
	private FragmentManager getFragmentManager() {
		if (getActivity() != null) {
			return getActivity().getFragmentManager();
		}

		return null;
	}

    /**
     * Returns the stored context when it is a DashboardActivity; otherwise it unwraps one
     * ContextWrapper level with getBaseContext and casts that result.
     */
    private DashboardActivity getContext() {
        if (this.context instanceof DashboardActivity)
        {
            return (DashboardActivity) this.context;
        }

        return (DashboardActivity) ((ContextWrapper) this.context).getBaseContext();
    }

    private DashboardActivity getDashboardActivity() {
        return this.getActivity();
    }

    /**
     * True only when the group's children are cached and hold at least one real charge, unlike
     * getChargeChildrenCount, which counts an empty list as one row.
     */
    private boolean chargeChildrenExist(int groupPosition) {
        SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);
        Integer childrenCount = 0;
        if (supervisionStatusDisplay != null && children != null && children.get(supervisionStatusDisplay.referenceKey.id) != null) {
            childrenCount = children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.chargeList.size();
        }

        return (childrenCount > 0) ? true : false;
    }

    /**
     * True only when the group's children are cached and hold at least one real specialty.
     */
    private boolean specialtyChildrenExist(int groupPosition) {
        SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);
        Integer childrenCount = 0;
        if (supervisionStatusDisplay != null && children != null && children.get(supervisionStatusDisplay.referenceKey.id) != null) {
            childrenCount = children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.specialtyList.size();
        }

        return (childrenCount > 0) ? true : false;
    }

    /**
     * Number of child rows given to charges, at least 1, so an empty or uncached list still
     * reserves one placeholder row. For example, 0 charges gives 1 and 3 charges gives 3; this
     * value is also where the specialty rows begin.
     */
    private int getChargeChildrenCount(int groupPosition) {
        SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);
        Integer size = 0;

        if (supervisionStatusDisplay != null && children != null && children.get(supervisionStatusDisplay.referenceKey.id) != null) {
            size = children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.chargeList.size();
        }

        return (size == 0) ? 1 : size;
    }

    /**
     * Number of child rows given to specialties, at least 1 in the same way, so an empty list
     * leaves room for the no-data row.
     */
    private int getSpecialtyChildrenCount(int groupPosition) {
        SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);
        Integer size = 0;

        if (supervisionStatusDisplay != null && children != null && children.get(supervisionStatusDisplay.referenceKey.id) != null) {
            size = children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.specialtyList.size();
        }

        return (size == 0) ? 1 : size;
    }

    /**
     * Registers the adapter on the shared event bus and builds its own service instance from the
     * given context.
     */
    public SupervisionStatusDisplayAdapter(FragmentManager manager, Context context, List<SupervisionStatusDisplay> parentList) {
		this.context = context;
		this.parentList = parentList;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.utilityService = UtilityService.getInstance(context);
        this.utilityService.getEventBus().register(this);
        this.manager = manager;
        this.chargeSpecialtyRetrievalService = new SupervisionStatusService(context);
    }

	/**
	 * Appends to the shared group list; the list view refreshes only when the caller notifies the
	 * adapter of the change.
	 */
	public void addAll(List<SupervisionStatusDisplay> allrecs) {
		this.parentList.addAll(allrecs);
	}
	
	/**
	 * Returns null for an uncached group and for placeholder rows; otherwise returns a map whose
	 * two keys carry either a charge or a specialty for the position, with the other key null.
	 */
	@Override
	public Map<String, Object> getChild(int groupPosition, int childPosition) {
		Map<String, Object> result = new HashMap<>();
		SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);

		// No cached entry means no children have been fetched for this group yet.
		if (supervisionStatusDisplay == null || children == null || children.get(supervisionStatusDisplay.referenceKey.id) == null) {

			result.put("SupervisionStatusCharge", null);
			result.put("Specialty", null);

			return null;
		}
		else {
			// Positions below the charge row count address the charge list directly.
			if (chargeChildrenExist(groupPosition) && childPosition < getChargeChildrenCount(groupPosition) && children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.chargeList.size() > 0) {
				result.put("SupervisionStatusCharge", children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.chargeList.get(childPosition));
			}
			else {
				result.put("SupervisionStatusCharge", null);
			}

			// Positions at or past the charge row count address specialties, offset by that count.
			// For example, with 2 charges, positions 2 to 4 map to specialties 0 to 2; with no
			// charges the placeholder holds position 0, so position 1 maps to specialty 0.
			if (specialtyChildrenExist(groupPosition) && getChargeChildrenCount(groupPosition) <= childPosition && children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.specialtyList.size() > 0) {
				result.put("Specialty", children.get(supervisionStatusDisplay.referenceKey.id).supervisionStatusChildListContainer.specialtyList.get(childPosition - getChargeChildrenCount(groupPosition)));
			}
			else {
				result.put("Specialty", null);
			}

			// Both null means a placeholder row, which getChildView renders as a no-data section
			// only.
			if (result.get("SupervisionStatusCharge") == null && result.get("Specialty") == null) {
				return null;
			}

			return result;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    /**
     * Gives other code read access to the cached fetch result for a parent key id.
     */
    public ChildLoadResponse getChildLoadResponse(Integer key) {
        return children.get(key);
    }

	/**
	 * Binds one child row; the position decides whether the row shows a charge, a specialty, a
	 * section header or a no-data placeholder.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		Map<String, Object> res = this.getChild(groupPosition, childPosition);
		// Only one of these two is non-null for a real row, and both are null for placeholders.
		SupervisionChargeDisplay supervisionCharge = res != null ? (SupervisionChargeDisplay) res.get("SupervisionStatusCharge") : null;
		SupervisionSpecialtyDisplay specialty = res != null ? (SupervisionSpecialtyDisplay) res.get("Specialty") : null;

		// The holder is built only on first inflation; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.chargeinformation_supervisionstatuscharge_display_list_item, parent, false);
			holder = new ChildViewHolder();
			holder.dataSection = (HorizontalFlowLayout) convertView.findViewById(R.id.dataSection);
			holder.chargesNoDataFound = (TextView) convertView.findViewById(R.id.chargesNoDataFound);
			holder.chargesNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.chargesNoDataFoundSection);
			holder.supervisionStatusChargeSection = (LinearLayout) convertView.findViewById(R.id.supervisionStatusChargeSection);
            holder.emptyChargesHeaderSection = (LinearLayout) convertView.findViewById(R.id.emptyChargesHeaderSection);
            holder.emptyChargesSection = (LinearLayout) convertView.findViewById(R.id.emptyChargesSection);
            holder.emptyChargesNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.emptyChargesNoDataFoundSection);

			holder.sddLayout = (LinearLayout)convertView.findViewById(R.id.sddLayout);
			holder.tddLayout = (LinearLayout)convertView.findViewById(R.id.tddLayout);
           	holder.chargesHeaderSection = (LinearLayout)convertView.findViewById(R.id.chargesHeaderSection);
            holder.publicRecordSection = (LinearLayout)convertView.findViewById(R.id.publicRecordSection);
			holder.offenseDateTextView = (TextView)convertView.findViewById(R.id.offenseDateTextView);
            holder.jurisdictionTextView = (TextView)convertView.findViewById(R.id.jurisdictionTextView);
            holder.causeTextView = (TextView)convertView.findViewById(R.id.causeTextView);
            holder.countTextView = (TextView)convertView.findViewById(R.id.countTextView);
            holder.classTextView = (TextView)convertView.findViewById(R.id.classTextView);
            holder.statusTextView = (TextView)convertView.findViewById(R.id.statusTextView);
            holder.convictingTextView = (TextView)convertView.findViewById(R.id.convictingTextView);
            holder.sddTextView = (TextView)convertView.findViewById(R.id.sddTextView);
            holder.tddTextView = (TextView)convertView.findViewById(R.id.tddTextView);
            holder.startDateTextView = (TextView)convertView.findViewById(R.id.startDateTextView);
            holder.endDateTextView = (TextView)convertView.findViewById(R.id.endDateTextView);
			holder.sequenceNumberTextView = (TextView)convertView.findViewById(R.id.seqNoTextView);

            holder.emptySpecialtiesHeaderSection = (LinearLayout) convertView.findViewById(R.id.emptySpecialtiesHeaderSection);
            holder.emptySpecialtiesSection = (LinearLayout) convertView.findViewById(R.id.emptySpecialtiesSection);
            holder.emptySpecialtiesNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.emptySpecialtiesNoDataFoundSection);

			holder.specialtiesNoDataFound = (TextView)convertView.findViewById(R.id.specialtiesNoDataFound);
			holder.specialtiesNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.specialtiesNoDataFoundSection);
			holder.supervisionStatusSpecialtySection = (LinearLayout) convertView.findViewById(R.id.supervisionStatusSpecialtySection);
			holder.specialtyDataSection = (HorizontalFlowLayout) convertView.findViewById(R.id.specialtyDataSection);
			holder.specialtiesHeaderSection = (LinearLayout)convertView.findViewById(R.id.specialtiesHeaderSection);

			holder.specialtyTextView = (TextView)convertView.findViewById(R.id.specialtyTextView);
			holder.specialtyWorkUnitTextView = (TextView)convertView.findViewById(R.id.specialtyWorkUnitTextView);
			holder.specialtyStartDateTextView = (TextView)convertView.findViewById(R.id.specialtyStartDateTextView);
			holder.specialtyEndDateTextView = (TextView)convertView.findViewById(R.id.specialtyEndDateTextView);

			convertView.setTag(holder);
		}

		// Read back from the tag on both the new and the recycled paths, so the code below works
		// with one holder either way.
		holder = (ChildViewHolder)convertView.getTag();

        // A null result hides both data sections, leaving the header and no-data sections further
        // down to decide what the row shows.
        if (holder == null || holder.offenseDateTextView == null || res == null) {
            holder.supervisionStatusChargeSection.setVisibility(View.GONE);
            holder.supervisionStatusSpecialtySection.setVisibility(View.GONE);
        }
        else {
            if (supervisionCharge != null) {
                holder.supervisionStatusChargeSection.setVisibility(View.VISIBLE);
                // Charge rows alternate their background by child position parity.
                int rowState = (childPosition) % 2 == 0 ? R.drawable.icon_data_row_secondary : R.drawable.icon_data_row_secondary_alternate;
                // The view id is set to the charge's id, so the shared click listener can look the
                // charge up in chargeList from the clicked view.
                holder.dataSection.setId(supervisionCharge.referenceKey.id);
                holder.dataSection.setOnClickListener(SupervisionCharge_OnClick());
                holder.dataSection.setBackgroundResource(rowState);
                holder.offenseDateTextView.setText(supervisionCharge.offenseDateFormat);
                holder.jurisdictionTextView.setText(supervisionCharge.jurisdictionCd);
                holder.causeTextView.setText(supervisionCharge.causeNumber);
                holder.countTextView.setText(supervisionCharge.chargeCount);
                holder.classTextView.setText(supervisionCharge.convictingCrimeCodeClassAbbreviation);
                holder.statusTextView.setText(supervisionCharge.chargeStatusDisplay);
                holder.convictingTextView.setText(supervisionCharge.convictingOffenseDescription);
                // With a non-empty TDD display the row shows the formatted TDD; otherwise it shows
                // the SDD layout, and a null openSdd also falls to the SDD layout.
                if (supervisionCharge.openSdd != null) {
                    if (supervisionCharge.tddDisplay != null && supervisionCharge.tddDisplay.length() > 0) {
                        holder.sddLayout.setVisibility(View.GONE);
                        holder.tddLayout.setVisibility(View.VISIBLE);
                        holder.tddTextView.setText(formatService.formatDate(supervisionCharge.tdd));
                    } else if (!supervisionCharge.openSdd) {
                        holder.sddLayout.setVisibility(View.VISIBLE);
                        holder.tddLayout.setVisibility(View.GONE);
                    } else {
                        holder.sddLayout.setVisibility(View.VISIBLE);
                        holder.tddLayout.setVisibility(View.GONE);
                        holder.sddTextView.setText(formatService.formatDate(supervisionCharge.sdd));
                    }
                }
                else {
                    holder.sddLayout.setVisibility(View.VISIBLE);
                    holder.tddLayout.setVisibility(View.GONE);
                }

                // The SDD text is set in every case, so a recycled row does not keep a previous
                // charge's date.
                holder.sddTextView.setText(formatService.formatDate(supervisionCharge.sdd));
                holder.startDateTextView.setText(supervisionCharge.startDateFormat);
                holder.endDateTextView.setText(supervisionCharge.endDateFormat);
				holder.sequenceNumberTextView.setText(supervisionCharge.commitmentIndicatorSequenceNoDisplay);

                // The public record section is shown when the charge's publicRecord flag is false
                // and hidden when it is true.
                if (!supervisionCharge.publicRecord) {
                    holder.publicRecordSection.setVisibility(View.VISIBLE);
                }
                else {
                    holder.publicRecordSection.setVisibility(View.GONE);
                }
            }
            else {
                    holder.supervisionStatusChargeSection.setVisibility(View.GONE);
			}

			if (specialty != null) {
                holder.supervisionStatusSpecialtySection.setVisibility(View.VISIBLE);
                // Specialty stripes count from the first specialty row. With 3 charge rows,
                // position 3 gives 0 and the primary drawable, and position 4 gives -1 % 2 = -1 in
                // Java, which is non-zero and picks the alternate.
                int rowState = (getChargeChildrenCount(groupPosition) - childPosition) % 2 == 0 ? R.drawable.icon_data_row_secondary : R.drawable.icon_data_row_secondary_alternate;
                // Set to the specialty's id so its click listener can find it in specialtyList.
                holder.specialtyDataSection.setId(specialty.referenceKey.id);
                holder.specialtyDataSection.setOnClickListener(SupervisionSpecialty_OnClick());
                holder.specialtyDataSection.setBackgroundResource(rowState);
                holder.specialtyTextView.setText(specialty.offenderSpecialty);
                holder.specialtyWorkUnitTextView.setText(specialty.workUnitName);
                holder.specialtyStartDateTextView.setText(specialty.startDateFormat);
                holder.specialtyEndDateTextView.setText(specialty.endDateFormat);
			}
			else {
				holder.supervisionStatusSpecialtySection.setVisibility(View.GONE);
			}
		}

        // The charges header sits on the first child row only.
        holder.chargesHeaderSection.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        // The specialties header sits on the first specialty row, which is row 1 when charges have
        // only a placeholder.
        holder.specialtiesHeaderSection.setVisibility(getChargeChildrenCount(groupPosition) == childPosition ? View.VISIBLE : View.GONE);

		// The charges no-data section shows only on the placeholder charge row: no real charges
		// exist and the position is inside the charge range. With 0 charges that is position 0.
		holder.chargesNoDataFoundSection.setVisibility(chargeChildrenExist(groupPosition) || childPosition >= getChargeChildrenCount(groupPosition) ? View.GONE : View.VISIBLE);
		// The specialties no-data section shows only when no real specialties exist and the
		// position is in the specialty range.
		holder.specialtiesNoDataFoundSection.setVisibility(specialtyChildrenExist(groupPosition) || childPosition < getChargeChildrenCount(groupPosition) ? View.GONE : View.VISIBLE);

        // The disabled and placeholder backgrounds follow the parent group's stripe parity, so
        // they match the group row above them.
        int disabledRowState = (groupPosition % 2 == 0) ? R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled;
        holder.emptyChargesHeaderSection.setBackgroundResource(disabledRowState);
        holder.emptyChargesSection.setBackgroundResource(disabledRowState);
        holder.emptyChargesNoDataFoundSection.setBackgroundResource(disabledRowState);

        holder.chargesNoDataFoundSection.setBackgroundResource(disabledRowState);
		holder.chargesNoDataFound.setBackgroundResource(R.drawable.icon_data_row_secondary_selection_disabled);

        holder.emptySpecialtiesHeaderSection.setBackgroundResource(disabledRowState);
        holder.emptySpecialtiesSection.setBackgroundResource(disabledRowState);
        holder.emptySpecialtiesNoDataFoundSection.setBackgroundResource(disabledRowState);

        holder.specialtiesNoDataFoundSection.setBackgroundResource(disabledRowState);
		holder.specialtiesNoDataFound.setBackgroundResource(R.drawable.icon_data_row_secondary_selection_disabled);

		return convertView;
	}

	/**
	 * Returns 0 until a load has cached this group's children; after that it returns at least 2,
	 * for example 3 charges and 0 specialties give 3 + 1 = 4.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);

		if (supervisionStatusDisplay == null || children == null || children.get(supervisionStatusDisplay.referenceKey.id) == null) {
          return 0;
        }
        else {
			return getChargeChildrenCount(groupPosition) + getSpecialtyChildrenCount(groupPosition);
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Positions index parentList directly; an out-of-range position throws from the list.
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group position doubles as its id.
		return groupPosition;
	}

	/**
	 * Binds one group row and rewires its click handlers on every bind, because the captured
	 * position and expanded state change as rows are recycled.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, unlike child rows, which are inflated against the list.
			convertView = infalInflater.inflate(R.layout.chargeinformation_supervisionstatus_display_list_item, null);
			ParentViewHolder holder = new ParentViewHolder();
            holder.openTextView = (TextView)convertView.findViewById(R.id.openTextView);
            holder.closedTextView = (TextView)convertView.findViewById(R.id.closedTextView);
            holder.supervisionStatusTextView = (TextView)convertView.findViewById(R.id.supervisionStatusTextView);
			holder.startDateTextView = (TextView)convertView.findViewById(R.id.startDateTextView);
			holder.tddTextView = (TextView)convertView.findViewById(R.id.tddTextView);
			holder.sddTextView = (TextView)convertView.findViewById(R.id.sddTextView);
			holder.tddSddTextView = (TextView)convertView.findViewById(R.id.tddSddTextView);
			holder.primaryTextView = (TextView)convertView.findViewById(R.id.primaryTextView);
			holder.workUnitTextView = (TextView)convertView.findViewById(R.id.workUnitTextView);
			holder.caseManagerTextView = (TextView)convertView.findViewById(R.id.caseManagerTextView);
			holder.supervisionModifierTextView = (TextView)convertView.findViewById(R.id.supervisionModifierTextView);
			holder.endDateTextView = (TextView)convertView.findViewById(R.id.endDateTextView);
			holder.changeReasonTextView = (TextView)convertView.findViewById(R.id.changeReasonTextView);
			holder.endDateLayout = (LinearLayout)convertView.findViewById(R.id.endDateLayout);
			holder.changeReasonLayout = (LinearLayout)convertView.findViewById(R.id.changeReasonLayout);
			holder.supervisionModifierLayout = (LinearLayout)convertView.findViewById(R.id.supervisionModifierLayout);
			holder.caseManagerLayout = (LinearLayout)convertView.findViewById(R.id.caseManagerLayout);
			holder.workUnitLayout = (LinearLayout)convertView.findViewById(R.id.workUnitLayout);
			holder.primaryLayout = (LinearLayout)convertView.findViewById(R.id.primaryLayout);
			holder.tddSddLayout = (LinearLayout)convertView.findViewById(R.id.tddSddLayout);
			holder.sddLayout = (LinearLayout)convertView.findViewById(R.id.sddLayout);
			holder.tddLayout = (LinearLayout)convertView.findViewById(R.id.tddLayout);
			holder.publicRecordSection = (LinearLayout)convertView.findViewById(R.id.publicRecordSection);
            holder.expandChildButtonSection = (LinearLayout)convertView.findViewById(R.id.expandChildButtonSection);
			holder.expandChildButton = (Button) convertView.findViewById(R.id.expandChildButton);
			holder.dataSection = (HorizontalFlowLayout) convertView.findViewById(R.id.dataSection);
			convertView.setTag(holder);
		}
		// Declared final so the anonymous listeners below can reach the row's button.
		final ParentViewHolder holder = (ParentViewHolder) convertView.getTag();

		final SupervisionStatusDisplay supervisionStatusDisplay = parentList.get(groupPosition);
		final ReferenceKey supervisionStatusReferenceKey = supervisionStatusDisplay.referenceKey;
		holder.supervisionStatusTextView.setText(supervisionStatusDisplay.supervisionStatus);
		holder.startDateTextView.setText(formatService.formatDate(supervisionStatusDisplay.startDate));
		holder.primaryTextView.setText(supervisionStatusDisplay.primarySupervisionStatusDescription);
		holder.workUnitTextView.setText(supervisionStatusDisplay.workUnitName);
		holder.caseManagerTextView.setText(supervisionStatusDisplay.caseManagerFullName);
		holder.supervisionModifierTextView.setText(supervisionStatusDisplay.supervisionModifier);
		holder.endDateTextView.setText(formatService.formatDate(supervisionStatusDisplay.endDate));
		holder.changeReasonTextView.setText(supervisionStatusDisplay.changeReason);

		// Tapping the data area opens the add/edit dialog for this status, keyed by its reference
		// key id.
		holder.dataSection.setOnClickListener(SupervisionStatus_OnClick(supervisionStatusReferenceKey));
        // The button strip color alternates with group parity, in step with the data row drawable
        // on the next line.
        holder.expandChildButtonSection.setBackgroundColor(this.context.getApplicationContext().getResources().getColor(groupPosition  % 2 == 0 ? R.color.normal_stroke : R.color.alternate_stroke));
		holder.dataSection.setBackgroundResource(groupPosition % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);

        // The adapter keeps this list view for later expand, collapse and select calls.
        listView = (ExpandableListView) parent;
		// Consuming every group click stops the list's built-in expand toggle, so children appear
		// only after the button's load has cached them.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return true;
			}
		});

        // Tapping anywhere in the button strip forwards to the button, so the strip and the button
        // act the same.
        holder.expandChildButtonSection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            holder.expandChildButton.performClick();
            }
        });

		// isExpanded is the state captured when this row was bound; expanding or collapsing
		// rebinds the row and refreshes it.
		holder.expandChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExpanded) {
                    // Expansion goes through a fetch, and onSuccess expands the group once the
                    // result is cached.
                    load(groupPosition, isExpanded);
                }
                else {
                    // Collapsing needs no data, so it happens at once without a request.
                    listView.collapseGroup(groupPosition);
                }
            }
        });

        // The button's icon and text reflect the current state: minus when expanded, plus when
        // collapsed.
        if (isExpanded)  {
          holder.expandChildButton.setBackgroundResource(R.drawable.icon_expandminus);
          holder.expandChildButton.setText("-");
        }
        else {
          holder.expandChildButton.setBackgroundResource(R.drawable.icon_expand);
          holder.expandChildButton.setText("+");
        }

        // The first open group drawn stores its position in open and keeps the label; any other
        // position then hides it. For example, if group 0 is open it shows the label, and open
        // group 2 drawn later hides it.
        if ((open != -1 && open != groupPosition) || supervisionStatusDisplay.endDate != null) {
            holder.openTextView.setVisibility(View.GONE);
        }
        else {
            holder.openTextView.setVisibility(View.VISIBLE);
            open = groupPosition;
        }

        // Mirrors the open label logic for closed records, those with an end date, using the
        // closed field.
        if ((closed != -1 && closed != groupPosition) || supervisionStatusDisplay.endDate == null) {
            holder.closedTextView.setVisibility(View.GONE);
        }
        else {
            holder.closedTextView.setVisibility(View.VISIBLE);
            closed = groupPosition;
        }

        // A null end date marks an open record, which shows its release dates and assignment
        // fields but not the end date.
        if (supervisionStatusDisplay.endDate == null) {
            // show open rows
            if (supervisionStatusDisplay.tddOrSdd != null)    {
                // T selects the TDD layout and S selects the SDD layout; any other value falls
                // back to the combined TDD/SDD layout.
                if (supervisionStatusDisplay.tddOrSdd.equals("T")) {
                    holder.tddSddLayout.setVisibility(View.GONE);
                    holder.sddLayout.setVisibility(View.GONE);
                    holder.tddLayout.setVisibility(View.VISIBLE);
                    holder.tddTextView.setText(supervisionStatusDisplay.tddSddDisplay);
                }
                else if (supervisionStatusDisplay.tddOrSdd.equals("S")) {
                    holder.tddSddLayout.setVisibility(View.GONE);
                    holder.sddLayout.setVisibility(View.VISIBLE);
                    holder.tddLayout.setVisibility(View.GONE);
                    holder.sddTextView.setText(supervisionStatusDisplay.tddSddDisplay);
                }
                else {
                    // Unrecognised tddOrSdd values show the combined field with the display text
                    // as given.
                    holder.tddSddLayout.setVisibility(View.VISIBLE);
                    holder.tddSddTextView.setText(supervisionStatusDisplay.tddSddDisplay);
                    holder.sddLayout.setVisibility(View.GONE);
                    holder.tddLayout.setVisibility(View.GONE);
                }
            }  else {
                // A null tddOrSdd is treated like an unrecognised value and shows the combined
                // field.
                holder.tddSddLayout.setVisibility(View.VISIBLE);
                holder.tddSddTextView.setText(supervisionStatusDisplay.tddSddDisplay);
                holder.sddLayout.setVisibility(View.GONE);
                holder.tddLayout.setVisibility(View.GONE);
            }
            holder.primaryLayout.setVisibility(View.VISIBLE);
            holder.workUnitLayout.setVisibility(View.VISIBLE);
            holder.caseManagerLayout.setVisibility(View.VISIBLE);
            holder.supervisionModifierLayout.setVisibility(View.VISIBLE);
            holder.endDateLayout.setVisibility(View.GONE);
        } else {
            // show closed rows
            holder.tddSddLayout.setVisibility(View.GONE);
            // Closed records hide every date and assignment field except the end date.
            holder.sddLayout.setVisibility(View.GONE);
            holder.tddLayout.setVisibility(View.GONE);
            holder.primaryLayout.setVisibility(View.GONE);
            holder.workUnitLayout.setVisibility(View.GONE);
            holder.caseManagerLayout.setVisibility(View.GONE);
            holder.supervisionModifierLayout.setVisibility(View.GONE);
            holder.endDateLayout.setVisibility(View.VISIBLE);
        }

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Rebuilds the retrieval service from the given activity, replacing the one made in the
     * constructor.
     */
    public void onAttach(Activity activity) {
        this.chargeSpecialtyRetrievalService = new SupervisionStatusService(activity);
    }

    /**
     * After the base class handles the expansion, the group becomes the list's selection, which
     * moves the list to the newly opened group.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        listView.setSelectedGroup(groupPosition);
    }

    /**
     * Starts a background fetch of one group's children; onSuccess then caches the result and
     * toggles the group.
     */
    private void load(int groupPosition, boolean isExpanded) {
        
        // Only one fetch runs at a time, so taps made while a load is pending are ignored.
        if (childLoadTask != null) {
            return;
        }

        SupervisionStatusDisplay supervisionStatusDisplay = (SupervisionStatusDisplay) getGroup(groupPosition);

        // Groups without a reference key cannot be fetched and stay collapsed.
        if (supervisionStatusDisplay.referenceKey != null) {
            ChildLoadRequest request = new ChildLoadRequest();
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

            if (selectedOffenderInformation != null) {
                request.offenderCode = selectedOffenderInformation.offenderCode;
            }

            // Called only from the collapsed branch of the button listener, so this is false and
            // onSuccess expands the group.
            request.isExpanded = isExpanded;
            request.parentPosition = groupPosition;
            request.parentReferenceKey = supervisionStatusDisplay.referenceKey;
            
            // The field is set before execute, closing the gate before any second tap can arrive.
            childLoadTask = new ChildLoadTask();
            childLoadTask.execute(request);
        }
    }

    /**
     * Each bind makes a new listener holding that group's reference key; nothing opens when no
     * offender is selected.
     */
    private View.OnClickListener SupervisionStatus_OnClick(final ReferenceKey supervisionStatusReferenceKey) {

        return (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

                if (selectedOffenderInformation != null) {
					showDialog("addEdit", new SupervisionStatusAddEditFragment().initialize(selectedOffenderInformation.offenderCode, supervisionStatusReferenceKey.id));
                }
            }
        });
    }

    /**
     * One shared listener shape for charge rows; the charge is found from the clicked view's id,
     * which getChildView sets to the charge's reference key id.
     */
    private View.OnClickListener SupervisionCharge_OnClick() {

        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                int key = v.getId();

                // Walks from the charge to its parent through the maps: chargeList gives
                // supervisionStatusId, children gives that parent's cached response, and the
                // response gives the group position.
                if (selectedOffenderInformation != null && chargeList.get(key) != null && chargeList.get(key).supervisionStatusId != null && children.get(chargeList.get(key).supervisionStatusId) != null) {
                    // The parent position stored at fetch time is used as an index into
                    // parentList.
                    SupervisionStatusDisplay supervisionStatus = (SupervisionStatusDisplay)getGroup(children.get(chargeList.get(key).supervisionStatusId).parentPosition);
                    if (supervisionStatus != null) {
                        // The parent's status text and formatted start date are passed as the
                        // origin values for the charge dialog.
                        String originId = supervisionStatus.supervisionStatus;
                        String originStartDate = formatService.formatDate(supervisionStatus.startDate);
                        showDialog("addEdit", new SupervisionChargeAddEditFragment().initialize(originId, originStartDate, selectedOffenderInformation.offenderCode, key));
                    }
                }
            }
        });

    }

    /**
     * Same lookup chain as the charge listener, through specialtyList, for specialty rows.
     */
    private View.OnClickListener SupervisionSpecialty_OnClick() {

            return (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                    int key = v.getId();

                    // All four conditions must hold before the parent group is read, so an
                    // uncached or unknown specialty opens nothing.
                    if (selectedOffenderInformation != null && specialtyList.get(key) != null && specialtyList.get(key).supervisionStatusId != null && children.get(specialtyList.get(key).supervisionStatusId) != null) {
                        SupervisionStatusDisplay supervisionStatus = (SupervisionStatusDisplay)getGroup(children.get(specialtyList.get(key).supervisionStatusId).parentPosition);
                        if (supervisionStatus != null) {
                            String originId = supervisionStatus.supervisionStatus;
                            String originStartDate = formatService.formatDate(supervisionStatus.startDate);
                            showDialog("addEdit", new SupervisionSpecialtyAddEditFragment().initialize(originId, originStartDate, selectedOffenderInformation.offenderCode, key));
                        }
                    }
                }
            });

        }

        /**
         * Shows the dialog under dialogName, first removing any fragment already holding that tag
         * in the same transaction and adding the transaction to the back stack.
         */
        private void showDialog(String dialogName, DialogFragment dialog) {
            // Nothing is shown unless a manager was given to the constructor and a
            // DashboardActivity can be resolved.
            if (manager == null || getContext() == null) return;

            // The stored manager is replaced with the resolved activity's own fragment manager.
            manager = getContext().getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag(dialogName);
            if (prev != null) {
                ft.remove(prev);
            }
            // Added to the back stack with no name, so Back pops this dialog transaction.
            ft.addToBackStack(null);
            if (prev== null ||  prev.getTag() != dialogName) dialog.show(ft, dialogName);
    }

}
