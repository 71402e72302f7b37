package com.evsavio.android.content;

/**
 * Gives the id of a resource from its type and name.
 */
public interface ResourceIdentifierResolver {

    /**
     * Returns the id, or 0 where there is no such resource.
     */
    int getIdentifier(String type, String name);

}
