package ru.priretec.gz.tools.exchange.bss.xml;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Обработчик XML файла сообщения с запросом об изменении статуса реестров распоряжений.
 * 
 */
class TransferRequestHandler extends AbstractHandler
{
    /**
     * Исходщее сообщение с ответом.
     */
    private Message outMessage;

    /**
     * Данные исходящего сообщения в виде XML строки.
     */
    private StringBuffer outMessageBody;

    /**
     * Стек тегов.
     */
    private Stack<String> stack = new Stack<String>();

    /**
     * Запрос базы данных получения информации об обрабатываемом сообщении.
     */
    private PreparedStatement messageStatement;

    /**
     * Идентификатор получателя сообщений системе СГУ.
     */
    private String receiverID;

    /**
     * Идентификатор отправителя сообщений из системы СГУ.
     */
    private String senderID;

    /**
     * @param pakage пакет сообщения
     * @param message обрабатываемое сообщение
     */
    TransferRequestHandler( ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message )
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

        if( "MSG".equals( qName ) )
        {
            if( stack.empty() )
            {
                receiverID = null;
                senderID = null;

                for( int i = 0 ; i < attributes.getLength() ; i++ )
                {
                    String name = attributes.getQName( i ).toUpperCase();

                    if( receiverID == null && "RECEIVER_ID".equals( name ) )
                    {
                        receiverID = attributes.getValue( i );
                    }
                    else if( senderID == null && "SENDER_ID".equals( name ) )
                    {
                        senderID = attributes.getValue( i );
                    }
                }

                prepareMessageStatement();
            }
            else
            {
                String queueName = null;
                String seqNumber = null;

                for( int i = 0 ; i < attributes.getLength() ; i++ )
                {
                    String name = attributes.getQName( i ).toUpperCase();

                    if( queueName == null && "QUEUE_NAME".equals( name ) )
                    {
                        queueName = attributes.getValue( i );
                    }
                    else if( seqNumber == null && "SEQ_NUMBER".equals( name ) )
                    {
                        seqNumber = attributes.getValue( i );
                    }
                }

                appendBody( queueName, seqNumber );
            }

            stack.push( qName );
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

        if( "MSG".equals( qName ) )
        {
            stack.pop();

            if( stack.empty() )
            {
                closeMessageStatement();

                if( outMessageBody != null )
                {
                    outMessageBody.append( "</" ).append( "TASK" ).append( '>' );
                    createOutMessage();
                    outMessageBody = null;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see ru.priretec.gz.tools.exchange.bss.xml.AbstractHandler#getOutMessage()
     */
    public Message getOutMessage()
    {
        return outMessage;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ru.priretec.gz.tools.exchange.bss.xml.AbstractHandler#finalize()
     */
    protected void finalize() throws Throwable
    {
        outMessageBody = null;
        closeMessageStatement();

        super.finalize();
    }

    /**
     * Создает запрос базы данных получения информации об обрабатываемом сообщении.
     */
    private void prepareMessageStatement()
    {
        try
        {
            messageStatement = DBUtil.getInstance().prepareSelectMessageByTypeSeqnumberReceiverSenderStatement();
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Устанавливает параметры запроса базы данных получения информации об обрабатываемом сообщении.
     * 
     * @param queueName имя источника или приемника сообщений
     * @param seqNumber порядковый номер сообщения
     * @param receiverID идентификатор получателя сообщений системе СГУ
     * @param senderID идентификатор отправителя сообщений из системы СГУ
     */
    private void setMessageStatementParameters( String queueName, String seqNumber, String receiverID, String senderID )
    {
        try
        {
            messageStatement.setString( 1, queueName );
            messageStatement.setString( 2, seqNumber );
            messageStatement.setString( 3, receiverID );
            messageStatement.setString( 4, senderID );
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Выполняет запрос базы данных получения информации об обрабатываемом сообщении.
     * 
     * @return информация об обрабатываемом сообщении
     */
    private ResultSet executeMessageStatement()
    {
        try
        {
            return messageStatement.executeQuery();
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Закрывает запрос базы данных получения информации об обрабатываемом сообщении.
     */
    private void closeMessageStatement()
    {
        try
        {
            if( messageStatement != null )
            {
                messageStatement.close();
            }

            messageStatement = null;
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * @param queueName имя источника или приемника сообщений
     * @param seqNumber порядковый номер сообщения
     */
    private void appendBody( String queueName, String seqNumber )
    {
        try
        {
            setMessageStatementParameters( queueName, seqNumber, receiverID, senderID );

            ResultSet resultSet = executeMessageStatement();

            if( resultSet.next() )
            {
                if( outMessageBody == null )
                {
                    outMessageBody = new StringBuffer( "<" ).append( "TASK" ).append( '>' );
                }

                outMessageBody.append( '<' ).append( "MSG" ).append( ' ' ).append( "DISPSTATUS" ).append( "=\"" )
                        .append( 3 ).append( '\"' );

                ResultSetMetaData metaData = resultSet.getMetaData();
                int count = metaData.getColumnCount();

                for( int column = 1 ; column <= count ; column++ )
                {
                    String name = metaData.getColumnName( column ).toUpperCase();
                    int type = metaData.getColumnType( column );

                    Object value = resultSet.getObject( column );
                    String stringValue = getStringValue( type, value );

                    outMessageBody.append( ' ' ).append( name ).append( "=\"" ).append( stringValue ).append( '\"' );
                }

                outMessageBody.append( ' ' ).append( "action=\"update_header\"" ).append( '/' ).append( '>' );
            }
            else
            {
                LOG.warning( "message to reply not found: queueName='" + queueName + "' seqNumber='" + seqNumber + '\'' );
            }
        }
        catch( Exception e )
        {
            closeMessageStatement();
            throw new WrapperException( e );
        }
    }

    /**
     * Создает исходящее сообщение с ответом и сохраняет в пакет исходщих сообщений.
     * 
     * @see #getOutMessage()
     */
    private void createOutMessage()
    {
        try
        {
            LOG.finest( "creating outgoing message" );

            String type = BSSConfig.getOutTransferReplyMessageType();
            DBUtil dbutil = DBUtil.getInstance();
            String seqNumberCounterName = type + '_' + "SEQ_NUMBER" + '_' + BSSConfig.getOutDirection();
            int seqNumber = dbutil.getLastID( seqNumberCounterName ) + 1;
            String name = generateMessageName( type, seqNumber );
            File file = new File( BSSConfig.getOutDirectory(), name );

            outMessage = new Message( "", "Статусы обработки сообщений", "0", "0", outMessageBody.length(),
                    BSSConfig.getPriretecSiteMessageID(), BSSConfig.getBSSSiteMessageID(), seqNumber, type, "1", file );
            dbutil.setLastID( seqNumberCounterName, seqNumber );

            LOG.finest( "storing outgoing message: " + outMessage );
            XMLUtil.getInstance().storeMessage( outMessage, outMessageBody.toString(),
                    BSSConfig.getBSSSiteMessageBodyID(), BSSConfig.getPriretecSiteMessageBodyID() );
        }
        catch( Exception e )
        {
            throw new WrapperException( e );
        }
    }

    /**
     * Генерирует имя файла исходящего сообщения с ответом.
     * 
     * @param type тип сообщения
     * @param seqNumber порядковый номер сообщения
     * @return имя файла исходящего сообщения с ответом
     */
    private String generateMessageName( String type, int seqNumber )
    {
        return BSSConfig.getPriretecSiteMessageID() + "_" + BSSConfig.getBSSSiteMessageID() + "_" + type + "_"
                + seqNumber + ".xml";
    }

    /**
     * Преобразует значение аттрибута XML файла в строку вывода.
     * 
     * @param type тип аттрибута
     * @param value значени аттрибута
     * @return строка вывода значени аттрибута данного типа
     */
    private String getStringValue( int type, Object value )
    {
        if( value == null )
        {
            return "";
        }

        if( type == Types.DATE || type == Types.TIMESTAMP )
        {
            DateFormat dateFormat = BSSConfig.getMessageDateFormat();
            return dateFormat.format( (Date)value );
        }

        return value.toString().replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" );
    }
}
