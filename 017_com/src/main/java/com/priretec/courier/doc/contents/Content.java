/*
 * Describes one content part of a document kind: its field set, its type and the database table
 * that holds its rows. The name is fixed at construction, and every other field is set afterwards
 * through its setter. The elements are a raw list; setElements replaces the list object itself,
 * and iterator walks whichever list was set last.
 */
package com.priretec.courier.doc.contents;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Описание части содержимого вида документа (например, таблицы): имя, тип, набор полей
 * и таблица БД, в которой хранятся ее строки. Элементы - описания полей (DocFieldInfo)
 * набора полей, в порядке их описания.
 */
public class Content {

    private int ID;
    private int docTypeID;
    private int fieldSetID;
    private String name;
    private String type;
    private String contentName;
    private String description;
    private String dbTable;
    /**
     * Starts empty, so iterator works before setElements is called. setElements stores the
     * caller's list as it is, so later changes to that list show through iterator.
     */
    private ArrayList elements = new ArrayList();

    /**
     * The name has no setter, so it stays as given for the object's whole life, and it is also
     * what toString returns.
     */
    public Content(String name) {
        this.name = name;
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

    public int getFieldSetID() {
        return fieldSetID;
    }

    public void setFieldSetID(int fieldSetID) {
        this.fieldSetID = fieldSetID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Имя набора полей содержимого
     */
    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDBTable() {
        return dbTable;
    }

    public void setDBTable(String dbTable) {
        this.dbTable = dbTable;
    }

    public void setElements(ArrayList elements) {
        this.elements = elements;
    }

    public Iterator iterator() {
        return elements.iterator();
    }

    /**
     * Only the name is returned, so two contents with the same name print identically.
     */
    public String toString() {
        return name;
    }
}
