// Stand-in for Firebase's app object (Firebase is not served here): the storage and analytics
// stand-ins need no set-up, so initialising only hands back the app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    /**
     * The context is ignored and this never returns null, unlike Firebase, which returns null when
     * no options are found.
     */
    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
