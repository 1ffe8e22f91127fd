/*
 * A document-edit procedure that deletes the rows of one document table whose date-of-use column
 * is filled in. init reads the query name, table name and feature-field name through
 * Utils.setDefaultValue. invoke first calls checkInput, which rejects the action with an error
 * dialog when the feature field holds "0". After that it walks the table's rows and removes the
 * used ones in place. acc and the configured names are protected so that a subclass can reuse init
 * and checkInput.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/***
 * Удаление использованных ключей из таблицы документа
 */

public class DeleteUsedKeys extends AbstractEditProc
{
	public final static String STR_CLASS_ID = "@author <author@dev.example> " +
													"\n$Revision: 1.2 $ Date: 21.12.2004 : 14:02:03";
	protected static final Log logger = Log.getLogger ( DeleteUsedKeys.class.getName() );

	protected static final String STR_NUL_MSG = "Удаление значений в таблице";
	
	/**
	 * Set on each invoke after checkInput passes; before the first passing call it stays null.
	 */
	protected IEditActionAccess acc = null;
	
	protected String docTableName = "";
	
	protected String qref = "";

	protected String doc_field_systemname = "";
	
	protected String doc_feature = "";

  /***
   * заголовок сообщений о проверке введенных данных
   */
  protected static final String TITLE_ERROR = "Ошибка";	
  
//---------------------------------------------------------------------------------
 
  public DeleteUsedKeys()
  {
    super ( STR_NUL_MSG );
  }

	public DeleteUsedKeys ( final String actionName )
	{
		super ( actionName );
	}
/**
 * Запрос данных из файла инициализации
 * 
 * @param elem
 */
public void init ( final Element elem )
{
	super.init ( elem );
	// Each setting comes from Utils.setDefaultValue, which is given the element, the attribute
	// name and a literal.
	this.qref = Utils.setDefaultValue ( elem, "qref", "Qref_Org_Session_Key" ); // название запроса
  this.docTableName = Utils.setDefaultValue ( elem, "docTableName", "TABLE_SESSION_KEYS" );
  this.doc_feature = Utils.setDefaultValue ( elem, "doc_feature", "phoneClient" );
}
	
  /**
   * Производит проверку допустимости введенных данных.
   * 
   * @param iEAA
   * @param docCon
   * @return <b>true</b> - если введенные данные допустимы.
   *         <b>false</b> - если введенные данные недопустимы.
   */
  protected boolean checkInput ( final IEditActionAccess iEAA, final DocContent docCon )
  {
  	final Component component = iEAA.getParentComponent();
  	final Window parent = UITools.getComponentOwner ( component );

  	DocField dfFeature = docCon.getField ( doc_feature );

  	// The value is trimmed first, so " 0 " also counts as no option chosen.
  	String s_tmp = dfFeature.getValue().trim();
  	// если стоит 0 - не выбрана настройка
  	if ( "0".equals ( s_tmp ) )
  	{
  		JOptionPane.showMessageDialog ( parent, "Не выбрана опция \"Признак клиента системы 'Телефонии'\"", TITLE_ERROR, JOptionPane.ERROR_MESSAGE );

  		DeleteUsedKeys.logger.fine ( ">>> .checkInputVal: return" );

  		return false;
  	} // if

  	return true;
  } // checkInput ( IEditActionAccess iEAA, DocContent docCon )

	
	/***
	 * Удаление значений в таблице при проверке введеных данных
	 * 
	 * @param iEAA
	 * @param docCon
	 * @param s
	 */
	public void invoke ( final IEditActionAccess iEAA, final DocContent docCon, final String s ) 
	{		
		logger.fine ( ">>> DeleteUsedKeys.invoke [start]" );

		if ( !checkInput ( iEAA, docCon ) ) return;
	
		this.acc = iEAA;
		int rowIndex = 0;
		
    // A missing table view is skipped without a message, and the method only logs.
    IDocTableView tableView = this.acc.getTableView ( docTableName );
    
    if ( null != tableView )
    {
      final JTable jTable = (JTable) tableView.getComponent();
      final DocTableModel docTableModel = (DocTableModel) jTable.getModel();
    
      logger.fine ( "rowsSize = '" + jTable.getRowCount() + '\'' );

      new ArrayList();
      // удаление итерацией
      for (int i = 0; i < jTable.getRowCount(); i++)
      {
        String o;
      logger.fine ( "rowsSize = '" + jTable.getRowCount() + '\'' );
        final Object[] row = TableUtils.getRow ( docTableModel, i );

        for (int j = 0; j < row.length; j++)
        {
           // Each cell is cast to String only for logging; a cell of any other type throws
           // ClassCastException here.
           o = (String) row[j];
           
           logger.fine ( "o = '" + o + '\'' );
        }
        
        // Appending the cell to a StringBuffer turns null into the text "null", whose length is 4,
        // so a null date is kept just like an empty one.
        String stDateUSE = new StringBuffer().append ( "" ).append ( row[4] ).toString().trim(); // 4 - столбец даты использования
        logger.fine ( "stDateUSE = '" + stDateUSE + '\'' );
  
  
        // если поле "Дата использования" не пустое, то удаляем
        if ( stDateUSE.length() > 4 )
        {
          docTableModel.removeRow (i);
          // следующая строка сдвинулась на место удаленной
          i--;
        }
      }
      // Repaints the table after the direct model changes.
      jTable.updateUI();
    }
    
		logger.fine ( ">>> DeleteUsedKeys.invoke [end]" );
	}

}
