package ru.priretec.courier.oapi;

import java.util.List;

/**
 * Базовый интерфейс для работы с элементами содержания документа.
 * 
 */
public interface Content<T> {
   // default content names
   public static final String DOCUMENT_CONTENT = "DocumentContent";
   /**
    * These values equal the simple names of the Content subinterfaces, for example "TableContent".
    * They can be passed as contentType to Document.findContentByType and setContent.
    */
   public static final String TABLE_CONTENT = "TableContent";
   public static final String FIELD_CONTENT = "FieldContent";
   public static final String ATTRIBUTE_CONTENT = "AttributeContent";
   public static final String ATTACHMENT_CONTENT = "AttachmentContent";
   public static final String LINK_CONTENT = "LinkContent";


   /**
    * @return тип содержимого
    */
   String getName();

   /**
    * @return список имен элементов данных
    */
   List<String> getElementNames();

   /**
    * Проверяет, существует ли в контейнере элемент
    * 
    * @param elementName имя элемента данных контейнера
    * @return true - если существует, false - иначе
    */
   boolean hasElement(String elementName);

   /**
    * @param elementName имя элемента данных контейнера
    * @return значение элемента (заданное)
    */
   T elementValue(String elementName);

   /**
    * Указывает значение элемента
    * 
    * @param elementName имя элемента данных контейнера
    * @param value значение
    */
   void addElementValue(String elementName, T value);
}
