/*
 * Lists the selected offender's charges and opens an add/edit dialog for new or existing ones.
 * refresh reads the selected offender from utilityService and calls load. load queries the charges
 * endpoint with the chosen order option and, on success, builds one ChargesDisplayAdapter with the
 * active charges followed by the inactive ones. Paths to a reload: the order-by spinner, the
 * refresh button, view creation, offender changes and the dialog's dismiss handler. isLoaded is
 * cleared when refresh starts and set only after a non-null response has been shown.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.ArrayList;

public class ChargesFragment extends FragmentBase
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private boolean isLoaded = false;
    private ListView existingItemsListView;
    private IconSpinner orderByListSpinner;
    /**
     * Value of the chosen spinner item, sent as the order option; it stays null until the listener
     * sees a choice other than position 0.
     */
    private String orderByOption;
    /**
     * Value chosen on the previous listener call. A reload happens only when a new choice differs
     * from it, so the first choice is only recorded.
     */
    private String lastOrderByOption;

    /**
     * Opens the dialog with charge id 0, whereas a row click passes that row's reference id.
     */
    private void addButton_onClick() {
        SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();
        if (selectedOffender != null) {
            showAddEdit(selectedOffender.offenderCode, 0);
        }
    }

    /**
     * Builds a new client on each call with the current root URL, so a changed root URL is picked
     * up on the next request.
     */
    private ChargesClient getChargesClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build().create(ChargesClient.class);
    }

    /**
     * Progress shows until the response arrives. The success work runs only while the fragment is
     * attached to an activity. A null body leaves the list as it was and isLoaded false.
     */
    private void load(final String offenderCode, final String orderByOption) {
        showProgress(true);
        getChargesClient().EnumerateDisplayPlusByOffenderCdForActive(offenderCode, orderByOption).enqueue(new ErrorHandlingCallback<ChargesListContainer>() {
            @Override
            public void success(ChargesListContainer body) {
                showProgress(false);
                if (getActivity() != null) {

                    if (body == null) return;
                    ArrayAdapter<ChargesDisplay> adapter = null;
                    //fill order by spinner
                    if (orderByOption == null) {
                        // The captured orderByOption parameter is checked here, not the field.
                        // When no option was sent, the spinner is refilled from the server's order
                        // list and position 1 is selected.
                        spinnerService.fillDomainValueStringAndDescriptionSpinner(orderByListSpinner, body.orderByList, false);
                        orderByListSpinner.setSelection(1);
                    }
                    // Inactive rows are appended after the active ones in one adapter, which
                    // matches the adapter's active and inactive headers. If both lists are null,
                    // the adapter stays null and the list view is given no adapter.
                    if (body.chargeActiveDisplay != null) {
                        adapter = new ChargesDisplayAdapter(getActivity(), R.layout.chargeinformation_charges_display_list_item, body.chargeActiveDisplay);
                    }
                    if (body.chargeInactiveDisplay != null) {
                        if (adapter != null) {
                            adapter.addAll(body.chargeInactiveDisplay);
                        } else {
                            adapter = new ChargesDisplayAdapter(getActivity(), R.layout.chargeinformation_charges_display_list_item, body.chargeInactiveDisplay);
                        }
                    }
                    existingItemsListView.setAdapter(adapter);

                    isLoaded = true;
                }
            }
        });
    }

    /**
     * Clears isLoaded first, so the fragment reports not loaded until the new response is shown.
     * With no selected offender it shows an alert instead of loading.
     */
    private void refresh() {
        isLoaded = false;
        dismissKeyboard();
        SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();
        if (selectedOffender == null) {
            if (getActivity() != null) {
                showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
            }
        } else {
            load(selectedOffender.offenderCode, orderByOption);
        }
    }

    /**
     * The dialog opens only if ensureOffenderSelected agrees. The dismiss handler passed in lets
     * the dialog ask for a reload.
     */
    private void showAddEdit(String offenderCode, int chargesId) {
        if (utilityService.ensureOffenderSelected(getActivity(), getView())) {
            ChargesAddEditFragment addEdit = new ChargesAddEditFragment();
            utilityService.showDialog(this, "addEdit", addEdit.initialize(new DialogFragmentDismissHandler(), offenderCode, chargesId));
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons wired in onCreateView; any other id is ignored.
        switch (v.getId()) {
            case R.id.addButton:
                addButton_onClick();
                break;
            case R.id.closeButton:
                closeScreen();
                break;
            case R.id.refreshButton:
                refresh();
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chargeinformation_charges, container, false);

        existingItemsListView = v.findViewById(R.id.existingItemsListView);
        existingItemsListView.setOnItemClickListener(this);
        v.findViewById(R.id.addButton).setOnClickListener(this);
        v.findViewById(R.id.refreshButton).setOnClickListener(this);
        v.findViewById(R.id.closeButton).setOnClickListener(this);
        orderByListSpinner = v.findViewById(R.id.orderBylistSpinner);
        //Order by options
        ArrayList<DomainValueStringAndDescriptionModel> orderByList = new ArrayList<>();
        // The values sent to the server are not in display order: Jurisdiction carries "3" and
        // Offense Date "2". This list stays until a response arrives for a load sent with no order
        // option.
        orderByList.add(new DomainValueStringAndDescriptionModel("1", "Cause Number"));
        orderByList.add(new DomainValueStringAndDescriptionModel("3", "Jurisdiction"));
        orderByList.add(new DomainValueStringAndDescriptionModel("2", "Offense Date"));
        orderByList.add(new DomainValueStringAndDescriptionModel("4", "Commitment Indicator, Sequence Number"));
        spinnerService.fillDomainValueStringAndDescriptionSpinner(orderByListSpinner, orderByList, false);
        orderByListSpinner.setSelection(1);
        orderByListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no choice: the list is hidden and an alert asks for one.
                // Any other position stores that item's value.
                if (position == 0) {
                    existingItemsListView.setVisibility(View.GONE);
                } else {
                    existingItemsListView.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    showCustomAlert(getActivity(), "Order By is required.");
                } else {
                    DomainValueStringAndDescriptionModel selectedOrderByOption = (DomainValueStringAndDescriptionModel) orderByListSpinner.getItemAtPosition(position);
                    if (selectedOrderByOption != null && selectedOrderByOption.value != null) {
                        orderByOption = selectedOrderByOption.value;
                    } else orderByOption = null;

                    // Reloads only when an earlier choice exists and differs, since onViewCreated
                    // already starts the first load. For example, a last value of "3" and a new
                    // value of "2" clear isLoaded and refresh.
                    if (lastOrderByOption != null && !lastOrderByOption.equals(orderByOption)) {
                        isLoaded = false;
                        refresh();
                    }
                    lastOrderByOption = orderByOption;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's reference id becomes the charge id for the edit dialog.
        ChargesDisplay adapterObject = (ChargesDisplay) parent.getItemAtPosition(position);
        SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();
        if (adapterObject != null && selectedOffender != null) {
            showAddEdit(selectedOffender.offenderCode, adapterObject.referenceKey.id);
        }
    }

    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent data) {
        // The base class handles the event first, then the list reloads for the new offender.
        super.onSelectedOffenderInformationChanged(data);
        refresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Starts the first load once the views used by load's callback exist.
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refreshScreen() {
        // Reloads only while the fragment is attached to an activity.
        if (getActivity() != null) refresh();
    }

    @SuppressWarnings("unused")
    public class DialogFragmentDismissHandler extends Handler {
        private DialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            if (msg.obj == null) return;
            if (getActivity() == null) return;
            if (utilityService == null | utilityService.getSelectedOffenderInformation() == null)
                return;
            if (msg.obj.toString().equals("refresh")) {
                SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();
                if (selectedOffender != null) {
                    load(selectedOffender.offenderCode, orderByOption);
                }
            }
        }
    }
}
