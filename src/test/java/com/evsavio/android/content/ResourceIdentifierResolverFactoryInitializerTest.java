/*
 * Checks that the initializer sets the factory to build DynamicResourceIdentifierResolver, and
 * that the resolver it builds maps a qualified framework name to its id and an unknown name to 0.
 */
package com.evsavio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdentifierResolverFactoryInitializerTest {

    @Test
    public void factoryMakesDynamicResolversThatFindIdsByName() {
        ResourceIdentifierResolverFactory factory = new ResourceIdentifierResolverFactory();
        ResourceIdentifierResolverFactoryInitializer.initialize(factory);
        ResourceIdentifierResolver resolver = factory.create(RuntimeEnvironment.getApplication());
        assertTrue(resolver instanceof DynamicResourceIdentifierResolver);
        // The name carries its own package and type, which override the ones passed in, so the
        // framework's string is found.
        assertEquals(android.R.string.ok, resolver.getIdentifier("string", "android:string/ok"));
        assertEquals(0, resolver.getIdentifier("string", "no_such_name"));
    }
}
