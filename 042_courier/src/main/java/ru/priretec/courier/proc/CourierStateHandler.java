/*
 * Logs into Courier at startup and out before shutdown, using a login and password read from a
 * properties file whose path is the handler parameter. init must run before afterStartup so the
 * credentials are loaded.
 */
package ru.priretec.courier.proc;

import java.io.FileInputStream;
import java.util.Properties;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.AutoMateStateHandler;
import ru.priretec.courier.core.Courier;

/** Обеспечивает вход и выход на уровне организации
 *
 */
public class CourierStateHandler implements AutoMateStateHandler
{
  private static Log logger  = Log.getLogger(CourierStateHandler.class.getName());
  private String login;
  private String pass;

  public CourierStateHandler()
  {
  }

  public void init(String stateHandlerParameter) throws Exception
  {
    logger.fine("init, arg="+stateHandlerParameter);
    // A null parameter fails at once; a missing file makes FileInputStream throw
    // FileNotFoundException.
    if ( null == stateHandlerParameter )
    {
      throw new IllegalArgumentException("Не указан инициализационный параметр stateHandlerParameter в файле automate.cfg");
    }
    Properties props = new Properties ( );
    FileInputStream in = new FileInputStream (stateHandlerParameter);
    try
    {
      props.load ( in );
    }
    finally
    {
      // Closes the stream even when load throws.
      in.close();
    }
    // An absent key leaves its field null, and that null is passed to Courier.login as it is.
    login=(String)props.get("login");
    pass=(String)props.get("password");
  }


  public void afterStartup() throws Exception
  {
    logger.fine("After Startup");
    Courier.login(login,pass);
  }

   /**
    * запускается перед завершением работы Автомата
    */
  public void beforeShutdown() throws Exception
    {
      logger.fine("Before Shutdown");
      Courier.logout();
    }

    /**
     * @return идентификатор для использования его в сообщениях об ошибках
     */
    public String getID()
    {
        return "CourierStateHandler";
    }
}
