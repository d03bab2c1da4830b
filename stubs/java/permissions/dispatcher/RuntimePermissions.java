/*
 * Stand-in for PermissionsDispatcher's class annotation (the library is not served here). Marks a
 * class whose runtime permissions a dispatcher class handles.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
