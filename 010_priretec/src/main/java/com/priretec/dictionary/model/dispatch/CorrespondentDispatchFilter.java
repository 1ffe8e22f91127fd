package com.priretec.dictionary.model.dispatch;

import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Selects the dispatch records whose addressee column holds a given correspondent name.
 */
public class CorrespondentDispatchFilter {

    private TableColumn addresseeColumn;

    TableColumn getAddresseeColumn() {
        return addresseeColumn;
    }

    void setAddresseeColumn(TableColumn addresseeColumn) {
        this.addresseeColumn = addresseeColumn;
    }

    /**
     * Из коллекции <code>dispatchCollection</code> делает выборку записей,
     * предназначенных для одного адресата. Адресат задается в колонке {@link #addresseeColumn} и для возвращаемой коллекции его значение должно быть равно значению параметра <code>correspondentName</code>.
     */
    public Collection filterCollection(Collection dispatchCollection, String correspondentName) {
        Collection result = new LinkedList();
        Iterator iterator = dispatchCollection.iterator();
        while (iterator.hasNext()) {
            TableRecord tableRecord = (TableRecord) iterator.next();
            TableCell cell = tableRecord.getCell(addresseeColumn);
            // Every record must have a cell for addresseeColumn. With assertions off, a missing
            // cell fails at the next line with NullPointerException.
            assert cell != null;
            String cellValue = cell.getValueAsString();
            // Calling equals on correspondentName means a null cell value never matches, and a
            // null name throws.
            if (correspondentName.equals(cellValue)) {
                result.add(tableRecord);
            }
        }
        return result;
    }
}
