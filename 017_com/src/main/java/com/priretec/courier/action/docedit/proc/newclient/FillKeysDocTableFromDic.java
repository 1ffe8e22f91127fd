/*
 * Refills a document table on the form with the rows that a reference query returns for the
 * organisation's system name. init reads the configuration attributes, each through
 * Utils.setDefaultValue with a fallback value, and invoke relies on them, so init must run before
 * invoke. invoke first checks the telephony feature field and then the system-name field, and
 * either check can stop it. It then builds and runs the SELECT, clears the form table's model and
 * appends every returned row. The access object is kept in a field only so that toString can show
 * it.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**<br>Класс: FillKeysDocTableFromDic. Заполнение таблицы по справочнику<br>
 */

public final class FillKeysDocTableFromDic extends AbstractEditProc
{
    public static final String STR_CLASS_ID =
                        "@author <dev@mail.example> \n$Revision: 1.2 $ Date: 15.12.2004 : 11:49:42" ;

    private static final Log logger = Log.getLogger( FillKeysDocTableFromDic.class.getName() );

    //----------------------------------------------------------------------

    // заполнение таблицы
    private final static String STR_NUL_MSG   = "Кнопка обновления таблицы по справочнику" ;
    /**
     * Title of both error dialogs in invoke.
     */
    private final static String TITLE_ERROR   = "Ошибка";

    // ссылка на док: ключи сессий
    private String qref   =  "Qref_Org_Session_Key" ;
    //
    private String doc_feature   =  "" ; // доп атрибут-признак: ::phoneClient::
    /**
     * Name shared by the document table and the form table view; both are looked up in invoke.
     */
    private String docTableName  =  "" ; // табл. в доке: ключи сессий
    /**
     * Field whose trimmed value fills the WHERE clause of the query.
     */
    private String doc_field_systemname  =  "" ;     // поле в доке

    /**
     * Boolean.valueOf is true only for "true" in any case; a missing showMSG attribute gives ""
     * from getAttribute, so dialogs stay off.
     */
    private boolean isNeedToShowMSG  =  false;

    //
    private IEditActionAccess acc = null;


    //---------------------------------------------------------------
    public FillKeysDocTableFromDic()
    //---------------------------------------------------------------
    {
        super( STR_NUL_MSG );
    }

    //---------------------------------------------------------------
    public final void init( Element elem )
    //---------------------------------------------------------------
    {
        // The base class is initialised first, then this class's own attributes are read.
        super.init(elem);

        // имя таблицы в доке
        this.docTableName = Utils.setDefaultValue( elem, "docTableName", "TABLE_SESSION_KEYS" );

        // имя поля - флага признака Системы-телефонии документа
        this.doc_feature = Utils.setDefaultValue( elem, "doc_feature", "phoneClient" );
        this.isNeedToShowMSG  = Boolean.valueOf( elem.getAttribute( "showMSG" ) );

        // имя поля системного имени организации
        this.doc_field_systemname  = Utils.setDefaultValue( elem, "doc_field_systemname", "SYSTEMNAME" );
        //
        this.qref = Utils.setDefaultValue( elem, "qref", "Qref_Org_Session_Key" );
    }

