/*
 * Fills the selected row of a document table from an encryption key picked in a dialog. init maps
 * six key properties (public key, name, algorithm, begin and end dates, locked code) to column
 * names read from XML attributes. invoke finds the table view, requires exactly one selected row,
 * and calls setValueFromDict. That method shows CryptoKeyChooseDlgMy with restored state and, on
 * OK, writes the key's values into the mapped columns through DocTableModel. invoke sets the acc
 * and table fields before setValueFromDict reads them, and any exception is shown in a message
 * box.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.CryptoKeyChooseDlgMy;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;

import org.w3c.dom.Element;

/**
 * Заполнение строки таблицы документа данными ключа шифрования, выбранного из справочника
 */
public class ChooseCryptoKey extends AbstractEditProc
{
    /**
     * Maps a key property name, one of the constants below, to the column name in the document
     * table that receives it.
     */
    private Map docTableFields;
    /**
     * Set by invoke; it supplies the selection and model and acts as the owner of the dialog.
     */
    private JTable table;
    private IEditActionAccess acc;

    public ChooseCryptoKey()
    {
        super("Заполнение таблицы с ключами шифрования из справочника");
    }
    
    private String docTableName = ""; //название таблицы, в которой требуется заполнить
                                      //строки из справочника

    private static String PUBLICKEYREF = "key";          //публичный ключ
    private static String NAME = "keyName";             //название ключа шифрования
    private static String NAME_ALG = "algName";         //название алгоритма шифрования
    private static String BEGIN_USE_DATE ="beginDate";  //дата начала использования ключа
    private static String END_USE_DATE = "endDate";     //дата окончания использования ключа
    private static String LOCKED_CODE = "lockedCode";   //код блокировки

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    /**
     * Инициализация процедуры по XML элементу
     */
    public void init(final Element xnode)
    {
        super.init(xnode);
        docTableName = xnode.getAttribute("docTableName");

        docTableFields = new HashMap();

        // Under DOM, getAttribute returns "" for a missing attribute, so the first test is always
        // true and each property gets mapped, possibly to ""; empty column names are skipped when
        // writing.
        if ((xnode.getAttribute(PUBLICKEYREF) != null) || (xnode.getAttribute(PUBLICKEYREF).length() > 0))
        {
            docTableFields.put(PUBLICKEYREF, xnode.getAttribute(PUBLICKEYREF));
        }

        if ((xnode.getAttribute(NAME) != null) || (xnode.getAttribute(NAME).length() > 0))
        {
            docTableFields.put(NAME, xnode.getAttribute(NAME));
        }

        if ((xnode.getAttribute(NAME_ALG) != null) || (xnode.getAttribute(NAME_ALG).length() > 0))
        {
            docTableFields.put(NAME_ALG, xnode.getAttribute(NAME_ALG));
        }

        if ((xnode.getAttribute(BEGIN_USE_DATE) != null) || (xnode.getAttribute(BEGIN_USE_DATE).length() > 0))
        {
            docTableFields.put(BEGIN_USE_DATE, xnode.getAttribute(BEGIN_USE_DATE));
        }

        if ((xnode.getAttribute(END_USE_DATE) != null) || (xnode.getAttribute(END_USE_DATE).length() > 0))
        {
            docTableFields.put(END_USE_DATE, xnode.getAttribute(END_USE_DATE));
        }

        if ((xnode.getAttribute(LOCKED_CODE) != null) || (xnode.getAttribute(LOCKED_CODE).length() > 0))
        {
            docTableFields.put(LOCKED_CODE, xnode.getAttribute(LOCKED_CODE));
        }
    }

    /**
     * Вызов процедуры
     */
    public void invoke(final IEditActionAccess _acc, final DocContent dc,
                       final String fieldName)
    {
        // Stored in the field so setValueFromDict can reach the state holder.
        ChooseCryptoKey.this.acc = _acc;
        IDocTableView tableView = acc.getTableView(docTableName);
        table = (JTable) tableView.getComponent();

        // With zero or several selected rows, the procedure returns without a message.
        if (!checkEnable(table))
        {
            return;
        }

        try
        {
            // After checkEnable, getSelectedRow returns the single selected row.
            setValueFromDict(table.getSelectedRow(), docTableFields);
        }
        catch (final Exception ex)
        {
            MsgBox.showErrorMessage(table, "Ошибка при доступе к справочнику", ex);
        }
    }

