package com.dormevio.icon.mobile.common;

/**
 * Public contract for screens with a settable loaded flag that can also redraw their content.
 */
public interface LoadedInterfaceWithRefresh {
    void setLoaded(boolean isLoaded);
    boolean isLoaded();
    void refreshScreen();
}
