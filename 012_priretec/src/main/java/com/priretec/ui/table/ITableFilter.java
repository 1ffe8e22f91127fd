package com.priretec.ui.table;

import com.priretec.util.IFilter;

/**
 * Interface for filter instances which are binded to the table
 *
 */
public interface ITableFilter extends IFilter {

    /**
     * Whatever represented column is eligible for filtering
     *
     * @param columnName name of the column
     * @return boolean
     */
    boolean isFilterableColumn(String columnName);

    /**
     * Light filter force row model to execute light search only.
     * Search is done once on the model and stored.
     * In difference to regular filter, the items involved
     * into append on model change into light filtering but
     * NOT marked as visible.
     * After this is done, the row model apply regular filter
     * over only stored items
     * 
     * @return <code>true</code> if filter has the info to extract
     * conditions without showing up into model
     */
    boolean isLight();

}
