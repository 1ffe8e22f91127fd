package ru.priretec.courier.oapi;

import java.util.List;

import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс папки
 * 
 */
public interface Folder {

   /**
    * @return системное имя папки (второй уровень)
    */
   String getSystemName();

   /**
    * @return заголовок папки, если null - используется системное имя
    */
   String getTitle();

   /**
    * Указывает новый заголовок
    * 
    * @param title
    */
   void setTitle(String title);

   /**
    * Проверяет, является ли папка корневой
    * 
    * @return true - корневая, false - иначе
    */
   boolean isRootFolder();

   /**
    * Путь к папке, заколючающий ее путь
    * 
    * @return путь
    */
   String getPath();
 
   /**
    * Возвращает родительскую папку, null - если, находится
    * на корневом уровне (подпапка репозитория)
    */
   Folder getParent();
 
   /**
    * Разрешает относительный, либо абсолютный путь в контексте
    * текущей папки. Если текущая папка - не "домашняя", возвращает
    * ту папку, относительно которой разрешается путь, иначе, - корневую.
    * 
    * @param path путь в контексте текущей папки
    * @return папка, если путь разрешен
    * @throws InternalErrorException
    */
   Folder resolvePath(String path) throws  InternalErrorException;

   /**
    * Возвращает подпапки текущей папки
    * 
    * @return коллекция 
    */
   List<Folder> getSubfolders();

   /**
    * @return количество документов в папке
    */
   int getDocCount();

   /**
    * Ищет подпапку текущей папки по ее системному имени, null - если не найден
    * 
    * @param systemName систмное имя (второй уровень) папки
    * @throws InternalErrorException
    */
   Folder findSubfolderBySystemName(String systemName)throws InternalErrorException;

   /**
    * Добавить существующую папку к текущей
    * 
    * @param subfolder добавляемая папка
    */
   void addSubfolder(Folder subfolder);

   /**
    * Удалить папку
    * 
    * @throws InternalErrorException
    */
   void remove() throws InternalErrorException;

   /**
    * Создает новую подпапку в текущей папке
    * 
    * @param systemName системное имя
    * @param title заголовок, если null - системное имя
    * @param type тип папки: корзина, текстовая папка и т.п.
    * @return созданная папка
    * @throws InternalErrorException
    */
   Folder createSubfolder(String systemName, String title, String type) throws InternalErrorException;

   /**
    * @return содержимое папки
    */
   List<Document> getDocuments();

   /**
    * Поместить документ в текущую папку, будучи заключенным в иерархию
    * репозитория
    * 
    * @param document
    * @throws InternalErrorException
    */
   void placeHere(Document document) throws InternalErrorException;

   /**
    * Устанавливает родительскую папку
    * 
    * @param parent папка, которая является родительской
    */
   void setParent(Folder parent);

   /**
    * @return текстовый тип папки
    */
   String getType();

   /**
    * Проверяет, является ли папка системной, то есть
    * не подлежит удалению или переименованию.
    * 
    * @return true - если системная, false - иначе.
    */
   boolean isSystem();
 
   /**
    * Обходит все документы папки.
    * 
    * @param visitor посетитель
    * @param recursive true - обходить все вложенные папки и документы,
    * false - только текущий уровень
    * @param args аргументы посетителя
    * @return true если обход всех объектов папки
    * выполнен успешно, false в противном случае.
    */
   boolean traverse(Visitor visitor, boolean recursive, Object [] args);
}
