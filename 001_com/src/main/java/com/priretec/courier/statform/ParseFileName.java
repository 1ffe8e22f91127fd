package com.priretec.courier.statform;

/**
 * Парсинг названия файла: код формы и ОКПО
 */

public class ParseFileName {

    /**
     * The text before the first underscore. Empty if there is no underscore.
     */
    public static String getCodeForm(String filename) {
        return (filename.indexOf("_") != -1) ? filename.substring(0, filename.indexOf("_")) : "";
    }

    /**
     * The text between the first and second underscores, for example "0420818_12345678_1.xml"
     * gives "12345678".
     */
    public static String getOKPO(String filename) {
        return (filename.indexOf("_") != -1) ? filename.substring(filename.indexOf("_") + 1, filename.indexOf("_", filename.indexOf("_") + 1)) : "";
    }
}
