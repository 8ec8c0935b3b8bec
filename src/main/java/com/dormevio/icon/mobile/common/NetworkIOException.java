/*
 * IOException subtype built from a message alone, with no cause attached.
 */
package com.dormevio.icon.mobile.common;

import java.io.IOException;

public class NetworkIOException extends IOException {
    public NetworkIOException(String message) {
        super(message);
    }
}
