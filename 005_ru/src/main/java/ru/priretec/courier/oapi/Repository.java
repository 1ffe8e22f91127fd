package ru.priretec.courier.oapi;

import java.util.Set;

import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс репозитория
 * 
 */
public interface Repository {

   /**
    * Folder used by createDocument(DocumentType) when no folder is given. OpenAPITester looks up
    * the same name as a literal, so a rename must change both. findFolderBySystemName returns null
    * if a repository has no such folder.
    */
   public static final String DEFAULT_FOLDER = "В редакции";

   /**
    * Возвращает папку по ее системному имени, null - если не найдена
    * 
    * @param systemName системное имя папки
    * @return папка
    */
   Folder findFolderBySystemName(String systemName);

   /**
    * Возвращает папку, содержащую документ, null - если не начдена
    * 
    * @param doc документ, местоположение которого необходимо определить
    * @return папка
    */
   Folder findFolderByDocument(Document doc);

   /**
    * Разрешение путь в пространстве имен курьера
    * @param path путь, разделения должны быть '/'
    * @return папка при успешном разрешении пути
    */
   Folder resolvePath(String path) throws  InternalErrorException;

   /**
    * Создает новый пустой документ в репозитории без текущей папки
    * Текущей является папка по умолчанию
    * @param type тип документа
    * @return документ
    * @throws InternalErrorException
    */
   Document createDocument(DocumentType type) throws InternalErrorException;

   /**
    * Создает новый пустой документ в циентовском репозитории в заданной папке
    * @param type тип документа
    * @param folder папка, в которой должен быть создан документ
    * @return документ
    * @throws InternalErrorException
    */
   Document createDocument(Folder folder, DocumentType type) throws InternalErrorException;

   /**
    * Возвращает множество всех документов репозитория
    * 
    * @return множество
    */
   Set<Document> getDocuments();

   /**
    * @return корневую папку репозитория
    */
   Folder getRootFolder();

   /**
    * @return организация, к которой репозиторий принадлежит
    */
   Organization getOrganization();

   /**
    * @return системное имя репозитория
    */
   String getSystemName();

   /**
    * @return общеупотребительное (полное) название репозитория
    */
   String getCommonName();

   /**
    * Обходит все объекты репозитория.
    * 
    * @param visitor посетитель
    * @param recursive обходить подпапки, true - обходить все вложенные папки,
    * конкретно документы, false - только текущий уровень
    * @param args аргументы посетителя
    * @return true если обход всех объектов репозитория
    * выполнен успешно, false в противном случае.
    */
   boolean traverse(Visitor visitor, boolean recursive, Object [] args);
}
