/*
 * Shows an offender's generic notes for a date range and opens dialogs to add, edit or quick-read
 * them. Button clicks and list taps arrive through onClick and onItemClick, which route to search,
 * add/edit or quick-read helpers. search validates the form under rootSection, needs a selected
 * offender, and sends an asynchronous request whose callback fills the list and the first-note
 * message. A search runs when the view is created, when the selected offender changes, on refresh,
 * and when an add/edit dialog reports back through its dismiss Handler. isLoaded becomes true only
 * after a search callback has filled the list, and is reset by refresh or setLoaded.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import org.joda.time.DateTime;

public class GenericNotesFragment extends FragmentBase implements
        android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Shared by every instance of the fragment; it formats the dates sent to the server and the
     * date shown in the first-record message.
     */
    private static final FormatService formatService = new FormatService();
    private static final ValidateService validateService = new ValidateService();
    /**
     * Given a new adapter on each successful search, and emptied by a failed validate() or by the
     * onClick default branch.
     */
    private ListView existingItemsListView;
    private IconDateBox startDateEditText;
    private IconDateBox endDateEditText;
    private IconTextView noDateFound;
    private IconTextView dateMessage;
    private GenericNotesDisplay GenericNotesDisplay;
    private RelativeLayout rootSection;
    private boolean refresh = false;
    /**
     * Set true only by a search callback that filled the list; refresh() clears it before
     * searching, and setLoaded can set it directly.
     */
    private boolean isLoaded = false;

    /**
     * Opens the add/edit dialog with reference key id 0, unlike a list tap, which passes the
     * tapped note's id; without a selected offender it only shows an alert.
     */
    private void addButton_onClick() {
        SelectedOffenderInformation so = utilityService.getSelectedOffenderInformation();
        if (so != null) {
            showAddEdit(so.offenderCode, 0);
        } else {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    private void binocularsButton_onClick() {
        search();
    }

    /**
     * Builds a fresh client on every call from the current root URL, so a changed root URL takes
     * effect on the next search.
     */
    private GenericNotesClient getGenericNotesClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(GenericNotesClient.class);
    }

    /**
     * Validation runs first and empties the list on failure; the quick-read dialog then opens
     * under the "addEdit" tag with the offender code and the two date boxes themselves rather than
     * their dates.
     */
    private void quickReadButton_onClick() {
        dismissKeyboard();
        if (!validate())
            return;

        SelectedOffenderInformation so = utilityService.getSelectedOffenderInformation();
        if (so != null) {
            GenericNotesQuickReadFragment genericNotesViewFragment = new GenericNotesQuickReadFragment();
            showDialog("addEdit", genericNotesViewFragment.initialize(so.offenderCode, startDateEditText, endDateEditText));
        } else {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    /**
     * Clears isLoaded before searching, so the fragment reports not loaded until new results
     * arrive; without a selected offender it alerts and leaves isLoaded false.
     */
    private void refresh() {
        isLoaded = false;
        SelectedOffenderInformation so = utilityService.getSelectedOffenderInformation();
        if (so == null) {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        } else {
            search();
        }
    }

    private void search() {
        dismissKeyboard();

        // Alerts left from an earlier check are cleared before the form is validated again; any
        // message other than an empty string stops the search before a request is sent.
        validateService.clearAlerts(rootSection);
        String validationMessage = ValidateService.validateFields(rootSection);
        if (!validationMessage.equals("")) {
            showCustomAlert(getActivity(), validationMessage);
            return;
        }

        SelectedOffenderInformation so = utilityService.getSelectedOffenderInformation();
        if (so == null) {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
            return;
        }
        // The progress indicator is turned off again only in the success callback below.
        showProgress(true);
        GenericNotesClient client = getGenericNotesClient();
        showProgress(true);
        // Sends the offender code with both dates formatted by formatService; the request runs
        // asynchronously, so this method returns before any results are shown.
        client
                .SearchByOffenderCode(so.offenderCode,
                        formatService.formatDate(startDateEditText.getDate()),
                        formatService.formatDate(endDateEditText.getDate()))
                .enqueue(new ErrorHandlingCallback<GenericNotesListContainer>() {
                    @Override
                    public void success(GenericNotesListContainer results) {
                        showProgress(false);
                        // The callback can arrive after the fragment has left its activity; then,
                        // or when the body is null, the list and messages stay as they were and
                        // isLoaded is unchanged.
                        if (getActivity() != null && results != null) {
                            showProgress(false);
                            dismissKeyboard();

                            GenericNotesDisplayAdapter genericNotesDisplayAdapter = new GenericNotesDisplayAdapter(getActivity(), R.layout.coreoffenderinfo_genericnotesdisplay_list_item, results.display);
                            existingItemsListView.setAdapter(genericNotesDisplayAdapter);

                            // A null firstNoteDate shows the no-date label; otherwise the message
                            // names the formatted date of the offender's first record.
                            if (results.firstNoteDate == null) {
                                dateMessage.setVisibility(View.GONE);
                                noDateFound.setVisibility(View.VISIBLE);
                            } else {
                                dateMessage.setVisibility(View.VISIBLE);
                                noDateFound.setVisibility(View.GONE);
                                dateMessage.setValue("Offender's first record is dated " + formatService.formatDate(results.firstNoteDate) + ".");
                            }
                            isLoaded = true;
                        }
                    }
                });
    }

    /**
     * Hands the dialog a new dismiss Handler, through which a message whose obj reads "refresh"
     * starts a new search here.
     */
    private void showAddEdit(String offenderCode, int referenceKeyId) {
        GenericNotesAddEditFragment genericNotesAddEditFragment = new GenericNotesAddEditFragment();
        Handler dismissHandler = new DialogFragmentDismissHandler();
        showDialog("addEdit", genericNotesAddEditFragment.initialize(dismissHandler, offenderCode, referenceKeyId));
    }

    /**
     * Returns false after showing the validation message and emptying the list; when validation
     * passes the list is left alone.
     */
    private boolean validate() {
        validateService.clearAlerts(rootSection);
        String validationMessage = ValidateService.validateFields(rootSection);

        if (!validationMessage.equals("")) {
            showCustomAlert(getActivity(), validationMessage);
            existingItemsListView.setAdapter(null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coreoffenderinfo_genericnotes, container, false);
        rootSection = view.findViewById(R.id.rootSection);

        startDateEditText = view.findViewById(R.id.startDateEditText);
        endDateEditText = view.findViewById(R.id.endDateEditText);
        IconTextView firstDateTextView = view.findViewById(R.id.firstDateTextView);
        noDateFound = view.findViewById(R.id.noDateFound);
        dateMessage = view.findViewById(R.id.dateMessage);

        // Both date boxes and all the buttons share this fragment as listener; the date boxes have
        // no case in onClick and fall to its default branch.
        view.findViewById(R.id.startDateEditText).setOnClickListener(this);
        view.findViewById(R.id.endDateEditText).setOnClickListener(this);
        // The binoculars button belongs to the end date box; its click reaches the
        // binocularsButton case in onClick and starts a search.
        endDateEditText.getBinocularsButton().setOnClickListener(this);
        view.findViewById(R.id.addButton).setOnClickListener(this);
        view.findViewById(R.id.refreshButton).setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        view.findViewById(R.id.quickReadButton).setOnClickListener(this);

        existingItemsListView = view.findViewById(R.id.existingItemsListView);
        existingItemsListView.setOnItemClickListener(this);

        // Default range: the end date is today and the start date is 14 days before it, both
        // written as text into the boxes' edit fields.
        endDateEditText.getDateEditText().setText(formatService.formatDate(new DateTime()));
        startDateEditText.getDateEditText().setText(formatService.formatDate(new DateTime().minusDays(14)));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                addButton_onClick();
                break;
            case R.id.binocularsButton:
                binocularsButton_onClick();
                break;
            case R.id.closeButton:
                closeScreen();
                break;
            case R.id.quickReadButton:
                quickReadButton_onClick();
                break;
            // Runs search directly, so unlike refresh() it leaves isLoaded unchanged until a
            // callback succeeds.
            case R.id.refreshButton:
                search();
                break;
            // Reached by taps on the two date boxes; it removes the list's earlier results.
            default:
                existingItemsListView.setAdapter(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is cast to GenericNotesDisplay, and its reference key id picks the note
        // that the add/edit dialog opens.
        GenericNotesDisplay genericNotesDisplay = (GenericNotesDisplay) parent.getItemAtPosition(position);
        SelectedOffenderInformation so = utilityService.getSelectedOffenderInformation();

        if (genericNotesDisplay != null && so != null)
            showAddEdit(so.offenderCode, genericNotesDisplay.referenceKey.id);
    }

    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent selectedOffenderInformationChangedEvent) {
        super.onSelectedOffenderInformationChanged(selectedOffenderInformationChangedEvent);
        // Searches again for the newly selected offender using the dates currently in the boxes.
        search();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search runs here, after onCreateView has bound every view that search and its
        // callback use.
        refresh();
    }

    @Override
    public void refreshScreen() {
        // Skipped while the fragment is not attached to an activity.
        if (getActivity() != null)
            refresh();
    }

    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Handler given to each add/edit dialog; a message reruns the search only when its obj's text
     * is exactly "refresh", the fragment is attached and an offender is still selected.
     */
    public class DialogFragmentDismissHandler extends Handler {
        private DialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj != null && getActivity() != null && utilityService != null &&
                    utilityService.getSelectedOffenderInformation() != null && msg.obj.toString().equals("refresh")) {
                // The flag is raised only for the synchronous part of search(); the request's
                // callback runs after it has been cleared.
                refresh = true;
                search();
                refresh = false;
            }
        }
    }
}
