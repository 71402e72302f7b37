package com.evsavio.android.content;

import android.content.Context;

/**
 * Makes {@link ResourceIdentifierResolver}s of the class set by name, each with its Context.
 */
public class ResourceIdentifierResolverFactory {

    private String implClass;

    public void setImplClass(String implClass) {
        this.implClass = implClass;
    }

    /**
     * The class is found by its name and built through its constructor that takes a Context.
     */
    public ResourceIdentifierResolver create(Context context) {
        try {
            return (ResourceIdentifierResolver) Class.forName(implClass)
                    .getConstructor(Context.class).newInstance(context);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
