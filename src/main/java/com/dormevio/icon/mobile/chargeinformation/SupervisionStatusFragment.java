/*
 * Shows the selected offender's supervision statuses in an expandable list and reloads them when
 * the view is created, when the refresh button is pressed, when the screen is refreshed and when
 * the selected offender changes. Each reload reads the selected offender and starts LoadTask,
 * which fetches through SupervisionStatusService in the background and binds open statuses
 * followed by closed ones. isLoaded is cleared at the start of each refresh and set true only
 * after a result is bound. Clicking a row opens the add/edit dialog for that row's reference id.
 * The service is created in onAttach, so the fragment has to be attached before a load runs.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.RemoteAsyncTask;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

import java.util.ArrayList;
import java.util.List;

public class SupervisionStatusFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays false until onSuccess binds a list; refresh clears it and setLoaded lets the base
     * class set it.
     */
    private boolean isLoaded = false;
    /**
     * The field shares its type's name, and in expressions that name resolves to this field, which
     * is how LoadTask reaches the instance method.
     */
    private SupervisionStatusService SupervisionStatusService;
    private ExpandableListView existingItemsListView;

    /**
     * Builds the request for the given offender code and runs it through LoadTask.
     */
    private void load(String offenderCode) {

        LoadRequest request = new LoadRequest();
        request.offenderCode = offenderCode;
        // The indicator turned on here is turned off in LoadTask.onCompleted.
        showProgress(true);
        new LoadTask().execute(request);
    }

    private void refresh() {

        // Cleared before the selection check, so the screen counts as not loaded even when the
        // check below returns early.
        isLoaded = false;

        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        // With no offender selected, the user gets an alert and no request is sent.
        if (selectedOffenderInformation == null) {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
            return;
        }

        load(selectedOffenderInformation.offenderCode);
    }

    private void refreshButton_onClick(View v) {
        refresh();
    }

    private void showAddEdit(String offenderCode, int id) {

        // When ensureOffenderSelected returns false, no dialog is opened.
        if (!utilityService.ensureOffenderSelected(getActivity(), getView())) {
            return;
        }

        utilityService.showDialog(this, "addEdit", new SupervisionStatusAddEditFragment().initialize(offenderCode, id));
    }

    @Override
    public boolean isLoaded() {

        return this.isLoaded;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The activity serves as the context for the service's web calls.
        this.SupervisionStatusService = new SupervisionStatusService(activity);
    }

    @Override
    public void onClick(View v) {

        // Only the close and refresh button ids act; any other id is ignored.
        switch (v.getId()) {
            case R.id.closeButton: {
                closeScreen();
                break;
            }
            case R.id.refreshButton: {
                refreshButton_onClick(v);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.chargeinformation_supervisionstatus, container, false);

        this.existingItemsListView = (ExpandableListView) returnView.findViewById(R.id.existingItemsListView);
        this.existingItemsListView.setOnItemClickListener(this);

        returnView.findViewById(R.id.refreshButton).setOnClickListener(this);
        returnView.findViewById(R.id.closeButton).setOnClickListener(this);

        return returnView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked item is cast to SupervisionStatusDisplay; a null item or no selected
        // offender leaves the click without effect.
        SupervisionStatusDisplay display = (SupervisionStatusDisplay) parent.getItemAtPosition(position);

        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (display != null && selectedOffenderInformation != null) {
            showAddEdit(selectedOffenderInformation.offenderCode, display.referenceKey.id);
        }
    }

    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
        super.onSelectedOffenderInformationChanged(event);
        // After the base class handles the event, the list is reloaded for the new offender.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The first load starts once the view, and so the list view, exists.
        refresh();
    }

    @Override
    public void refreshScreen() {

        // A detached fragment has no activity, so nothing is reloaded.
        if (getActivity() == null) {
            return;
        }

        refresh();
    }

    @Override
    public void setLoaded(boolean isLoaded) {

        this.isLoaded = isLoaded;
    }

    /**
     * Carries the offender code from load into the background task.
     */
    public class LoadRequest {

        String offenderCode;

        private LoadRequest() {

        }
    }

    /**
     * Either holds the parsed container, or holds a message and reauthentication flag from a
     * failed call.
     */
    public class LoadResponse {

        SupervisionStatusListContainer container;
        private String message;
        private boolean requiresReauthentication;

        private LoadResponse() {

        }
    }

    /**
     * Fetches the statuses off the main thread, then lists the open ones and after them the closed
     * ones through SupervisionStatusDisplayAdapter.
     */
    private class LoadTask extends RemoteAsyncTask<LoadRequest, LoadResponse> {

        @Override
        public LoadResponse doInBackground(LoadRequest request) {
            LoadResponse response = new LoadResponse();
            try {
                // On failure the container stays null and only the message and flag are set.
                response.container = SupervisionStatusService.EnumerateDisplayByOffenderCode(request.offenderCode);
            } catch (WebServiceCallFailedException e) {
                response.requiresReauthentication = e.requiresReauthentication;
                response.message = e.getMessage();
            }
            return response;
        }

        @Override
        public void onSuccess(LoadResponse response) {
            // The fragment may have been detached while the request ran, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // A non-empty message means the call failed; it goes to forceReauthentication with the
            // flag, and nothing is bound.
            if (response.message != null && !response.message.equals("")) {
                utilityService.forceReauthentication(getActivity(), response.requiresReauthentication, response.message, getDashboardActivity(), getFragmentManager());
                return;
            }
            // Without a container, the list is left as it was and isLoaded stays false.
            if (response.container == null) {
                return;
            }
            // Open statuses come first; for example, open [A, B] and closed [C] give [A, B, C],
            // and a null list adds nothing.
            List<SupervisionStatusDisplay> statuses = new ArrayList<>();
            if (response.container.openList != null) {
                statuses.addAll(response.container.openList);
            }
            if (response.container.closedList != null) {
                statuses.addAll(response.container.closedList);
            }
            existingItemsListView.setAdapter(new SupervisionStatusDisplayAdapter(getFragmentManager(), getActivity(), statuses));
            isLoaded = true;
        }

        @Override
        public void onCompleted() {
            // Turns off the indicator that load turned on.
            showProgress(false);
        }
    }
}
