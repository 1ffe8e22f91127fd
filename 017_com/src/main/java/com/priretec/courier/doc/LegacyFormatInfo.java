/*
 * Holds one legacy format description: IDs, a format string, a file name pattern, an original-file
 * flag and an optional list of field descriptors. Fields are added one at a time through
 * addLegacyField, which creates the list on first use. Until a list exists the format counts as
 * variable-size. fillLegacy later replaces each stored descriptor with the equal object found in
 * the primary or secondary field list, so the list ends up holding those objects in its original
 * order.
 */
package com.priretec.courier.doc;

import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class LegacyFormatInfo {
    private int ID;
    private int docTypeID;
    private ArrayList fieldsInfo;
    private String format;
    private String fileNamePattern;
    private boolean originalFile;

    public LegacyFormatInfo() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(int docTypeID) {
        this.docTypeID = docTypeID;
    }

    /**
     * Only a null list means variable size. An empty list passed to setFieldsInfoList, or left
     * empty by fillLegacy, counts as fixed size.
     */
    public boolean isVarSize() {
        return fieldsInfo == null;
    }

    /**
     * Returns the live list, which may be null, so changes to it change this object.
     */
    public ArrayList getFieldsInfoList() {
        return fieldsInfo;
    }

    public void setFieldsInfoList(ArrayList fieldsInfo) {
        this.fieldsInfo = fieldsInfo;
    }

    public Vector getFieldsInfo() {
        // Gives a new Vector, so callers can change it without touching the stored list; a null
        // list gives an empty Vector.
        return fieldsInfo == null ? new Vector() : new Vector(fieldsInfo);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public void setFileNamePattern(String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }

    public boolean isOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(boolean originalFile) {
        this.originalFile = originalFile;
    }

    public void addLegacyField(DocFieldInfo di) {
        if (fieldsInfo == null) {
            fieldsInfo = new ArrayList();
        }
        fieldsInfo.add(di);
    }

    // Заменяет поля списка найденными в primaryFields, затем в secondaryFields;
    // ненайденные поля выбрасываются с сообщением об ошибке.
    void fillLegacy(ArrayList primaryFields, ArrayList secondaryFields, String docType) {
        ArrayList fields = new ArrayList();
        // Without a list there is nothing to resolve, and the field stays null.
        if (fieldsInfo == null) return;
        for (Iterator it = fieldsInfo.iterator(); it.hasNext(); ) {
            DocFieldInfo di = (DocFieldInfo)it.next();
            if (di == null) continue;
            Object fld = null;
            // The match uses ArrayList.indexOf, that is equals. A descriptor present in both lists
            // takes the primary copy.
            int index = primaryFields.indexOf(di);
            if (index >= 0) {
                fld = primaryFields.get(index);
            } else {
                index = secondaryFields.indexOf(di);
                if (index >= 0) {
                    fld = secondaryFields.get(index);
                }
            }
            if (fld != null) {
                fields.add(fld);
            } else {
                Msg.
                    message(1,
                            "Неверный список полей LegacyFormat в \"" + docType +
                            "\": нет поля <" + di.getName() + ">");
            }
        }
        // The list is always replaced, even when every field was dropped, so isVarSize turns false
        // for an empty result.
        fieldsInfo = fields;
    }

    //Override
    public String toString() {
        // Each field goes on its own tab-indented line after the "Legacy:" header.
        StringBuffer result = new StringBuffer("\nLegacy: ");
        if (fieldsInfo != null) {
            for (Iterator it = fieldsInfo.iterator(); it.hasNext(); ) {
                result.append("\n\t");
                result.append(it.next());
            }
        } else {
            result.append("fieldsInfo is empty!");
        }
        return result.toString();
    }
}
