/*
 * Russian message bundle for the attach package, keyed by the MessagesKeys constants. As a
 * ListResourceBundle with the _ru suffix, it is the bundle ResourceBundle lookup picks for a
 * Russian locale, and it hands over its key-text pairs through getContents.
 */
package com.priretec.courier.view.docview.attach;

import java.util.ListResourceBundle;

/**
 *  ресурсный файл сообщений для пакета view.docview.attach
 */

public class Messages_ru extends ListResourceBundle {
  
  /**
   * Each row is a key and its text; {0} marks a substituted argument and \n a line break. A
   * repeated key would replace the earlier row's text, and a null key or value makes the lookup
   * fail. Error and AttachOpenAction_ERROR share one word, as do Confirmation and
   * BinaryFilePanel_CONF.
   */
  private Object[][] contents = {
      {MessagesKeys.Error,"Ошибка"},
      {MessagesKeys.Confirmation,"Подтверждение"},
      {MessagesKeys.AttachOpenAction_OPEN , "Открыть"},
      {MessagesKeys.AttachOpenAction_ATTACHVIEW,"Просмотреть вложение"},
      {MessagesKeys.AttachOpenAction_ERROR_MSG , "Ошибка при открытии вложения:"},
      {MessagesKeys.AttachOpenAction_ERROR,"Ошибка"},
      {MessagesKeys.AttachOpenAction_NOFILE , "Файл вложения отсутствует!"},
      {MessagesKeys.AttachOpenAction_NOMETHOD , "В attaches.xml не описан способ просмотра для вложений типа \"{0}\""},
      {MessagesKeys.AttachOpenAction_NOMETHOD_NAME , " с именем \"{0}\""},
      {MessagesKeys.AttachOpenAction_ERR_MSG_FILE_EXIST , "Вложение уже открыто: {0}"},
      {MessagesKeys.EmptyPanel_MSG , "Редактирование вложения типа: \"{0}\"\n пока не реализовано!"},
      {MessagesKeys.BinaryFilePanel_NOFILE , "Не указан файл с данными!"},
      {MessagesKeys.BinaryFilePanel_NOFILENAME , "Не указано имя файла с данными!"},
      {MessagesKeys.BinaryFilePanel_ERR_EDIT , "Ошибка при редактировании вложения:"},
      {MessagesKeys.BinaryFilePanel_FILE_ALREADY_EXIST , "Вложение уже содержит файл.\nЗаменить его?"},
      {MessagesKeys.BinaryFilePanel_FILE_NOT_EXIST , "Выбранный файл не существует."},
      {MessagesKeys.BinaryFilePanel_VISION , "Обзор"},
      {MessagesKeys.BinaryFilePanel_FIND_FILE , "Найти файл"},
      {MessagesKeys.BinaryFilePanel_CONF , "Подтверждение"},
      {MessagesKeys.TextPanel_COMMENT_EMPTY , "Комментарий не заполнен!"},
      {MessagesKeys.TextPanel_MSG_EMPTY , "Сообщение пусто!"},
      {MessagesKeys.TextPanel_MSG , "Сообщение"},
      {MessagesKeys.AttachPanel_COMMENT , "Комментарий"},
      {MessagesKeys.AttachPanel_FILE , "Файл"},      
      {MessagesKeys.AttachPanel_ERR_SET_PARAM_MSG , "Ошибка установки параметра: {0}"},
      {MessagesKeys.AttachPanel_ERROR_DES , "Недостаточно данных для формирования файла вложения!"},
      {MessagesKeys.AttachPanel_ERR_CREATE_ATTACH , "Ошибка при создании вложения: "},
      {MessagesKeys.DeleteAttachAction_SINGLE_DELETE_ATTACH , "Вы действительно хотите удалить вложение?"},
      {MessagesKeys.DeleteAttachAction_MULTI_DELETE_ATTACH , "Вы действительно хотите удалить вложения?"},
      {MessagesKeys.AttachDlg_TYPE , "Тип вложения"},
      {MessagesKeys.AttachPropertyDlg_TITLE , "Свойства вложения"},
      {MessagesKeys.AttachDlg_SaveError , "Ошибка при сохранении вложения:\n{0}"},
      {MessagesKeys.AttachDlg_EncompleteError , "Недостаточно параметров для вложения:\n{0}"}
  };
  
  @Override
  protected Object[][] getContents() {
    // ListResourceBundle calls this lazily on the first lookup, after construction, so the
    // instance field is already initialized; the array is returned as it is.
    return contents;
   }

 }
