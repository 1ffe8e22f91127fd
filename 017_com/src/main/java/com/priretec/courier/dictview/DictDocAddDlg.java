/*
 * Add dialog built on DictDocEditDlg. Before the content reaches the base editor, it runs the fill
 * group "New" or "Copy" (chosen by the copy flag) over the document content. Column editability
 * here comes only from the column's own flag.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.MsgBox;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.FileNotFoundException;

class DictDocAddDlg extends DictDocEditDlg
{
	private boolean copyMode;
	
	DictDocAddDlg(Frame parent,Table _table,boolean _copyMode) throws Exception
	{
		super(parent,"Добавление записи",_table);
		copyMode = _copyMode;
	}
	
	DictDocAddDlg(Dialog parent,Table _table,boolean _copyMode) throws Exception
	{
		super(parent,"Добавление записи",_table);
		copyMode = _copyMode;
	}
	
	protected boolean isColumnEditable(TableColumn column)
	{
		// Editability is taken only from the column's own flag.
		return column.isEditable();
	}

	public void setDocContent(DocContent content)
	{
		// In copy mode the "Copy" fill procedures run, and otherwise the "New" ones.
		String stateVariant = copyMode ? "Copy" : "New";
		try {
			FillGroup.getFillGroup(type,stateVariant).processDoc(content);
		} 
		catch(FileNotFoundException e) { }
		catch(Throwable t) {
			MsgBox.showErrorMessage(this,"Ошибка при выполнении процедур заполнения:",t);
		}
		// Runs after every outcome of the fill step, including errors, so the dialog always
		// receives the content.
		super.setDocContent(content);
	}
}
