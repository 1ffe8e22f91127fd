/*
 * Shows one field from the X.509 certificate of a key as a string table column. A column reads the
 * subject O, subject T or issuer O field. Subclasses supply only getKey, which reaches the key
 * from a row bean. getValue extracts the certificate with KeyManager and reads the field chosen by
 * the type code through X509DNReader. The same type code also picks the header and tooltip from
 * DEFAULT_NAMES.
 */
package com.priretec.courier.admin.crypt.columns;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.ui.table.IColumnInfo;

import java.security.cert.X509Certificate;

import javax.swing.Icon;

public abstract class ColumnAdapter<T> implements IColumnInfo<T>
{
    /**
     * Rows are indexed by type code; column 0 is the header and column 1 the tooltip, which are
     * currently identical for every row.
     */
    private final static String DEFAULT_NAMES[][] = 
    { 
        { "Организация", "Организация" },
        { "Должность", "Должность" },
        { "Поставщик", "Поставщик" },
        { "Блокирован", "Блокирован" }
    };
    
    /**
     * Each type code doubles as a row index into DEFAULT_NAMES, so a code outside 0..3 makes the
     * constructor throw ArrayIndexOutOfBoundsException.
     */
    protected final static int TYPE_SUBJET_O = 0;
    protected final static int TYPE_SUBJET_T = 1;
    protected final static int TYPE_ISSUER_O = 2;
    protected final static int TYPE_ACTIVATED = 3;
    
    private int type;
    private String columnName;
    private String columnToolTip;
    
    protected ColumnAdapter(int type)
    {
        this.type = type;
        columnName = DEFAULT_NAMES[type][0];
        columnToolTip = DEFAULT_NAMES[type][1];
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getColumnToolTip()
    {
        return columnToolTip;
    }

    public Class<?> getColumnClass()
    {
        return String.class;
    }

    public Icon getHeaderIcon()
    {
        return null;
    }

    public Icon getIcon()
    {
        return null;
    }

    public boolean isSorting()
    {
        return true;
    }

    /**
     * A new KeyManager and reader are created per cell; a null certificate or a null field value
     * both leave the cell as the empty string.
     */
    public Object getValue(T bean)
    {
        String result = "";
        // Any exception, including a failed cast to X509Certificate or one thrown by getKey, is
        // absorbed here and yields an empty cell.
        try
        {
            KeyManager km = new KeyManager();
            AbstractKey<?> key = getKey(bean);

            X509Certificate cert = (X509Certificate)km.extractCertificate(key);
            if(cert != null)
            {
                String value = null;
                X509DNReader reader = new X509DNReader();
                switch (type)
                {
                    case TYPE_SUBJET_O:
                        value = reader.getSubjectValue(cert, X509Type.O); 
                    break;
                    case TYPE_SUBJET_T:
                        value = reader.getSubjectValue(cert, X509Type.T); 
                    break;
                    case TYPE_ISSUER_O:
                        value = reader.getIssuerValue(cert, X509Type.O); 
                    break;
                }
                if(value != null)
                    result = value;
            }
        } catch (Exception ex)
        {
            // the cell stays empty if the certificate cannot be read
        }
        return result;
    }
    
    /**
     * Maps a row bean to the key whose certificate feeds this column.
     */
    protected abstract AbstractKey<?> getKey(T bean);
}
