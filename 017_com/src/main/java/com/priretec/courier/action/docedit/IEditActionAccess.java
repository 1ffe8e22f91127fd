/*
 * Extends document action access with editor controls: enabling or showing actions by name, the
 * modified and read-only states, saving, replacing content, ending an edit, focusing a field and
 * reaching field and table views by name.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;

public interface IEditActionAccess extends IDocActionAccess {
	
	boolean setEnabled(String actionName, boolean enabled);
	
	boolean setVisible(String actionName, boolean visible);
	
	void setModified(boolean modified);
	
	boolean isDocReadOnly();
	
	boolean saveDoc();
	
	void setDocContent(DocContent content);
	
	void setFocusToField(String fieldName);

	IDocFieldView getFieldView(String fieldName);
	
	IDocTableView getTableView(String tableName);
	
	boolean stopEdit();
	
}
