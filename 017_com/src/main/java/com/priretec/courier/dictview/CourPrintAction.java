/*
 * Toolbar action that prints the selected dictionary records. When fired, it reads the selection
 * count: one row is printed under a wait dialog by PrintRow, and several rows are printed under a
 * cancellable progress dialog by PrintRowsWorker. Both workers turn each row into document content
 * through the shared DictTableDocType and send it to the one PrintDoc held by the action. Each
 * worker closes the print job in its finally block and reports its own errors.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.action.handlers.ECancelPrinting;
import com.priretec.courier.process.PrintDoc;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.ResponsibleAction;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.waitpls.WaitPleaseDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class CourPrintAction extends IconAction implements ResponsibleAction
{
	private IDictActionAccess acc;
	private DictTableDocType type;
	/**
	 * One printer instance serves every run of this action, and endOfJob is called once per print
	 * run, not once per record.
	 */
	private PrintDoc printer;
	
	//-------------------------------------------------------
	public CourPrintAction(IDictActionAccess _acc,String iconDir)
	{
		super("Печать","Распечатать данные",iconDir,"print.gif");
		acc = _acc;
		printer = new PrintDoc(PrintDoc.SINGLE_PRINTER);
		// Built once from the table the action was created for, so it turns rows from that table
		// into printable content.
		type = new DictTableDocType(acc.getTable());
	}
	
	//-------------------------------------------------------
	public void syncEnabled()
	{
		setEnabled(acc.getSelectedRowCount()>0);
	}
	
	//-------------------------------------------------------
	public void actionPerformed(ActionEvent evt)
	{
		Component parent = acc.getParentComponent();
		try {
			int count=acc.getSelectedRowCount();
			// A count of zero does nothing, and the count alone decides between the wait dialog
			// and the progress dialog.
			if(count==1)
				printSingleRow(parent,acc.getSelectedRow());
			else if(count>1)
				printMultiRows(parent,count,acc.getSelectedRows());
		}
		catch(Throwable t) {
			// Catches failures from reading the selection or building the dialogs. Failures inside
			// the print workers are caught by the workers themselves.
			MsgBox.showErrorMessage(parent,"Ошибка при печати справочника:",t);
		}
	}
	
	//-------------------------------------------------------
	// Выбрана одна запись
	//-------------------------------------------------------
	void printSingleRow(Component parent,TableRecord row)
	{
		String t = "Печать"; 
		String m = "Подождите, пожалуйста. Идёт печать записи";
		Window owner = UITools.getComponentOwner(parent);
		// The owner's type picks the constructor, and any owner that is not a Frame is cast to
		// Dialog.
		WaitPleaseDlg wp = (owner instanceof Frame) ?
			new WaitPleaseDlg((Frame)owner,t,m) : new WaitPleaseDlg((Dialog)owner,t,m);
		// The wait dialog is passed as the worker's parent, so error messages from printing appear
		// over it.
		wp.runWork(new PrintRow(wp,row));
	}
	
	class PrintRow implements Runnable
	{
		private Component parent;
		private TableRecord row;
		
		PrintRow(Component _parent,TableRecord _row)
		{
			parent = _parent;
			row = _row;
		}
		
		public void run()
		{
			try {
				// ECancelPrinting is swallowed, so cancelling ends quietly with no message.
				printer.printDocContent(type.getContentFromRow(row));
			}
			catch(ECancelPrinting e) { }
			catch(FileNotFoundException e) {
				// A FileNotFoundException means there is no print form for this dictionary, and
				// its message is appended to the text shown.
				JOptionPane.showMessageDialog(parent,
					"Отсутствует форма печати для данного справочника:\n"+
					e.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
			}
			catch(Throwable t) {
				MsgBox.showErrorMessage(parent,"Ошибка при печати справочника:",t);
			}
			finally {
				// Runs on success, cancel and every error, so the printer's job is always closed.
				printer.endOfJob();
			}
		}
	}
	
	//-------------------------------------------------------
	// Выбрано > 1 записей
	//-------------------------------------------------------
	void printMultiRows(Component parent,int count,Iterator rows)
	{
		String t = "Печать"; 
		String m = "Операция";
		Window owner = UITools.getComponentOwner(parent);
		ProgressDialog wp = (owner instanceof Frame) ?
			new ProgressDialog((Frame)owner,t,m) : new ProgressDialog((Dialog)owner,t,m);
		wp.runWork(new PrintRowsWorker(count,rows));
	}
	
	class PrintRowsWorker implements IPIRunnable {
		
		private int count;
		private Iterator rows;
		
		PrintRowsWorker(int _count,Iterator _rows) 
		{
			count = _count;
			rows = _rows;
		}
		
		public void run(IProgressIndicator pi)
		{
			try {
				// The size is the selected row count. Progress goes 1, 2, 3 for three rows,
				// because i is incremented before it is reported.
				pi.setSize(count);
				pi.setProcessedInfo("Печать выделенных записей");
				int i=0;
				// Cancellation is checked only between records, so a record that has started
				// printing always finishes.
				while(rows.hasNext() && !pi.isCancelled()) {
					TableRecord row = (TableRecord)rows.next();
					printer.printDocContent(type.getContentFromRow(row));
					pi.setProgress(i+=1);
				}
			}
			catch(ECancelPrinting e) { }
			catch(FileNotFoundException e) {
				// Messages go to the progress indicator's parent component, not to the action's
				// parent.
				JOptionPane.showMessageDialog(pi.getParentComponent(),
					"Отсутствует форма печати для данного справочника:\n"+
					e.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
			}
			catch(Exception e) {
				MsgBox.showErrorMessage(pi.getParentComponent(),"Ошибка при печати справочника:",e);
			}
			finally {
				printer.endOfJob();
			}
		}
	}
}
