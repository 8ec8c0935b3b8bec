/*
 * Runs a dialog that loads a list of offenders from MyOffenderClient, adds one by offender code,
 * removes one or all entries, and lets the user pick one. Each server call gets a fresh client
 * from getMyOffenderClient and an ErrorHandlingCallback, with showProgress(true) before the call
 * and showProgress(false) in success. Loaded rows live in myOffenderDisplayList, which is also the
 * list backing the current adapter, so removals edit it in place and then notify the adapter.
 * onViewCreated starts the first load, and most buttons do nothing until a successful load sets
 * isLoaded. On dismissal, a picked code goes to the caller's Handler unless cancel was pressed.
 */
package com.dormevio.icon.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.SelectedItem;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconOffenderBox;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyOffenderFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Its checked state is sent with both the load and the add request, and clicking it reloads
     * the list.
     */
    private CheckBox displayOffendersWithoutNextReviewDateCheckBox;
    /**
     * Receives the chosen offender code in onDismiss; when it is null, nothing is sent.
     */
    private Handler theHandler;
    /**
     * Set by cancel and cleared when the view is created and by select; onDismiss sends nothing
     * while it is true.
     */
    private Boolean cancelled=false;
	private IconOffenderBox offenderNumberEditText;
    /**
     * Also chooses how a pick is delivered. When initialize supplies a non-null code, picking a
     * row replaces it and onDismiss returns it through the handler; when it is null, the pick is
     * stored in utilityService instead.
     */
    private String offenderCodeText;
    private ListView existingItemsListView;
    /**
     * False until the first successful load, or until setLoaded changes it. Add, remove, remove
     * all and select ignore clicks until then, while refresh, cancel and the checkbox always act.
     */
    private boolean isLoaded=false;
    /**
     * Replaced by every successful load or add, and shared by reference with the adapter that
     * displays it.
     */
    private List<MyOffenderDisplay> myOffenderDisplayList;

    private static ValidateService validateService = new ValidateService();

    /**
     * Sends the typed code and the checkbox state as JSON; the response is a full list that
     * replaces both the stored list and the adapter.
     */
    private void addButton_onClick(View view){
        String offenderNumberText = offenderNumberEditText.getOffenderBox().getText().toString();
        AddRequest req = new AddRequest();
        req.offenderCode = offenderNumberText;
        req.includeNoNextReviewDate = displayOffendersWithoutNextReviewDateCheckBox.isChecked();
        // The JSON text becomes the request body and is also handed to the client factory through
        // getMyOffenderClient.
        String postBody = JsonService.getInstance().toJson(req);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody);
        MyOffenderClient client = getMyOffenderClient(postBody);
        showProgress(true);

        client.add(body).enqueue(new ErrorHandlingCallback<List<MyOffenderDisplay>>() {
            @Override
            public void success(List<MyOffenderDisplay> response) {
                showProgress(false);
                // With no attached activity or no response body, the current list and adapter stay
                // as they were.
                if (getActivity() == null || response == null) {
                } else {
                    myOffenderDisplayList = response;

                    MyOffenderDisplayAdapter adapter = new MyOffenderDisplayAdapter (
                            getActivity(),
                            R.layout.myoffender_list_item,
                            myOffenderDisplayList);
                    existingItemsListView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Payload for add; addButton_onClick fills in both fields and JsonService serializes them.
     */
    public class AddRequest {
        String offenderCode;
        boolean includeNoNextReviewDate;

        private AddRequest() {
        }
    }

    private void cancelButton_onClick(View view){
        cancelled=true;
        dismiss();
    }


    /**
     * Builds a new client for every call, rooted at utilityService's URL and with an
     * AndroidInterceptor for this activity; body is null for calls without a JSON payload.
     */
    private MyOffenderClient getMyOffenderClient(String body) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(this.getActivity()))
                .body(body)
                .context(getActivity())
                .build()
                .create(MyOffenderClient.class);
    }

    /**
     * Sends the checkbox state as the filter. The text reset and focus at the end run as soon as
     * the request is queued, not after it finishes.
     */
    private void refresh() {
        showProgress(true);
        MyOffenderClient client = getMyOffenderClient(null);
        boolean includeNoNextReviewDate = displayOffendersWithoutNextReviewDateCheckBox.isChecked();
        client.loadScreen(includeNoNextReviewDate).enqueue(new ErrorHandlingCallback<List<MyOffenderDisplay>>() {

            @Override
            public void success(List<MyOffenderDisplay> response) {
                showProgress(false);

                if (getActivity() == null || response == null) {

                }
                else {
                    myOffenderDisplayList = response;
                    MyOffenderDisplayAdapter adapter = new MyOffenderDisplayAdapter (
                            getActivity(),
                            R.layout.myoffender_list_item,
                            myOffenderDisplayList);

                    existingItemsListView.setAdapter(adapter);
                    // Only a successful load with an attached activity and a non-null list enables
                    // the gated buttons.
                    isLoaded=true;

                }
            }
        });

        offenderNumberEditText.getOffenderBox().setText(offenderNumberEditText.getOffenderBox().getText()); //refresh the clear image
        offenderNumberEditText.requestFocus();
    }

    private void refreshButton_onClick(View view){
        refresh();
    }

    /**
     * Called only from the confirmation dialog's OK button; on success it empties the shared list
     * in place.
     */
    private void removeAllButton_onClick(){
        showProgress(true);
        MyOffenderClient client = getMyOffenderClient(null);
        client.deleteAll().enqueue(new ErrorHandlingCallback<Void>() {

            @Override
            public void success(Void response) {
                showProgress(false);
                // This is the same list the adapter holds, so clearing it and telling the adapter
                // shows an empty list without a new adapter.
                myOffenderDisplayList.clear();
                // Leaves the checked position as INVALID_POSITION, so remove and select see no
                // chosen row until the user picks one again.
                existingItemsListView.setItemChecked(AdapterView.INVALID_POSITION, true);
                ((MyOffenderDisplayAdapter) existingItemsListView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes the checked row by its referenceKey id. On success it removes that row from the
     * shared list at the index captured before the call.
     */
    private void removeButton_onClick(View view){
        dismissKeyboard();
        showProgress(true);
        dismissKeyboard();

        // INVALID_POSITION is -1, so a negative value means no row is checked, and only an alert
        // is shown.
        int selectedIndex=existingItemsListView.getCheckedItemPosition();
        if (selectedIndex>=0) {
            // Item and index are captured now because the checked position can change before the
            // callback runs.
            final SelectedItem selectedItem = new SelectedItem<>(existingItemsListView.getItemAtPosition(selectedIndex), selectedIndex);
            MyOffenderClient client = getMyOffenderClient(null);

            client.delete(((MyOffenderDisplay) selectedItem.item).referenceKey.id).enqueue(new ErrorHandlingCallback<Void>() {
                @Override
                public void success(Void response) {
                    showProgress(false);
                    myOffenderDisplayList.remove(selectedItem.index);
                    existingItemsListView.setItemChecked(AdapterView.INVALID_POSITION, true);
                    ((MyOffenderDisplayAdapter) existingItemsListView.getAdapter()).notifyDataSetChanged();
                }
            });

        }
        else {
            showCustomAlert(getActivity(), "Please select an offender to remove.");
            showProgress(false);
        }
    }

    /**
     * Needs a checked row. Depending on offenderCodeText, it keeps the pick for onDismiss or
     * stores it in utilityService, then closes the dialog.
     */
    private void selectButton_onClick(View view){
    	    cancelled=false;

    	    if (existingItemsListView.getCheckedItemPosition()!=AdapterView.INVALID_POSITION){
                int pos =existingItemsListView.getCheckedItemPosition();
                MyOffenderDisplay myOffenderDisplay = (MyOffenderDisplay)existingItemsListView.getItemAtPosition(pos);
                if (myOffenderDisplay!=null) {
                    // Non-null means a code was passed through initialize, so only the code is
                    // kept, and onDismiss delivers it to the handler.
                    if (this.offenderCodeText != null) {
                        this.offenderCodeText = myOffenderDisplay.offenderCode;
                    } else {
                        SelectedOffenderInformation selectedOffenderInformation = new SelectedOffenderInformation();
                        selectedOffenderInformation.offenderCode = myOffenderDisplay.offenderCode;
                        selectedOffenderInformation.name = myOffenderDisplay.offenderNameFormat;
                        selectedOffenderInformation.safetyAlert = myOffenderDisplay.safetyAlert;
                        selectedOffenderInformation.medicalAlert = myOffenderDisplay.medicalAlert;
                        utilityService.setSelectedOffenderInformation(selectedOffenderInformation);
                    }

                    dismiss();
                    return;
                }
                else{
                    showCustomAlert(getActivity(), "Please select an offender. If you would like to return to the current offender, you may click cancel.");
                }
            }
            else{
                showCustomAlert(getActivity(), "Please select an offender. If you would like to return to the current offender, you may click cancel.");
            }
    }

    /**
     * Uses the offender box's own check. On failure it alerts with the field's hint as the label,
     * focuses the box and blocks the add.
     */
    private boolean validate(){
        boolean result = true;//default is true

        boolean offenderNumberEditText_validationResult=offenderNumberEditText.isValidOffenderCode();

        if (!offenderNumberEditText_validationResult) {
            showCustomAlert(getActivity(),offenderNumberEditText.getOffenderBox().getHint() + " is not a valid offender.");
            offenderNumberEditText.requestFocus();
            return false;
        }
        return result;
    }

	/**
	 * Sets how a pick is delivered (see offenderCodeText) and returns this so it can be chained
	 * after construction.
	 */
	public MyOffenderFragment initialize(Handler theHandler, String offenderCodeText) {
        this.offenderCodeText=offenderCodeText;
	    this.theHandler = theHandler;
	    return this;
	}


	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

    /**
     * One listener for every button and the checkbox, registered in onCreateView and dispatched by
     * view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addButton:
                // Validation runs before the request is built, and the keyboard is dismissed after
                // the request is queued.
                if (isLoaded) {
                    if (!validate())
                        return;
                    addButton_onClick(view);
                    dismissKeyboard();
                }
                break;
            case R.id.removeButton:
                if (isLoaded) {
                    removeButton_onClick(view);
                }
                break;
            case R.id.removeAllButton:
                if (isLoaded) {

                    // The activity theme is Holo light only while the confirmation Dialog is built
                    // and shown, then it is set back to iconDialogTheme.
                    if (getActivity() != null)
                        getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);

                    final Dialog iconDialog = new Dialog(getActivity());
                    iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    iconDialog.setContentView(R.layout.icon_custom_alertbox);
                    // Only the OK and close buttons dismiss it; touching outside does nothing.
                    iconDialog.setCanceledOnTouchOutside(false);

                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(25); //vibrate for 25 milliseconds
                    //set the custom normal alert message
                    TextView messageTextView = (TextView) iconDialog.findViewById(R.id.messageTextView);
                    messageTextView.setText(R.string.remove_all_offender_conformation);

                    //if the user clicks the yes button, remove all offenders
                    iconDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeAllButton_onClick();
                            iconDialog.dismiss();
                        }
                    });

                    //if the user clicks the no button, close this dialogue and cancel current operation
                    iconDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iconDialog.dismiss();
                        }
                    });

                    iconDialog.show();

                    if (getActivity() != null)
                        getActivity().setTheme(R.style.iconDialogTheme);
                }
                break;
            case R.id.selectButton:
                if (isLoaded) {
                    selectButton_onClick(view);
                }
                break;
            case R.id.refreshButton:
                refreshButton_onClick(view);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(view);
                break;

            case R.id.displayOffendersWithoutNextReviewDateCheckBox:
                // Toggling the checkbox reloads the list so it matches the new filter.
                refreshButton_onClick(view);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused fragment starts uncancelled each time its view is built.
        cancelled=false;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.myoffenders, container, false);
        disableBackButton(view);

        View addButton = view.findViewById(R.id.addButton);
        addButton.setOnClickListener(this);

        View removeButton = view.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(this);

        View removeAllButton = view.findViewById(R.id.removeAllButton);
        removeAllButton.setOnClickListener(this);

        View selectButton = view.findViewById(R.id.selectButton);
        selectButton.setOnClickListener(this);

        View refreshButton = view.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);

        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        View displayOffendersCheckBox = view.findViewById(R.id.displayOffendersWithoutNextReviewDateCheckBox);
        displayOffendersCheckBox.setOnClickListener(this);

        LinearLayout addEditSection=(LinearLayout) view.findViewById(R.id.addEditSection) ;

        offenderNumberEditText=(IconOffenderBox) view.findViewById(R.id.offenderNumberEditText);
        displayOffendersWithoutNextReviewDateCheckBox=(CheckBox) view.findViewById(R.id.displayOffendersWithoutNextReviewDateCheckBox);

        existingItemsListView=(ListView) view.findViewById(R.id.existingItemsListView) ;


        return view;
    }

    /**
     * Sends offenderCodeText only when a code came through initialize, possibly replaced by a
     * pick, and cancel was not pressed; the code travels as Message.obj.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (offenderCodeText != null && !cancelled) {
            if (theHandler != null) {
                Message m = theHandler.obtainMessage();
                m.obj = offenderCodeText;
                theHandler.sendMessage(m);
            }
        }
    }

    /**
     * Applies the same selection rule as selectButton_onClick without closing the dialog, after
     * marking the parent selected and moving its selection to the position.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        MyOffenderDisplay myOffenderDisplay =(MyOffenderDisplay)parent.getItemAtPosition(position);
        parent.setSelected(true);
        parent.setSelection(position);
        if (myOffenderDisplay!=null) {
            if (this.offenderCodeText != null) {
                this.offenderCodeText = myOffenderDisplay.offenderCode;
            } else {
                SelectedOffenderInformation selectedOffenderInformation = new SelectedOffenderInformation();
                selectedOffenderInformation.offenderCode = myOffenderDisplay.offenderCode;
                selectedOffenderInformation.name = myOffenderDisplay.offenderNameFormat;
                selectedOffenderInformation.safetyAlert = myOffenderDisplay.safetyAlert;
                selectedOffenderInformation.medicalAlert = myOffenderDisplay.medicalAlert;

                utilityService.setSelectedOffenderInformation(selectedOffenderInformation);
            }
        }
    }

    /**
     * Loading starts only after the view exists, because refresh reads the checkbox, list view and
     * offender box assigned in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Skips the reload when the fragment has no activity.
     */
    @Override
    public void refreshScreen() {
        if (getActivity() != null) {
            refresh();
        }
    }

    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded=isLoaded;
    }
}
