/*
 * Builds the SQL filter for magazine documents from the user's search terms, keeping one field
 * condition for each non-blank term. Both interface methods walk the same list in the same order,
 * so the clauses added by getSelectQuery match the values bound by setWhereValues.
 */
package com.priretec.courier.ext.process.magazine;

import com.priretec.courier.ext.grouping.FieldValueSelectCondition;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Условие выборки для отбора документов Периодических изданий, удовлетворяющих условию.
 */
class MagazineCondition implements IDocSelectCondition
{
    List<FieldValueSelectCondition> conditions;

    public MagazineCondition(SearchParameters parameters)
    {
        conditions = new ArrayList<FieldValueSelectCondition>(3);
        
        // The publication number and the year are both matched against the Advertising field;
        // blank terms are skipped, so a number "12" with an empty year and date yields one
        // condition.
        addParameter("Advertising", parameters.getAdvertising(), 2);
        addParameter("Advertising", parameters.getYear(), 2);
        addParameter("Date", parameters.getDateText(), 0);
    }

    private void addParameter(String fieldName, String fieldValue, int valueType)
    {
        if(!isEmpty(fieldValue))
        {
            FieldValueSelectCondition condition =
                new FieldValueSelectCondition(fieldName, fieldValue, valueType);
            conditions.add(condition);
        }
    }
    
    /**
     * Добавляет свои условия в whereClause.
     */
    @Override
    public String getSelectQuery(String whereClause)
    {
        for (FieldValueSelectCondition condition : conditions)
        {
            // Each condition receives the clause built so far and returns it extended.
            whereClause = condition.getSelectQuery(whereClause);
        }
        return whereClause;
    }

    /**
     * Подставляет в statement значения условий.
     */
    @Override
    public int setWhereValues(PreparedStatement stmt, int paramNum) throws SQLException
    {
        for (FieldValueSelectCondition condition : conditions)
        {
            // Returns the next free parameter index, so later conditions bind after these.
            paramNum = condition.setWhereValues(stmt, paramNum); 
        }

        return paramNum;
    }
  
    private boolean isEmpty(String value)
    {
      return (value == null || value.trim().length() == 0);
    }
}
