package com.evsavio.android.content;

import android.content.Context;

/**
 * Looks ids up by name at run time, in the app's own package: a Unity build gives the app its
 * resource ids, so they are not known when this code is compiled.
 */
public class DynamicResourceIdentifierResolver implements ResourceIdentifierResolver {

    private final Context context;

    public DynamicResourceIdentifierResolver(Context context) {
        this.context = context;
    }

    public int getIdentifier(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
