/*
 * A document-edit procedure that clears configured data once the user agrees. init reads the
 * ShowMSG flag and the name attribute of every clearFields and clearTables descendant element into
 * two lists. invoke finds the window that owns the editor component and passes control to
 * checkInput. checkInput either asks for a Yes/No answer or goes straight to clear, which blanks
 * each listed field and empties each listed table's model. init must run before invoke, because
 * the lists start empty and nothing else fills them.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/***
 * Проинициализированная данными процедура очистки значений  
 * в документе
 */

public class ClearValues extends AbstractEditProc
{	   
	public final static String STR_CLASS_ID = "@author <author@dev.example> " +
													"\n$Revision: 1.2 $ Date: 23.12.2004 : 13:58:02";
	static private final Log logger = Log.getLogger ( ClearValues.class.getName() );
	
	/**
	 * Only the starting capacity of arrFields, not a limit; more names simply grow the list.
	 */
	private static final int INIT_CAPF = 27; // количество полей для очистки
	private final List arrFields = new ArrayList ( INIT_CAPF );
	
	private static final int INIT_CAPM = 3; // количество табл для очистки
	private final List arrTables = new ArrayList ( INIT_CAPM );

	private static final String STR_NUL_MSG = "Обнуление значений в полях.";  
	private static final String MESSAGE_WANNA = "Действительно хотите очистить текущий блок данных?";
	private static final String TITLE_AGREEMENT = "Подтверждение";

	/**
	 * This default of true does not survive init, which always replaces it from the ShowMSG
	 * attribute.
	 */
	private boolean isNeedToShowMSG = true;
//---------------------------------------------------------------------------
  public ClearValues ()
  {
    super ( STR_NUL_MSG );
  }
//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public final void init( Element elem )
{
  super.init( elem );
  // Boolean.valueOf yields true only for "true" in any letter case, so a missing attribute (read
  // as an empty string) turns the confirmation dialog off.
  isNeedToShowMSG = Boolean.valueOf(elem.getAttribute("ShowMSG")).booleanValue();
	
  // считывание списка полей для очистки.
  NodeList paramList = elem.getElementsByTagName ( "clearFields" );
  // getElementsByTagName matches nested elements at any depth, in document order, so that order is
  // also the order of clearing.
  for ( int i = 0; i < paramList.getLength(); i++ )
  {
    final Element el = (Element) paramList.item ( i );
    arrFields.add ( el.getAttribute ( "name" ) );
  }

  // считывание списка таблиц для очистки.
	paramList = elem.getElementsByTagName ( "clearTables" );
	for ( int i = 0; i < paramList.getLength(); i++ )
	{
	  final Element el = (Element) paramList.item ( i );
	  arrTables.add ( el.getAttribute ( "name" ) );
	}
} // init( Element elem )
//---------------------------------------------------------------------------
/**
 * Собственно логика выполнения методы. Для осуществления
 * непосредственной работы логики обработки.
 */
private void clear ( IEditActionAccess iEAA, DocContent docCon )
{
  String tmpVal = "";
  
  for ( Iterator it = arrFields.iterator(); it.hasNext(); )
  {
    tmpVal = (String) it.next();
    // An empty name ends the whole method at once, so any later fields and every table are left as
    // they were.
    if ( "".equals ( tmpVal ) ) return;
    
    docCon.getField (tmpVal).setValue("");
  }

	for ( Iterator it = arrTables.iterator(); it.hasNext(); )
	{
	  tmpVal = (String) it.next();
	  if ( "".equals ( tmpVal ) ) return;
	
	  // The table view is looked up by the configured name each time, so it reflects the editor
	  // passed to this call.
	  IDocTableView tableView = iEAA.getTableView ( tmpVal );
	  
	  
	  // The view's component is cast to JTable and its model to DocTableModel; a component or
	  // model of another type throws ClassCastException.
	  JTable jTable = (JTable) tableView.getComponent();
	  
	  final DocTableModel docTableModel = (DocTableModel) jTable.getModel();
	  		  //			  remove all rows
	  TableUtils.removeAll ( docTableModel );
	}  
  
}
//---------------------------------------------------------------------------
public final void invoke ( IEditActionAccess iEAA, DocContent docCon, String s )
{
  logger.fine ( ">>> ClearAllFieldsValue.invoke " );
  // String concatenation calls toString below, so this log line lists both name lists and the
  // dialog flag.
  logger.fine ( " = '" + this + "'" );
  final Component component = iEAA.getParentComponent();
  final Window parent = UITools.getComponentOwner ( component );
  
  checkInput ( parent, iEAA, docCon );
  
}
//---------------------------------------------------------------------------
/**
 * Проверка введенных данных. В случае, если пример инициализирован
 * с меткой о показе окна с подтверждением действия, то показывается
 * диалог и осуществляется проверка кода подтверждения. Если введено
 * или запрос отменен код, то выполнения операции обнуления данных
 * не происходит.
 */
private void checkInput ( Window parent, IEditActionAccess iEAA, DocContent docCon )
{
	if ( isNeedToShowMSG )
	{
		// The dialog is modal, so clear runs only after the user has answered it.
		int c = JOptionPane.showConfirmDialog ( parent, 
																				MESSAGE_WANNA, 
																				TITLE_AGREEMENT, 
																				JOptionPane.YES_NO_OPTION );
  
		// No, or closing the dialog, leaves the document unchanged.
		if ( JOptionPane.YES_OPTION == c ) clear ( iEAA, docCon );
	}
	else clear ( iEAA, docCon );
} // checkInput ( Window parent, IEditActionAccess iEAA, DocContent docCon )
/**
 * The value is returned unchanged; the type name looked up through the owning document's type is
 * used only in the console trace.
 */
private String getFieldValue ( DocContent doccontent, String name )
{
  final DocField d = doccontent.getField( name );
	final Doc theDoc = doccontent.getOwnedDoc();
  
  /* Получение типа документа */
  final DocType theDocType = theDoc.getType();

  /* Получение информации о поле */  
	final DocFieldInfo theDocFieldInfo = theDocType.getFieldInfo( name );
	
	/* Получение типа поля */
  final String str = theDocFieldInfo.getFieldType();

  // The trace goes to standard output, not to the class logger.
  System.out.println ( this + ".getFieldValue : Содержимое поля [ " + name + " = " + d.getValue() + "] Тип поля = " + str );
  
  return d.getValue();    
  }

	public String toString()
	{
		return "com.priretec.courier.action.docedit.proc.newclient.ClearValues{" +
      "arrFields=" + (arrFields == null ? null : "size:" + arrFields.size() + arrFields) +
      ", arrTables=" + (arrTables == null ? null : "size:" + arrTables.size() + arrTables) +
      ", STR_NUL_MSG='" + STR_NUL_MSG + '\'' +
      ", MESSAGE_WANNA='" + MESSAGE_WANNA + '\'' +
      ", TITLE_AGREEMENT='" + TITLE_AGREEMENT + '\'' +
      ", isNeedToShowMSG=" + isNeedToShowMSG +
			'}';
	}
}
