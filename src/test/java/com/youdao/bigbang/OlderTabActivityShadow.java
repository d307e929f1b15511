package com.youdao.bigbang;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity shadow answers getTabHost() with a new, empty TabHost instead of
 * the one in the activity's layout; this one lets TabActivity answer as Android does.
 */
@Implements(TabActivity.class)
public class OlderTabActivityShadow extends ShadowActivityGroup {
    @RealObject
    private TabActivity realActivity;

    @Implementation
    protected TabHost getTabHost() {
        return reflector(TabActivityReflector.class, realActivity).getTabHost();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }
}