	//---------------------------------------------------------------
	public final void invoke(IEditActionAccess iEAA, DocContent docCon, String param) 
	//---------------------------------------------------------------
	{
        logger.fine(">>> FillKeysDocTableFromDic.invoke " );
        logger.fine( " = '" + this +"'" );

        // Определить родительский компонент, для диалогов
        Component component = iEAA.getParentComponent();
        // The window that owns the calling component becomes the parent of the error dialogs.
        java.awt.Window parent = UITools.getComponentOwner(component);

        // Признак  клиента телефонии:
        DocField dfFeature = docCon.getField( doc_feature );
        // The value is trimmed, so " 0 " also counts as "0".
        String s_tmp = dfFeature.getValue().trim();

        // Only an exact "0" stops the action; any other value, including an empty one, goes on to
        // fill the table.
        if( "0".equals( s_tmp ) ) {
            if( isNeedToShowMSG )   {
                JOptionPane.showMessageDialog(
                                parent,
                                "Не выбрана опция \"Признак клиента системы 'Телефонии'\"",
                                TITLE_ERROR ,
                                JOptionPane.ERROR_MESSAGE);
            }
            // The table is left untouched when the feature is off.
            return ;
        }
        // </ Признак  клиента телефонии

        // Таблица в доке
        docCon.getTable( this.docTableName );

        // таблица на форме
        acc = iEAA;
        // If the form has no view of that name, invoke ends quietly with no message and no query.
        IDocTableView docTableView = acc.getTableView( this.docTableName );
        if( null != docTableView ) {

            // Поле логического имени организации
            DocField dfSys  = docCon.getField( doc_field_systemname );

            String s_systmp  = dfSys.getValue().trim();

            // A value of only spaces trims to "" and is treated as empty.
            if( "".equals( s_systmp ) ) {
                if( isNeedToShowMSG )   {
                    JOptionPane.showMessageDialog(
                                    parent,
                                    "\"Системное имя организации\" не заполнено!",
                                    TITLE_ERROR ,
                                    JOptionPane.ERROR_MESSAGE);
                }
                logger.fine( "FillKeysDocTableFromDic.invoke :"
                                + this.doc_field_systemname
                                + " = '"
                                + s_systmp
                                + "'" );
                // The table keeps its old rows when the system name is empty.
                return ;
            }


            //    Заполнить таблицу по справочнику
            //
            String strResult = "";
            // Template with two placeholders, filled in below; the selected columns, in this
            // order, give the table row layout.
            String stSelectQuery = "SELECT [ID], [SYSTEMNAME], [NUM], [KEY], [DATE_USE_KEY] FROM  [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME]='%SYSTEMNAME_VAL%';";

            // экранирование кавычек в значении для SQL-литерала
            String s_sysEscaped = StringTools.replace( s_systmp, "'", "''" );
            // The system name is put in first, then the reference name; a name such as O'Neil
            // becomes 'O''Neil' in the literal.
            stSelectQuery = StringTools.replace( stSelectQuery, "%SYSTEMNAME_VAL%", s_sysEscaped );
            strResult = StringTools.replace( stSelectQuery, "%Qref_Org_Session_Key%", qref );
            logger.fine( "strResult = " + strResult );

            KSelectDataPointImp data = null;

            // The query is passed through a static setter before the data point is constructed, so
            // this order must be kept.
            KSelectDataPointImp.setStSelectQuery( strResult ); // SQL - запрос
            // The data point works through the system DBMS connection.
            data = new KSelectDataPointImp( new CourierKDataDrvPointImp( DBMS.getSystemDBMS() ) );  // соединяемся с базой
            JTable jTable = null;
            try {
                // The form component of the table view is expected to be a JTable whose model is a
                // DocTableModel.
                jTable = (JTable )docTableView.getComponent();
            } catch ( NullPointerException ex ) {
              System.out.println( "KeysGenerationFieldValue.invoke: на форме нет таблицы '"+docTableName+"' ");
              logger.fine( ">>> FillKeysDocTableFromDic.invoke : на форме нет таблицы \\'"+docTableName+"' ");
            }
            DocTableModel docTableModel = (DocTableModel)jTable.getModel() ;
            // All result rows come back at once as an array of row arrays.
            Object[][] arrSqlAllRows = data.getMatrixOfRowsResault(); // получить все строки разом
            int iArrayLen = arrSqlAllRows.length;

            // очистить таблицу
            TableUtils.removeAll(docTableModel );

            // The model is cleared before this check, so an empty result leaves an empty table:
            // zero rows means removeAll and then return.
            if( ( null == arrSqlAllRows )
                || ( 0 == iArrayLen )
                || ( 0 == (arrSqlAllRows[0]).length ) )     {
                return;
            }

            // One table row is added per result row, in the order the query returns them.
            for ( int i = 0; i < iArrayLen; i++ )       {
                Object arrObjectOfRow[] = new Object[ docTableModel.getColumnCount() ] ;
                arrObjectOfRow = arrSqlAllRows[i];
                // Each row is appended as returned, with its values in SELECT order: ID,
                // SYSTEMNAME, NUM, KEY, DATE_USE_KEY.
                TableUtils.addRow(docTableModel, arrObjectOfRow);

            }   // for( int i = 0; i < iArrayLen; i++ )

        } // ( null != docTableView )

        // < / заполнить таблицу по справочнику

	} // invoke



    //---------------------------------------------------------------
    public String toString()
    //---------------------------------------------------------------
    {
        // Lists the constants and current configuration; invoke logs this at fine level on each
        // call.
        return "com.priretec.courier.action.docedit.proc.newclient.FillKeysDocTableFromDic{"
                            +"STR_NUL_MSG="+ '\''+STR_NUL_MSG+'\''+", TITLE_ERROR="+ '\''+ TITLE_ERROR+'\''
                            +", qref="+ '\''+ qref+'\''
                            +", doc_feature="+ '\''+ doc_feature+'\''
                            +", docTableName="+ '\''+ docTableName+'\''
                            +", doc_field_systemname="+ '\''+ doc_field_systemname+'\''
                            +", isNeedToShowMSG="+ isNeedToShowMSG
                            +", acc="+ acc
                            +"}"  ;
    }

}
