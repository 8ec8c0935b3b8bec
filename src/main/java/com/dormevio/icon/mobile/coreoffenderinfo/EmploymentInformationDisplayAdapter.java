/*
 * Shows an offender's employment records as the groups of an expandable list, each group expanding
 * to that job's phone numbers, and opens add/edit dialogs for both. Employment rows come from the
 * list passed in. Phone rows are fetched per job only when its expand button is pressed, and are
 * kept in a map keyed by the job's reference id. The count and child methods read that map to
 * decide how many phone rows to draw, including a single placeholder row when a job has none.
 * Dialog dismiss handlers receive a "refresh" message. For a job they rebuild the whole adapter
 * from a new fetch; for a phone they reload the phones of the affected group.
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

/**
 * Expandable list adapter whose groups are EmploymentInformationDisplay items and whose children
 * are EmploymentPhoneDisplay rows looked up in the phone cache.
 */
public class EmploymentInformationDisplayAdapter<A> extends BaseExpandableListAdapter {
    private final Context context;
    private final List<EmploymentInformationDisplay> objects;
    private final UtilityService utilityService;
    private final LayoutInflater inflater;
    /**
     * Phone cache keyed by employment referenceKey.id, filled only by load; a job with no entry
     * has not been fetched and so reports zero children.
     */
    private final Map<Integer, EmploymentPhoneListContainer>
            employmentInfoChildren
            = new HashMap<>();
    private static final FormatService formatService
            = new FormatService();
    /**
     * Set from the parent argument each time getGroupView runs. It must be set before load,
     * onGroupExpanded or the dismiss handlers run, all of which dereference it.
     */
    private ExpandableListView
            listView
            = null;
    /**
     * Replaced by the activity's fragment manager on the first showDialog call.
     */
    private FragmentManager manager;

    /**
     * The context must be a DashboardActivity or a ContextWrapper whose base context is one,
     * because getContext and getActivity cast to that type.
     */
    public EmploymentInformationDisplayAdapter(FragmentManager aManager, Context context,
                                               List<EmploymentInformationDisplay> objects) {
        this.context = context;
        this.objects = objects;
        inflater = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
        this.utilityService = UtilityService.getInstance(context);
        // Registers this adapter on the utility service's event bus; each adapter built by the
        // parent dismiss handler registers itself as well.
        this.utilityService.getEventBus().register(this);
        this.manager = aManager;
    }

