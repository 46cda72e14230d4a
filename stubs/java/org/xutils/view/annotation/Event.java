// Stand-in for xUtils3's @Event: the ids whose clicks ViewInjector sends to the method (a method taking a View).
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /**
     * No listener type, unlike xUtils3.
     */
    int[] value();
}
