/*
 * Turns a table change event and the dispatch table's records into the set of correspondent names
 * to notify, using a validate function that compares the changed row with each dispatch record.
 */
package com.priretec.dictionary.model.dispatch;

import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TableModifyEventChecker {

    private IValidateFunction validateFunction;

    void setValidateFunction(IValidateFunction validateFunction) {
	this.validateFunction = validateFunction;
    }

    IValidateFunction getValidateFunction() {
	return validateFunction;
    }

    /**
     * Отсеивает события, не заслуживающие рассылки.
     *
     * @param event Событие, сгенерированное в таблице-источнике.
     * @param dispatchCollection Коллекция записей таблицы рассылки.
     * @return Возвращает множество адресатов, которым следует послать уведомление об изменении.
     */
    public Set<String> filterEvent(TableModifyEvent event, Collection<TableRecord> dispatchCollection) {
        TableRecord dataRecord = event.getData();
        // The addressee column comes from the event table's dispatch definition, not from any
        // state of this checker.
        TableColumn addressesColumn = event.getTable().getDispatchDefinition().getCollectionFilter().getAddresseeColumn();
        boolean deleteRow = event.getEventType() == TableEventTypes.DeleteRecord.getID();

	  Set<String> result = new HashSet<>();
	  for (TableRecord dispatchRecord : dispatchCollection) {
	      String correspondent = dispatchRecord.getCell(addressesColumn).getValueAsString();
	      // Delete events add every correspondent without calling validateFunction; others add it
	      // only when validate accepts the pair. Example: addressees A, B, A on a delete give {A,
	      // B}, since the HashSet drops duplicates.
	      if (deleteRow || validateFunction.validate(dataRecord, dispatchRecord)) {
		  result.add(correspondent);
	      }
	  }
	  return result;
    }
}
