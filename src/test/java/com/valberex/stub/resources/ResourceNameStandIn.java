// Stand-in for the platform's resource name lookup (Resources.getIdentifier). Android's resource
// table strips a leading '@' from the name ("@string/x" finds string/x); Robolectric's does not and
// answers 0. Registered for every Robolectric run in robolectric.properties, it strips the '@' and
// hands the name on to the real lookup; everything else stays with Robolectric's ShadowResources.
package com.valberex.stub.resources;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ResourceNameStandIn extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        return reflector(ResourcesReflector.class, resources)
                .getIdentifier(name != null && name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
