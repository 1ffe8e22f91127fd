package ru.priretec.courier.oapi;

import com.priretec.courier.doc.DocType;

import java.util.Set;

import ru.priretec.courier.oapi.impl.CourierImpl;
import ru.priretec.courier.oapi.impl.InternalErrorException;

/**
 * Интерфейс Фасада курьера
 *
 */
public abstract class Courier {

   /**
    * This field is separate from the one in Locator, so Courier.getInstance() and
    * Locator.getCourier() hold different CourierImpl objects.
    */
   private static Courier courier;

   /**
    * Created lazily on first call with no locking, so only a first call made from a single thread
    * guarantees one shared instance.
    */
   public static Courier getInstance() {
      if (courier == null) {
         courier = new CourierImpl();
      }
      return courier;
   }

   /**
    * Возвращает репозиторий по его системному имени, null - если не найден
    * 
    * @param systemName системное имя репозитория
    * @return Repository
    * @throws InternalErrorException
    */
   public abstract Repository findRepositoryBySystemName(String systemName) throws InternalErrorException;

   /**
    * Возвращает множество репозиториев текущего пользователя, null - если пусто
    * 
    * @return множество
    * @throws InternalErrorException
    */
   public abstract Set<Repository> getRepositories() throws InternalErrorException;

   /**
    * @return присоединенный пользователь
    */
   public abstract User getCurrentUser();

   /**
    * Возвращает пользователя по его логическому имени, null - если не найден
    * 
    * @param loginName логическое имя пользователя в базе данных
    * @return User
    * @throws InternalErrorException
    */
   public abstract User findUserByLoginName(String loginName) throws InternalErrorException;

   /**
    * Возвращает множество пользователей текущего репозитория
    * 
    * @throws InternalErrorException
    */
   public abstract Set<User> getUsers() throws InternalErrorException;

   /**
    * Возвращает тип документа по его имени
    * 
    * @param name имя типа документа
    * @return тип документа
    * @throws InternalErrorException
    */
   public abstract DocumentType findDocumentTypeByName(String name) throws InternalErrorException;

   /**
    * Возвращает множество типов документов
    * 
    * @return множество
    * @throws InternalErrorException
    */
   public abstract Set<DocType> getDocumentTypes() throws InternalErrorException;
}
