/*
 * Select editor whose choices are the exchange manager's database exchange formats, fetched from
 * the session.
 */
package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

public class DBExchangeFormatEditor extends SelectEditor
{
public DBExchangeFormatEditor() throws Exception
{
super(Session.getCoreManager().getExchangeManager().getDBExchangeFormatList());
}
}
