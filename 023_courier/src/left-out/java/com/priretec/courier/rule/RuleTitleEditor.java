/*
 * Select editor listing rule titles, loaded from the session rule manager at construction; loading
 * may throw EDBException.
 */
package com.priretec.courier.rule;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;
import com.priretec.util.EDBException;

public class RuleTitleEditor extends SelectEditor
{
	public RuleTitleEditor() throws EDBException
	{
		super(Session.getCommonManager().getRuleManager().getRuleTitleList());
	}
}
