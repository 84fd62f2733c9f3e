/*
 * Plain stand-in for Google Play services app indexing (com.google.android.gms): a user action to
 * index, which is never sent anywhere.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
