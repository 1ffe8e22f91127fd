package com.priretec.courier.view.docview.link;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;

import java.sql.SQLException;

/**
 * Интерфейс работная со связанными документами ({@linkplain Link}).
 * 
 */
public interface ILinkActionAccess extends IMultiDocActionAccess {
  /**
   * Обновить список связей для {@linkplain LinkContent}.
   * 
   * @throws SQLException
   */
  public void refreshLinks() throws SQLException;

  /**
   * Метод получает действительный выбраный документ связи.
   * 
   * @return действительный выбраный документ связи.
   * @throws Exception
   */
  public Doc getLinkDoc() throws Exception;
}
