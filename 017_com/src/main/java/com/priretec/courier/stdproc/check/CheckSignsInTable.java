/*
 * Checks that every row of a configured document table names a signature key whose algorithm
 * matches the signature algorithm of the exchange agreement chosen by a document field. init reads
 * the table, key-column and format-field names. checkDoc gets a map of public key references to
 * signature algorithm names from getKey, resolves the agreement, and then compares each row's key
 * algorithm with the agreement's.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Этот класс осуществляет проверку документа на наличие идентификатора ключа подписи
 * в таблице документа, и его соответствие/не соответствие указанному формату.
 */
public class CheckSignsInTable extends AbstractCheckProc
{
    /**
     * Name of the document table whose rows are checked; if the document has no such table, the
     * check passes once the format has been resolved.
     */
    private String tableName;
    /**
     * Name of the row column whose value must equal a registered signature key's public key
     * reference.
     */
    private String key;
    /**
     * Name of the document field whose value identifies the exchange agreement.
     */
    private String format;
    
    public CheckSignsInTable()
    {
        super(
            "Проверка соответствия ключей подписи в таблице и выбранного формата");
    }

    public void init(Element  xnode)
    {
        super.init(xnode);
        this.tableName = xnode.getAttribute("table");
        this.key = xnode.getAttribute("key");
        this.format = xnode.getAttribute("format");
    }
    
    public void checkDoc(DocContent dc) throws ECheckFailed
    {
    	String formatValue = dc.getField(this.format).getValue();
		// A null or whitespace-only format value becomes the empty string before the agreement
		// lookup.
		if ((formatValue == null) || (formatValue.trim().length() == 0))
		{
			formatValue = "";
		}
		
    	Map keys = this.getKey();
    	IDocTable table = dc.getTable(this.tableName);
    	ExchangeAgreement ea = null;
		try
		{
			// The lookup happens before the table is examined, so even a document without the
			// table goes through it; a SQLException is reported with the format value in the
			// message.
			ea = ExchangeAgreement.getExchangeAgreement(formatValue);
		}
		catch (SQLException e)
		{
			fail(dc, "Не найден указанный формат: \"" + formatValue + "\"");
		}
        
        String algEA = ea.getSignAlgorithm().getAlgName();
        
    	// A missing table ends the check without a failure.
    	if (table == null)
    	{
    		return;
    	}
    	// getKey returns null only when reading the signature key list throws EDBException.
    	if (keys == null)
    	{
    		fail(dc, "Не удалось получить список ключей подписи");
    	}
    	Iterator rows = table.getRows();
        while (rows.hasNext())
        {
            ITableRow current = (ITableRow) rows.next();
            // Null rows are skipped.
            if (current != null)
            {
                String currentKey = (String) current.getValue(this.key);
                // A row value that matches no public key reference gives null here and is reported
                // as an unregistered signature key.
                String alg = (String) keys.get(currentKey);
                if (alg == null || alg.length() == 0)
                {
                    fail(dc,
                            "Указанный ключь подписи не зарегистрирован в системе: (\""
                                    + currentKey + "\")");
                }
                // Case-sensitive equals: a key registered with algorithm "S1" checked against an
                // agreement whose signature algorithm is "S2" fails, and the message names the
                // key, both algorithms and the agreement.
                if (!alg.equals(algEA))
                {
                	fail(dc,
                		"Несоответствие ключа подписи: (\"" + currentKey
                			+ "\"), и заданного формата.\n" + "Алгоритм ключа: \""
                			+ alg + "\"\n" + "Алгоритм для формата: \"" 
                			+ ea.getName() + "\" : \"" + algEA + "\"");
                }
            }
        }
    }
    
    /**
     * Maps each signature key's public key reference to its algorithm name, and a later key with
     * the same reference replaces an earlier one. On EDBException null is returned.
     */
    private Map getKey()
    {
    	Map getKey = new HashMap();
    	try
		{
			List sk = SignKey.getSignKeyList();
			for (int i = 0; i < sk.size(); i++)
			{
				SignKey key = (SignKey) sk.get(i);
				// The stored value is the algorithm name string that checkDoc compares with the
				// agreement's algorithm name.
				getKey.put(key.getPublicKeyRef(), key.getSignAlgorithm().getAlgName());
			}
		}
		catch (EDBException e)
		{
			return null;
		}
		return getKey;
    }
}
