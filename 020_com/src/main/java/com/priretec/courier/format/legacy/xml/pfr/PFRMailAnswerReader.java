package com.priretec.courier.format.legacy.xml.pfr;

/**
 * Класс для отражения данных, прочитанных из файла
 * с описанием письма-подтверждения.
 */
public class PFRMailAnswerReader extends PFRMailDescriptionReader {

}
