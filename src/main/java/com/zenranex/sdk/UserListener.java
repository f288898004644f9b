/*
 * Login and logout events, a successful login carrying the User.
 */
package com.zenranex.sdk;

public interface UserListener {
	public void onLogout(Object info);
	public void onLoginSuccess(User user, Object info);
	public void onLoginFailed(Object info);
}
