package com.priretec.courier.update.tasks;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Свойства сертификатов корреспондентов
 */
public class SignProperty{
  /**
   * Тип подписи (корреспондент, организация)
   */
  private String type;
  /**
   * Файл сертификата
   */
  private File certFile;
  /**
   * Пользователи у которых есть доступ к сертификату
   */
  private List users;
  /**
   * Признак подписи/шифрования
   */
  private boolean isCrypto;

  /**
   * Holds the last certificate from the file store. It stays null, or keeps the previous value,
   * when the store is empty.
   */
  private MSCertificate msCert;

  /**
   * Raw semicolon-separated string, kept alongside the split list; null until setUsers is called.
   */
  private Object usersStr;

  /**
   * Установка типа
   *
   * @param value Тип(подпись, подпись+шифрование)
   */
  public void setType(String value){
    type = value;
  }
  /**
   * Установка файла сертификата
   *
   * @param value Файл сертификата
   */
  public void setCertFile(File value){
    certFile = value;
    // Setting the file immediately opens the store and reads the certificate.
    setMSCert();
  }

  // Запоминает последний сертификат из файлового хранилища
  private void setMSCert(){
    MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
    List listCertificate = store.getCertificateList();
    for(Object aListCertificate : listCertificate){
      msCert = (MSCertificate) aListCertificate;
    }
  }
  /**
   * Установка типа подписи/шифрования
   *
   * @param value Тип
   */
  public void setCrypto(boolean value){
    isCrypto = value;
  }
  /**
   * Установка пользователей, которым разрешен доступ к сертификату
   *
   * @param value Список пользователей
   */
  public void setUsers(String value){
    // Each call replaces the previous list. A null value throws NullPointerException. Empty tokens
    // are skipped: "a;;b" gives [a, b], and "" gives an empty list.
    users = new ArrayList();
    usersStr = value;
    StringTokenizer st =  new StringTokenizer(value, ";");
    while (st.hasMoreTokens()){
      users.add(st.nextElement());
    }
  }
  /**
   * Получение типа
   *
   * @return Тип
   */
  public String getType(){
    return type;
  }
  /**
   * Получение файла сертификата
   *
   * @return Файл сертификата
   */
  public File getCertFile(){
    return certFile;
  }
  /**
   * Получение признака шифрования/подписи
   *
   * @return Признак
   */
  public boolean isCrypto(){
    return isCrypto;
  }
  /**
   * Получение пользователей
   *
   * @return Пользователи
   */
  public List getUsers(){
    // null until setUsers is called.
    return users;
  }

  public MSCertificate getMSCert(){
    return msCert;
  }

  public String getUsersStr(){
    return (String)usersStr;
  }
}
