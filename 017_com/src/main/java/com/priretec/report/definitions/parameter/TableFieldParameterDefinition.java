package com.priretec.report.definitions.parameter;

/**
 * Параметр, значение которого выбирается из значений поля таблицы базы данных.
 * Ключевое слово сортировки (ASC, DESC) пусто, если значения не сортируются.
 */
public class TableFieldParameterDefinition extends ParameterDefinition
{
    private String tableName;
    private String fieldName;
    private String sortingKeyWord;

    public TableFieldParameterDefinition( String parameterName, String label, String tableName, String fieldName,
                                          String sortingKeyWord )
    {
        super( parameterName, label, TABLE_FIELD );
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.sortingKeyWord = sortingKeyWord;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getSortingKeyWord()
    {
        return sortingKeyWord;
    }
}
