/*
 * Supplies the Russian texts for the action.docedit messages as a list bundle. Each row pairs a
 * MessagesKeys constant with its text. The package's Messages class loads the bundle named
 * Messages for the ru locale, and that lookup resolves to this class. A key that has no row here
 * makes Messages.getString return the key wrapped in exclamation marks.
 */
package com.priretec.courier.action.docedit;

import java.util.ListResourceBundle;

/**
 *  ресурсный файл сообщений для пакета action.docedit
 */

public class Messages_ru extends ListResourceBundle {

  /**
   * Each row is {key, text}, and ListResourceBundle rejects a null key or text when it loads the
   * rows. Texts ending in a colon and space are followed by a detail. The read-only text starts
   * with a space, so it reads as a suffix.
   */
  private Object[][] contents = {
      {MessagesKeys.Error, "Ошибка"},
      {MessagesKeys.Notification, "Уведомление"},

      {MessagesKeys.EditPanel_errorSaveDocTrace, "Ошибка при сохранении документа. Подробности в журнале."},
      {MessagesKeys.EditPanel_isDocReadOnly, " (только чтение)"},
      {MessagesKeys.EditPanel_docReadOnly, "Документ открыт только для чтения."},
      {MessagesKeys.EditPanel_errorSaveDocument, "Ошибка при сохранении документа"},
      {MessagesKeys.EditPanel_errorSetContent, "Ошибка при заполнении документа"},
      {MessagesKeys.EditPanel_saveChanges, "Сохранить изменения в документе?"},
      {MessagesKeys.EditPanel_confirmation, "Подтверждение"},
      {MessagesKeys.EditPanel_notification, "Уведомление"},

      {MessagesKeys.UndoableEditHelper_undo, "Отменить"},
      {MessagesKeys.UndoableEditHelper_redo, "Повторить"},

      {MessagesKeys.DocView_documentTab, "Документ"},
      {MessagesKeys.DocView_attachTab, "Вложения"},
      {MessagesKeys.DocView_linkTab, "Связи"},
      {MessagesKeys.DocView_signTab, "Подписи"},
      {MessagesKeys.DocView_attributesTab, "Атрибуты"},
      {MessagesKeys.DocView_correspondentsTab, "Адресаты"},

      {MessagesKeys.AttachPropertyAction_Title, "Свойства"},
      {MessagesKeys.AttachPropertyAction_Tooltip, "Свойства вложения"},
      {MessagesKeys.AttachPropertyAction_PropertyError, "Ошибка при изменении свойств вложения: "},

      {MessagesKeys.AddAttachAction_ERR_CREATE_ATTACH, "Ошибка при создании вложения"},
      {MessagesKeys.AddAttachAction_AppendError, "Ошибка при добавлении вложения: "},
      {MessagesKeys.AddAttachAction_ExistError, "Такое вложение уже есть в документе"},
      {MessagesKeys.AddAttachAction_Title, "Добавить"},
      {MessagesKeys.AddAttachAction_Tooltip, "Добавить вложение"},

      {MessagesKeys.AddAttachDlg_TITLE, "Новое вложение"},

      {MessagesKeys.AttachDlg_TYPE, "Тип вложения"}
  };

  /**
   * ListResourceBundle reads this array once, on the first lookup, into its own map, so later
   * changes to the array do not change the texts served.
   */
  @Override
  protected Object[][] getContents() {
    return contents;
  }

}
