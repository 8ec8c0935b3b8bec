/*
 * Shows a welcome line with the lower-cased login name and a list of broadcast messages fetched
 * from the Messages endpoint. Each refresh, started when the view is created, by the refresh
 * button or by refreshScreen, clears isLoaded, shows progress and enqueues the request. A non-null
 * response that arrives while the fragment is still attached replaces the list adapter and sets
 * isLoaded, which the isLoaded and setLoaded overrides expose.
 */
package com.dormevio.icon.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.List;

public class MessagesFragment extends FragmentBase implements View.OnClickListener {

	private ListView existingItemsListView;
	private TextView messageTextView;
	private boolean isLoaded = false;

	/**
	 * A new client is built for each refresh, using the root URL from the utility service and the
	 * hosting activity as context.
	 */
	private MessageClient getMessageClient() {

		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(getActivity()))
				.context(getActivity()).build().create(MessageClient.class);
	}

	private void refresh() {
		
		isLoaded = false;

		MessageClient client = getMessageClient();

		showProgress(true);
		client.GetMessages().enqueue(
				new ErrorHandlingCallback<List<MessageDisplay>>() {
					public void success(List<MessageDisplay> response) {

						showProgress(false);

						// The response can arrive after the fragment is detached; getActivity is
						// then null, the result is dropped and isLoaded stays false.
						if (getActivity() != null) {

							// A null response keeps the current adapter and leaves isLoaded false.
							if (response != null) {
								MessageDisplayAdapter itemsAdapter = new MessageDisplayAdapter(
										getActivity(),
										R.layout.message_display_list_item,
										response);

								existingItemsListView
										.setAdapter(itemsAdapter);
								isLoaded = true;
							}
						}
					}
				});
	}

	private void refreshButton_onClick(View view) {

		refresh();
	}

	@Override
	public boolean isLoaded() {

		return isLoaded;
	}

	public void onClick(View view) {

		if (view.getId() == R.id.refreshButton) {
			refreshButton_onClick(view);
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.messages, container, false);

		existingItemsListView = (ListView) result
				.findViewById(R.id.existingItemsListView);
		messageTextView = (TextView)result.findViewById(R.id.messageTextView);

		result.findViewById(R.id.refreshButton).setOnClickListener(this);
		
		// The welcome line uses the lower-cased login name, e.g. ADMIN is shown as admin.
		String loginName = utilityService.getLoginName().toLowerCase();

		messageTextView.setText(loginName + ", welcome to the " + getString(R.string.app_name)
                + ". Important messages are posted below for your review or you may continue by accessing a screen from the menu.");
		
		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Loads on each view creation, so a recreated view fetches the messages again.
		refresh();
	}

	@Override
	public void refreshScreen() {

		// Skipped while detached, since building the client and the adapter needs the activity.
		if (getActivity() != null) {

			refresh();
		}
	}

	@Override
	public void setLoaded(boolean isLoaded) {

		this.isLoaded = isLoaded;
	}
}
