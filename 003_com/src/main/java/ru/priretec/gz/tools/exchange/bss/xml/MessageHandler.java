package ru.priretec.gz.tools.exchange.bss.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Обработчик XML файл сообщения с общими данными .
 * 
 */
class MessageHandler extends AbstractHandler
{
    /**
     * Данные в секции "BODY" XML файла сообщения в виде XML строки.
     */
    private StringBuffer body;

    /**
     * Флаг переключатель. Если равно true то обработчик следует к секции "Body" файла.
     */
    private boolean read;

    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    MessageHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
    {
        super( pakage, message );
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

        Map<String, String> fields = getFields( attributes );

        if( "MSG".equals( qName ) )
        {
            insertMessage( fields );
        }
        else if( "BODY".equalsIgnoreCase( qName ) )
        {
            body = new StringBuffer( (int)message.getFile().length() );
            read = true;
        }
    }

    /**
     * {@inheritDoc} Метод переопределен для отслеживания момента завершения основного действия обработки файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        qName = qName.toUpperCase();

        if( "BODY".equalsIgnoreCase( qName ) )
        {
            read = false;
        }
    }

    /**
     * {@inheritDoc} Метод переопределен для формировния строки содержащей данные XML файла в секции
     * "Body" XML файла.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        if( read )
        {
            body.append( ch, start, length );
        }
    }

    /**
     * @return строка содержащая данные секции "BODY" XML файла
     */
    public String getBody()
    {
        try
        {
            return body == null ? null : body.toString();
        }
        finally
        {
            body = null;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable
    {
        body = null;

        super.finalize();
    }

    /**
     * Сохраняет информацию об обрабатываемом сообщении (полученные параметры из файла сообщения) в базу данных.
     * 
     * @param fields параметры сообщения полученные из файла сообщения.
     */
    private void insertMessage( Map<String, String> fields )
    {
        try
        {
            if( fields == null )
            {
                throw new IllegalArgumentException( "message '" + message + "'doesn't have fields" );
            }

            LOG.finest( "saving incoming message info: '" + message + '\'' );
            DBUtil.getInstance().insertMessage( pakage, message, fields );
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }
}
