/*
 * Shows the selected offender's body markings in an expandable list and opens an add/edit dialog
 * for a new entry or a tapped row. A refresh runs when the view is created, when the selected
 * offender changes and when refreshScreen is called. Each refresh reads the offender code from
 * utilityService and calls load, which fetches display rows through a client and installs a fresh
 * adapter. The adapter is given a DialogFragmentDismissHandler, so a dialog that posts "refresh"
 * when dismissed reloads the list. isLoaded is false from the start of each refresh until a fetch
 * succeeds.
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

public class BodyMarkingsFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Reported through isLoaded(). It is cleared by refresh and set only after a fetch succeeds
     * while the fragment is attached and a non-null container came back.
     */
    private boolean isLoaded = false;

    /**
     * Bound in onCreateView. Each successful load replaces its adapter.
     */
    private ExpandableListView existingItemsListView;

    /**
     * Passes id 0 instead of a row id, which separates this path from the edit path in
     * onItemClick.
     */
    private void addButton_onClick(View v) {
        final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

        if (selectedOffenderInformation != null) {
            showAddEdit(selectedOffenderInformation.offenderCode, 0);
        } else {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    /**
     * A new client is built on every call, so each request uses the current root URL and an
     * interceptor bound to the current activity.
     */
    private BodyMarkingsClient getBodyMarkingsClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(BodyMarkingsClient.class);
    }

    /**
     * The call is asynchronous, so the list view changes only in the success callback. If the
     * fragment has detached or no container arrives, the old adapter stays in place, but the
     * progress indicator is still hidden.
     */
    private void load(final String offenderCode) {
        showProgress(true);

        getBodyMarkingsClient()
                .EnumerateDisplayByOffenderCode(offenderCode)
                .enqueue(new ErrorHandlingCallback<BodyMarkingsListContainer>() {
                    @Override
                    public void success(BodyMarkingsListContainer bodyMarkingsList) {
                        showProgress(false);

                        // getActivity() is null once the fragment has detached, so the callback
                        // must not build the adapter or touch views then.
                        if (getActivity() != null && bodyMarkingsList != null) {
                            final BodyMarkingsDisplayAdapter adapter = new BodyMarkingsDisplayAdapter(
                                            getFragmentManager(),
                                            getActivity(),
                                            bodyMarkingsList.list,
                                            new DialogFragmentDismissHandler());

                            existingItemsListView.setAdapter(adapter);

                            isLoaded = true;
                        }
                    }
                });
    }

    private void refresh() {
        // Cleared before the offender check, so isLoaded reports false even when no offender is
        // selected and nothing is fetched.
        isLoaded = false;

        final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

        if (selectedOffenderInformation == null) {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        } else {
            load(selectedOffenderInformation.offenderCode);
        }
    }

    private void refreshButton_onClick(View v) {
        refresh();
    }

    private void showAddEdit(String offenderCode, int bodyMarkingsId) {
        // ensureOffenderSelected gates the dialog; when it returns false, nothing is shown.
        if (utilityService.ensureOffenderSelected(getActivity(), getView())) {
            final BodyMarkingsAddEditFragment dialogFragment = new BodyMarkingsAddEditFragment().initialize(offenderCode, bodyMarkingsId);

            utilityService.showDialog(BodyMarkingsFragment.this, "addEdit", dialogFragment);
        }
    }
    /*********************************************************************************************
     * Interface Methods
     *********************************************************************************************/

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view id not listed here are ignored.
        switch (v.getId()) {
            case R.id.closeButton:

                closeScreen();

                break;
            case R.id.refreshButton:

                refreshButton_onClick(v);

                break;
            case R.id.addButton:

                addButton_onClick(v);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.coreoffenderinfo_bodymarkings, container, false);

        existingItemsListView = (ExpandableListView) rootView.findViewById(R.id.existingItemsListView);

        // Row taps go to onItemClick, which opens the edit dialog for that entry.
        existingItemsListView.setOnItemClickListener(this);

        rootView.findViewById(R.id.addButton).setOnClickListener(this);
        rootView.findViewById(R.id.refreshButton).setOnClickListener(this);
        rootView.findViewById(R.id.closeButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final Object item = adapterView.getItemAtPosition(position);

        // The cast expects every adapter row to be a BodyMarkingsDisplay. A null item skips the
        // dialog through the check below.
        final BodyMarkingsDisplay bodyMarkingsDisplay = (BodyMarkingsDisplay) item;

        final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

        if (bodyMarkingsDisplay != null && selectedOffenderInformation != null) {
            // The row's reference key id selects the marking to edit.
            showAddEdit(selectedOffenderInformation.offenderCode, bodyMarkingsDisplay.referenceKey.id);
        }
    }

    /*********************************************************************************************
     * Override Methods
     *********************************************************************************************/

    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
        // The list reloads after the base class handles the event, so it follows the newly
        // selected offender.
        super.onSelectedOffenderInformationChanged(event);

        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load runs here rather than in onCreateView because load writes into
        // existingItemsListView, which must already be bound.
        refresh();
    }


    // Reloads the list for the selected offender when a dismissed dialog sends "refresh"
    public class DialogFragmentDismissHandler extends Handler {
        /**
         * The constructor is private, so only this fragment can create one; load hands that
         * instance to the display adapter.
         */
        private DialogFragmentDismissHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // Every dependency is checked because the message can arrive after the fragment has
            // detached or the offender selection has been cleared.
            if (message != null && message.obj != null && getActivity() != null && utilityService != null && utilityService.getSelectedOffenderInformation() != null) {

                if (message.obj.toString().equals("refresh")) {
                    final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

                    if (selectedOffenderInformation != null) {
                        // Calls load directly instead of refresh, so isLoaded is not cleared first
                        // and no offender alert can appear for this reload.
                        load(selectedOffenderInformation.offenderCode);
                    }
                }
            }
        }
    }

    @Override
    public void refreshScreen() {
        // Skipped while detached, because refresh and load both use the activity.
        if (getActivity() != null) {
            refresh();
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

}
