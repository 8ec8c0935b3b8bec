/*
 * Dialog that searches zip codes by city and state and copies a chosen result into input widgets
 * owned by the caller. The caller hands those widgets over through initialize before a row can be
 * picked. onCreateView wires the form, and onViewCreated runs a first search whose response fills
 * the result list and, while no state is chosen, the state spinner. Editing the city or changing
 * the state clears the list. The binoculars button validates the form and searches again, and
 * tapping a row writes its zip code, city and state back, then closes the dialog.
 */
package com.dormevio.icon.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

public class ZipCodeSearchFragment extends DialogFragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private RelativeLayout rootSection;

    private IconEditText cityEditText;
    private IconSpinner stateSpinner;

    private ListView existingItemsListView;
    /**
     * Name of the state chosen in the spinner. It stays null until the spinner reports a
     * selection, and while it is null each search response refills the spinner.
     */
    private String state;
    /**
     * Set once the state spinner has been filled, and read and written through the isLoaded and
     * setLoaded overrides.
     */
    private boolean isLoaded = false;

    private static ValidateService validateService = new ValidateService();
    /**
     * These caller-owned widgets are set only by initialize, and onItemClick writes into them, so
     * initialize must run before a row is tapped.
     */
    private IconEditText zipCodeText;
    private IconEditText cityText;
    private IconSpinner stateSpinner1;

    /**
     * City and state are sent only when the spinner has a selection; otherwise both stay null, as
     * on the first search before the spinner is filled. The response replaces the list's adapter.
     */
    private void search()
    {
        dismissKeyboard();
        SearchRequest searchRequest = new SearchRequest();

        if (stateSpinner.getSelectedItem() != null)
        {
            searchRequest.city = cityEditText.getValue();
            searchRequest.state = state;
        }

        getZipCodeSearchClient()
                .Search(searchRequest.city, searchRequest.state)
                .enqueue(new ErrorHandlingCallback<ZipCodeSearchContainer>()
                {
                    @Override
                    public void success(ZipCodeSearchContainer container)
                    {
                        dismissKeyboard();
                        // The response can arrive after the fragment has been detached;
                        // getActivity is null then, and the result is dropped.
                        if (getActivity() != null && container != null)
                        {
                            ZipCodeSearchDisplayAdapter adapter = new ZipCodeSearchDisplayAdapter(
                                    getActivity(),
                                    R.layout.zipcode_display_list_item,
                                    container.searchList);

                            existingItemsListView.setAdapter(adapter);
                            // The spinner is filled only while no state is chosen, so a later
                            // search does not reset the current selection.
                            if(state == null)
                            {
                                spinnerService.fillDomainReferenceSpinner(stateSpinner, container.stateList);
                                isLoaded = true;
                            }
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The first search goes out with null city and state because the spinner is still empty,
        // and its response supplies the state list.
        search();
    }

    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded)
    {
        isLoaded = loaded;
    }

    /**
     * Holds the two query values. Its private constructor can still be called from the enclosing
     * fragment.
     */
    public class SearchRequest
    {
        String city;
        String state;

        private SearchRequest()
        {
        }
    }

    /**
     * Stores the caller's zip code, city and state widgets and returns this for chaining;
     * onItemClick later fills them.
     */
    public ZipCodeSearchFragment initialize(IconEditText zipCodeText, IconEditText cityText, IconSpinner stateSpinner)
    {
        this.zipCodeText = zipCodeText;
        this.cityText = cityText;
        stateSpinner1 = stateSpinner;
        return this;
    }

    // region Lifecycle
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.zipcode_search, container, false);
        disableBackButton(result);

        rootSection = (RelativeLayout) result.findViewById(R.id.rootSection);

        cityEditText = (IconEditText) result.findViewById(R.id.cityEditText);
        stateSpinner = (IconSpinner) result.findViewById(R.id.stateSpinner);

        existingItemsListView = (ListView) result.findViewById(R.id.existingItemsListView);
        existingItemsListView.setOnItemClickListener(this);

        // The spinner's binoculars button starts a search; onClick sends it on by view id.
        View stateSearchButton = stateSpinner.getBinocularsButton();
        stateSearchButton.setOnClickListener(this);

        result.findViewById(R.id.closeButton).setOnClickListener(this);

        ((IconEditText) result.findViewById(R.id.cityEditText)).getEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit to the city drops the shown results, so rows for the old city don't
                // stay visible.
                existingItemsListView.setAdapter(null);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the chosen state's name for the next search and clears results from the
                // previous state.
                DomainReferenceModel id_model = (DomainReferenceModel) stateSpinner.getItemAtPosition(position);
                state = id_model.name;
                existingItemsListView.setAdapter(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                existingItemsListView.setAdapter(null);
            }
        });

        return result;
    }
    // endregion

    private boolean binocularsButton_onClick(View view)
    {
        // Clears earlier validation alerts before checking again. A non-empty message shows an
        // alert and skips the search.
        validateService.clearAlerts(rootSection);
        String errorMessage = ValidateService.validateFields(rootSection);
        if (!errorMessage.equals(""))
        {
            showCustomAlert(getActivity(), errorMessage);
            return false;
        }
        this.search();
        return true;
    }

    private void cancelButton_onClick(View view)
    {
        dismiss();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from views with other ids are ignored.
        switch (v.getId())
        {
            case R.id.binocularsButton:
                binocularsButton_onClick(v);
                break;
            case R.id.closeButton:
                cancelButton_onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's list at the tapped position.
        final ZipCodeSearchDisplay searchDisplay =
                (ZipCodeSearchDisplay) parent.getItemAtPosition(position);
        if(searchDisplay != null)
        {
            this.zipCodeText.getEditText().setText(searchDisplay.getZipCode());
            this.cityText.getEditText().setText(searchDisplay.getCity());
            // The result row has no state of its own, so the state comes from this dialog's
            // spinner. Its reference id is mapped to the matching index in the caller's spinner.
            DomainReferenceModel id_model = (DomainReferenceModel)this.stateSpinner.getSelectedItem();
            this.stateSpinner1.setSelection(this.spinnerService.getDomainReferenceSpinnerIndex(this.stateSpinner1,id_model.referenceKey.id.intValue()));
            dismiss();
        }
    }

    @Override
    public void refreshScreen()
    {
        // Refreshes only while attached, since search needs the activity to build its client and
        // its adapter.
        if (getActivity() != null)
        {
            search();
        }
    }

    private ZipCodeSearchClient getZipCodeSearchClient()
    {
        // Builds a new client on every call from the root URL, with an interceptor and a context
        // tied to the current activity.
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(ZipCodeSearchClient.class);
    }

}
