/*
 * Select-style property editor listing every user group, loaded once when the editor is built.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectEditor;

public class UserGroupEditor extends SelectEditor
{
	public UserGroupEditor() throws Exception
	{
		super(UserGroup.getUserGroupList());
	}
}
