/*
 * Keeps the given list as is; ParameterDefinitionsBuilder fills it with the text of each value
 * element, in document order.
 */
package com.priretec.report.definitions.parameter;

import java.util.List;

/**
 * Параметр, значение которого выбирается из заданного списка.
 */
public class ListParameterDefinition extends ParameterDefinition
{
    private List valuesList;

    public ListParameterDefinition( String parameterName, String label, List valuesList )
    {
        super( parameterName, label, LIST );
        this.valuesList = valuesList;
    }

    public List getValuesList()
    {
        return valuesList;
    }
}
