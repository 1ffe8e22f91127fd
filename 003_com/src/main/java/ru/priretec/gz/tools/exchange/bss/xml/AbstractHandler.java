package ru.priretec.gz.tools.exchange.bss.xml;

import java.sql.BatchUpdateException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Базовый класс обработчика файла сообщения.
 * 
 */
abstract class AbstractHandler extends DefaultHandler
{
    /**
     * Логгер.
     */
    protected static final Log LOG = Log.getLogger(AbstractHandler.class.getName());

    /**
     * Пакет сообщений, который содержит XML файл с сообщением.
     */
    protected ru.priretec.gz.tools.exchange.bss.data.Package pakage;

    /**
     * Обрабатываемое сообщение.
     */
    protected Message message;

    /**
     * Запрос базы данных.
     */
    private Statement statement;

    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    protected AbstractHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
    {
        this.pakage = pakage;
        this.message = message;
    }

    /**
     * @return исходящее сообщение
     */
    public Message getOutMessage()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable
    {
        closeStatement();

        super.finalize();
    }

    /**
     * Формирует список полей из списка аттрибутов с значениями. Для каждого аттрибута запрашивает имя аттрибута в
     * верхнем регистре и значение аттрибута, помещает первый параметр в качестве ключа а второй параметр в качестве
     * значения в список полей.
     * 
     * @param attributes аттрибуты элемента XML файла
     * @return список полей.
     */
    protected Map<String, String> getFields( Attributes attributes )
    {
        int length = attributes == null ? 0 : attributes.getLength();

        if( length == 0 )
        {
            return null;
        }

        Map<String, String> fields = new HashMap<String, String>( length );

        for( int i = 0; i < length; i++ )
        {
            String name = attributes.getQName( i ).toUpperCase();
            String value = attributes.getValue( i );
            fields.put( name, value );
        }

        return Collections.unmodifiableMap( fields );
    }

    /**
     * Создает запрос базы данных.
     */
    protected void createStatement()
    {
        try
        {
            statement = DBUtil.getInstance().createStatement();
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Выполняет запрос базы данных.
     */
    protected void executeStatement()
    {
        try
        {
            statement.executeBatch();
            DBUtil.getInstance().commitTransaction();
        }
        catch( BatchUpdateException e )
        {
            int[] result = e.getUpdateCounts();
            LOG.severe( "batch update exception occurred at " + ( result.length + 1 ) + " row" );
            throw new WrapperException( e );
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Закрывает запрос базы данных.
     */
    protected void closeStatement()
    {
        try
        {
            if( statement != null )
            {
                statement.close();
            }

            statement = null;
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Добавляет новый запрос в бач запросов.
     * 
     * @param query sql запрос.
     */
    protected void addStatementBatch( String query )
    {
        try
        {
            statement.addBatch( query );
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Возвращает аттрибут с заменой одиночный кавычек на двойные.
     * 
     * @param value значение аттрибута
     * @return значение аттрибута с заменой одиночный кавычек на двойные.
     */
    protected String resolveAttributeValue( String value )
    {
        return value == null ? null : value.length() == 0 ? "" : value.replaceAll( "'", "''" );
    }
}
