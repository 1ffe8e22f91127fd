package com.priretec.courier.util;

//Название полей ExchangeProtocolInfo.registrationInfo
public class FieldNames {
    /***
     * REG_INFO_CERT_NAME String - имя сертификата
     */
    public static String REG_INFO_CERT_NAME = "CERT_NAME";
    
    /***
     * REG_INFO_CERT_ID String - Id сертификата
     */
    public static String REG_INFO_CERT_ID = "CERT_ID";
    
    /***
     * REG_INFO_FOR_CRYPT boolean - Является ли сертификат ключом шифрования.  
     * Если false - значит сертификат является ключом проверки подписи.
     */
    public static String REG_INFO_FOR_CRYPT = "ForCrypt";
    
    /***
     * REG_INFO_IS_BLOCKING boolean - упрощенное подключение к шлюзу
     */
    public static String REG_INFO_IS_BLOCKING = "IS_BLOCKING";
}
