package com.priretec.courier.si.transport;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;

import java.io.File;

/**
 * Per-file callbacks fired by transports. Exceptions thrown here are not caught by the firing
 * code, so they abort the current send or receive.
 */
public interface ITransportListener {
  /**
   * Сообщение, прием файла состоялся.
   *
   * @param file File
   * @param fromOrg Org
   * @param toOrg LocalOrg
   * @throws Exception
   */
  void fileReceived(File file, Org fromOrg, LocalOrg toOrg) throws Exception;
  
  /**
   * Сообщение, прием файла не состоялся.
   *
   * @param file File
   * @param fromOrg Org
   * @param toOrg LocalOrg
   * @param errorDesc описание ошибки
   * @throws Exception
   */
  void fileNotReceived(File file, Org fromOrg, LocalOrg toOrg, String errorDesc) throws Exception;

  /**
   * Сообщение, файл отправлен.
   *
   * @param file File
   * @param fromOrg LocalOrg
   * @param toOrg Org
   * @throws Exception
   */
  void fileSended(File file, LocalOrg fromOrg, Org toOrg) throws Exception;
  
  /**
   * Файл был доставлен до адресата.
   * 
   * @param file File
   * @param fromOrg LocalOrg
   * @param toOrg Org
   * @throws Exception
   */
    void fileDelivered(File file, LocalOrg fromOrg, Org toOrg) throws Exception;
}
