package ru.priretec.gz.tools.exchange.bss.xml;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Обработчик XML файл сообщения с параметрами распоряжений по лицевому счету.
 * 
 */
class ContractRNCHandler extends AbstractHandler
{
    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    ContractRNCHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
    {
        super( pakage, message );
    }

    /**
     * {@inheritDoc} Метод переопределен для отслеживания момента начала обработки файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument() throws SAXException
    {
        createStatement();
    }

    /**
     * {@inheritDoc} Метод переопределен для отслеживания момента окончания обработки файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument() throws SAXException
    {
        try
        {
            executeStatement();
        }
        finally
        {
            closeStatement();
        }
    }

    /**
     * {@inheritDoc} Метод переопределен для отслеживания момента основного действия обработки файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        qName = qName.toUpperCase();

        if( "RNCTOCONTRACTIDINFO".equals( qName ) )
        {
            Map<String, String> fields = getFields( attributes );
            saveContractRNC( qName, fields );
        }
    }

    /**
     * Сохраняет информацию об документе с данными о распоряжениях.
     * 
     * @param name имя тега XML
     * @param fields аттрибуты тега XML
     */
    private void saveContractRNC( String name, Map<String, String> fields )
    {
        try
        {
            if( fields == null )
            {
                throw new IllegalArgumentException( '\'' + name + "' doesn't have fields" );
            }

            DBUtil dbutil = DBUtil.getInstance();
            String prefix = BSSConfig.getImportDatabaseTablenamePrefixContractRNC();
            String tableName = prefix == null ? name : prefix + name;

            if( !dbutil.containsTable( tableName ) )
            {
                throw new Exception( "table does not exist: '" + tableName + '\'' );
            }

            message.addTable( tableName );

            int messageID = message.getID();
            String query = getQuery( tableName, messageID, fields );

            addStatementBatch( query );
        }
        catch( Exception e )
        {
            closeStatement();
            LOG.severe( "error at: '" + name + '\'' );
            throw new WrapperException( e );
        }
    }

    /**
     * Генерирует SQL запрос добавления новой записи в таблицу параметров распоряжений.
     * 
     * @param tableName имя таблицы
     * @param messageID идентификатор обрабатываемого сообщения в таблице сообщений
     * @param fields параметры записи таблицы
     * @return SQL запрос добавления записи
     * @throws SQLException если произошла ошибка при работе с базой данных
     * @throws IOException если произошла ошибка при работе с ввода/вывода
     */
    private String getQuery( String tableName, int messageID, Map<String, String> fields ) throws SQLException,
            IOException
    {
        DBUtil dbutil = DBUtil.getInstance();

        StringBuffer queryBuffer = new StringBuffer( "INSERT INTO " );
        StringBuffer valuesBuffer = new StringBuffer( ") VALUES (" );
        queryBuffer.append( tableName );

        queryBuffer.append( " (" ).append( "MESSAGE_ID" );
        valuesBuffer.append( messageID );

        for( String fieldName : fields.keySet() )
        {
            if( !dbutil.containsColumn( tableName, fieldName ) )
            {
                LOG.warning( "field does not exist: '" + tableName + '.' + fieldName + '\'' );
                continue;
            }

            String attributeValue = resolveAttributeValue( fields.get( fieldName ) );
            queryBuffer.append( ',' ).append( fieldName );
            valuesBuffer.append( ',' ).append( '\'' ).append( attributeValue ).append( '\'' );
        }

        queryBuffer.append( valuesBuffer ).append( ')' );

        return queryBuffer.toString();
    }
}
