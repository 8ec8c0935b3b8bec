/*
 * Package-private contract for screens whose loaded flag can be set and read.
 */
package com.dormevio.icon.mobile.common;

interface LoadedInterface {
    void setLoaded(boolean isLoaded);
    boolean isLoaded();
}
