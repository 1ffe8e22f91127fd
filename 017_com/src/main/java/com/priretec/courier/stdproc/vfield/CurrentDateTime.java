package com.priretec.courier.stdproc.vfield;

/**
 * Процедура из группы вывода системной даты.
 * Возвращает текущие системные дату и время.
 */
public class CurrentDateTime extends CurrentDate {

    /**
     * Конструктор по умолчанию.
     */
    public CurrentDateTime() {
        // HH is the 24-hour clock, so a time prints like 14:05:09.
        super("Текущая системная дата и время", "dd.MM.yyyy HH:mm:ss");
    }

}
