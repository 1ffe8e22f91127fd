package com.priretec.report;

/**
 * Значение параметра отчета, передаваемое механизму отчетов. Значение - массив,
 * в виде, который дает панель ввода параметра.
 */
public class ReportParameter
{
    private String name;
    private Object[] value;

    public ReportParameter( String name, Object[] value )
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object[] getValue()
    {
        return value;
    }

    public void setValue( Object[] value )
    {
        this.value = value;
    }
}
