package ru.priretec.courier.oapi;

import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс подписи
 * 
 */
public interface Signature {

   /**
    * @return функциональное постоянное текстовое описание подписи
    */
   String getDescription();

   /**
    * @return ассоциированный пользователь
    */
   User getUser() throws InternalErrorException;
}
