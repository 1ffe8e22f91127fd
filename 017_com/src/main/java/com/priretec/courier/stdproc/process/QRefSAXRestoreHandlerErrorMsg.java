/*
 * Message prefixes, in Russian, for errors when a dictionary is not found, fails to open, or fails
 * on delete, add or update; each ends in a colon and space so a name or detail can follow.
 */
package com.priretec.courier.stdproc.process;

interface QRefSAXRestoreHandlerErrorMsg {
    public static final String ERROR_NULLDICT   = "Не найден справочник: ";
    public static final String ERROR_OPENDICT   = "Ошибка открытия справочника: ";
    public static final String ERROR_DELDICT    = "Ошибка удаления из справочника: ";
    public static final String ERROR_ADD_DICT   = "Ошибка добавления в справочник: ";
    public static final String ERROR_UPDATE_DICT= "Ошибка обновления справочника: ";
}
