/*
 * Broadcasts a parameterless intent marking a successful web service call, and swallows any
 * exception thrown while sending it.
 */
package com.dormevio.web;

import android.content.Context;
import android.content.Intent;

class SuccessfulWebServiceCallBroadcast
{
    private static final String ACTION = "com.dormevio.session.action.SUCCESSFUL_WEB_SERVICE_CALL";

    public static void send(Context context)
    {
        try
        {
            context.sendBroadcast(new Intent(ACTION));
        }
        catch (Exception ignored)
        {
        }
    }
}
