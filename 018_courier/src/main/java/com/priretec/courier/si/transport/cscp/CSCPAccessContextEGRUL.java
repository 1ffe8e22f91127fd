package com.priretec.courier.si.transport.cscp;

/**
 * <p>Объект для хранения параметров доступа к серверу обмена по протоколу CSCP,
 *   реализованному в сервере обмена Period.EGRUL</p>
 * <p><b>Особенности :</b></p>
 * <ul>
 *   <li>в качестве разделитель имён на сервере предполагается использовать
 *   бэкслеш "\"</li>
 * </ul>
 */
public class CSCPAccessContextEGRUL extends CSCPAccessContext {
  /**
   * Порт сервера по умолчанию
   */
  private static final int DEFAULT_SERVER_PORT = 2000;

  /**
   * Размер пакета по умолчанию
   */
  private static final int DEFAULT_PACKET_SIZE = 4096;

  /**
   * Пароль при доступе к серверу CSCP
   */
  private String password;

  /**
   * Конструктор объекта хранения настроечных данных для соединения
   * с сервером CSCP
   */
  public CSCPAccessContextEGRUL() {
  }

  /**
   * Возвращает всю информацию о настройках доступа в виде строки.
   *
   * @return Строка параметров доступа
   */
  public String toString() {
    // With the defaults from setDefaults this ends in ":2000\route", because sep is placed between
    // the port and exchangePoint.
    return "cscp://" + serverAddress + ':' + serverPort + sep + exchangePoint;
  }

  /**
   * Устанавливает значения по умолчанию
   */
  public void setDefaults() {
    // The superclass defaults are applied first, so every field set below overrides them.
    super.setDefaults();
    serverAddress = "203.0.113.1";
    serverPort = DEFAULT_SERVER_PORT;
    // A single backslash, the name separator this server expects.
    sep = "\\";
    loginScript = "SYS:PUBLIC\\COURIER\\COUR_LOG.SCR";
    packetSize = DEFAULT_PACKET_SIZE;
    processFiles = false;
    loginServerName = "";
    exchangePoint = "route";
  }

  /**
   * Метод для получения адреса сервера CSCP.
   *
   * @return Адрес сервера CSCP.
   */
  public String getServerAddress() {
    return serverAddress;
  }

  /**
   * Метод для установки адреса сервера CSCP.
   *
   * @param serverAddress Адрес сервера CSCP.
   */
  public void setServerAddress(String serverAddress) {
    // The old value is captured before assignment so listeners receive both values.
    Object oldValue = this.serverAddress;
    // Surrounding whitespace is stripped; null is stored as null.
    this.serverAddress = serverAddress != null ? serverAddress.trim() : null;
    firePropertyChange("serverAddress", oldValue, this.serverAddress);
  }

  /**
   * Метод для получения порта сервера CSCP.
   *
   * @return Порт сервера CSCP.
   */
  public int getServerPort() {
    return serverPort;
  }

  /**
   * Метод для установки порта сервера CSCP.
   *
   * @param port Порт сервера CSCP.
   */
  public void setServerPort(int port) {
    // The int is boxed into Object so firePropertyChange can compare old and new values.
    Object oldValue = serverPort;
    serverPort = port;
    firePropertyChange("serverPort", oldValue, serverPort);
  }

  /**
   * Метод для получения разделителя имён на сервере CSCP.
   *
   * @return Разделитель имён на сервере CSCP.
   */
  public String getSep() {
    return sep;
  }

  /**
   * Метод для установки разделителя имён на сервере CSCP.
   *
   * @param separator Разделитель имён на сервере CSCP.
   */
  public void setSep(String separator) {
    Object oldValue = this.sep;
    sep = separator;
    firePropertyChange("sep", oldValue, this.sep);
  }

  /**
   * Метод для получения имени скрипта регистрации на сервере CSCP.
   *
   * @return Имя скрипта регистрации на сервере CSCP.
   */
  public String getLoginScript() {
    return loginScript;
  }

  /**
   * Метод для установки имени скрипта регистрации на сервере CSCP.
   *
   * @param fname Имя скрипта регистрации на сервере CSCP.
   */
  public void setLoginScript(String fname) {
    Object oldValue = this.loginScript;
    loginScript = fname;
    firePropertyChange("loginScript", oldValue, this.loginScript);
  }

  /**
   * Метод для получения размера пакета, которым принимает и
   *   отправляет данные сервер CSCP.
   *
   * @return Размер пакета, которым принимает и
   *   отправляет данные сервер CSCP.
   */
  public int getPacketSize() {
    return packetSize;
  }

  /**
   * Метод для установки размера пакета, которым принимает и
   *   отправляет данные сервер CSCP.
   *
   * @param sz Размер пакета, которым принимает и
   *   отправляет данные сервер CSCP.
   */
  public void setPacketSize(int sz) {
    Object oldValue = packetSize;
    packetSize = sz;
    firePropertyChange("packetSize", oldValue, packetSize);
  }

  /**
   * Метод для получения признака необходимости обработки файлов
   *   между передачей и приёмом.
   *
   * @return Признак обработки файлов :<li>true - да<li>false - нет
   */
  public boolean isProcessFiles() {
    return processFiles;
  }

  /**
   * Метод для установки признака необходимости обработки файлов
   *   между передачей и приёмом.
   *
   * @param _process Признак обработки файлов :<li>true - да<li>false - нет
   */
  public void setProcessFiles(boolean _process) {
    Object oldValue = processFiles;
    processFiles = _process;
    firePropertyChange("processFiles", oldValue, processFiles);
  }

  /**
   * Метод для получения имени сервера на котором выполняется регистрация
   *
   * @return Имя сервера
   */
  public String getLoginServerName() {
    return loginServerName;
  }

  /**
   * Метод для установки имени сервера на котором выполняется регистрация
   *
   * @param _loginServerName Имя сервера
   */
  public void setLoginServerName(String _loginServerName) {
    Object oldValue = loginServerName;
    loginServerName = _loginServerName;
    firePropertyChange("loginServerName", oldValue, loginServerName);
  }

  /**
   * Метод для получения пароля при доступе к серверу CSCP
   *
   * @return Пароль при доступе к серверу CSCP
   */
  public String getPassword() {
    return password;
  }

  /**
   * Метод для установки пароля при доступе к серверу CSCP
   *
   * @param password Пароль при доступе к серверу CSCP
   */
  public void setPassword(String password) {
    // Unlike the other setters, this one fires no property change event.
    this.password = password;
  }

  /**
   * Base exchange directory on the server; toString appends it after the separator.
   */
  public String getExchangePoint() {
    return exchangePoint;
  }

  public void setExchangePoint(String exchangePoint) {
    Object oldValue = this.exchangePoint;
    this.exchangePoint = exchangePoint;
    firePropertyChange("exchangePoint", oldValue, this.exchangePoint);
  }
}
