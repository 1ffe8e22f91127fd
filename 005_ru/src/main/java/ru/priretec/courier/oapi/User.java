package ru.priretec.courier.oapi;

import java.util.Set;

import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс пользователя (физического лица)
 * 
 */
public interface User {

   /**
    * @return имя физического лица, имеющего доступ в курьер
    */
   String getName();

   /**
    * @return набор доступных подписей
    * @throws InternalErrorException
    */
   Set<Signature> getSignatures() throws InternalErrorException;
}
