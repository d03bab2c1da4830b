/*
 * Stand-in for PermissionsDispatcher's annotation of the same name (the library is not served
 * here). Marks the method that the hand-written dispatcher calls for these permissions.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
