/*
 * Supplies, for a given record, the string that a simple operator compares, along with the column
 * it reads; that column also decides provider equality.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.upgrade.dispatch.TableColumnViewBean;

public interface IValuesToCompareProvider {
    TableColumnViewBean getColumnViewBean();

    String getValue(TableRecord tableRecord);
}
