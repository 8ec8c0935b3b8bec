/*
 * Lists the selected offender's contacts, lets the user filter them by type, and adds a contact or
 * edits a clicked one. Every reload goes through refresh, which reads the selected offender and
 * calls load with the current filter. load fetches asynchronously, installs a new adapter and,
 * only when no filter is set, fills the type spinner. The spinner refreshes when its chosen type
 * changes, and the add/edit dialog reports back through DialogFragmentDismissHandler.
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

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

/**
 * Displays the contact information of the selected offender, filtered by a contact type spinner.
 * <p>
 * Selecting a row opens the ContactInformationAddEditFragment dialog.
 */
public class ContactInformationFragment extends FragmentBase implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * The current type filter sent with each load; null means the load is unfiltered.
     */
    private String contactTypeCode;
    private IconSpinner contactTypeSpinner;
    /**
     * The previous spinner value; the "-1" sentinel marks that no selection has been seen yet, so
     * the first selection event does not trigger a reload.
     */
    private String lastContactTypeCode = "-1";

    private ListView existingItemsListView;

    /**
     * False from the start of each refresh until a load succeeds while the fragment is attached; a
     * failed or unattached load leaves it false.
     */
    private boolean isLoaded = false;

    private void addButton_onClick() {

        SelectedOffenderInformation offenderInfo = utilityService.getSelectedOffenderInformation();
        // With no offender selected, the user gets an alert instead of the dialog.
        if (offenderInfo != null) {
            showAddEdit(offenderInfo.offenderCode, 0);
        } else {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    /**
     * Builds the Retrofit client for the contact information web service.
     *
     * @return the client, pointing at the root url of the server.
     */
    private ContactInformationClient getContactInformationClient() {
        // A new client is built on every load from the current root URL, so a changed server
        // address takes effect on the next call.
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity()).build()
                .create(ContactInformationClient.class);
    }

    /**
     * Loads the contact information list of the offender, filtered by contact type.
     */
    private void load(String currentOffenderCode, String contactTypeFilter) {

        ContactInformationClient client = getContactInformationClient();
        // The progress indicator goes on before the call is queued and off as the response
        // arrives.
        showProgress(true);
        client.EnumerateDisplayByOffenderCode(currentOffenderCode, contactTypeFilter).enqueue(new ErrorHandlingCallback<ContactInformationListContainer>() {
            @Override
            public void success(final ContactInformationListContainer containerResponse) {
                showProgress(false);

                // The response can arrive after the fragment has left its activity, so binding is
                // skipped in that case and isLoaded stays false.
                if (getActivity() != null && containerResponse != null) {
                    // A new adapter replaces the old one on each load rather than updating it in
                    // place.
                    ContactInformationDisplayAdapter adapter = new ContactInformationDisplayAdapter(
                            getActivity(),
                            R.layout.coreoffenderinfo_contactinformation_display_list_item,
                            containerResponse.list
                    );
                    existingItemsListView.setAdapter(adapter);

                    // Filtered loads leave the spinner's items untouched, so the chosen type stays
                    // selected.
                    if (contactTypeFilter == null ) { // only fill the spinner on an unfiltered load
                        spinnerService.fillDomainValueStringAndDescriptionSpinner(
                                contactTypeSpinner,
                                containerResponse.contactTypeList,
                                true
                        );
                    }
                    isLoaded = true;
                }
            }
        });

    }

    private void refreshButton_onClick() {
        refresh();
    }


    /**
     * Used by the refresh button, spinner changes, offender changes, view creation and
     * refreshScreen; it always applies the current contactTypeCode.
     */
    private void refresh() {
        isLoaded = false; // meaning we're loading
        SelectedOffenderInformation offenderInfo = utilityService.getSelectedOffenderInformation();
        if (offenderInfo == null) {
            // no offender selected, put up a message
            if (getActivity() != null)
                showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        } else {
            load(offenderInfo.offenderCode, contactTypeCode);
        }
    }

    /**
     * Shows the add/edit dialog for a contact information record; an id of 0 adds a new one.
     *
     * @param selectedOffenderCode
     * @param contactInformationId
     */
    private void showAddEdit(String selectedOffenderCode, int contactInformationId) {
        // ensureOffenderSelected gates the dialog, and the new DialogFragmentDismissHandler lets
        // the dialog ask this fragment to reload.
        if (utilityService.ensureOffenderSelected(getActivity(), getView())) {
            utilityService.showDialog(
                    this,
                    "addEdit",
                    new ContactInformationAddEditFragment().initialize(
                            new DialogFragmentDismissHandler(),
                            selectedOffenderCode,
                            contactInformationId
                    )
            );
        }
    }

    /**
     * An inner, non-static Handler, so it can call load and read contactTypeCode; built with the
     * no-argument constructor, it runs messages on the looper of the thread that created it.
     */
    public class DialogFragmentDismissHandler extends Handler {
        private DialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // message will contain the refresh variable if we need to reload this screen.
            if (message != null && message.obj != null && getActivity() != null && (utilityService != null
                    & utilityService.getSelectedOffenderInformation() != null)) {
                // Messages with no object, a detached fragment or no selected offender are
                // dropped; a "refresh" object reloads with the current filter, and any other
                // object shows the offender alert.
                if (message.obj.toString().equals("refresh")) {
                    SelectedOffenderInformation offenderInfo = utilityService.getSelectedOffenderInformation();
                    load(offenderInfo.offenderCode, contactTypeCode);
                } else {
                    showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
                }
            }
        }
    }
    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the three buttons fall through and are ignored.
        switch (view.getId()) {
            case R.id.refreshButton:
                refreshButton_onClick();
                break;
            case R.id.addButton:
                addButton_onClick();
                break;
            case R.id.closeButton:
                closeScreen();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.coreoffenderinfo_contactinformation, container, false);
        existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
        // Row clicks go to onItemClick and button clicks to onClick; the three buttons share this
        // fragment as their listener.
        existingItemsListView.setOnItemClickListener(this);

        // add OnClickListener to Buttons
        view.findViewById(R.id.addButton).setOnClickListener(this);
        view.findViewById(R.id.refreshButton).setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);

        contactTypeSpinner = (IconSpinner) view.findViewById(R.id.contactTypeSpinner);
        contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DomainValueStringAndDescriptionModel selectedContactType =
                        (DomainValueStringAndDescriptionModel) contactTypeSpinner.getItemAtPosition(position);
                // A missing item, or an item with no value, becomes a null filter.
                if (selectedContactType == null || selectedContactType.value == null) {
                    contactTypeCode = null;
                } else {
                    contactTypeCode = selectedContactType.value;
                }

                // first time, lastContactTypeCode is = -1
                if (!"-1".equals(lastContactTypeCode) && !(lastContactTypeCode == null
                        ? contactTypeCode == null : lastContactTypeCode.equals(contactTypeCode)))
                    refresh();
                // Recorded after the check, so the comparison above always sees the previous
                // value. Trace: a first event with value null finds "-1" and only records null;
                // picking type A then compares null with A, finds them different and refreshes;
                // picking A again compares equal and does nothing. The null-safe comparison treats
                // two nulls as equal.
                lastContactTypeCode = contactTypeCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * Opens the add/edit dialog for the contact information row the user clicked.
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInformationDisplay selectedContactInformation = (ContactInformationDisplay) parent.getItemAtPosition(position);
        SelectedOffenderInformation offenderInfo = utilityService.getSelectedOffenderInformation();
        // Nothing opens unless both the clicked item and a selected offender are present.
        if (selectedContactInformation != null && offenderInfo != null) {
            showAddEdit(
                    offenderInfo.offenderCode,
                    selectedContactInformation.referenceKey.id
            );
        }
    }

    /**
     * Reloads the screen when the selected offender changes.
     *
     * @param changedEvent
     */
    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent changedEvent) {
        // The reload keeps the current type filter, so the new offender's list is filtered the
        // same way.
        super.onSelectedOffenderInformationChanged(changedEvent);
        refresh();
    }


    /**
     * Loads the data once the view is created.
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a first creation contactTypeCode is still null, so this load is unfiltered and fills
        // the type spinner.
        refresh();
    }

    /**
     * Only refreshes while the fragment is attached to an activity.
     */
    @Override
    public void refreshScreen() {
        if(getActivity() != null) {
            refresh();
        }
    }

    @Override
    public void setLoaded(boolean value) {
        // Overwrites the flag read by isLoaded, independent of any load in progress.
        this.isLoaded = value;
    }
}
