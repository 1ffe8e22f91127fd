package com.priretec.courier.ext.exchange;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Connection parameters of one database entry. The connection is opened on demand and reused while
 * it stays open.
 */
class DatabaseInfo {
  /** соединение с базой данных */
  public Connection con = null;

  /** условное имя базы данных */
  public String name;

  /** имя драйвера базы данных */
  public String driver;

  /** url для соединения */
  public String url;

  /** пользователь для соединения */
  public String user;

  /** пароль для соединения */
  public String password;

  /**
   * Конструктор.
   * @param element XML-объект из внешней конфигурации.
   */
  public DatabaseInfo(Element element){
    name = element.getAttribute("name");
    driver = element.getAttribute("driver");
    url = element.getAttribute("url");
    user = element.getAttribute("user");
    // The password is read from the "pwd" attribute.
    password = element.getAttribute("pwd");
  }

  /**
   * Определяет, открыто ли соединение с базой данных
   * @return true, если соединение с базой данных открыто
   */
  public boolean isOpen() throws SQLException {
    // False before the first open() and after close(), so open() can be called again to reconnect.
    return con != null && !con.isClosed();
  }

  /**
   * Открытие соединения с базой данных
   */
  public void open() throws ClassNotFoundException, SQLException {
    // Loads the driver class so that it registers itself with DriverManager before the connection
    // is requested.
    Class.forName(driver);
    con = DriverManager.getConnection(url, user, password);
  }

  /**
   * Закрытие соединения с базой данных
   */
  public void close() throws SQLException {
    // Safe to call repeatedly; does nothing when the connection is absent or already closed.
    if( isOpen() ) {
      con.close();
    }
  }
}
