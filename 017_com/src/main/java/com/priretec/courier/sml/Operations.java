package com.priretec.courier.sml;

/**
 * These are the operation kinds passed to lockOperation, unLockOperation and
 * isOperationLockedByDifferentUser.
 */
public enum Operations 
{
    EXCHANGE,           //    Обмен
    WEEXCHANGE,         //    Обмен по проводам
    ENCRYPT,            //    Шифрование
    DECRYPT,            //    Расшифровка
    SIGN,               //    Подпись
    MOVE,               //    Перемещение
    INCOMEPROCESS,      //    Обработка входящих
    PROCESS,            //    Простая обработка
}