    /**
     * Builds the click listener for a job row: it opens the employment add/edit dialog for the
     * selected offender and that job's id. Nothing opens when no offender is selected.
     */
    private View.OnClickListener EmploymentInformation_OnClick(final ViewHolder holder, final ReferenceKey employmentInformationReferenceKey) {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                SelectedOffenderInformation o = utilityService.getSelectedOffenderInformation();
                if (o != null)
                    showDialog("addEdit", new EmploymentInformationAddEditFragment().initialize(
                            new ParentDialogFragmentDismissHandler(), o.offenderCode, employmentInformationReferenceKey.id));
            }
        };
    }

    /**
     * Builds the click listener for a phone row. The phone's id is not captured here; it is read
     * back from the clicked view's id, which getChildView sets to the phone's reference id.
     */
    private View.OnClickListener PhoneNumber_OnClick(final ReferenceKey employmentInformationReferenceKey, final int parentPosition) {
        return new View.OnClickListener() {
            public void onClick(final View clickedView) {
                SelectedOffenderInformation o = utilityService.getSelectedOffenderInformation();
                // Reads the id that getChildView stored on dataSection with
                // setId(model.referenceKey.id).
                final int referenceId = clickedView.getId();
                if (o != null)
                    showDialog("addEdit",  new EmploymentPhoneAddEditFragment().initialize(
                            new ChildDialogFragmentDismissHandler(), o.offenderCode, referenceId, employmentInformationReferenceKey, parentPosition));
            }
        };
    }

    /**
     * True only when phones have been fetched for this group and the fetched list holds at least
     * one entry; a cached but empty list gives false.
     */
    private boolean employmentChildrenExist(int groupPosition) {
        EmploymentInformationDisplay c = (EmploymentInformationDisplay) this.getGroup(groupPosition);
        Integer count = 0;
        if (c != null
                && employmentInfoChildren != null
                && this.employmentInfoChildren.get(c.referenceKey.id) != null) {
            count = this.employmentInfoChildren.get(c.referenceKey.id).list.size();
        }
        return (count > 0);
    }

    /**
     * Resolves the hosting activity from the context directly, or from one ContextWrapper level
     * down.
     */
    private DashboardActivity getActivity() {
        if (this.getContext() instanceof DashboardActivity)
            return (DashboardActivity) this.getContext();
        else
            return (DashboardActivity) ((ContextWrapper)this.getContext()).getBaseContext();
    }

    /**
     * Same resolution as getActivity. A context that is neither a DashboardActivity nor a
     * ContextWrapper wrapping one throws ClassCastException.
     */
    private DashboardActivity getContext() {
        if (this.context instanceof DashboardActivity)
            return (DashboardActivity) this.context;
        else
            return (DashboardActivity) ((ContextWrapper) this.context).getBaseContext();
    }

    /**
     * Returns the number of fetched phones, but at least 1. For example, 3 cached phones give 3,
     * while an empty or missing list gives 1, so that one row is left for the "no phones"
     * placeholder.
     */
    private int getEmploymentChildrenCount(int groupPosition) {
        EmploymentInformationDisplay c = (EmploymentInformationDisplay) this.getGroup(groupPosition);
        Integer count = 0;
        if (c != null
                && employmentInfoChildren != null
                && this.employmentInfoChildren.get(c.referenceKey.id) != null) {
            count = this.employmentInfoChildren.get(c.referenceKey.id).list.size();
        }
        // Zero is raised to 1 so an expanded job with no phones still draws one child row.
        return (count == 0) ? 1 : count;
    }

    /**
     * A new ClientFactory is built on every call, using the current root URL and an interceptor
     * bound to the hosting activity.
     */
    private EmploymentInformationClient getEmploymentInformationClient() {
        ClientFactory factory = new ClientFactory.Builder().baseUrl(this.utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).build();
        return factory.create(EmploymentInformationClient.class);
    }

    private EmploymentPhoneClient getEmploymentPhoneClient() {
        ClientFactory factory = new ClientFactory.Builder().baseUrl(this.utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).build();
        return factory.create(EmploymentPhoneClient.class);
    }

    /**
     * Returns null when no activity can be resolved.
     */
    private FragmentManager getFragmentManager() {
        return (getActivity() != null) ? getActivity().getFragmentManager() : null;
    }

    /**
     * Fetches the phones of one job asynchronously, caches them under the job's id, and then
     * either collapses or expands the group. Both callers pass false, which expands it. Nothing is
     * requested when the job has no reference key or no offender is selected.
     */
    private void load(final int parentPosition, final boolean canDisplayData) {
        final EmploymentInformationDisplay employmentInfo = (EmploymentInformationDisplay) getGroup(parentPosition);

        if ((employmentInfo.referenceKey != null)
                &&  (this.utilityService.getSelectedOffenderInformation() != null)) {

            EmploymentPhoneClient client = getEmploymentPhoneClient();
            client.EnumerateDisplayByEmploymentInformationId(
                    this.utilityService.getSelectedOffenderInformation().offenderCode,
                    employmentInfo.referenceKey.id)
                    .enqueue(new ErrorHandlingCallback<EmploymentPhoneListContainer>() {
                @Override
                public void success(EmploymentPhoneListContainer response) {
                    // The response is dropped if the activity is gone or the body is null, so the
                    // cache and the expansion state stay as they were.
                    if (getActivity() != null
                            && response != null) {
                        EmploymentInformationDisplayAdapter.this.
                                employmentInfoChildren.put(employmentInfo.referenceKey.id, response);

                        // Expanding only after the cache is filled makes getChildrenCount see the
                        // new list when the list view asks for the children.
                        if (canDisplayData) {
                            listView.collapseGroup(parentPosition);
                        } else
                            listView.expandGroup(parentPosition);
                    }
                }
            });
        }
    }

    /**
     * Shows a dialog through the activity's fragment manager. Any fragment already registered
     * under the same tag is removed in the same transaction, and that transaction is added to the
     * back stack.
     */
    private void showDialog(String dialogTag, DialogFragment dialogFragment) {
        if (this.manager != null && this.getContext() != null) {
            FragmentManager parentManager = this.getContext().getFragmentManager();

            // From here on, the manager field refers to the activity's manager instead of the one
            // passed to the constructor.
            this.manager = parentManager;
            FragmentTransaction ft = this.manager.beginTransaction();
            Fragment prev = this.manager.findFragmentByTag(dialogTag);
            // Removing the earlier fragment with this tag keeps one add/edit dialog in place
            // instead of stacking a second on top of it.
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // The dialog is shown through the activity's manager when the context resolves to a
            // DashboardActivity. Otherwise it goes through the prepared transaction, which
            // DialogFragment.show commits.
            if (prev == null || prev.getTag() != dialogTag) {
                // Create and show the dialog.
                if (this.getContext() instanceof DashboardActivity)
                    dialogFragment.show(this.getContext().getFragmentManager(), dialogTag);
                else
                    dialogFragment.show(ft, dialogTag);
            }
        }
    }

    /**
     * Appends to the backing list. It does not call notifyDataSetChanged, so the caller must
     * refresh the view.
     */
    public void addAll(final List<EmploymentInformationDisplay> items) {
        objects.addAll(items);
    }

    /**
     * Child ids are simply positions; together with hasStableIds returning true, they are stable
     * only while a group's phone list keeps its order.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one phone row, reusing convertView through a ChildViewHolder. When there is no phone
     * at this position, the phone section is hidden and the placeholder logic further down decides
     * what shows instead.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Map<String,Object> child = this.getChild(groupPosition, childPosition);
        EmploymentPhoneDisplay model
                = (child != null)
                ? (EmploymentPhoneDisplay) child.get("EmploymentPhone")
                : null;

        // The inflated row and its looked-up subviews are cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coreoffenderinfo_employmentphone_display_list_item,
                    parent, false);

            ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.dataSection
                    = ((HorizontalFlowLayout) convertView.findViewById(R.id.dataSection));
            childViewHolder.phonesNoDataFound
                    = ((TextView) convertView.findViewById(R.id.phonesNoDataFound));
            childViewHolder.phonesNoDataFoundSection
                    = ((LinearLayout) convertView.findViewById(R.id.phonesNoDataFoundSection));
            childViewHolder.employmentPhoneSection
                    = ((LinearLayout) convertView.findViewById(R.id.employmentPhoneSection));
            childViewHolder.emptyPhonesHeaderSection
                    = ((LinearLayout) convertView.findViewById(R.id.emptyPhonesHeaderSection));
            childViewHolder.emptyPhonesSection
                    = ((LinearLayout) convertView.findViewById(R.id.emptyPhonesSection));
            childViewHolder.emptyPhonesNoDataFoundSection
                    = ((LinearLayout) convertView.findViewById(R.id.emptyPhonesNoDataFoundSection));
            childViewHolder.phonesHeaderSection
                    = ((LinearLayout) convertView.findViewById(R.id.phonesHeaderSection));
            childViewHolder.addEmploymentPhoneButton
                    = ((Button) convertView.findViewById(R.id.addEmploymentPhoneButton));
            childViewHolder.phoneNumberTextView
                    = ((TextView) convertView.findViewById(R.id.phoneNumberTextView));
            childViewHolder.phoneTypeTextView
                    = ((TextView) convertView.findViewById(R.id.phoneTypeTextView));

            convertView.setTag(childViewHolder);
        }
        final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        final EmploymentInformationDisplay employmentInfo = (EmploymentInformationDisplay) this.getGroup(groupPosition);

        if ((holder != null)
                &&  (child != null)
                &&  (model != null)) {

            holder.employmentPhoneSection.setVisibility(View.VISIBLE);

            // Stores the phone's id on the row view so that PhoneNumber_OnClick can read it back
            // from the clicked view.
            holder.dataSection.setId(model.referenceKey.id);

            holder.dataSection.setOnClickListener(PhoneNumber_OnClick(employmentInfo.referenceKey, groupPosition));

            // Rows alternate backgrounds by child parity: children 0 and 2 get the secondary
            // drawable, children 1 and 3 the alternate one.
            holder.dataSection.setBackgroundResource(
                    (childPosition % 2 == 0) ?  R.drawable.icon_data_row_secondary : R.drawable.icon_data_row_secondary_alternate);

            holder.phoneTypeTextView.setText(model.phoneType);
            holder.phoneNumberTextView.setText(model.phoneNumber);
        }
        else {
            holder.employmentPhoneSection.setVisibility(View.GONE);
        }

        // The phones header is shown only above the first child of a group.
        View view = holder.phonesHeaderSection;

        if (childPosition == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // Shows the "no phones" placeholder when the job's list is empty or unfetched. In that
        // case the count is 1, so only child 0 passes childPosition < count.
        if (!employmentChildrenExist(groupPosition) && childPosition < getEmploymentChildrenCount(groupPosition)) {
            holder.phonesNoDataFoundSection.setVisibility(View.VISIBLE);
        } else {
            holder.phonesNoDataFoundSection.setVisibility(View.GONE);
        }

        // The add button opens the phone dialog with reference id 0, meaning a new phone. The
        // dialog gets the group position, which the child dismiss handler later reads back from
        // arg1.
        holder.addEmploymentPhoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View clickedView) {
                SelectedOffenderInformation o = utilityService.getSelectedOffenderInformation();
                final int referenceId = 0;
                if (o != null)
                    showDialog("addEdit", new EmploymentPhoneAddEditFragment().initialize(
                            new ChildDialogFragmentDismissHandler(), o.offenderCode, referenceId, employmentInfo.referenceKey, groupPosition));
            }
        });

        // The three empty-section backgrounds alternate with the group's parity, not the child's,
        // so they match the parent row's stripe.
        holder.emptyPhonesHeaderSection.setBackgroundResource(
                (groupPosition % 2 == 0) ?  R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        holder.emptyPhonesSection.setBackgroundResource(
                (groupPosition % 2 == 0) ?  R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        holder.emptyPhonesNoDataFoundSection.setBackgroundResource(
                (groupPosition % 2 == 0) ?  R.drawable.icon_data_row_selection_disabled : R.drawable.icon_data_row_alternate_selection_disabled);

        holder.phonesNoDataFound.setBackgroundResource(R.drawable.icon_data_row_secondary_selection_disabled);

        return convertView;
    }

    /**
     * Returns a map whose "EmploymentPhone" entry is the phone at childPosition. It returns null
     * when the group has no cached phones, the list is empty or the position is past its end.
     */
    @Override
    public Map<String,Object> getChild(int groupPosition, int childPosition) {
        Map<String,Object> data = new HashMap<String,Object>();
        EmploymentPhoneDisplay model = null;

        EmploymentInformationDisplay employmentInfo = (EmploymentInformationDisplay) this.getGroup(groupPosition);

        if (employmentInfo != null
                &&
                (employmentInfoChildren != null && employmentInfoChildren.get(employmentInfo.referenceKey.id) != null)) {

            if ((employmentChildrenExist(groupPosition))) {
                if (childPosition < getEmploymentChildrenCount(groupPosition)
                        &&  (this.employmentInfoChildren.get(employmentInfo.referenceKey.id).list.size() > 0)) {
                    data.put("EmploymentPhone",
                            (EmploymentPhoneDisplay)
                                    this.employmentInfoChildren.get(employmentInfo.referenceKey.id).list.get(childPosition));
                } else {
                    data.put("EmploymentPhone", model);
                }
            }
            else {
                data.put("EmploymentPhone", model);
            }
        }
        else {
            data.put("EmploymentPhone", model);
        }

        // The data map always exists, so the result depends only on whether a phone was put in it;
        // a null entry becomes a null return.
        if (data != null && data.get("EmploymentPhone") != null)
            return data;
        else
            return null;
    }

    /**
     * Returns 0 until phones have been fetched for the group, then getEmploymentChildrenCount. For
     * example, an unfetched job gives 0, a fetched empty list gives 1 and 4 phones give 4.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        EmploymentInformationDisplay e = (EmploymentInformationDisplay) this.getGroup(groupPosition);
        Integer count = 0;
        if (e != null &&
                (employmentInfoChildren != null && employmentInfoChildren.get(e.referenceKey.id) != null))
            count = getEmploymentChildrenCount(groupPosition);

        return count;
    }

    public DashboardActivity getDashboardActivity() {
        return this.getActivity();
    }

    /**
     * Indexes the backing list directly, so a position outside it throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return objects.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return objects.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds one job row, fills its text fields and stripes, and wires the expand button. The
     * group-click listener installed here returns true, which consumes ordinary group clicks, so
     * the button is the only way to expand a group.
     */
    @Override
    public View getGroupView(final int position, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coreoffenderinfo_employmentinformation_display_list_item, null);
            ViewHolder holder = new ViewHolder();

            holder.typeOfWorkTextView = ((TextView) convertView.findViewById(R.id.typeOfWorkTextView));
            holder.employerTextView = ((TextView) convertView.findViewById(R.id.employerTextView));
            holder.jobStatusTextView = ((TextView) convertView.findViewById(R.id.jobStatusTextView));
            holder.employmentStartDateTextView = ((TextView) convertView.findViewById(R.id.employmentStartDateTextView));
            holder.employmentEndDateTextView = ((TextView) convertView.findViewById(R.id.employmentEndDateTextView));
            holder.expandChildButtonSection = ((LinearLayout) convertView.findViewById(R.id.expandChildButtonSection));
            holder.expandChildButton = ((Button) convertView.findViewById(R.id.expandChildButton));
            holder.dataSection = (HorizontalFlowLayout) convertView.findViewById(R.id.dataSection);
            holder.existingChildItemsSection = ((LinearLayout) convertView.findViewById(R.id.existingChildItemsSection));

            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final EmploymentInformationDisplay employmentInfo = objects.get(position);
        final ReferenceKey referenceKey = employmentInfo.referenceKey;

        holder.typeOfWorkTextView.setText(employmentInfo.typeOfWork);
        holder.employerTextView.setText(employmentInfo.employer);
        holder.jobStatusTextView.setText(employmentInfo.jobStatus);
        holder.employmentStartDateTextView.setText(formatService.formatDate(employmentInfo.employmentStartDate));
        holder.employmentEndDateTextView.setText(formatService.formatDate(employmentInfo.employmentEndDate));

        holder.dataSection.setOnClickListener(EmploymentInformation_OnClick(holder, referenceKey));

        holder.expandChildButtonSection.setBackgroundColor(context.getApplicationContext().getResources().getColor((position % 2 == 0) ?
                R.color.normal_stroke : R.color.alternate_stroke));
        holder.dataSection.setBackgroundResource((position % 2 == 0) ?  R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);

        // The parent passed to group views is assumed to be an ExpandableListView; that reference
        // is kept for later expand, collapse and adapter swaps.
        this.listView = ((ExpandableListView) parent);
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
            }
        });

        // Clicks on the section around the button are forwarded to the button, so both share one
        // handler.
        holder.expandChildButtonSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View clickedView) {
                holder.expandChildButton.performClick();
            }
        });

        // Uses the isExpanded value captured when this row was bound. A collapsed group first
        // fetches its phones and expands once they arrive; an expanded group is collapsed at once.
        holder.expandChildButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View clickedView) {
                if (!isExpanded)
                    load(position, false);
                else
                    listView.collapseGroup(position);
            }
        });

        // The button's drawable and "+"/"-" text follow the state the view was bound with.
        if (isExpanded) {
            holder.expandChildButton.setBackgroundResource(R.drawable.icon_expandminus);
            holder.expandChildButton.setText("-");
        } else {
            holder.expandChildButton.setBackgroundResource(R.drawable.icon_expand);
            holder.expandChildButton.setText("+");
        }

        return convertView;
    }

    /**
     * Returns the cached phone container for a job id, or null if that job has not been fetched.
     */
    public EmploymentPhoneListContainer getLoadResponse(Integer targetObjectId) {
        return employmentInfoChildren.get(targetObjectId);
    }

    /**
     * Reports stable ids even though the ids are positions, as computed by getGroupId and
     * getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * After the framework records the expansion, the list is scrolled so that the expanded group
     * is selected.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        listView.setSelectedGroup(groupPosition);
    }

    /**
     * Handles messages from the employment add/edit dialog. On "refresh" it fetches the offender's
     * jobs again and swaps in a fresh adapter, which starts with an empty phone cache.
     */
    public class ParentDialogFragmentDismissHandler extends Handler {
        private ParentDialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every condition must hold, including a selected offender and a message object whose
            // string form is "refresh"; any other message is ignored.
            if (msg != null &&
                    msg.obj != null
                    && (getActivity() != null)
                    && ((utilityService != null)
                    & (utilityService.getSelectedOffenderInformation() != null))
                    && msg.obj.toString().equals("refresh")) {
                final EmploymentInformationClient client = getEmploymentInformationClient();
                client.EnumerateDisplayByOffenderCode(utilityService.getSelectedOffenderInformation().offenderCode)
                        .enqueue(new ErrorHandlingCallback<EmploymentInformationListContainer>() {
                    @Override
                    public void success(EmploymentInformationListContainer response) {
                        if (context != null
                                && (getActivity() != null)
                                && response != null) {
                            // The new adapter reuses this adapter's manager, context and list
                            // view, and it re-registers on the event bus from its constructor.
                            EmploymentInformationDisplayAdapter adapter = new EmploymentInformationDisplayAdapter(manager, context, response.list);
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles messages from the phone add/edit dialog. On "refresh" it collapses the group given
     * in arg1, then reloads that group's phones, which re-expands it with the new list.
     */
    public class ChildDialogFragmentDismissHandler extends Handler {
        private ChildDialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null &&
                    msg.obj != null
                    && (getActivity() != null)
                    && msg.obj.toString().equals("refresh")) {
                // arg1 carries the group position given to
                // EmploymentPhoneAddEditFragment.initialize.
                int parentPosition = msg.arg1;
                listView.collapseGroup(parentPosition);
                load(parentPosition, false);
            }
        }
    }

    /**
     * Caches the subviews of a job row in its tag; getGroupView fills all fields except position.
     */
    static public class ViewHolder {
        TextView typeOfWorkTextView;
        TextView employerTextView;
        TextView jobStatusTextView;
        TextView employmentStartDateTextView;
        TextView employmentEndDateTextView;
        LinearLayout existingChildItemsSection;
        LinearLayout expandChildButtonSection;
        Button expandChildButton;
        HorizontalFlowLayout dataSection;
        public int position;
    }

    /**
     * Caches the subviews of a phone row in its tag, as set up in getChildView.
     */
    static public class ChildViewHolder {
        HorizontalFlowLayout dataSection;
        TextView phonesNoDataFound;
        LinearLayout phonesNoDataFoundSection;
        LinearLayout employmentPhoneSection;
        LinearLayout emptyPhonesHeaderSection;
        LinearLayout emptyPhonesSection;
        LinearLayout emptyPhonesNoDataFoundSection;
        LinearLayout phonesHeaderSection;
        Button addEmploymentPhoneButton;
        TextView phoneNumberTextView;
        TextView phoneTypeTextView;
    }

    /**
     * Base for the request callbacks in this adapter: subclasses supply success, and failures are
     * reported here. Plain errors show the throwable's message as a long toast, and validation
     * errors open a dialog on the activity.
     */
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {
        private ErrorHandlingCallback() {}

        @Override
        public void error(Throwable t) {
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void validationError(ValidationException ve) {
            ValidationExceptionDialog.show(getActivity(), ve);
        }

        /**
         * A failed web-service call shows its messages as a toast only when the message list is
         * non-null; otherwise nothing is shown.
         */
        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException ve) {
            if (ve.getMessages() != null) {
                Toast.makeText(context, ve.getMessages().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
