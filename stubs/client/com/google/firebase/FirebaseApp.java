// Stand-in for Firebase (not served in a form that runs on the JVM host): logs through android.util.Log.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp: Firebase is not served in a form that runs on the JVM host,
 * so this only records that the app asked for it. Only the member the app calls is here.
 */
public class FirebaseApp
{
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context)
    {
        if (instance == null)
        {
            instance = new FirebaseApp();
            Log.i("FirebaseApp", "initialized (stand-in) for " + context.getPackageName());
        }
        return instance;
    }
}
