/*
 * Holds a shared scope set, and loading the class also constructs the profile and email scopes.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {
    public static final auth.AppScopeSet scopes = new auth.AppScopeSet(2);

    static {
        new Scope("profile");
        new Scope("email");
    }
}
