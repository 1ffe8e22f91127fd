package ru.priretec.gz.tools.exchange.bss.xml;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Обработчик XML файл сообщения с параметрами договоров.
 * 
 */
class ContractHandler extends AbstractHandler
{
    /**
     * Стек элементов XML файла.
     */
    private Stack<String> elementStack = new Stack<String>();

    /**
     * Таблица идентификаторов для каждой таблицы базы данных.
     */
    private Map<String, Long> lastIDMap = new HashMap<String, Long>();

    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    ContractHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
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

        elementStack.push( qName );

        String previousName = getPreviousElement( 2 );
        String ownerName = getPreviousElement( 3 );

        if( ( null == ownerName && "CONTRACTS".equals( previousName ) && "CONTRACT".equals( qName ) )
                || ( "CONTRACT".equals( ownerName ) && "CONBUDGET".equals( previousName ) && "CONBUDGET".equals( qName ) )
                || ( "CONTRACT".equals( ownerName ) && "CONSTAGE".equals( previousName ) && "CONSTAGE".equals( qName ) )
                || ( "CONSTAGE".equals( ownerName ) && "STAGEBUDGET".equals( previousName ) && "STAGEBUDGET"
                        .equals( qName ) ) )
        {
            Map<String, String> fields = getFields( attributes );
            saveContract( qName, ownerName, fields );
        }
    }

    /**
     * {@inheritDoc} Метод переопределен для отслеживания момента завершения основного действия обработки файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        elementStack.pop();
    }

    /**
     * Сохраняет информацию об документе с данными о договорах.
     * 
     * @param name имя тега XML
     * @param ownerName имя родительного тега XML
     * @param fields аттрибуты тега XML
     */
    private void saveContract( String name, String ownerName, Map<String, String> fields )
    {
        try
        {
            if( fields == null )
            {
                throw new IllegalArgumentException( '\'' + name + "' doesn't have fields" );
            }

            DBUtil dbutil = DBUtil.getInstance();
            String prefix = BSSConfig.getImportDatabaseTablenamePrefixContract();
            String tableName = prefix == null ? name : prefix + name;

            if( !dbutil.containsTable( tableName ) )
            {
                throw new Exception( "table does not exist: '" + tableName + '\'' );
            }

            message.addTable( tableName );

            String idField = name + '_' + "ID";
            String ownerIDField = ownerName == null ? null : ownerName + '_' + "ID";
            long id = getLastID( idField ) + 1;
            setLastID( idField, id );
            long ownerID = ownerIDField == null ? -1 : getLastID( ownerIDField );
            int messageID = message.getID();

            String query = getQuery( tableName, idField, ownerIDField, messageID, id, ownerID, fields );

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
     * Возвращает имя предыдущего элемента из стека элементов.
     * 
     * @param level расстояние предыдущего тега от текущего тега
     * @return имя тега XML
     */
    private String getPreviousElement( int level )
    {
        if( elementStack.size() < level )
        {
            return null;
        }

        return elementStack.get( elementStack.size() - level );
    }

    /**
     * Возвращает последний используемый идентификатор для заданной таблицы вели -1 в случае если идентификаторы для
     * данной таблицы еще не генерировались.
     * 
     * @param name имя таблицы
     * @return последний идентификатор
     */
    private long getLastID( String name )
    {
        if( !lastIDMap.containsKey( name ) )
        {
            return -1;
        }

        return lastIDMap.get( name );
    }

    /**
     * Сохраняет последний используемый идентификатор заданной таблицы.
     * 
     * @param name имя таблицы
     * @param id последний идентификатор
     */
    private void setLastID( String name, long id )
    {
        lastIDMap.put( name, id );
    }

    /**
     * Генерирует SQL запрос добавления новой записи в таблицу параметров договоров.
     * 
     * @param tableName имя таблицы
     * @param idField имя поля идентификатора таблицы
     * @param ownerIDField имя поля идентификатора таблицы владельца данной таблицы
     * @param messageID идентификатор обрабатываемого сообщения в таблице сообщений
     * @param id идентификатор записи в таблице
     * @param ownerID идентификатор записи владельца данной таблицы в таблице владельца
     * @param fields параметры записи таблицы
     * @return SQL запрос добавления записи
     * @throws SQLException если произошла ошибка при работе с базой данных
     * @throws IOException если произошла ошибка при работе с ввода/вывода
     */
    private String getQuery( String tableName, String idField, String ownerIDField, int messageID, long id,
            long ownerID, Map<String, String> fields ) throws SQLException, IOException
    {
        DBUtil dbutil = DBUtil.getInstance();

        StringBuffer queryBuffer = new StringBuffer( "INSERT INTO " );
        StringBuffer valuesBuffer = new StringBuffer( ") VALUES (" );
        queryBuffer.append( tableName );

        queryBuffer.append( " (" ).append( "MESSAGE_ID" ).append( ',' ).append( idField );
        valuesBuffer.append( messageID ).append( ',' ).append( id );

        if( ownerIDField != null )
        {
            queryBuffer.append( ',' ).append( ownerIDField );
            valuesBuffer.append( ',' ).append( ownerID );
        }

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
