/*
 * Declares a single source for a login module file path, returned as a string.
 */
package com.priretec.courier.auth;

public interface LoginModuleFileLocator {

	String getLoginModuleFilePath();
}
