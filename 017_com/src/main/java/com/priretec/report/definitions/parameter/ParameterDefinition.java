package com.priretec.report.definitions.parameter;

/**
 * Описание параметра отчета. Тип задает панель, в которой пользователь вводит значение:
 * текст и даты собираются на общие вкладки, остальные типы получают вкладку каждый.
 * Два описания равны, если у них одинаковы имя и тип параметра: так находятся общие
 * параметры отчетов группы.
 */
public class ParameterDefinition
{
    public static final int TEXT = 0;
    public static final int DATE = 1;
    public static final int LIST = 3;
    public static final int FOLDER = 4;
    public static final int DOC_STATE = 5;
    public static final int DOC_TYPE = 6;
    public static final int EXTERNAL_ORG = 7;
    public static final int TABLE_FIELD = 8;
    public static final int SQL = 9;

    private String parameterName;
    private String label;
    private int parameterType;
    private String defaultDefinition = "";
    private boolean visible = true;
    private boolean multiplyValuesAllowed = false;
    private boolean range = false;

    public ParameterDefinition( String parameterName, String label, int parameterType )
    {
        this.parameterName = parameterName;
        this.label = label;
        this.parameterType = parameterType;
    }

    public String getParameterName()
    {
        return parameterName;
    }

    public String getLabel()
    {
        return label;
    }

    public int getParameterType()
    {
        return parameterType;
    }

    /**
     * Значение по умолчанию в текстовом виде; пустая строка, если его нет.
     */
    public String getDefaultDefinition()
    {
        return defaultDefinition;
    }

    public void setDefaultDefinition( String defaultDefinition )
    {
        this.defaultDefinition = defaultDefinition;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible( boolean visible )
    {
        this.visible = visible;
    }

    public boolean isMultiplyValuesAllowed()
    {
        return multiplyValuesAllowed;
    }

    public void setMultiplyValuesAllowed( boolean multiplyValuesAllowed )
    {
        this.multiplyValuesAllowed = multiplyValuesAllowed;
    }

    public boolean isRange()
    {
        return range;
    }

    public void setRange( boolean range )
    {
        this.range = range;
    }

    public boolean equals( Object obj )
    {
        if ( !( obj instanceof ParameterDefinition ) )
            return false;
        ParameterDefinition other = (ParameterDefinition)obj;
        return parameterType == other.parameterType && parameterName.equals( other.parameterName );
    }

    public int hashCode()
    {
        return parameterName.hashCode() * 31 + parameterType;
    }
}
