/*
 * Builds the certificate columns for each kind of row shown in the key tables. Every create method
 * returns a new ArrayList with three columns in a fixed order: subject O, subject T, issuer O.
 * Callers append these columns to a table model's column list. The nested adapters differ only in
 * getKey. Access and level beans hand over the key they hold, while CryptoKey and SignKey rows are
 * keys themselves and are returned as they are.
 */
package com.priretec.courier.admin.crypt.columns;

import com.priretec.courier.admin.crypt.crypto.CryptoKeyAccess;
import com.priretec.courier.admin.crypt.sign.SignKeyAccess;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.ui.table.IColumnInfo;

import java.util.ArrayList;
import java.util.List;

public class ColumnsFactory
{
    /**
     * A fresh list is built on every call, so a caller may addAll it into its model's column list
     * without sharing column objects with another table.
     */
    public List<IColumnInfo<SignKeyAccess>> createColumnsForSignKeyAccess()
    {
        List<IColumnInfo<SignKeyAccess>> list = new ArrayList<IColumnInfo<SignKeyAccess>>();
        list.add(new ColumnSignKeyAccess(ColumnAdapter.TYPE_SUBJET_O));
        list.add(new ColumnSignKeyAccess(ColumnAdapter.TYPE_SUBJET_T));
        list.add(new ColumnSignKeyAccess(ColumnAdapter.TYPE_ISSUER_O));
        return list;
    }

    public List<IColumnInfo<SignKeyLevel>> createColumnsForSignKeyLevel()
    {
        List<IColumnInfo<SignKeyLevel>> list = new ArrayList<IColumnInfo<SignKeyLevel>>();
        list.add(new ColumnSignKeyLevel(ColumnAdapter.TYPE_SUBJET_O));
        list.add(new ColumnSignKeyLevel(ColumnAdapter.TYPE_SUBJET_T));
        list.add(new ColumnSignKeyLevel(ColumnAdapter.TYPE_ISSUER_O));
        return list;
    }

    public List<IColumnInfo<CryptoKeyAccess>> createColumnsForCryptoKeyAccess()
    {
        List<IColumnInfo<CryptoKeyAccess>> list = new ArrayList<IColumnInfo<CryptoKeyAccess>>();
        list.add(new ColumnCryptoKeyAccess(ColumnAdapter.TYPE_SUBJET_O));
        list.add(new ColumnCryptoKeyAccess(ColumnAdapter.TYPE_SUBJET_T));
        list.add(new ColumnCryptoKeyAccess(ColumnAdapter.TYPE_ISSUER_O));
        return list;
    }

    public List<IColumnInfo<SignKey>> createColumnsForSignKey()
    {
        List<IColumnInfo<SignKey>> list = new ArrayList<IColumnInfo<SignKey>>();
        list.add(new ColumnSignKey(ColumnAdapter.TYPE_SUBJET_O));
        list.add(new ColumnSignKey(ColumnAdapter.TYPE_SUBJET_T));
        list.add(new ColumnSignKey(ColumnAdapter.TYPE_ISSUER_O));
        return list;
    }

    public List<IColumnInfo<CryptoKey>> createColumnsForCryptoKey()
    {
        List<IColumnInfo<CryptoKey>> list = new ArrayList<IColumnInfo<CryptoKey>>();
        list.add(new ColumnCryptoKey(ColumnAdapter.TYPE_SUBJET_O));
        list.add(new ColumnCryptoKey(ColumnAdapter.TYPE_SUBJET_T));
        list.add(new ColumnCryptoKey(ColumnAdapter.TYPE_ISSUER_O));
        return list;
    }

    /**
     * Static nested class, so it can be instantiated without a factory; the protected constructor
     * still limits creation to this package and subclasses.
     */
    public static class ColumnSignKeyAccess extends ColumnAdapter<SignKeyAccess> implements IColumnInfo<SignKeyAccess>
    {
        protected ColumnSignKeyAccess(int type) 
        {
            super(type);
        }

        @Override
        protected AbstractKey<?> getKey(SignKeyAccess bean)
        {
            // The returned key may be null; ColumnAdapter.getValue turns any resulting exception
            // into an empty cell.
            return bean.getKey();
        }
    }

    /**
     * A non-static inner class, so each instance is bound to the ColumnsFactory that created it;
     * createColumnsForCryptoKeyAccess supplies that instance implicitly.
     */
    class ColumnCryptoKeyAccess extends ColumnAdapter<CryptoKeyAccess>
    {
        protected ColumnCryptoKeyAccess(int type) 
        {
            super(type);
        }

        @Override
        protected AbstractKey<?> getKey(CryptoKeyAccess bean)
        {
            return bean.getKey();
        }
    }
    
    /**
     * The row bean is itself the key, so getKey returns it unchanged.
     */
    public static class ColumnCryptoKey extends ColumnAdapter<CryptoKey> implements IColumnInfo<CryptoKey>
    {
        protected ColumnCryptoKey(int type) 
        {
            super(type);
        }

        @Override
        protected AbstractKey<?> getKey(CryptoKey bean)
        {
            return bean;
        }
    }

    /**
     * Like ColumnCryptoKey, a SignKey row is passed straight through as its own key.
     */
    public static class ColumnSignKey extends ColumnAdapter<SignKey> implements IColumnInfo<SignKey>
    {
        protected ColumnSignKey(int type)
        {
            super(type);
        }

        @Override
        protected AbstractKey<?> getKey(SignKey bean)
        {
            return bean;
        }
    }
    
    /**
     * Inner class bound to its factory instance, reading the key held by a SignKeyLevel row.
     */
    class ColumnSignKeyLevel extends ColumnAdapter<SignKeyLevel>
    {
        protected ColumnSignKeyLevel(int type)
        {
            super(type);
        }

        @Override
        protected AbstractKey<?> getKey(SignKeyLevel bean)
        {
            return bean.getKey();
        }
    }
}
