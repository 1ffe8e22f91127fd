/*
 * Reads one column's value from a record for the simple operators, finding the cell by the column
 * view bean's system name. JAXB creates it with the no-argument constructor and fills the bean
 * through the annotated setter, so the bean stays null until then.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.upgrade.dispatch.TableColumnViewBean;

import javax.xml.bind.annotation.XmlElement;

public class TableRecordValuesProvider extends AbstractValuesProvider{

    protected TableColumnViewBean columnViewBean;

    public TableRecordValuesProvider(){
        super();
    }

    public TableRecordValuesProvider(TableColumnViewBean columnName) {
        this.columnViewBean = columnName;
    }

    @Override
    public TableColumnViewBean getColumnViewBean(){
        return columnViewBean;
    }

    @XmlElement(name = "columnViewBean")
    public void setColumnViewBean(TableColumnViewBean columnViewBean) {
        this.columnViewBean = columnViewBean;
    }

    @Override
    public String getValue(TableRecord tableRecord) {
        TableCell cell = tableRecord.getCell(columnViewBean.getSystemName());
        String result = "";
        if(cell != null){
            result = cell.getValueAsString();
        }
        return result;
    }

    @Override
    public String toString() {
        return columnViewBean.getLabel();
    }
}
