package com.priretec.courier.format.xml;

/**
 * Версия MultiDocXML с подавлением отображения времени
 */
public class ZipXMLExchangeNoTime extends ZipXMLExchange {

    /**
     * Конструктор
     */
    public ZipXMLExchangeNoTime() {
       // Passes a date-only pattern with no hour, minute or second fields to MultiDocXML.
       super(new MultiDocXML("yyyyMMdd"));
    }

}