    /*all values entered using dialog*/
    private void setValueFromDict(final int rowIndex, final Map tableField)
                           throws Exception
    {
        Map keyInfo = new HashMap();
        CryptoKeyChooseDlgMy dictDlg;
        // Dates are written as day, month and four-digit year separated by dots.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

        Window parent = UITools.getComponentOwner(table);

        // The owner window is taken as a Frame, or else cast to Dialog, so the table must sit in
        // one of those two.
        if (parent instanceof Frame)
        {
            dictDlg = new CryptoKeyChooseDlgMy((Frame) parent, "Импорт ключа шифрования");
        }
        else
        {
            dictDlg = new CryptoKeyChooseDlgMy((Dialog) parent, "Импорт ключа шифрования");
        }

        try
        {
            Properties state = acc.getStateHolder();
            // The dialog's state is restored under the key "CryptoKeyChoose" from the shared state
            // holder and saved back only after a confirmed choice.
            dictDlg.restoreState(state, "CryptoKeyChoose");

            Dimension screenSize =
                    Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the dialog on screen; e.g. a 1920-pixel-wide screen and a 600-pixel-wide
            // dialog give x = 960 - 300 = 660.
            dictDlg.setLocation(
                (screenSize.width / 2) - (dictDlg.getSize().width / 2),
                (screenSize.height / 2) - (dictDlg.getSize().height / 2));

            dictDlg.setVisible(true);

            // Any status other than RET_OK counts as cancel. The row and the saved state stay
            // untouched, and finally still closes the dialog.
            if (dictDlg.getReturnStatus() != CryptoKeyChooseDlgMy.RET_OK)
                {
                    return;
                }
            keyInfo.put(PUBLICKEYREF, dictDlg.getCryptoKey().getPublicKeyRef());
            keyInfo.put(NAME, dictDlg.getCryptoKey().getName());
            keyInfo.put(NAME_ALG, dictDlg.getCryptoKey().getAlgorithm().getName());
            // A missing begin or end date is stored as an empty string, so the column is still
            // written and gets "".
            if (dictDlg.getCryptoKey().getInfo().getBeginDate() == null)
            {
                keyInfo.put(BEGIN_USE_DATE, "");
            }
            else
            {
                keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(dictDlg.getCryptoKey().getInfo().getBeginDate()));
            }
            if (dictDlg.getCryptoKey().getInfo().getEndDate() == null)
            {
                keyInfo.put(END_USE_DATE, "");
            }
            else
            {
                keyInfo.put(END_USE_DATE, DATE_FORMAT.format(dictDlg.getCryptoKey().getInfo().getEndDate()));
            }
            // The locked code is written as a decimal string, e.g. 0 becomes "0".
            keyInfo.put(LOCKED_CODE, Integer.toString(dictDlg.getCryptoKey().getInfo().getLockedCode()));

            dictDlg.saveState(state, "CryptoKeyChoose");
        }
        finally
        {
            // The dialog is closed on every path: OK, cancel or an exception.
            dictDlg.closeWindow();
        }
                    // For each mapped property, the inner loop finds the same key in the map, and
                    // the value chosen in the dialog is written to that column of the row; e.g.
                    // keyName mapped to "KName" with a chosen name "K1" puts "K1" in column
                    // "KName". Columns mapped to "" are skipped.
                    Iterator iter_table_field = tableField.keySet().iterator();
                    while (iter_table_field.hasNext())
                    {
                        String dict = (String) iter_table_field.next();
                        String doc = (String) tableField.get(dict);
                        Iterator iter_info_key = tableField.keySet().iterator();
                        while (iter_info_key.hasNext())
                        {	String info = (String) iter_info_key.next();
                            if (dict.equals(info))
                            {
                                String value = (String) keyInfo.get(info);
                                if (value != null)
                                {
                                    if (!doc.equals(""))
                                        ((DocTableModel) table.getModel()).setValue(value, rowIndex, doc);
                                }
                            }
                        }
                    }
    }

    /**
     * Returns true only when exactly one row is selected; two selected rows give false.
     */
    protected boolean checkEnable(final JTable table)
    {
        return (table.getSelectedRows() != null) &&
               (table.getSelectedRows().length == 1);
    }
}
