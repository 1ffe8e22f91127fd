package com.priretec.courier.si.transport.smtp;

/**
 * Набор ключей текстовых сообщений для этого пакета.
 */
public interface MessagesKeys
{
    /**
     * Представление ошибки смтп-обмена.<br>
     * {0} -&gt; String host, {1} -&gt; String port
     */
    String RusMailException_messagePattern = "RusMailException.messagePattern"; 

    /**
     * Текст для индикатора в процессе отсылки файла.<br>
     * {0} -> Integer msgNo, {1} -> Integer msgCount
     */
    String JavaMailAccessContext_OutMsgPattern = "JavaMailAccessContext.OutMsgPattern"; 

    /**
     * Текст для индикатора в процессе приема файла.<br>
     * {0} -> org
     */
    String JavaMailAccessContext_InMsgPattern = "JavaMailAccessContext.InMsgPattern"; 
    
    /**
     * Строка с текстом ошибки, сообщаемой в случае отсутствия пароля для авторизации.<br>
     */
    String JavaMailAccessContext_PasswordEmptyErrMsg = "JavaMailAccessContext.PasswordEmptyErrMsg";

    /**
     * Текст для индикатора, информирующий о попытке соединения. <br>
     */
    String JavaMailAccessContext_ConnectMsg = "JavaMailAccessContext.ConnectMsg"; 

    /**
     * Текст для индикатора, информирующий об обновлении состояния
     * полученности файлов.<br>
     */
    String JavaMailAccessContext_ReceiveConfirmation = "JavaMailAccessContext.ReceiveConfirmation"; 

    /**
     * Текст для индикатора, информирующий о начале процедуры получения файлов.<br>
     */
    String JavaMailAccessContext_ReceiveDocList = "JavaMailAccessContext.ReceiveDocList"; 

    /**
     * Строковый идентификатор, представляющий сообщение для логов
     * при возникновении ошибки отсылки файлов.<br>
     * {0} -> org
     */
    String JavaMailAccessContext_ErrorSendFileMsg = "JavaMailAccessContext.ErrorSendFileMsg"; 


    /**
     * Строковое представление, используемое при регистрации доставленных файлов.<br>
     */
    String JavaMailAccessContext_RegisterFilesMsg = "JavaMailAccessContext.RegisterFilesMsg"; 

}
