/*
 * Stand-in for the Facebook SDK's sign-in result (see com.facebook.FacebookSdk).
 */
package com.facebook.login;

public class LoginResult {
}
