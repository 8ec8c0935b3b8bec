/*
 * Shows the selected offender's interventions in a list and reloads them on refresh, on an
 * offender change, or when an edit dialog asks. refresh resets isLoaded and calls load with the
 * current offender code, or alerts if no offender is selected. load builds a client, requests the
 * list asynchronously, and on success installs a new adapter and sets isLoaded. Tapping a row
 * opens an add/edit dialog and hands it a handler; that handler reloads the list when it receives
 * a "refresh" message.
 */
package com.dormevio.icon.mobile.interventions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

public class InterventionsFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {
  @Override
  public boolean isLoaded()
  {
    return isLoaded;
  }
  @Override
  public void setLoaded( boolean loadedValue )
  {
    isLoaded = loadedValue;
  }

  /**
   * Becomes true only in a successful load response with a live activity and a non-null container;
   * refresh sets it back to false before each request.
   */
  private boolean isLoaded = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.interventions_interventions, container, false);

    existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
    existingItemsListView.setOnItemClickListener(this);

    View button = view.findViewById(R.id.refreshButton);
    button.setOnClickListener(this);

    button = view.findViewById(R.id.closeButton);
    button.setOnClickListener(this);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Loading starts here, once the views from onCreateView exist, because the response callback
    // writes into existingItemsListView.
    refresh();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.refreshButton:
        refreshButton_onClick(v);
        break;
      case R.id.closeButton:
        closeScreen();
        break;
    }
  }

  private void refreshButton_onClick(View view) {
    refresh();
  }


  @Override
  public void onItemClick(AdapterView<?> av, View v, int index, long id) {
    // The item comes from the list's adapter, so it is the InterventionsDisplay at that row; no
    // dialog opens unless both the row and the selected offender are non-null.
    InterventionsDisplay display = (InterventionsDisplay) av.getItemAtPosition(index);

    SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
    if (display != null )
    {
      String regionName = display.regionName;
      String interventionLocation = display.interventionLocation;
      String intervention = display.intervention;

      if(selectedOffenderInformation != null )
      {
        // The row's reference key id is passed as the interventionCode argument. This line needs
        // referenceKey to be non-null.
        showAddEdit(selectedOffenderInformation.offenderCode, display.referenceKey.id, regionName, interventionLocation, intervention);
      }
    }
  }

  @Override
  public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
    super.onSelectedOffenderInformationChanged(event);

    refresh();
  }

  private ListView existingItemsListView;

  /**
   * A new client is built on each call from the current root URL, so a changed root URL takes
   * effect on the next load.
   */
  private InterventionsClient getInterventionsClient() {
    return new ClientFactory.Builder()
        .baseUrl(utilityService.getRootURL())
        .addSuccessInterceptor(new AndroidInterceptor(this.getActivity()))
        .context(this.getActivity())
        .build()
        .create(InterventionsClient.class);
  }

  private void load(String offenderCode) {
    this.showProgress(true);

    getInterventionsClient().EnumerateDisplayByOffenderCode(offenderCode).enqueue(new FragmentBase.ErrorHandlingCallback<InterventionsListContainer>() {
      @Override
      public void success(InterventionsListContainer container) {
        // The progress indicator is turned off before the activity check, so it is cleared even
        // when the response is then ignored.
        showProgress(false);

        // The response can arrive after the fragment has detached; with no activity or no
        // container, the list and isLoaded are left unchanged.
        if (getActivity() == null ) return;
        if( container == null ) return;

        // Each successful load installs a new adapter over container.list, replacing the previous
        // one rather than updating it.
        InterventionsDisplayAdapter adapter = new InterventionsDisplayAdapter(getFragmentManager(), getActivity(), R.layout.interventions_interventions_display_list_item, container.list);
        existingItemsListView.setAdapter(adapter);

        isLoaded = true;
      }
    });
  }

  @Override
  public void refreshScreen() {
    // Guards against refreshing when the fragment has no activity, since refresh may show an alert
    // against it.
    if (getActivity() != null) refresh();
  }

  private void refresh() {
    isLoaded = false;

    final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

    if (selectedOffenderInformation != null) {

      load(selectedOffenderInformation.offenderCode);
    }
    else
    {
      // With no selected offender, nothing is requested and isLoaded stays false from the reset
      // above.
      showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
    }
  }

  private void showAddEdit(String offenderCode, int interventionCode, String regionName, String interventionLocation, String intervention )
  {
    // The dialog is shown only if ensureOffenderSelected returns true for the current activity and
    // view.
    if(utilityService.ensureOffenderSelected(getActivity(), getView()))
    {
      InterventionsAddEditFragment addEdit = new InterventionsAddEditFragment();

      // The dismiss handler goes to the dialog so it can send a "refresh" message back to this
      // fragment; the values from the tapped row travel with it.
      utilityService.showDialog(this, "addEdit", addEdit.initialize(new DialogFragmentDismissHandler(), offenderCode, interventionCode, regionName, interventionLocation, intervention));
    }
  }

  /**
   * Runs on the thread whose Looper it was created with, here the one that built it in
   * showAddEdit. It acts only on a message whose obj string is exactly "refresh".
   */
  public class DialogFragmentDismissHandler extends Handler {
    private DialogFragmentDismissHandler() {}

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (msg != null && msg.obj != null && getActivity() != null &&
          utilityService != null && utilityService.getSelectedOffenderInformation() != null) {
        // This calls load directly instead of refresh, so isLoaded is not reset to false before
        // the reload.
        if (msg.obj.toString().equals("refresh")) {
          SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
          InterventionsFragment.this.load(selectedOffenderInformation.offenderCode);
        }
      }
    }
  }
}
