/*
 * Select editor offering the sign manager's sign formats, copied into a new Vector for
 * SelectEditor.
 */
package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

import java.util.Vector;

public class SignFormatEditor extends SelectEditor
{
public SignFormatEditor() throws Exception
{
super(new Vector(Session.getCoreManager().getSignManager().getSignFormatList()));
}
}
