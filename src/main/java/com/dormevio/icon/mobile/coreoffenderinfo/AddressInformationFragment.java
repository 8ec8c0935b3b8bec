/*
 * Shows the selected offender's address records in an expandable list and opens an add/edit dialog
 * for a new or existing record. Creating the view, changing the selected offender or calling
 * refreshScreen all go through refresh, which clears isLoaded and has load fetch the display list
 * asynchronously. On success, load installs a new adapter and sets isLoaded. The add button and
 * row taps both reach showAddEdit with the current offender code. The dialog reports back through
 * DialogFragmentDismissHandler, which reloads the list.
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

import java.util.List;

public class AddressInformationFragment extends FragmentBase
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ExpandableListView existingItemsListView;
    /**
     * Set true only after a response with a non-null container; refresh resets it to false, and
     * isLoaded and setLoaded expose it.
     */
    private boolean isLoaded = false;

    private void addButton_onClick(View sender)
    {
        SelectedOffenderInformation currentInformation = utilityService.getSelectedOffenderInformation();

        if (currentInformation != null)
        {
            // The add button passes reference id 0, while row taps pass the tapped record's own
            // id.
            showAddEdit(currentInformation.offenderCode, 0);
        }
        else
        {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    /**
     * Builds a new client on every call against the configured root URL; load passes a null body
     * because the offender code goes in the call itself.
     */
    private AddressInformationClient getAddressInformationClient(String requestBody)
    {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .body(requestBody).build().create(AddressInformationClient.class);
    }

    private void load(String offenderCode)
    {
        showProgress(true);

        getAddressInformationClient(null).EnumerateDisplayByOffenderCode(offenderCode)
                .enqueue(new ErrorHandlingCallback<AddressInformationListContainer>()
                {
                    @Override
                    public void success(AddressInformationListContainer container)
                    {
                        // The spinner is cleared before the detached-fragment check, so it goes
                        // off even when the result is thrown away.
                        showProgress(false);

                        // A response that arrives after the fragment has left its activity is
                        // ignored, since the adapter needs an activity context.
                        if (getActivity() == null) return;

                        // A null container keeps the previous adapter and leaves isLoaded false.
                        if (container != null)
                        {
                            List<AddressInformationDisplay> addressInformationList = container.list;

                            AddressInformationDisplayAdapter<AddressInformationDisplay> adapter = new AddressInformationDisplayAdapter<>(getFragmentManager(), getActivity(), addressInformationList);

                            existingItemsListView.setAdapter(adapter);

                            isLoaded = true;
                        }
                    }
                });
    }

    private void refresh()
    {
        // Cleared first, so the screen counts as not loaded while the request is in flight or when
        // no offender is selected.
        isLoaded = false;

        SelectedOffenderInformation currentInformation = utilityService.getSelectedOffenderInformation();

        if (currentInformation != null)
        {
            load(currentInformation.offenderCode);
        }
        else
        {
            showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
        }
    }

    private void refreshButton_onClick(View sender)
    {
        if (getActivity() != null)
        {
            refresh();
        }
    }

    private void showAddEdit(String offenderCode, int referenceId)
    {
        // If ensureOffenderSelected returns false, no dialog is opened.
        if (!utilityService.ensureOffenderSelected(getActivity(), getView()))
        {
            return;
        }

        // The handler is an inner instance, so the dialog can make this fragment reload its list.
        AddressInformationAddEditFragment fragment = new AddressInformationAddEditFragment().initialize(new DialogFragmentDismissHandler(), offenderCode, referenceId);

        utilityService.showDialog(AddressInformationFragment.this, "addEdit", fragment);
    }

    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void onClick(View v)
    {
        int controlId = v.getId();

        // Ids other than the three buttons fall through and are ignored.
        switch (controlId)
        {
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
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.coreoffenderinfo_addressinformation, container,
                false);

        existingItemsListView = (ExpandableListView)rootView.findViewById(R.id.existingItemsListView);
        existingItemsListView.setOnItemClickListener(this);

        rootView.findViewById(R.id.addButton).setOnClickListener(this);
        rootView.findViewById(R.id.refreshButton).setOnClickListener(this);
        rootView.findViewById(R.id.closeButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped item is cast to AddressInformationDisplay, and its referenceKey.id picks the
        // record to edit.
        AddressInformationDisplay selection = (AddressInformationDisplay)parent.getItemAtPosition(position);

        SelectedOffenderInformation currentInformation = utilityService.getSelectedOffenderInformation();

        if (selection != null && currentInformation != null)
        {
            showAddEdit(currentInformation.offenderCode, selection.referenceKey.id);
        }
    }

    @Override
    public void onSelectedOffenderInformationChanged(
            SelectedOffenderInformationChangedEvent event)
    {
        super.onSelectedOffenderInformationChanged(event);

        // After the base class handles the event, reloads the list for the newly selected
        // offender.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loading waits until onCreateView has set existingItemsListView, because the success
        // callback writes the adapter into it.
        refresh();
    }

    @Override
    public void refreshScreen()
    {
        refresh();
    }

    @Override
    public void setLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }

    /**
     * Handles messages from the add/edit dialog. Only a message whose obj text is exactly
     * "refresh" reloads the list. The message is dropped if the fragment is detached or no
     * offender is selected.
     */
    public class DialogFragmentDismissHandler extends Handler
    {
        private DialogFragmentDismissHandler()
        {
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);

            if (message == null || message.obj == null || getActivity() == null || utilityService == null || utilityService.getSelectedOffenderInformation() == null)
            {
                return;
            }

            String messageBody = message.obj.toString();

            if (messageBody.equals("refresh"))
            {
                SelectedOffenderInformation currentInformation = utilityService.getSelectedOffenderInformation();
                // Calls load directly rather than refresh, so isLoaded keeps its current value
                // until the new response arrives.
                load(currentInformation.offenderCode);
            }
        }
    }

    /**
     * Holds an offender code for a load request; its private constructor lets only this fragment
     * create one.
     */
    public class LoadRequest
    {
        String offenderCode;

        private LoadRequest()
        {
        }
    }

    /**
     * Pairs a message with an address list container; it too is created only from inside this
     * fragment.
     */
    public class LoadResponse
    {
        public String message;
        public AddressInformationListContainer container;

        private LoadResponse()
        {
        }
    }
}
