/*
 * Fills a document table with an organization's encryption keys, one row per key, finding the
 * organization by the system name held in a document field. init reads the table name, the clear
 * flag, the system-name field, the field naming the exchange agreement, and six attributes giving
 * the table column for each piece of key data. invoke resolves the exchange agreement, optionally
 * clears the table and loads the organization's keys. It skips keys whose algorithm differs from
 * the agreement's and writes each remaining key's data into the configured columns.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ReceivingCrypto extends AbstractEditProc {
    /**
     * These six constants are both the attribute names read in init and the keys of the per-key
     * data map built in invoke, which lets the two maps be matched by key.
     */
    private static String PUBLICKEYREF = "key";
    private static String NAME = "keyName";
    private static String NAME_ALG = "algName";
    private static String BEGIN_USE_DATE = "beginDate";
    private static String END_USE_DATE = "endDate";
    private static String LOCKED_CODE = "lockedCode";
    /**
     * Name of the document field holding the exchange agreement name; empty when the Format
     * attribute is missing.
     */
    private String CryptoFormat;

    private String systemName = "";
    private String table;
    private boolean clear;
    /**
     * Maps each data name, one of the six constants, to the table column that receives it.
     */
    private Map docTableFields;

    public ReceivingCrypto() {
        super("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u043a\u043b\u044e\u0447\u0435\u0439 \u0448\u0438\u0444\u043e\u0440\u0432\u0430\u043d\u0438\u044f");
    }

    public void init(Element xnode) {
        super.init(xnode);
        docTableFields = new HashMap();
        clear = (xnode.getAttribute("clear").equals("true")) ? true : false;
        table = xnode.getAttribute("table");
        systemName = xnode.getAttribute("systemname");
        CryptoFormat = xnode.getAttribute("Format");
        if (xnode.getAttribute(PUBLICKEYREF) != null || xnode.getAttribute(PUBLICKEYREF).length() > 0)
            docTableFields.put(PUBLICKEYREF, xnode.getAttribute(PUBLICKEYREF));
        if (xnode.getAttribute(NAME) != null || xnode.getAttribute(NAME).length() > 0)
            docTableFields.put(NAME, xnode.getAttribute(NAME));
        if (xnode.getAttribute(NAME_ALG) != null || xnode.getAttribute(NAME_ALG).length() > 0)
            docTableFields.put(NAME_ALG, xnode.getAttribute(NAME_ALG));
        if (xnode.getAttribute(BEGIN_USE_DATE) != null || xnode.getAttribute(BEGIN_USE_DATE).length() > 0)
            docTableFields.put(BEGIN_USE_DATE, xnode.getAttribute(BEGIN_USE_DATE));
        if (xnode.getAttribute(END_USE_DATE) != null || xnode.getAttribute(END_USE_DATE).length() > 0)
            docTableFields.put(END_USE_DATE, xnode.getAttribute(END_USE_DATE));
        if (xnode.getAttribute(LOCKED_CODE) != null || xnode.getAttribute(LOCKED_CODE).length() > 0)
            docTableFields.put(LOCKED_CODE, xnode.getAttribute(LOCKED_CODE));
        CryptoFormat = xnode.getAttribute("Format");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

        List cryptoKeys = new ArrayList();
        IDocTable it = dc.getTable(table);
        //формат вывода даты.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
        //хранение данных, полученных из ключа, где
        // ключ - имя параметра, а данные - строковое представление значения.
        Map keyInfo = new HashMap();
        ExchangeAgreement ea = null;
        // With no Format field configured, or an empty one, the agreement comes from the
        // organization owning the document; the blank-name test comes first, so getField is not
        // called with an empty name.
        if ((CryptoFormat.trim().length() == 0) || ("".equals(dc.getField(CryptoFormat).getValue()))) {
            ea = dc.getOwnedDoc().getOrg().getExchangeAgreement();
        }
        else {
            try {
                ea = ExchangeAgreement.getExchangeAgreement(dc.getField(CryptoFormat).getValue());
            }
            catch (SQLException ex) {
                // The agreement is resolved before the table is cleared, so on this error the
                // table keeps its rows.
                MsgBox.showErrorMessage(acc.getParentComponent(),
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438 \u0444\u043e\u0440\u043c\u0430\u0442\u0430", ex);
                return;
            }
        }

        // Rows are removed from the end so the remaining indices stay valid.
        if (clear) {
            for (int i = it.getRowCount() - 1; i >= 0; i--)
                it.removeRow(i);
        }

        Org org = null;
        try {
            org = Org.getOrgBySystemName(dc.getField(systemName).getValue());
        }
        catch (EDBObjectNotFound ex) {
            // An unknown system name falls back to an empty ExternalOrg whose key list is still
            // loaded; on a database error org stays null and no rows are added, though the table
            // may already be cleared.
            org = new ExternalOrg();
        }
        catch (SQLException ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438",
                    ex);
        }

        if (org != null) {
            try {
                // If loading the keys fails, cryptoKeys keeps the empty list created at the start
                // and the loop adds nothing.
                cryptoKeys = org.getCryptoKeyList();
            }
            catch (SQLException e) {
                MsgBox.showErrorMessage(acc.getParentComponent(),
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438 \u043a\u043b\u044e\u0447\u0435\u0439 \u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d\u0438\u044f",
                        e);
            }
            // i counts only accepted keys, so rows stay contiguous: of three keys where only the
            // first and third match the agreement's algorithm, they fill rows 0 and 1.
            int i = 0;
            for (Iterator iterator = cryptoKeys.iterator(); iterator.hasNext();) {
                // With no exchange agreement every key is accepted; otherwise the algorithm names
                // must be equal.
                CryptoKey ck = (CryptoKey) iterator.next();
                //  проверка форматов
                if (ea != null && !ea.getCryptoAlgorithm().getAlgName().equals(
                        ck.getAlgorithm().getAlgName())) continue;
                // поэлементное получение данных из найденного объекта
                //  заносим в информационную строку
                it.addRowsTo(i);
                // keyInfo is reused for every key, and all six entries are overwritten before the
                // columns are filled, so no value carries over from the previous key.
                keyInfo.put(PUBLICKEYREF, ck.getPublicKeyRef());
                keyInfo.put(NAME, ck.getName());
                keyInfo.put(NAME_ALG, ck.getAlgorithm().getName());
                //проверка на null значений дат
                if (ck.getInfo().getBeginDate() == null) {
                    keyInfo.put(BEGIN_USE_DATE, "");
                }
                else {
                    // Dates are formatted as two-digit day and month and four-digit year separated
                    // by dots.
                    keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(ck.getInfo().getBeginDate()));
                }
                if (ck.getInfo().getEndDate() == null) {
                    keyInfo.put(END_USE_DATE, "");
                }
                else {
                    keyInfo.put(END_USE_DATE, DATE_FORMAT.format(ck.getInfo().getEndDate()));
                }
                // The locked code is stored as its decimal string.
                keyInfo.put(LOCKED_CODE, Integer.toString(ck.getInfo().getLockedCode()));

                // Each configured data name has its value written into the mapped column of row i;
                // a null value or an empty column name leaves that cell untouched.
                for (Iterator iter_table_field = docTableFields.keySet().iterator(); iter_table_field.hasNext();) {
                    String dict = (String) iter_table_field.next();
                    String doc = (String) docTableFields.get(dict);
                    for (Iterator iter_info_key = docTableFields.keySet().iterator(); iter_info_key.hasNext();) {
                        String info = (String) iter_info_key.next();
                        if (dict.equals(info)) {
                            String value = (String) keyInfo.get(info);
                            if (value != null && !doc.equals("")) {
                                it.setValue(value, i, doc);
                            }
                        }
                    }
                }
                i++;
            }
        }
    }
}
