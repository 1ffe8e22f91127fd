/*
 * Shows a related key column as one field with an edit button beside it, plus a separate
 * TableRecordPanel listing the relation's columns. setValue fills both the key view and the panel
 * from a record, and addValue gathers both back into one record. setValue(String) fetches the
 * related row by key from the relation's table and passes the translated record on. The display is
 * cleared when the lookup yields nothing.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class RelationCellView extends JPanel implements CellView {
	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key column.
	 */
	private TableColumn keyColumn;

	/**
	 * The rel panel.
	 */
	private TableRecordPanel relPanel;

	/**
	 * The edit action.
	 */
	private Action editAction;

	/**
	 * The relation.
	 */
	private Relation relation;
	/**
	 * The key view.
	 */
	private CellView keyView;

	/**
	 * Constructor for RelationCellView.
	 * @param _keyColumn TableColumn
	 * @param factory CellViewFactory
	 */
	RelationCellView(TableColumn _keyColumn, CellViewFactory factory) {
		super(new BorderLayout());
		keyColumn = _keyColumn;

		relation = keyColumn.getRelation();

		// The panel is titled with the relation's display name and is not placed inside this
		// component; addView puts it into the parent next to it.
		relPanel = new TableRecordPanel(relation.getColumns(), relation
				.getDisplayName(), factory);
		keyView = factory.createStringCellView(keyColumn);

		// The key field fills the center and the edit button sits to the east.
		keyView.addView(this, BorderLayout.CENTER);
		editAction = new EditRelationAction(keyColumn, this);

		add(new JButton(editAction), BorderLayout.EAST);
	}

	/* (non-Javadoc)
	 * @see CellView#addLabel(JComponent, Object)
	 */
	public void addLabel(JComponent container, Object constraints) {
		// When the key is hidden, the parent still gets a label, using the relation's display name
		// instead of the key column's label.
		if (!keyColumn.isHide()) {
			keyView.addLabel(container, constraints);
		} else {
			container.add(new JLabel(relation.getDisplayName()), constraints);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addView(javax.swing.JComponent, java.lang.Object)
	 */
	public void addView(JComponent container, Object constraints) {
		// Both components are added with the same constraints object, so the parent's layout
		// decides how the two share it.
		container.add(this, constraints);
		container.add(relPanel, constraints);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addValue(com.priretec.dictionary.model.TableRecord)
	 */
	public void addValue(TableRecord record) {

		// The key view writes its cell first, then the panel gathers the relation columns into the
		// same record.
		keyView.addValue(record);
		relPanel.gatherData(record);

	}

	/**
	 * Method setValue.
	 * @param record TableRecord
	 */
	public void setValue(TableRecord record) {
		keyView.setValue(record);
		relPanel.setData(record);
	}

	/**
	 * Method setEditable.
	 * @param editable boolean
	 */
	public void setEditable(boolean editable) {
		// The key field is always read-only; editing happens only through the action, which
		// follows the flag.
		keyView.setEditable(false);
		editAction.setEnabled(editable);
	}

	/* (non-Javadoc)
	 * @see com.priretec.dictionary.view.CellView#setSearchable(boolean)
	 */
	public void setSearchable(boolean searchable) {
		// Unlike setEditable, the searchable flag is passed through to the key view as well as the
		// action.
		keyView.setSearchable(searchable);
		editAction.setEnabled(searchable);
	}

    // worker method to reload TableRecord using keyvalue
    public void setValue(String keyValue) {

        TableRecord result = null;
        TableRecord record = null;
        Table table = null;
        TableCell tc = null;
        ExtractCondition ec = null;


        // A null key, or a missing relation, table or key column, skips the lookup, and
        // setValue(null) clears both views.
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
                    // Filters the related table on its key column equal to keyValue. Failures are
                    // swallowed and leave record null.
                    final Extraction ext = ExtractionFactory.getInstance().extract(table, ec);

                    try {
                        ext.reload();
                        record = ext.getRowAt(0);
                    } finally {
                        // Closed in finally so the extraction is released even if reload or
                        // getRowAt throws.
                        ext.close();
                    }

                } catch (final Exception e) {
                    // record stays null
                }
            }

            if (record != null) {
                result = relation.translateRelatedRecord(keyColumn, record);
            }
        }

        // result is a TableRecord, so this goes to the record overload and fills both key view and
        // panel.
        setValue(result);
    }
}
