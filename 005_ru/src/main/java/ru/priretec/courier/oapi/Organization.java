package ru.priretec.courier.oapi;

import java.util.Set;

import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс организации
 * 
 */
public interface Organization {

   /**
    * @return системное имя организации
    */
   String getSystemName();

   /**
    * @return общеупотребительное (полное) название организации
    */
   String getCommonName();

   /**
    * @return набор подписей, принадлежащих организации
    * @throws InternalErrorException
    */
   Set<Signature> getSignatures() throws InternalErrorException;

   /**
    * @return виртуальный репозиторий организации,
    * от имени которого осуществляется основное взаимодействие с курьером,
    * исключительно, когда речь идет об отправке документов от имени
    * организации. Например, входящие документы, помещаются в
    * специальную папку репозитория
    */
   Repository getRepository();
}
