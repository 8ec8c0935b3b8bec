/*
 * Shows the selected offender's employment records in an expandable list and opens an add/edit
 * dialog for a new record or for a tapped one. Records are fetched asynchronously through an
 * EmploymentInformationClient that is built from the current root URL. A fetch runs when the view
 * is created, when the selected offender changes, when refreshScreen is called while attached, and
 * when the refresh button is pressed. The dialog receives a DialogFragmentDismissHandler, and a
 * "refresh" message sent to that handler reloads the list. isLoaded is cleared when a refresh
 * starts and is set only when a non-null response arrives while the fragment is attached.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

public class EmploymentInformationFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView; load's success callback sets its adapter, so the view must exist
     * before any load completes.
     */
    private ExpandableListView existingItemsListView;
    /**
     * Also read and written by the base class through isLoaded() and setLoaded().
     */
    private boolean isLoaded = false;

    private void addButton_onClick(View v) {
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation != null) {
            // The add path passes 0 as the reference key id, while the edit path passes the tapped
            // item's id.
            showAddEdit(selectedOffenderInformation.offenderCode, 0);
        } else {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    /**
     * A new factory is built on every call, so a changed root URL takes effect on the next load.
     */
    private EmploymentInformationClient getEmploymentInformationClient() {
        ClientFactory.Builder builder = new ClientFactory.Builder();
        ClientFactory clientFactory = builder.baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build();
        return clientFactory.create(EmploymentInformationClient.class);
    }

    private void load(String code) {
        EmploymentInformationClient client = getEmploymentInformationClient();
        showProgress(true);
        // The call is asynchronous and only success is overridden here; the progress indicator is
        // turned off there.
        client.EnumerateDisplayByOffenderCode(code)
                .enqueue(new ErrorHandlingCallback<EmploymentInformationListContainer>() {
            @Override
            public void success(EmploymentInformationListContainer employmentInformationListContainer) {
                showProgress(false);
                // The response can arrive after the fragment is detached. A null container keeps
                // the old adapter, and in either case isLoaded stays false.
                if (getActivity() != null && employmentInformationListContainer != null) {
                    EmploymentInformationDisplayAdapter adapter = new EmploymentInformationDisplayAdapter(getFragmentManager(),
                            getActivity(), employmentInformationListContainer.list);
                    existingItemsListView.setAdapter(adapter);
                    isLoaded = true;
                }
            }
        });
    }

    private void refresh() {
        // Cleared first so that a missing offender or a load that never succeeds leaves the screen
        // marked as not loaded.
        isLoaded = false;
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation == null) {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        } else {
            load(selectedOffenderInformation.offenderCode);
        }
    }

    private void refreshButton_onClick(View v) {
        refresh();
    }

    private void showAddEdit(String code, int referenceKeyId) {
        // The dialog is shown only if ensureOffenderSelected passes, and it is tagged "addEdit"
        // with a fresh dismiss handler.
        if (utilityService.ensureOffenderSelected(getActivity(), getView())) {
            utilityService.showDialog(EmploymentInformationFragment.this, "addEdit", new EmploymentInformationAddEditFragment().initialize(new DialogFragmentDismissHandler(),
                    code, referenceKeyId));
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()) {
            case R.id.addButton:
                addButton_onClick(v);
                break;
            case R.id.refreshButton:
                refreshButton_onClick(v);
                break;
            case R.id.closeButton:
                closeScreen();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coreoffenderinfo_employmentinformation, container,
                false);
        existingItemsListView = (ExpandableListView) view.findViewById(R.id.existingItemsListView);
        existingItemsListView.setOnItemClickListener(this);
        view.findViewById(R.id.addButton).setOnClickListener(this);
        view.findViewById(R.id.refreshButton).setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The cast assumes the adapter returns EmploymentInformationDisplay items; a null item
        // opens nothing.
        EmploymentInformationDisplay item = (EmploymentInformationDisplay)parent.getItemAtPosition(index);
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (item != null && selectedOffenderInformation != null) {
            showAddEdit(selectedOffenderInformation.offenderCode, item.referenceKey.id);
        }
    }

    @Override
    public void onSelectedOffenderInformationChanged(
            SelectedOffenderInformationChangedEvent event) {
        super.onSelectedOffenderInformationChanged(event);
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is started here rather than in onCreateView's return path, after the list
        // view has been assigned.
        refresh();
    }

    @Override
    public void refreshScreen() {
        // Skipped while detached, because refresh may raise an alert that needs the activity.
        if (getActivity() != null) {
            refresh();
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;

    }

    public class DialogFragmentDismissHandler extends Handler {
        /**
         * With a private constructor, handlers can only be created from within this fragment, as
         * showAddEdit does.
         */
        private DialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null && msg.obj != null && getActivity() != null
                    && (utilityService != null & utilityService.getSelectedOffenderInformation() != null)) {
                // Only a message whose object's string form is "refresh" reloads. It calls load
                // directly, so isLoaded is not cleared first and no alert is raised.
                if (msg.obj.toString().equals("refresh")) {
                    SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                    load(selectedOffenderInformation.offenderCode);
                }

            }
        }
    }
}
