package com.talnelin.optimatrans.ui.common;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric starts this instead of the manifest's CamelApplication (its "Test" + name rule). It makes a new
 * application for each test in one process, while Picasso lets its singleton be set once per process and
 * FileProvider keeps the paths of the first.
 */
public class TestCamelApplication extends CamelApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // Clears the static singleton so this application's start can set Picasso again. A
            // second set on a filled singleton is refused.
            singleton.set(null, null);
            // FileProvider keeps each authority's roots, under the first test's files dirs
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If either private field is renamed, every test fails at start-up instead of reusing
            // stale state.
            throw new IllegalStateException(e);
        }
        // Both are cleared before the parent's start-up, so whatever it sets up finds them empty.
        super.onCreate();
    }
}
