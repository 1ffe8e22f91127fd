package com.priretec.dictionary.view;

import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TableRecordPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * setData, gatherData and setDefaultSearchValues look up views by the same column objects used
   * as keys here.
   */
  private Map<TableColumn, CellView> cellViews = new HashMap<TableColumn, CellView>();
  private ColumnList columns;


  TableRecordPanel(ColumnList _columns, String title, CellViewFactory factory) {
    super(new GridBagLayout());

    columns = _columns;
    // A null title means no border is added.
    if (title != null) {
      setBorder(BorderFactory.createTitledBorder(title));
    }

    // constraints for labels
    GridBagConstraints labelsConstraints = new GridBagConstraints();
    labelsConstraints.ipadx = 5;
    labelsConstraints.ipady = 5;
    labelsConstraints.fill = GridBagConstraints.HORIZONTAL;

    // constraints for cell views (for editors)
    GridBagConstraints fieldsConstraints = new GridBagConstraints();
    fieldsConstraints.ipadx = 5;
    // Fields take all the extra width, so labels keep their preferred width.
    fieldsConstraints.weightx = 1.0;
    fieldsConstraints.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the grid row, so each column occupies one row: its label, then its view.
    fieldsConstraints.gridwidth = GridBagConstraints.REMAINDER;

    // create cell views and add to panel
    for (Iterator<TableColumn> it = columns.iterator(); it.hasNext();) {
      TableColumn column = it.next();
      CellView cellView = factory.createCellView(column);
      cellViews.put(column, cellView);

      cellView.addLabel(this, labelsConstraints);
      cellView.addView(this, fieldsConstraints);
    }

    // add dummy remainder to align everything up
    GridBagConstraints fillConstraints = new GridBagConstraints();
    fillConstraints.weightx = 1.0;
    fillConstraints.weighty = 1.0;
    fillConstraints.fill = GridBagConstraints.BOTH;
    fillConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fillConstraints.gridheight = GridBagConstraints.REMAINDER;
    add(new JLabel(), fillConstraints);
  }


  /**
   * Sets data record to views. May be used (f.e.) to populate editor record content with data for update
   *
   * @param data TableRecord
   */
  public void setData(TableRecord data) {
    for (Iterator<TableColumn> it = columns.iterator(); it.hasNext();) {
      TableColumn column = it.next();
      CellView cellView = cellViews.get(column);
      // Every view receives the whole record rather than a single value.
      cellView.setValue(data);
    }
  }


  /**
   * Gathers data from cell views and adds values to provided newData record.
   *
   * @param newData TableRecord
   */
  public void gatherData(TableRecord newData) {
    for (Iterator<TableColumn> it = columns.iterator(); it.hasNext();) {
      TableColumn column = it.next();
      CellView cellView = cellViews.get(column);
      cellView.addValue(newData);
    }
  }


  /**
   * Sets default search values. Used for search first option.
   *
   * @param searchValuesMap map for default search values
   */
  public void setDefaultSearchValues(Map<String, String> searchValuesMap) {
    for (Iterator<TableColumn> it = columns.iterator(); it.hasNext();) {
      TableColumn tableColumn = it.next();
      String tableColumnName = tableColumn.getSystemColumnName();
      // Columns are matched by system column name. A column missing from the map gets null.
      String defaultSearchValue = searchValuesMap.get(tableColumnName);
      CellView cellView = cellViews.get(tableColumn);
      cellView.setValue(defaultSearchValue);
    }
  }

}
