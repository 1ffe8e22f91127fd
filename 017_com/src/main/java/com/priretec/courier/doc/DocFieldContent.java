package com.priretec.courier.doc;

import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.StringTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Класс, реализующий коллекцию полей документа. Используется при сохранении (и
 * загрузке) полей, состав которых не фиксирован.
 */
public class DocFieldContent {

    /**
     * Size of the DocField.ValueData column, read on first use. 0 means not read yet, so a
     * reported size of 0 is queried again on every call.
     */
    private static int maxDocFieldSize = 0;

    private static int getMaxDocFieldSize(DBMS db) throws SQLException {
        if (maxDocFieldSize == 0) {
            maxDocFieldSize = db.getFieldSize("DocField", "ValueData");
        }
        return maxDocFieldSize;
    }

    /** Тип документа, содержимое полей которого хранится */
    private DocType type;
    /** Поля документа. Map < String, DocField > */
    private Map fields;

    public DocFieldContent() {
        this.fields = new HashMap();
    }

    /**
     * Конструктор
     * 
     * @param type
     *            тип документа
     */
    public DocFieldContent(DocType type) {
        // Creates one empty field per field info, so every field of the type exists even if it is
        // never set.
        this.type = type;
        List fieldInfos = type.getFieldsInfo();
        this.fields = new HashMap(fieldInfos.size());
        for (Iterator i = fieldInfos.iterator(); i.hasNext();) {
            putField(new DocField((DocFieldInfo) i.next()));
        }
    }

    /**
     * Возвращает количество полей в коллекции
     * 
     * @return количество полей в коллекции
     */
    public int size() {
        return fields.size();
    }

    /**
     * Возвращает поле, зная его идентификатор
     * 
     * @param name
     *            идентификатор поля
     * @return поле документа
     * @throws IllegalArgumentException
     *             Если идентификатор пустая строка
     */
    public DocField getField(String name) {
        if (name.length() == 0) {
            throw new IllegalArgumentException("Пустое имя поля");
        }
        // A missing field is created on demand with the character type, so get() never returns
        // null and have() turns true after a lookup.
        DocField field = (DocField) fields.get(name);
        if (field == null) {
            field = new DocField(name);
            fields.put(name, field);
        }
        return field;
    }

    /**
     * Добавляет поле в коллекцию
     * 
     * @param f
     *            поле, добавляемое в коллекцию
     */
    public void putField(DocField f) {
        fields.put(f.getName(), f);
    }

    /**
     * Копирует поля из другой коллекции полей
     * 
     * @param fc
     *            коллекция значений полей
     */
    public void assign(DocFieldContent fc) {
        // Needs a type; the no-argument constructor leaves it null.
        assignByInfo(type.getFieldsInfo(), fc);
    }

    /**
     * Копирует поля, заданные идентификаторами из другой коллекции полей
     * 
     * @param flist
     *            список полей, по которым производится копирование
     * @param fc
     *            коллекция значений полей
     */
    public void assignByInfo(List/* of DocFieldInfo */flist, DocFieldContent fc) {
        for (Iterator i = flist.iterator(); i.hasNext();) {
            String name = ((DocFieldInfo) i.next()).getName();
            // Fields missing from fc are created there as empty fields by getField.
            getField(name).assign(fc.getField(name));
        }
    }

    /**
     * Копирует поля, заданные идентификаторами из другой коллекции полей
     * 
     * @param fnames
     *            список имен полей, по которым производится копирование
     * @param fc
     *            коллекция значений полей
     */
    public void assignByNames(Enumeration/* of String */fnames, DocFieldContent fc) {
        while (fnames.hasMoreElements()) {
            String name = (String) fnames.nextElement();
            getField(name).assign(fc.getField(name));
        }
    }

