package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represent the result of a prompt: the target row and the records
 * of the tables in the followed path.
 */
public class Selection {

    /**
     * The target record.
     */
    private TableRecord targetRecord;

    /**
     * The target records.
     */
    private List targetRecords;

    /**
     * The path rows.
     */
    private Map pathRows = new HashMap();

    /**
     * Constructor for Selection.
     */
    public Selection() {
        // Holds the target record, an optional list of target records, and one record per path
        // relation keyed by relation system name.
        super();
    }

    /**
     * Method setTargetRecord.
     *
     * @param record TableRecord
     */
    public void setTargetRecord(TableRecord record) {
        targetRecord = record;
    }

    /**
     * Method addPathRecord.
     *
     * @param rel Relation
     * @param record TableRecord
     */
    public void addPathRecord(Relation rel, TableRecord record) {
        // Entries are keyed by system name, so a later record for the same name replaces the
        // earlier one.
        addPathRecord(rel.getSystemName(), record);
    }

    /**
     * Method addPathRecord.
     *
     * @param relationName String
     * @param record TableRecord
     */
    public void addPathRecord(String relationName, TableRecord record) {
        pathRows.put(relationName, record);
    }

    /**
     * Method getTargetRecord.
     *
     * @return TableRecord
     */
    public TableRecord getTargetRecord() {
        return targetRecord;
    }

    /**
     * Method getRecordForRelation.
     *
     * @param relation Relation
     * @return TableRecord
     */
    public TableRecord getRecordForRelation(Relation relation) {
        // Returns null when no record was added under that relation's system name.
        return getRecordForRelationName(relation.getSystemName());
    }

    /**
     * Method getRecordForRelationName.
     *
     * @param relationName String
     * @return TableRecord
     */
    public TableRecord getRecordForRelationName(String relationName) {
        return (TableRecord) pathRows.get(relationName);
    }

    /**
     * Method toString.
     *
     * @return String
     */
    public String toString() {
        // The leading "" makes a null targetRecord print as "null" instead of throwing.
        return "" + targetRecord + ": " + pathRows.toString();
    }

    /**
     * Method setTargetRecords.
     *
     * @param array List
     */
    public void setTargetRecords(List array) {
        // The list is kept by reference and stays null until set.
        targetRecords = array;
    }

    /**
     * Method getTargetRecords.
     *
     * @return List
     */
    public List getTargetRecords() {
        return targetRecords;
    }

}
