/*
 * Shows a relation-backed key column as a flat grid of text cells. The grid holds the key column,
 * unless it is hidden, followed by each visible column of the relation. Each cell becomes one row
 * with a label, a field and an edit button, and all the buttons share one EditRelationAction.
 * Record data passes through the inner cell views in both directions. A hidden key has no view, so
 * its value is kept in keyValue and still written back into records. setValue(String) looks the
 * key up in the related table and pushes the translated row into the views, clearing them when no
 * row is obtained.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A composite CellView that is itself a JPanel: the parent receives it as one component through
 * addView, while its inner views lay themselves out inside it.
 */
class RelationCellPlainView extends JPanel implements CellView {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key column.
     */
    private TableColumn keyColumn;

    /**
     * The key value.
     */
    private Object keyValue;

    /**
     * The cell views.
     */
    private List<CellView> cellViews = new ArrayList<>();

    /**
     * The edit action.
     */
    private Action editAction;

    /**
     * The relation.
     */
    private Relation relation;


    /**
     * Constructor for RelationCellPlainView.
     *
     * @param _keyColumn  TableColumn
     * @param factory     CellViewFactory
     */
    RelationCellPlainView(TableColumn _keyColumn, CellViewFactory factory) {
        super(new GridBagLayout());
        keyColumn = _keyColumn;

        // The relation supplies both the extra columns shown here and the table that
        // setValue(String) queries.
        relation = keyColumn.getRelation();

        // A single action instance backs every button added in insertViews, so enabling or
        // disabling it affects all of them at once.
        editAction = new EditRelationAction(keyColumn, this);

        // A hidden key column gets no inner view; its value is carried in keyValue instead, which
        // setValue fills and addValue writes back.
        if (!keyColumn.isHide())
            cellViews.add(factory.createStringCellView(keyColumn));

        final ColumnList columns = relation.getColumns();
        final Iterator<TableColumn> it = columns.iterator();

        while (it.hasNext()) {
            final TableColumn column = it.next();

            if (!column.isHide())
                cellViews.add(factory.createStringCellView(column));

        }

        // Layout runs only after cellViews is complete, because insertViews walks the list once
        // and adds every row.
        insertViews();

    }

    /**
     * Method insertViews.
     */
    private void insertViews() {

        // Labels get padding on both axes but no weight, so extra horizontal space goes to the
        // fields, which have weightx 1.0.
        final GridBagConstraints labelsConstraints = new GridBagConstraints();
        labelsConstraints.ipadx = 5;
        labelsConstraints.ipady = 5;
        labelsConstraints.fill = GridBagConstraints.HORIZONTAL;

        final GridBagConstraints fieldsConstraints = new GridBagConstraints();
        fieldsConstraints.ipadx = 5;
        fieldsConstraints.weightx = 1.0;
        fieldsConstraints.fill = GridBagConstraints.HORIZONTAL;

        final GridBagConstraints buttonConstraints = new GridBagConstraints();
        // REMAINDER makes each button the last cell of its grid row, so the next view's label
        // starts a new row.
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;


        final Iterator<CellView> it = cellViews.iterator();

        while (it.hasNext()) {
            final CellView view = it.next();

            view.addLabel(this, labelsConstraints);
            view.addView(this, fieldsConstraints);
            // Each inner view yields one row: label, field, then a button for the shared edit
            // action.
            add(new JButton(editAction), buttonConstraints);
        }

    }


    /* (non-Javadoc)
     * @see CellView#addLabel(JComponent, Object)
     */
    public void addLabel(JComponent container, Object constraints) {
        // labels are added by the inner cell views
    }

    /*
     * (non-Javadoc)
     *
     * @see CellView#addView(javax.swing.JComponent, java.lang.Object)
     */
    public void addView(JComponent container, Object constraints) {
        // The whole grid goes into the parent as a single component, and addLabel adds nothing
        // there.
        container.add(this, constraints);
    }


    /*
     * (non-Javadoc)
     *
     * @see CellView#addValue(com.priretec.dictionary.model.TableRecord)
     */
    public void addValue(TableRecord record) {

        // The hidden key has no inner view, so its remembered value is put into the record here
        // before the inner views add their own cells.
        if (keyColumn.isHide())

            record.addCell(new TableCell(keyColumn, keyValue));

        final Iterator<CellView> it = cellViews.iterator();

        while (it.hasNext()) {
            final CellView view = it.next();
            view.addValue(record);
        }

    }

    /**
     * Method setValue.
     *
     * @param record TableRecord
     */
    public void setValue(TableRecord record) {

        // Keeps keyValue in step with the shown record when the key is hidden, and a null record
        // resets it to null.
        if (record != null && keyColumn.isHide())
            keyValue = record.getCell(keyColumn).getValue();

        if (record == null && keyColumn.isHide())
            keyValue = null;

        final Iterator<CellView> it = cellViews.iterator();

        while (it.hasNext()) {
            final CellView view = it.next();

            view.setValue(record);

        }

    }

    /**
     * Method setEditable.
     *
     * @param editable boolean
     */
    public void setEditable(boolean editable) {
        final Iterator<CellView> it = cellViews.iterator();

        while (it.hasNext()) {
            final CellView view = it.next();

            // Inner fields are always set read-only whatever the flag; only the edit buttons
            // follow editable.
            view.setEditable(false);

        }

        editAction.setEnabled(editable);
    }

    /* (non-Javadoc)
     * @see com.priretec.dictionary.view.CellView#setSearchable(boolean)
     */
    public void setSearchable(boolean searchable) {

        final Iterator<CellView> it = cellViews.iterator();

        while (it.hasNext()) {
            final CellView view = it.next();

            // As in setEditable, inner fields are made non-searchable, and the flag only enables
            // or disables the shared edit action.
            view.setSearchable(false);

        }

        editAction.setEnabled(searchable);
    }


    // reload TableRecord using keyvalue
    public void setValue(String keyValue) {

        TableRecord result = null;
        TableRecord record = null;
        Table table = null;
        TableCell tc = null;
        ExtractCondition ec = null;


        // Each step below runs only if the previous one produced a non-null object. A null key,
        // missing relation, missing table or missing key column therefore leaves result null, and
        // the views are cleared.
        if (keyValue != null) {

            if (relation != null) {
                table = relation.getTable();
            }

            if (table != null && table.getKeyColumn() != null) {
                tc = new TableCell(table.getKeyColumn(), keyValue);
            }

            if (tc != null) {
                ec = new ExtractCondition(tc, true);
            }

            if (ec != null) {
                try {
                    // Extracts from the related table with a condition that its key column equals
                    // keyValue. Any exception while extracting or reading is swallowed, leaving
                    // record null.
                    final Extraction ext = ExtractionFactory.getInstance().extract(
                            table, ec);

                    try {
                        ext.reload();
                        // Only the first extracted row is used.
                        record = ext.getRowAt(0);

                    } finally {
                        // Closing in finally releases the extraction even when reload or getRowAt
                        // throws.
                        ext.close();
                    }

                } catch (final Exception e) {
                    // record stays null
                }
            }

            if (record != null) {
                // Maps the related table's row onto a record the inner views can read for this key
                // column.
                result = relation.translateRelatedRecord(keyColumn, record);
            }
        }

        // result is typed TableRecord, so this calls the record overload rather than recursing;
        // for example, a null keyValue reaches here as null and blanks every field.
        setValue(result);
    }
}
