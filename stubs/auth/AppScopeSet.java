// Stand-in for the sign-in service's scope set (no sign-in service here).
package auth;

public final class AppScopeSet {
    public final int kind;

    public AppScopeSet(int kind) {
        this.kind = kind;
    }
}
