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
     * gives "12345678". Without a second underscore, the text up to the extension is taken.
     */
    public static String getOKPO(String filename) {
        int first = filename.indexOf("_");
        if (first == -1) {
            return "";
        }
        int end = filename.indexOf("_", first + 1);
        if (end == -1) {
            end = filename.lastIndexOf(".");
            if (end <= first) {
                end = filename.length();
            }
        }
        return filename.substring(first + 1, end);
    }
}
