package ru.priretec.gz.tools.exchange.bss.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Обработчик XML файла сообщения с ответом на о передеачи реестров распоряжений.
 * 
 */
class TransferReplyHandler extends AbstractHandler
{
    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    TransferReplyHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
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

        if( "TASK".equals( qName ) )
        {
            createStatement();
        }
        else if( "MSG".equals( qName ) )
        {
            updateRNK( qName, fields );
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

        if( "TASK".equals( qName ) )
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
    }

    /**
     * Обновляет статус обрабатываемого реестра.
     * 
     * @param name имя тега XML
     * @param fields аттрибуты тега XML
     */
    private void updateRNK( String name, Map<String, String> fields )
    {
        try
        {
            if( fields == null )
            {
                throw new IllegalArgumentException( '\'' + name + "' doesn't have fields" );
            }

            String queueName = null;
            int seqNumber = -1;
            int dispstatus = -1;

            for( String fieldName : fields.keySet() )
            {
                String fieldValue = fields.get( fieldName );

                if( queueName == null && "QUEUE_NAME".equals( fieldName ) )
                {
                    queueName = fieldValue;
                }
                else if( seqNumber == -1 && "SEQ_NUMBER".equals( fieldName ) )
                {
                    seqNumber = Integer.parseInt( fieldValue );
                }
                else if( dispstatus == -1 && "DISPSTATUS".equals( fieldName ) )
                {
                    dispstatus = Integer.parseInt( fieldValue );
                }
            }

            if( BSSConfig.getOutRegkkonMessageType().equals( queueName ) )
            {
                String query = getQuery( seqNumber, dispstatus );
                addStatementBatch( query );
            }
        }
        catch( Exception e )
        {
            closeStatement();
            throw new WrapperException( e );
        }
    }

    /**
     * Генерирует SQL запрос обновления статуса записи в таблице реестров распоряжений.
     * 
     * @param seqNumber порядковый номер записи в таблице реестров
     * @param dispstatus статус обработки реестра
     * @return SQL запрос обновления статуса записи в таблице реестров распоряжений.
     */
    private String getQuery( int seqNumber, int dispstatus )
    {
        StringBuffer buffer = new StringBuffer( "UPDATE T_RNK_OUT SET STATUS=" );
        buffer.append( dispstatus ).append( " WHERE SEQ_NUMBER=" ).append( seqNumber );

        return buffer.toString();
    }
}
