/*
 * Describes one request returning a T, run either blocking through execute or asynchronously
 * through enqueue, which reports to a Callback.
 */
package com.dormevio.web;

import java.io.IOException;

import okhttp3.Request;

public interface Call<T> extends Cloneable{
    T execute() throws IOException;
    boolean isExecuted();
    void enqueue(Callback<T> callback);
    void cancel();
    boolean isCanceled();
    Call<T> clone();
    Request request();
}
