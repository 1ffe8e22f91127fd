/*
 * Handler contract for ExtendedCallback prompts. init receives a parent window, the database
 * configuration, an IStintListener, and an initial name and password. handle serves an
 * ExtendedCallback or throws UnsupportedCallbackException.
 */
package com.priretec.util.auth;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.IStintListener;

import java.awt.Window;
import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

public interface ExtendedCallbackHandler {

	public void handle(ExtendedCallback callback) throws IOException,
			UnsupportedCallbackException;

	public void init(Window parent, ConfigProp dbCfg, IStintListener dlg,
			String name, char[] password);

}
