/*
 * Russian-language texts for the document-signing code, looked up by keys of the form
 * "ClassName.CONSTANT". ListResourceBundle calls getContents and builds its key-to-text lookup
 * from the returned pairs. Texts holding {0} to {3} are patterns whose numbered positions are
 * filled with arguments when the message is formatted, such as organisation, key or certificate
 * identifiers.
 */
package com.priretec.courier.doc.sign;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {

    /**
     * Each inner array is one key/text pair. Several keys share a text, such as
     * DelSignTask.SQL_ERR and DelSignHandler.ERR_MSG_TEXT, so each calling class can keep its own
     * key. DelSignHandler.MSG_SIGN_KEY ends with a line break and an opening apostrophe, so the
     * text placed after it follows on a new line.
     */
    private Object[][] contents = {
    {"Confirmation","Подтверждение"},
    {"CheckSignSMLHandler.FRM_DLG","Проверка подписи"},
    {"DelSignHandler.ERR_TITLE","Ошибка при удалении подписи под документом:"},
    {"DelSignHandler.DLG_TITLE","Удаление подписи"},
    {"DelSignTask.SQL_ERR","Ошибка при сохранении информации о документе в базе истории:"},
    {"DelSignTask.RO_DOC_ERR","Данный документ нельзя модифицировать"},
    {"DelSignTask.ASK_DEL_ONE","Вы действительно хотите удалить выбранную подпись?"},
    {"DelSignTask.ASK_DEL_ALL","Вы действительно хотите удалить подписи у всех выбранных документов?"},
    {"DelSignTask.ASK_DEL_BLOCK","Выбранная подпись входит в состав блока подписей. Удалить весь блок?"},
    {"DelSignTask.ALL_SIGN_TXT","Все подписи"},
    {"DelSignHandler.ERR_DOCMODIFMSG","Данный документ нельзя модифицировать!"},
    {"DelSignHandler.ERR_MSG_TEXT","Ошибка при сохранении информации о документе в базе истории:"},
    {"DelSignHandler.MSG_SIGN_KEY","подпись ключа \n'"},
    {"DelSignHandler.STR_CONFIRM","Вы действительно хотите удалить {0} ?"},
    {"DocSignCheckTask.YES","Да"},
    {"DocSignCheckTask.NO","Нет"},
    {"DocSignCheckTask.WRONG_SIGN","Подпись ключа \"{0}\" неверна"},
    {"DocSignCheckTask.WRONG_SIGN_KEY","Сертификат \"{0}\" невалиден"},
    {"DocSignCheckTask.NOSIGN","Подпись отсутствует"},
    {"DocSignCheckTask.OUT_OF_MEMORY","Недостаточно памяти! Возможно подпись ошибочна или имеет неверный формат."},
    {"DocSignCheckTask.WRONG_FORMAT_MESSAGE","Подпись имеет неверный формат!"},
    {"SessionKeyManager.EXCLUDE_SIGN_KEY_FOR_ORG", "У организации <{0}> <{1}> исключён ключ подписи <{2}> <{3}> из обработки"},
    {"SessionKeyManager.EXCLUDE_SIGN_KEY", "Ключ подписи <{0}> <{1}> исключен из обработки"},
    {"SessionKeyManager.EXCLUDE_CRYPTO_KEY_FOR_ORG", "У организации <{0}> <{1}> исключён ключ шифрования <{2}> <{3}> из обработки"},
    {"SessionKeyManager.EXCLUDE_CRYPTO_KEY_FOR_CORRESPONDENT", "У корреспондента <{0}> <{1}> исключён ключ шифрования <{2}> <{3}> из обработки"},
    {"SessionKeyManager.EXCLUDE_CRYPTO_KEY", "Ключ шифрования <{0}> <{1}> исключен из обработки"},
    {"SessionKeyManager.CERTIFICATE_NOT_EXIST", "Сертификат <{0}> отсутствует в хранилище сертификатов."},
    {"SessionKeyManager.PRIVATE_KEY_NOT_EXIST", "Закрытый ключ <{0}> отсутствует в хранилище."},
    {"SessionKeyManager.NO_CRYPTO_KEY_FOR_ORG", "У организации <{0}> <{1}> нет ни одного действующего ключа шифрования"},
    {"SessionKeyManager.NO_CRYPTO_KEY_FOR_CORRESPONDENT", "У корреспондента <{0}> <{1}> нет ни одного действующего ключа шифрования"}
    };

    /**
     * The same array instance is returned on every call. ListResourceBundle reads it to build its
     * lookup, so changing the array afterwards does not alter texts already loaded.
     */
    @Override
    protected Object [][] getContents()  {
        return contents;
    }
}
