/*
 * Sets the resolver factory's implementation class to DynamicResourceIdentifierResolver, passed by
 * class name.
 */
package com.evsavio.android.content;

/**
 * Initializes the {@link ResourceIdentifierResolverFactory}.
 */
public class ResourceIdentifierResolverFactoryInitializer {

    public static void initialize(ResourceIdentifierResolverFactory factory) {
        factory.setImplClass(DynamicResourceIdentifierResolver.class.getName());
    }
    
}
