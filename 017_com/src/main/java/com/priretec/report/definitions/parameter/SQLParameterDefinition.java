package com.priretec.report.definitions.parameter;

/**
 * Параметр, значение которого выбирается из первого столбца результата запроса.
 * Запрос выполняется в базе программы или, если задан файл настроек, в базе,
 * описанной этим файлом.
 */
public class SQLParameterDefinition extends ParameterDefinition
{
    private String query;
    private boolean showEmpty;
    private String configFileName;

    public SQLParameterDefinition( String parameterName, String label, String query, boolean showEmpty,
                                   String configFileName )
    {
        super( parameterName, label, SQL );
        this.query = query;
        this.showEmpty = showEmpty;
        this.configFileName = configFileName;
    }

    public String getQuery()
    {
        return query;
    }

    /**
     * Показывать ли пустые значения (NULL) как пустую строку.
     */
    public boolean isShowEmpty()
    {
        return showEmpty;
    }

    public String getConfigFileName()
    {
        return configFileName;
    }
}
