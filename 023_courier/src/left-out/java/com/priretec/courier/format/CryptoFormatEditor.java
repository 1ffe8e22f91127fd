/*
 * Select editor whose choices are the crypto manager's format list, read from the session.
 */
package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

public class CryptoFormatEditor extends SelectEditor
{
public CryptoFormatEditor() throws Exception
{
super(Session.getCoreManager().getCryptoManager().getCryptoFormatList());
}
}
