/*
 * Backs an expandable list in which each group row shows one address record and each child row
 * shows one phone number for that address. Phones are not loaded with the addresses. The expand
 * button calls load, which fetches the phones over the web, stores them in the children map keyed
 * by the address reference id, and then expands the group so that getChildrenCount and
 * getChildView can read them. Tapping an address row, a phone row or the add button opens an
 * add/edit dialog through showDialog. A "refresh" message from that dialog then reloads either
 * every address or just the affected group's phones. listView is captured in getGroupView, so the
 * handlers and onGroupExpanded need at least one group view to have been drawn.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.mobile.layout.HorizontalFlowLayout;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressInformationDisplayAdapter<A> extends BaseExpandableListAdapter {

    /**
     * A single static instance is shared by every adapter and turns the residency dates and the
     * forwarding flag into display text in getGroupView.
     */
    private static final FormatService formatService = new FormatService();

    /**
     * The complete list of parent items for the address information panel.
     */
    private final List<AddressInformationDisplay> parentList;

    /**
     * The address information panel container
     */
    private ExpandableListView listView = null;

    /**
     * An inflater for displaying views
     */
    private final LayoutInflater inflater;

    /**
     * The context from which the expandable list view was created.
     */
    private final Context context;

    /**
     * The utility service
     */
    private final UtilityService utilityService;

    /**
     * The fragment manager instance for displaying "add/edit" dialogs.
     */
    private FragmentManager manager;

    /**
     * Holds all the child lists associated to the parent object in the List.
     */
    private final Map<Integer, AddressPhoneListContainer> children = new HashMap<Integer, AddressPhoneListContainer>();

    /**
     * Constructs a new AddressInformationDisplayAdapter object.
     *
     * @param context    The application context
     * @param parentList The parent items in the application
     */
    public AddressInformationDisplayAdapter(FragmentManager manager, Context context, List<AddressInformationDisplay> parentList) {
        this.context = context;
        this.parentList = parentList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.utilityService = UtilityService.getInstance(context);
        // Every adapter built here registers itself, including the new adapters that
        // ParentDialogFragmentDismissHandler creates on each refresh.
        this.utilityService.getEventBus().register(this);
        this.manager = manager;
    }

    /**
     * Appends to the same list object given to the constructor, so the caller's list grows too.
     * The list view shows the new rows only after notifyDataSetChanged is called.
     */
    public void addAll(List<AddressInformationDisplay> list) {
        this.parentList.addAll(list);
    }

    /**
     * Builds a listener for one address. It opens the address add/edit fragment for that address
     * id with a ParentDialogFragmentDismissHandler, so a "refresh" from the dialog reloads the
     * whole address list. When no offender is selected the tap does nothing.
     */
    private View.OnClickListener AddressInformation_OnClick(final ReferenceKey addressInformationReferenceKey) {
        return new View.OnClickListener() {
            public void onClick(View v) {

                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                if(selectedOffenderInformation != null) {
                    showDialog(
                            "addEdit",
                            new AddressInformationAddEditFragment().initialize(
                                    new ParentDialogFragmentDismissHandler(),
                                    selectedOffenderInformation.offenderCode,
                                    addressInformationReferenceKey.id
                            )
                    );
                }
            }
        };
    }

    /**
     * The phone id is not captured here but read from the clicked view's id when the tap happens.
     * The parent key and group position are handed to the dialog together with a
     * ChildDialogFragmentDismissHandler, so that a refresh reloads only this group.
     */
    private View.OnClickListener PhoneNumber_OnClick(final ReferenceKey parentReferenceKey, final int parentPosition) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                // Works because getChildView sets the id of each phone row's data section to that
                // phone's reference id.
                int addressPhoneId = v.getId();

                if(selectedOffenderInformation != null) {
                    showDialog(
                            "addEdit",
                            new AddressPhoneAddEditFragment().initialize(
                                    new ChildDialogFragmentDismissHandler(),
                                    selectedOffenderInformation.offenderCode,
                                    addressPhoneId,
                                    parentReferenceKey,
                                    parentPosition
                            )
                    );
                }
            }
        };
    }

    /**
     * Gets the attached activity.
     */
    private DashboardActivity getActivity() {
        // The context must be either the DashboardActivity itself or a ContextWrapper whose base
        // context is one. For any other context the cast throws ClassCastException.
        if(getContext() instanceof DashboardActivity) {
            return (DashboardActivity)getContext();
        } else {
            return (DashboardActivity)((ContextWrapper)getContext()).getBaseContext();
        }
    }

    /**
     * Creates and returns an API client for {@link AddressInformationClient}.
     */
    private AddressInformationClient getAddressInformationClient() {
        // A new client is built on every call, using the root URL held by the utility service and
        // an interceptor and context tied to the current activity.
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(AddressInformationClient.class);
    }

    /**
     * Creates and returns an API client for {@link AddressPhoneClient}.
     */
    private AddressPhoneClient getAddressPhoneClient() {
        // Built the same way as the address client but for the phone endpoints; load uses it each
        // time a group's phones are fetched.
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(AddressPhoneClient.class);
    }

    /**
     * Gets the dashboard activity object that this adapter is attached to.
     */
    public DashboardActivity getDashboardActivity() {
        return getActivity();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public Object getGroup(int groupPosition) {
        return this.parentList.get(groupPosition);
    }

    /** {@inheritDoc} */
    @Override
    public int getGroupCount() {
        return this.parentList.size();
    }

    /** {@inheritDoc} */
    @Override
    public long getGroupId(int groupPosition) {
        // The group id is simply the position, so an address's id is its index in parentList.
        return groupPosition;
    }

    /**
     * Caches the group row's subviews in the row's tag so that a recycled row can be rebound
     * without calling findViewById again.
     */
    public static class ViewHolder {
        public int position;
        TextView addressLine1TextView;
        TextView cityTextView;
        TextView stateTextView;
        TextView zipCodeTextView;
        TextView countyTextView;
        TextView startDateTextView;
        TextView endDateTextView;
        TextView forwardingTextView;
        LinearLayout expandChildButtonSection;
        Button expandChildButton;
        HorizontalFlowLayout dataSection;
        LinearLayout existingChildItemsSection;
    }

    /** {@inheritDoc} */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // Only a newly inflated row needs its holder built; a recycled convertView already carries
        // one in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coreoffenderinfo_addressinformation_display_list_item, null);

            //Find views
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.addressLine1TextView = (TextView)convertView.findViewById(R.id.addressLine1TextView);
            viewHolder.cityTextView = (TextView)convertView.findViewById(R.id.cityTextView);
            viewHolder.stateTextView = (TextView)convertView.findViewById(R.id.stateTextView);
            viewHolder.zipCodeTextView = (TextView)convertView.findViewById(R.id.zipCodeTextView);
            viewHolder.countyTextView = (TextView)convertView.findViewById(R.id.countyTextView);
            viewHolder.startDateTextView = (TextView)convertView.findViewById(R.id.startDateTextView);
            viewHolder.endDateTextView = (TextView)convertView.findViewById(R.id.endDateTextView);
            viewHolder.forwardingTextView = (TextView)convertView.findViewById(R.id.forwardingTextView);
            viewHolder.expandChildButtonSection = (LinearLayout)convertView.findViewById(R.id.expandChildButtonSection);
            viewHolder.expandChildButton = (Button)convertView.findViewById(R.id.expandChildButton);
            viewHolder.dataSection = (HorizontalFlowLayout)convertView.findViewById(R.id.dataSection);
            viewHolder.existingChildItemsSection = (LinearLayout)convertView.findViewById(R.id.existingChildItemsSection);
            convertView.setTag(viewHolder);
        }

        //Populate the table
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        // Every field is rebound on each call, because a recycled row may have been showing a
        // different address.
        AddressInformationDisplay addressInformationDisplay = this.parentList.get(groupPosition);
        final ReferenceKey referenceKey = addressInformationDisplay.referenceKey;
        holder.addressLine1TextView.setText(addressInformationDisplay.address1);
        holder.cityTextView.setText(addressInformationDisplay.city);
        holder.stateTextView.setText(addressInformationDisplay.state);
        holder.zipCodeTextView.setText(addressInformationDisplay.zipCode);
        holder.countyTextView.setText(addressInformationDisplay.county);
        holder.startDateTextView.setText(formatService.formatDate(addressInformationDisplay.residencyStartDate));
        holder.endDateTextView.setText(formatService.formatDate(addressInformationDisplay.residencyEndDate));
        holder.forwardingTextView.setText(formatService.formatBoolean(addressInformationDisplay.forwardingAddress));

        //Bind to the address information click event
        holder.dataSection.setOnClickListener(AddressInformation_OnClick(referenceKey));

        //Set the expand collection background color.
        holder.expandChildButtonSection.setBackgroundColor(context.getApplicationContext().getResources().getColor((groupPosition % 2 == 0) ? R.color.normal_stroke : R.color.alternate_stroke));

        //Alternate the parent row background.
        holder.dataSection.setBackgroundResource((groupPosition % 2 == 0) ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);

        //Save the reference to the listview so we can expand/contract child items.
        this.listView = (ExpandableListView)parent;

        //Ensure groups cannot be clicked.
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        //"Always" raise the click event of the expand collapse button.  This ensures that a user can
        //expand/contract the child list from all areas of the parent list item object.
        holder.expandChildButtonSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the tap to the button so that one expand/collapse path runs whichever
                // part of the section is touched.
                holder.expandChildButton.performClick();
            }
        });

        //Set the expand collapse button on click.
        holder.expandChildButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isExpanded is the value captured when this row was last bound. A collapsed group
                // is not expanded directly: load fetches the phones and expands the group only
                // when they arrive. An expanded group collapses with no network call.
                if(isExpanded == false) {
                    //If the child list is collapsed, then we need to load the child objects.
                    load(groupPosition, isExpanded);
                } else {
                    //If the child list is expanded, then all we need to do is collapse.
                    listView.collapseGroup(groupPosition);
                }
            }
        });

        //Set the expand collapse button background and text
        if(isExpanded) {
            // The button face follows the bound state: "-" with the minus drawable when expanded,
            // "+" otherwise.
            holder.expandChildButton.setBackgroundResource(R.drawable.icon_expandminus);
            holder.expandChildButton.setText("-");
        } else {
            holder.expandChildButton.setBackgroundResource(R.drawable.icon_expand);
            holder.expandChildButton.setText("+");
        }

        return convertView;
    }

    /**
     * Caches the child row's subviews. One layout serves both a real phone row and the placeholder
     * row shown when an address has no phones.
     */
    public static class  ChildViewHolder {
        LinearLayout addressPhoneSection;
        HorizontalFlowLayout dataSection;
        LinearLayout emptyPhonesHeaderSection;
        LinearLayout emptyPhonesSection;
        LinearLayout emptyPhonesNoDataFoundSection;
        LinearLayout phonesHeaderSection;
        LinearLayout phonesNoDataFoundSection;
        TextView phonesNoDataFound;
        Button addAddressPhoneButton;
        TextView phoneTypeTextView;
        TextView phoneNumberTextView;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Object> getChild(int groupPosition, int childPosition) {

        // Init
        Map<String, Object> childMap = new HashMap<String, Object>();
        // Returns a map holding the phone under the key "AddressPhone", or null when there is no
        // phone at this position. Example: for an address whose fetched list holds 3 phones, child
        // 2 maps to list.get(2). For an address whose fetched list is empty, the count is padded
        // to 1 but no phones exist, so child 0 yields null and is drawn as the placeholder.
        AddressInformationDisplay addressInformationDisplay = (AddressInformationDisplay) getGroup(groupPosition);

        //Return the appropriate child depending on a bunch of criteria.
        if (addressInformationDisplay != null && children != null && children.get(addressInformationDisplay.referenceKey.id) != null) {
            //1st Check - Phone data exists?  Yes, return the phone reference.
            if(phoneChildrenExist(groupPosition) == true &&
                    childPosition < getPhoneChildrenCount(groupPosition) &&
                    children.get(addressInformationDisplay.referenceKey.id).list.size() > 0
                    ) {
                AddressPhoneDisplay addressPhoneDisplay = children.get(addressInformationDisplay.referenceKey.id).list.get(childPosition);
                childMap.put("AddressPhone", addressPhoneDisplay);
            } else {
                childMap.put("AddressPhone", null);
            }
        } else {
            childMap.put("AddressPhone", null);
        }

        if(childMap.get("AddressPhone") != null) {
            return childMap;
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /** {@inheritDoc} */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup viewGroup) {

        final AddressInformationDisplay addressInformationDisplay = (AddressInformationDisplay)getGroup(groupPosition);
        // b is null for the placeholder row and for groups whose phones have not been loaded.
        Map<String, Object> b = this.getChild(groupPosition, childPosition);

        AddressPhoneDisplay addressPhoneDisplay = null;

        if(b != null) {
            addressPhoneDisplay = (AddressPhoneDisplay)b.get("AddressPhone");
        }

        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // view attaches the row itself.
            convertView = inflater.inflate(R.layout.coreoffenderinfo_addressphone_display_list_item, viewGroup, false );

            final ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.dataSection = (HorizontalFlowLayout)convertView.findViewById(R.id.dataSection);

            childViewHolder.phonesNoDataFound = (TextView)convertView.findViewById(R.id.phonesNoDataFound);
            childViewHolder.phonesNoDataFoundSection = (LinearLayout)convertView.findViewById(R.id.phonesNoDataFoundSection);

            childViewHolder.addressPhoneSection = (LinearLayout)convertView.findViewById(R.id.addressPhoneSection);
            childViewHolder.emptyPhonesHeaderSection = (LinearLayout)convertView.findViewById(R.id.emptyPhonesHeaderSection);
            childViewHolder.emptyPhonesSection = (LinearLayout)convertView.findViewById(R.id.emptyPhonesSection);
            childViewHolder.emptyPhonesNoDataFoundSection = (LinearLayout)convertView.findViewById(R.id.emptyPhonesNoDataFoundSection);
            childViewHolder.phonesHeaderSection = (LinearLayout)convertView.findViewById(R.id.phonesHeaderSection);
            childViewHolder.addAddressPhoneButton = (Button)convertView.findViewById(R.id.addAddressPhoneButton);
            childViewHolder.phoneTypeTextView = (TextView)convertView.findViewById(R.id.phoneTypeTextView);
            childViewHolder.phoneNumberTextView = (TextView)convertView.findViewById(R.id.phoneNumberTextView);
            convertView.setTag(childViewHolder);
        }

        //Populate the data
        ChildViewHolder holderChild = (ChildViewHolder)convertView.getTag();

        //Refresh the data
        if(holderChild != null && b != null && addressPhoneDisplay != null) {
            holderChild.addressPhoneSection.setVisibility(View.VISIBLE);
            // PhoneNumber_OnClick reads this id back to learn which phone was tapped.
            holderChild.dataSection.setId(addressPhoneDisplay.referenceKey.id);
            holderChild.dataSection.setOnClickListener(this.PhoneNumber_OnClick(addressInformationDisplay.referenceKey, groupPosition));

            // Phone rows stripe by child position, while the empty-state sections below stripe by
            // group position.
            holderChild.dataSection.setBackgroundResource((childPosition % 2 == 0) ? R.drawable.icon_data_row_secondary : R.drawable.icon_data_row_secondary_alternate);
            holderChild.phoneTypeTextView.setText(addressPhoneDisplay.phoneType);
            holderChild.phoneNumberTextView.setText(addressPhoneDisplay.phoneNumber);

        } else {
            holderChild.addressPhoneSection.setVisibility(View.GONE);
        }

        //Header info
        View phonesHeaderSection = holderChild.phonesHeaderSection;

        // Only the first child row of a group shows the column header, so the header appears once
        // above the phone rows.
        if(childPosition == 0) {
            phonesHeaderSection.setVisibility(View.VISIBLE);
        } else {
            phonesHeaderSection.setVisibility(View.GONE);
        }

        //Bottom data notification
        if(phoneChildrenExist(groupPosition) == false && childPosition < this.getPhoneChildrenCount(groupPosition)) {
            holderChild.phonesNoDataFoundSection.setVisibility(View.VISIBLE);
        } else {
            holderChild.phonesNoDataFoundSection.setVisibility(View.GONE);
        }

        //Add button
        //with our listener
        holderChild.addAddressPhoneButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                if(selectedOffenderInformation != null) {
                    showDialog(
                            "addEdit",
                            new AddressPhoneAddEditFragment().initialize(
                                    new ChildDialogFragmentDismissHandler(),
                                    selectedOffenderInformation.offenderCode,
                                    0,
                                    addressInformationDisplay.referenceKey,
                                    groupPosition
                            )
                    );
                }
            }
        });

        View eHeadersView = holderChild.emptyPhonesHeaderSection;
        // These empty-state sections use the group's parity so that they match the stripe of the
        // address row above them.
        eHeadersView.setBackgroundResource((groupPosition % 2 == 0) ? R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        View eDataView = holderChild.emptyPhonesSection;
        eDataView.setBackgroundResource((groupPosition % 2 == 0) ? R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        View empNoDataSection = holderChild.emptyPhonesNoDataFoundSection;
        empNoDataSection.setBackgroundResource((groupPosition % 2 == 0) ? R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        TextView textView = holderChild.phonesNoDataFound;
        // The no-data text always uses the same secondary drawable, whatever the group's parity.
        textView.setBackgroundResource(R.drawable.icon_data_row_secondary_selection_disabled);

        return convertView;
    }

    /** {@inheritDoc} */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Stays 0 until load has stored a container for this address, so a group shows no children
        // before its fetch. After that the count is at least 1: an empty list gives 1 (the
        // placeholder row) and 4 phones give 4.
        AddressInformationDisplay addressInformationDisplay = (AddressInformationDisplay) getGroup(groupPosition);

        if (addressInformationDisplay != null && children != null && children.get(addressInformationDisplay.referenceKey.id) != null) {
            return getPhoneChildrenCount(groupPosition);
        } else {
            return 0;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Selects the newly expanded group so the list moves it into view. This relies on listView
        // having been set by getGroupView.
        super.onGroupExpanded(groupPosition);
        // select the expanded group
        this.listView.setSelectedGroup(groupPosition);
    }
    /**
     * Returns the count of the child items for the group position.  A user needs
     * to be able to add items.  So if there are none, 1 is returned to display
     * only to add.
     */
    private int getPhoneChildrenCount(int groupPosition) {
        // Also returns 1 when nothing has been loaded for this address. getChildrenCount checks
        // for a stored container before calling this, so unloaded groups still report 0.
        AddressInformationDisplay addressInformationDisplay = (AddressInformationDisplay) getGroup(groupPosition);
        Integer result = 0;
        if (addressInformationDisplay != null && children != null && children.get(addressInformationDisplay.referenceKey.id) != null) {
            result = children.get(addressInformationDisplay.referenceKey.id).list.size();
        }

        // Example: a fetched list of 0 phones gives 1, and one of 2 phones gives 2.
        return (result == 0) ? 1 : result;
    }

    /**
     * Checks to see if phone child data exists.
     */
    private boolean phoneChildrenExist(int groupPosition) {
        // Unlike getPhoneChildrenCount, this reports the real state: false both when nothing has
        // been loaded and when the loaded list is empty.
        AddressInformationDisplay addressInformationDisplay = (AddressInformationDisplay)getGroup(groupPosition);
        Integer result = 0;

        if(addressInformationDisplay != null) {
            if (children != null && children.get(addressInformationDisplay.referenceKey.id) != null) {
                result = children.get(addressInformationDisplay.referenceKey.id).list.size();
            }
        }

        return (result > 0) ? true : false;
    }

    /**
     * Loads child objects into memory.
     *
     * @param parentPosition The parent position object.
     */
    private void load(final int parentPosition, final boolean isExpanded) {
        // When the address has no reference key or no offender is selected, nothing is fetched and
        // the group stays collapsed.
        final AddressInformationDisplay addressInfo = (AddressInformationDisplay) getGroup(parentPosition);
        if(addressInfo.referenceKey != null && utilityService.getSelectedOffenderInformation() != null) {
            // The fetch is asynchronous, so the group opens only when the response arrives.
            // Failures go to ErrorHandlingCallback and leave the group as it was.
            getAddressPhoneClient().EnumerateDisplayByAddressInformationIdd(utilityService.getSelectedOffenderInformation().offenderCode, addressInfo.referenceKey.id).enqueue(new ErrorHandlingCallback<AddressPhoneListContainer>() {
                @Override
                public void success(AddressPhoneListContainer addressPhoneListContainer) {
                    if(getActivity() != null && addressPhoneListContainer != null) {
                        // The response replaces any earlier list for this address before the group
                        // is expanded, so the counts and rows drawn on expansion read the new
                        // data. Both callers pass false for isExpanded, so on success the group is
                        // expanded.
                        children.put(addressInfo.referenceKey.id, addressPhoneListContainer);
                        if (isExpanded) {
                            listView.collapseGroup(parentPosition);
                        } else {
                            listView.expandGroup(parentPosition);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no manager was given to the constructor. Otherwise it switches to the
     * activity's fragment manager and removes any fragment already shown under the same tag within
     * the same transaction. Every caller uses the tag "addEdit", so opening a dialog replaces the
     * one before it.
     */
    private void showDialog(String tag, DialogFragment newFragment) {
        if(manager != null && this.getContext() != null) {
            manager = this.getContext().getFragmentManager();
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }
            // Recording the transaction on the back stack lets Back pop the dialog and undo the
            // removal done in the same transaction.
            ft.addToBackStack(null);

            // Create and show the dialog.
            if (prev != null && prev.getTag() == tag) {
                //Don't do anything because the dialog is opened.
            } else {
                // show adds the fragment to the prepared transaction and commits it, so the
                // removal above and the new dialog take effect together.
                newFragment.show(ft, tag);
            }
        }
    }

    /**
     * Resolves the activity from the context in the same way as getActivity; any other kind of
     * context makes the cast throw ClassCastException.
     */
    private DashboardActivity getContext() {
        if(this.context instanceof DashboardActivity) {
            return (DashboardActivity)this.context;
        } else {
            return (DashboardActivity)((ContextWrapper)this.context).getBaseContext();
        }
    }

    private FragmentManager getFragmentManager() {

        if(getActivity() != null) {
            return this.getActivity().getFragmentManager();
        } else {
            return null;
        }
    }

    /**
     * Parent dialog event handler
     */
    public class ParentDialogFragmentDismissHandler extends Handler {
        /**
         * Only the adapter creates these handlers; each one is passed to an address add/edit
         * fragment.
         */
        private ParentDialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message mesg)
        {
            super.handleMessage(mesg);

            //Force a reload of the entire list
            if(mesg == null || mesg.obj == null || getActivity() == null || utilityService == null || utilityService.getSelectedOffenderInformation() == null) {
                return;
            } else if(mesg.obj.toString().equals("refresh")) {

                //Reload data
                getAddressInformationClient().EnumerateDisplayByOffenderCode(utilityService.getSelectedOffenderInformation().offenderCode).enqueue(new ErrorHandlingCallback<AddressInformationListContainer>() {
                    @Override
                    public void success(AddressInformationListContainer addressInformationListContainer) {
                        if (getActivity() != null && addressInformationListContainer != null) {
                            // A new adapter replaces this one instead of the current list being
                            // updated. The new adapter starts with an empty children map, so every
                            // group reports no children until its phones are fetched again.
                            AddressInformationDisplayAdapter<A> ai = new AddressInformationDisplayAdapter<A>(manager, context, addressInformationListContainer.list);
                            listView.setAdapter(ai);
                        }
                    }
                });
            }

        }
    }

    /**
     * Subclasses supply only success. All three failure paths are handled the same way for every
     * request this adapter makes.
     */
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {
        private ErrorHandlingCallback() {}

        @Override
        public void error(Throwable e)
        {
            // Shows the exception's own message as a long toast.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void validationError(ValidationException e)
        {
            // Validation failures get a dialog attached to the current activity rather than a
            // toast.
            ValidationExceptionDialog.show(getActivity(), e);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException e) {
            // When the exception carries no messages the failure is dropped and nothing is shown.
            if(e.getMessages() != null) {
                Toast.makeText(context, e.getMessages().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Child dialog event handler.
     */
    public class ChildDialogFragmentDismissHandler extends Handler {
        /**
         * Only the adapter creates these handlers; each one is passed to a phone add/edit
         * fragment.
         */
        private ChildDialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message mesg)
        {
            super.handleMessage(mesg);

            //Reload the child list of the affected group
            if(mesg == null || mesg.obj == null || getActivity() == null) {
                return;
            } else if(mesg.obj.toString().equals("refresh")) {
                // The group position is carried in arg1 and has to match the position the dialog
                // was initialized with, or the wrong group is reloaded.
                int parentPosition = mesg.arg1;
                // The group is collapsed first and then loaded with isExpanded false, so it
                // reopens with the fresh phone list once the fetch succeeds.
                listView.collapseGroup(parentPosition);
                load(parentPosition, false);
            }
        }
    }
}
