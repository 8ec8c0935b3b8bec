package com.dormevio.icon.mobile;

import java.util.List;

/**
 * Represents the response from a successful load call to the REST API.
 */
class LoadResponse {

    /**
     * The message list plus one accompanying text; both may be absent.
     */
    public List<MessageDisplay> list;
    public String message;

	public LoadResponse() {
		
		// DO NOTHING
	}
}
