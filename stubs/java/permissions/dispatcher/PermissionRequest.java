/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (the library is not served here): what the
 * rationale step hands on, to ask for the permissions or to give up.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
