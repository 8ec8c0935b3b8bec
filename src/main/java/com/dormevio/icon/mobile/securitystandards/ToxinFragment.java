/*
 * Shows the selected offender's toxin test records between two dates, and opens an add/edit dialog
 * for a new or clicked record. onCreateView fills the date boxes and routes every button to
 * onClick. Once the view exists, refresh runs, which, when an offender is selected, validates the
 * form and calls ToxinClient.SearchByOffenderCode. The success callback fills the list, the
 * first-record message and the isLoaded flag. Refresh also runs when the offender changes, on
 * refreshScreen and on the refresh or binoculars buttons, while the dialog reruns the search
 * through DialogFragmentDismissHandler.
 */
package com.dormevio.icon.mobile.securitystandards;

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
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import org.joda.time.DateTime;

public class ToxinFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so one instance of each service serves every ToxinFragment.
     */
    private static final ValidateService validateService = new ValidateService();
    private static final FormatService formatService = new FormatService();
    /**
     * Set false at the start of each refresh and true only when a search succeeds with an attached
     * activity and a non-null result; the host reads and writes it through isLoaded and setLoaded.
     */
    private boolean isLoaded = false;

    private RelativeLayout rootSection;
    private IconDateBox startDateEditText;
    private IconDateBox endDateEditText;
    private ListView existingItemsListView;
    private TextView noDateFound;
    private TextView dateMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.securitystandards_toxin, container, false);

        rootSection = (RelativeLayout) view.findViewById(R.id.rootSection);
        startDateEditText = (IconDateBox) view.findViewById(R.id.startDateEditText);
        endDateEditText = (IconDateBox) view.findViewById(R.id.endDateEditText);
        existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
        noDateFound = (TextView) view.findViewById(R.id.noDateFound);
        dateMessage = (TextView) view.findViewById(R.id.dateMessage);

        existingItemsListView.setOnItemClickListener(this);
        endDateEditText.getBinocularsButton().setOnClickListener(this);
        // Clicks on either date box itself reach the default branch of onClick, which empties the
        // list until the next search.
        view.findViewById(R.id.startDateEditText).setOnClickListener(this);
        view.findViewById(R.id.endDateEditText).setOnClickListener(this);
        view.findViewById(R.id.addButton).setOnClickListener(this);
        view.findViewById(R.id.refreshButton).setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);

        // The default range is the past year: the end box gets today and the start box exactly one
        // year earlier, both as text from formatService.
        endDateEditText.getDateEditText().setText(formatService.formatDate(DateTime.now()));
        startDateEditText.getDateEditText().setText(formatService.formatDate(DateTime.now().minusYears(1)));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search runs here, after onCreateView has bound every field that search and
        // validate read.
        refresh();
    }

    @Override
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
        super.onSelectedOffenderInformationChanged(event);
        refresh();
    }

    private void binocularsButton_onClick(){
        // The list stays empty until a successful search sets a new adapter, so a refused or
        // failed search shows no rows.
        existingItemsListView.setAdapter(null);
        refresh();
    }

    @Override
    public boolean isLoaded(){
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded){
        isLoaded = loaded;
    }

    private void refresh(){
        // Cleared before anything else, so the host sees the screen as not loaded while a search
        // is pending or after refresh refuses to search.
        isLoaded = false;
        if(utilityService.getSelectedOffenderInformation() == null){
            showCustomAlert(getActivity(),"Please enter a valid Offender Number.");
        } else {
            search();
        }
    }

    @Override
    public void refreshScreen() {
        // Does nothing while the fragment is detached, since refresh and search show alerts and
        // build clients from getActivity().
        if (getActivity() != null) {
            refresh();
        }
    }

    private void addButton_onClick(){
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if( selectedOffenderInformation != null){
            // Id 0 opens the dialog for a new record; onItemClick passes the clicked record's id
            // instead.
            showAddEdit(selectedOffenderInformation.offenderCode, 0);
        }else{
            showCustomAlert(getActivity(),"Please enter a valid Offender Number.");
        }
    }

    private ToxinClient getToxinClient(){
        // A new client is built for each search, and it reads the root URL from utilityService at
        // that moment.
        AndroidInterceptor interceptor = new AndroidInterceptor(getActivity());

        ClientFactory clientFactory = new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(interceptor)
                .context(getActivity())
                .build();

        return clientFactory.create(ToxinClient.class);
    }

    private void search() {
        dismissKeyboard();
        // Invalid fields stop the search before any request is made; validate has already shown
        // the message and emptied the list.
        if(validate()) {
            final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            if (selectedOffenderInformation != null) {
                showProgress(true);
                ToxinClient apiClient = getToxinClient();
                // The text of both date boxes is passed through formatService.formatDate and sent
                // with the offender code.
                apiClient.SearchByOffenderCode(selectedOffenderInformation.offenderCode, formatService.formatDate(startDateEditText.getDateEditText().getText().toString()), formatService.formatDate(endDateEditText.getDateEditText().getText().toString()))
                        .enqueue(new ErrorHandlingCallback<ToxinListContainer>() {
                            @Override
                            public void success(final ToxinListContainer resultList) {
                                showProgress(false);
                                // The callback can arrive after the fragment is detached, or with
                                // no body. In that case the list and messages are left as they
                                // were and isLoaded stays false.
                                if (getActivity() != null && resultList != null) {
                                    final ToxinDisplayAdapter adapter = new ToxinDisplayAdapter(getActivity(), R.layout.securitystandards_toxin_list_item, resultList.display);
                                    existingItemsListView.setAdapter(adapter);

                                    // A null firstConductedDate shows the no-date text instead of
                                    // the first-record message, so exactly one of the two views is
                                    // visible afterwards.
                                    if(resultList.firstConductedDate == null) {
                                        dateMessage.setVisibility(View.GONE);
                                        noDateFound.setVisibility(View.VISIBLE);
                                    }else{
                                        dateMessage.setVisibility(View.VISIBLE);
                                        noDateFound.setVisibility(View.GONE);
                                        dateMessage.setText("Offender's first record is dated " + formatService.formatDate(resultList.firstConductedDate) + ".");
                                    }

                                    isLoaded = true;
                                }
                            }
                        });
            }
        }
    }

    private void showAddEdit(final String offenderCode, final int securityStandardsToxinId){
        ToxinAddEditFragment toxinAddEditFragment = new ToxinAddEditFragment();
        // The handler goes to the dialog so that it can post a "refresh" message back to this
        // fragment.
        showDialog("addEdit", toxinAddEditFragment.initialize(new DialogFragmentDismissHandler(), offenderCode, securityStandardsToxinId));
    }

    private boolean validate(){
        validateService.clearAlerts(rootSection);

        // An empty string means every field in rootSection passed; any other value is the message
        // to show.
        String errMsg = ValidateService.validateFields(rootSection);
        if(!errMsg.equals("")){
            showCustomAlert(getActivity(), errMsg);
            existingItemsListView.setAdapter(null);
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are ToxinDisplay items from ToxinDisplayAdapter, and the row's referenceKey id
        // picks the record that the dialog edits.
        ToxinDisplay clickedItem = (ToxinDisplay)  parent.getItemAtPosition(position);
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if(clickedItem != null && selectedOffenderInformation != null) {
            showAddEdit(selectedOffenderInformation.offenderCode, clickedItem.referenceKey.id);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.binocularsButton:
                binocularsButton_onClick();
                break;
            case R.id.addButton:
                addButton_onClick();
                break;
            case R.id.closeButton:
                closeScreen();
                break;
            case R.id.refreshButton:
                refresh();
                break;
            // The two date boxes reach this branch, because onCreateView gives them this listener.
            default: existingItemsListView.setAdapter(null);
        }
    }

    public class DialogFragmentDismissHandler extends Handler {
        /**
         * The constructor is private, so only this fragment creates the handler, in showAddEdit.
         */
        private DialogFragmentDismissHandler() {}

        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            // The message is ignored unless it has an object, the fragment is attached and an
            // offender is selected.
            if(inputMessage != null && inputMessage.obj != null  && getActivity() != null && utilityService != null && (utilityService.getSelectedOffenderInformation() != null) ){
                if (inputMessage.obj.toString().equals("refresh")) {
                    // This calls search rather than refresh, so isLoaded is not cleared first and
                    // keeps its old value until the new search succeeds.
                    search();
                }
            }
        }
    };

}
