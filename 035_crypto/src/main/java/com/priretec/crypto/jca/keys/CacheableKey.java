/*
 * Contract for keys that can be preloaded and unloaded explicitly.
 */
package com.priretec.crypto.jca.keys;

import java.security.KeyManagementException;

public interface CacheableKey {
	void preloadKey() throws KeyManagementException;
	void unloadKey() throws KeyManagementException;
}