    /*
     * Возвращает сериализованную форму полей документа
     */
    synchronized byte[] serializeFields() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            try {
                Vector v = new Vector();

                for (Iterator it = fields.values().iterator(); it.hasNext();) {
                    DocField docField = (DocField) it.next();
                    if (docField.mayBeSerialized()) {
                        v.addElement(docField);
                    }
                }
                oos.writeObject(v);
            } finally {
                // Flushing before toByteArray moves the data still buffered in the object stream
                // into baos.
                oos.flush();
            }
        } finally {
            baos.flush();
        }
        return baos.toByteArray();
    }

    /** Чтение полей документа из потока */
    synchronized void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        Vector v = (Vector) is.readObject();
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            DocField field = (DocField) e.nextElement();
            getField(field.getName()).assign(field);
        }
    }

    public String getName() {
        return "field";
    }

    public boolean have(String name) {
        return fields.containsKey(name);
    }

    public Object get(String name) {
        return getField(name);
    }

    /**
     * element must be a DocField, because serializeFields and saveInDocField cast every value to
     * it.
     */
    public void put(String name, Object element) {
        fields.put(name, element);
    }

    public Iterator elementNames() {
        return fields.keySet().iterator();
    }

    public Iterator iterator() {
        // Returns a snapshot, so callers may add fields, for example through getField, while
        // iterating.
        return new ArrayList(fields.values()).iterator();
    }

    public void setElements(Enumeration e) {
        fields.clear();
        while (e.hasMoreElements()) {
            putField((DocField) e.nextElement());
        }
    }

    /**
     * Загружает поля документа из базы данных
     * 
     * @param dbo
     *            документ
     * @throws SQLException
     * @throws IOException
     */
    void load(DBObject dbo) throws SQLException, IOException {
        // The serialized form is preferred. Per-row loading is used when there is no blob row, the
        // blob is null or it cannot be deserialized.
        boolean result = loadSerializedFields(dbo);
        if (!result) {
            // Не получилось. Значит, поля сохранены в старом стиле.
            loadFields(dbo);
        }
    }

    /**
     * Производит загрузку полей документа, сохраненных старым образом, по
     * одному полю в строке БД.
     * 
     * @param dbo
     *            документ
     * @throws SQLException
     */
    private void loadFields(DBObject dbo) throws SQLException {
        DBMS db = dbo.getDBMS();
        int dbID = dbo.getDBID();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("Doc.getDocFields");
            try {
                stmt.setInt(1, dbID);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        String fname = rs.getString(1);
                        String fval = rs.getString(2);
                        // A NULL value is skipped, and the field keeps its current value.
                        if (fval != null) {
                            getField(fname).setValue(fval);
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
    }

    private boolean loadSerializedFields(DBObject dbo) throws SQLException {
        DBMS db = dbo.getDBMS();
        int dbID = dbo.getDBID();
        db.lockConnection();
        boolean result = false;
        try {
            PreparedStatement stmt = db.getStatement("Doc.loadSerializedFields");
            try {
                stmt.setInt(1, dbID);
                ResultSet rs = stmt.executeQuery();
                try {
                    // An IOException or ClassNotFoundException leaves result false so the caller
                    // falls back to per-row loading. An IllegalArgumentException, such as an empty
                    // field name, is fatal instead.
                    if (rs.next()) {
                        InputStream is = db.getBlobContent(rs, 1);
                        if (is != null) {
                            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(is, 4096));
                            try {
                                readObject(ois);
                                result = true;
                            } finally {
                                ois.close();
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    // сериализованная форма не прочитана, поля будут загружены по одному
                } catch (java.lang.ClassNotFoundException e) {
                    // сериализованная форма не прочитана, поля будут загружены по одному
                } catch (IllegalArgumentException e) {
                    // ошибка установки полей
                    throw new EReadSerializedFields((Doc) dbo, e);
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
        return result;
    }

    /**
     * Производит сохранение полей документа в базе данных, по одному полю в
     * строке таблицы [DocField]
     * 
     * @param dbo
     *            документ
     * @throws SQLException
     */
    void saveInDocField(DBObject dbo) throws SQLException {
        // In one transaction, deletes every existing row of the document, then inserts one row per
        // persistent field. A failed insert skips the commit.
        DBMS db = dbo.getDBMS();
        int dbID = dbo.getDBID();
        db.openTransaction();
        try {
            deleteFields(db, dbID);
            PreparedStatement stmt = db.getStatement("Doc.addDocField");
            try {
                for (Iterator it = fields.values().iterator(); it.hasNext();) {
                    DocField docField = (DocField) it.next();
                    if (docField.isPersistent()) {
                        saveDocField(stmt, docField, db, dbID);
                    }
                }
            } finally {
                db.recycle(stmt);
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    private void deleteFields(DBMS db, int dbID) throws SQLException {
        PreparedStatement stmt = db.getStatement("Doc.deleteDocFields");
        try {
            stmt.setInt(1, dbID);
            stmt.executeUpdate();
        } finally {
            db.recycle(stmt);
        }
    }

    /**
     * Conversion: null becomes "", a String is stored as is, and anything else goes through the
     * type. Without a type a non-string value is stored as "". The result is trimmed to the column
     * size.
     */
    private void saveDocField(PreparedStatement stmt, DocField f, DBMS db, int dbID) throws SQLException {
        String fname = f.getName();
        Object fval = f.getBinValue();
        DocFieldType ftype = f.getType();
        String sval = "";
        if (fval == null) {
            sval = "";
        } else if (fval instanceof String) {
            sval = (String) fval;
        } else if (ftype != null) {
            sval = ftype.object2String(fval);
        }
        sval = StringTools.trim(sval, getMaxDocFieldSize(db));
        stmt.setInt(1, dbID);
        stmt.setString(2, fname);
        stmt.setString(3, sval);
        stmt.executeUpdate();
    }

    /**
     * Serializes before opening the transaction, so an IOException leaves no transaction open. A
     * new document first needs its blob row created; the blob is then written into that row.
     */
    void saveSerializedFields(DBObject dbo, boolean newDoc) throws Exception {
        byte[] buf = serializeFields();
        DBMS db = dbo.getDBMS();
        int dbID = dbo.getDBID();
        db.openTransaction();
        try {
            if (newDoc) {
                PreparedStatement stmt = db.getStatement("Doc.createSerializedFields");
                try {
                    stmt.setInt(1, dbID);
                    stmt.executeUpdate();
                } finally {
                    db.recycle(stmt);
                }
            }
            PreparedStatement stmt = db.getStatement("Doc.saveSerializedFields");
            try {
                db.setBlobContent(stmt, dbID, new ByteArrayInputStream(buf));
            } finally {
                db.recycle(stmt);
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    public void save(Doc doc, boolean newDoc) throws Exception {
        // Поля сохраняются в обоих видах: сериализованном и по одному полю в строке.
        saveSerializedFields(doc, newDoc);
        // This runs in a separate transaction from the serialized save. If it fails, the
        // serialized form is already committed, and load reads that form first.
        saveInDocField(doc);
    }

}
