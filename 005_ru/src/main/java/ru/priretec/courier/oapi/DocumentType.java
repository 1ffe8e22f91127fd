package ru.priretec.courier.oapi;

import java.util.List;
import java.util.Set;

import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.impl.UnknownSignatureVariantName;

/**
 * Интерфейс типа документа, описывает класс сущностей, которые
 * широкие классы приложений хранят в курьере
 * 
 *
 */
public interface DocumentType {

   /**
    * @return название класса сущности, представляемого типом
    */
   String getName();

   /**
    * @return имена зарегистрированных полей
    */
   List<String> getFieldNames();

   /**
    * Возвращает тип поля по его имени
    * 
    * @param fieldName имя поля, тип значения которого необходимо возволить
    * @return тип поля или null, если поле не описано в типе документа
    */
   String fieldType(String fieldName);

   /**
    * @return множество названий форм, необходимых для подписания 
    * экземпляра класса сущностей, к которому относится данный тип
    * @throws InternalErrorException
    */
   Set<String> getSignatureSets() throws InternalErrorException;

   /**
    * Проверяет, есть ли множество подписей для полной подписи документа
    * 
    * @param variantName название набора
    * @param signatures множество подписей
    * @return true - если полное множество, false - иначе
    * @throws UnknownSignatureVariantName
    * @throws InternalErrorException
    */
   boolean isFullSignatureSet(String variantName, Set<String> signatures)throws UnknownSignatureVariantName, InternalErrorException;

   /**
    * Проверяет, содержится ли поле в описании типа
    * 
    * @param fieldName имя поля
    * @return true - если поле уже определено, false - в противном случае
    */
   boolean hasField(String fieldName);
}
