package ru.priretec.courier.oapi;

import java.util.List;

import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.impl.UnknownContentType;
import ru.priretec.courier.oapi.impl.UnknownSignatureVariantName;

/**
 * Интерфейс документа
 * 
 */
public interface Document {

   /**
    * @return тип документа
    */
   DocumentType getType();

   /**
    * @return репозиторий, в котором находится документ
    */
   Repository getRepository();

   /**
    * @return список подписей документа, пустой список - если документ не подписан
    * @throws InternalErrorException
    */
   List<Signature> getSignatures() throws InternalErrorException;

   /**
    * Добавить подпись
    * 
    * @param signature подпись
    * @throws InternalErrorException
    */
   void addSignature(Signature signature) throws InternalErrorException;

   /**
    * Удалить все подписи
    * 
    * @throws InternalErrorException
    */
   void removeAllSignatures() throws InternalErrorException;

   /**
    * @return текстовый статус документа или null, если для текущего состояния
    * текстовый статус не определен
    */
   String getStatusName();

   /**
    * @return причина (основание) выбранного статуса документа
    */
   String getStatusReason();

   /**
    * Изменить статус документа
    * 
    * @param statusName текстовый статус, если null - статус не меняется
    * @param reason причина (основание) выбранного статуса документа, если
    * null - причина при этом не указывается, если статус не меняется -
    * причина перезаписывается
    * @throws InternalErrorException
    */
   void changeStatus(String statusName, String reason) throws InternalErrorException;

   /**
    * @return перечень содержащегося, пустой список, если содержимое не
    * определено
    * @throws InternalErrorException
    */
   List<Content<?>> getContents() throws InternalErrorException;

   /**
    * Проверяет, подписан ли документ полным набором подписей варианта
    * 
    * @param variantName название набора подписей
    */
   boolean isSignedBy(String variantName) throws UnknownSignatureVariantName, InternalErrorException;

   /**
    * @param contentType тип содержимого
    * @return содержимое
    * @throws UnknownContentType если содержимое типа type не описано в типе
    * документа
    * @throws InternalErrorException в случае исключительной ситуации работы с
    * базой данных
    */
   Content<?> findContentByType(String contentType) throws InternalErrorException, UnknownContentType;

   /**
    * Указывает элемент содержимого документа
    * 
    * @param contentType тип содержимого
    * @param c экземпляр типизированного содержимого
    * @throws UnknownContentType если содержимое типа contentType не описано в
    * типе документа
    */
   void setContent(String contentType, Content<?> c) throws UnknownContentType;

   /**
    * Удаляет документ из репозитория
    * 
    * @throws InternalErrorException
    */
   void remove() throws InternalErrorException;

   /**
    * Сохраняет документ в репозитории
    * 
    * @throws InternalErrorException
    */
   void save() throws InternalErrorException;
}
