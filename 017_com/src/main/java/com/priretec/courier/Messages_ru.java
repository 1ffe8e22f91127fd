/*
 * Supplies the Russian text for user-facing dialogs, error messages, progress lines and tooltips.
 * Keys are grouped by a prefix before the dot. The whole table lives in one array field, which
 * getContents hands to ListResourceBundle; ListResourceBundle turns it into its lookup map, and
 * callers then fetch a value by key with getString. Many values are MessageFormat patterns with
 * numbered placeholders, and a few are HTML fragments meant to be joined in a set order.
 */
package com.priretec.courier;

import java.util.ListResourceBundle;

/**
 * Russian-locale bundle for the base name com.priretec.courier.Messages, chosen by ResourceBundle
 * when the locale's language is ru. Keys missing here fall back to the parent bundle in the lookup
 * chain, so a key added elsewhere but not here shows in the fallback language rather than failing.
 */
public class Messages_ru extends ListResourceBundle {

	/**
	 * Each row is a key and its value. ListResourceBundle needs a String key and a non-null value
	 * in every row, and a null in either throws NullPointerException when the lookup is built. A
	 * key that appears twice takes the later row's value. Through MessageFormat,
	 * ProgressInfo.Loaded with arguments 3 and 10 gives Загружено 3 из 10, and {0,date,dd.MM.yyyy
	 * HH:mm} prints a Date argument in that pattern. The CryptoValidate _start value opens an HTML
	 * table with its header row, each _line value adds one row, and _stop closes the table, so
	 * they must be emitted in that order.
	 */
	private Object[][] contents = { 
			{ "Error", "Ошибка" },
			{ "Notification", "Предупреждение" },
			{ "Information", "Информация" },
			{ "Confirmation", "Подтверждение" },

			{"TextAttach.NAME_TXT", "Текстовое сообщение: {0}"},

			{"JavaMailHelper.ProcessExceptionMsg", "Невозможно подключиться к серверу {0} порт {1}"},

			{"ChooseOrgDlg.TITLE", "Выбор адресатов документа"},

			{"DeleteDoc.WANNA_DEL_DOC_NOREVIVAL", "Вы действительно хотите удалить выделенный(ые) документ(ы)\n без возможности восстановления?" },
			{"DeleteDoc.confirmation", "Подтверждение" },
			{"DeleteDoc.ARE_U_WANNA_DEL_THE_DOC", "Вы действительно хотите удалить выделенный(ые) документ(ы)?"},
			{"DeleteDoc.ERR_DEL", "Невозможно удалить документ типа \"{0}\", \nтак как он открыт на редактирование."},
			{"MoveDoc.ERR_MOVE_PERMISSIONS", "Нет прав на перемещение документа" },
			{"MoveDoc.ERR_STATE_MOVE", "Статус документа запрещает перенос" },

			{ "PrintHandler.ASK_ONE", "Документ заблокирован!\nПродолжить печать?" },
			{ "PrintHandler.ASK", "Один или более документы заблокированы!\nПродолжить печать?" },
			{ "PrintHandler.DLG_TITLE", "Печать документов" },
			{ "PrintHandler.ERR_MSG", "Ошибка при печати документов:" },
			{ "PrintHandler.ERR_MSG_ONE", "Ошибка при печати документа:" },
			{ "PrintHandler.ERR_FRM", "Отсутствует форма печати для данного типа документов:\n \" {0} \"" },
			{ "PrintHandler.WAIT", "Подождите, пожалуйста. Идёт печать документа" },
			{"PrintHandler.LINKED_PRINT_MSG", " Печать связанных документов" },
			{"PrintHandler.DOC", "Документ" },

			{ "CopyHandler.DLG_TITLE", "Копирование документов" },
			{ "CopyHandler.LOCK_TITLE", "{0} !\nПродолжить копирование?" },
			{ "CopyHandler.DOC_OK_MSG", "Копирование документов завершено" },
			{ "CopyHandler.ERR_MSG", "Ошибка при копировании документов:" },
			{ "CopyHandler.ASK", "Один или более документы заблокированы!\nПродолжить копирование?" },

			{ "CheckHandler.ASK", "Один или более документы заблокированы!\nПродолжить проверку?" },
			{ "CheckHandler.DOCS_OK", "Документы проверки прошли" },
			{ "CheckHandler.DOC_OK", "Документ проверки прошёл" },
			{ "CheckHandler.TITLE", "Проверка документов" },
			{ "CheckHandler.ERROR", "Ошибка при проверке документов:" },
			{ "CheckHandler.NO_CHECK", "Для данного типа документов нет проверок" },
			{ "CheckHandler.ClassNotFound", "Класс проверки не найден!" },

			{ "MoveImpl.MOVE_MSG", "Ошибки при переносе документов" },
			{ "MoveImpl.LABEL", "Операция:" },
			{ "MoveImpl.MOVE_TITLE", " Перенос документов" },
			{ "MoveImpl.DEL_TITLE", "Удаление документов" },
			{ "MoveImpl.DEL_MSG", "Ошибки при удалении документов" },

			{"DocPropertyDlg.ATTRIB", "Атрибуты"},
			{"DocPropertyDlg.ADDRESS", "Адресаты"},
			{"DocPropertyDlg.NAME", "Наименование:"},
			{"DocPropertyDlg.OWNER", "Владелец:"},

			{"DocPropertyHandler.LOCK_MSG", "Один или более документов заблокированы! \nИзменения не будут актуальны!"},
			{"DocPropertyHandler.DLG_TITLE", "Свойства документа"},
			{"DocPropertyHandler.ERR_SAVE", "Ошибка при сохранении свойств"},
			{"DocPropertyHandler.ERR_MSG", "Ошибка при открытии документа(ов):"},
			{"DocPropertyHandler.INFO_TITLE", "Информация"},

			{"ERR_MOVESTATE", "Статус документа запрещает изменение адресата"},

			{"SMLHandler.WARNING_MSG", "Предупреждение"},

			{"HandlerUIFactory.INFO_DESC", "Операция"},
			{"HandlerUIFactory.WAIT_MSG", "Подождите, пожалуйста. Идёт"},

			{ "EMail.Init", "Инициализация отправки по EMail..." },

			{"MainSMLSessionListener.sessionSaverAsk", "Предыдущий сеанс работы был завершен неудачно!\nОткрыть документы, которые остались заблокированными с прошлого сеанса?"},
			{"MainSMLSessionListener.sessionFailed", "Сбой в работе Сервера блокировок и сообщений!\nПодробности смотреть в логе."},

			{"DocumentFactory.no_rights_to_delete", "Нет прав на удаление документа"},

			{ "DocFieldType.error_setValueSQL", "Ошибка преобразования типа Field.Type {0} в SQL.Type {1}" },
			{ "DocFieldType.error_setNullSQL", "Ошибка установки нулевого поля типа Field.Type {0} в SQL.Type {1}" },
			{ "DocType.error_read_descriptor", "Ошибка чтения описания типа: {0} - {1}" },
			{ "DocType.error_read_virtual_fields", "Ошибка чтения описания виртуальных полей типа: {0} - {1}" },

			{ "DocType.error_read_doctypes", "Ошибка чтения типов документов из БД:" },
			{ "Repository.DocTypeByIDNotFound", "Тип документа {0} не найден" },
			{ "Repository.DocTypeByNameNotFound", "Тип документа {0} не найден" },
			{ "Repository.ContentByIDNotFound", "Содержимое документа {0} не найдено" },
			{ "Repository.ContentByNameNotFound", "Содержимое {0} документа {1} не найдено" },
			{ "Repository.ContentByFieldSetNotFound", "Набор полей {0} документа {1} не используется" },
			{ "Repository.FieldSetByIDNotFound", "Набор полей {0} не найден" },
			{ "Repository.FieldSetByNameNotFound", "Набор полей {0} документа {1} не найдена" },
			{ "Repository.FieldByIDNotFound", "Поле {0} не найдено" },
			{ "Repository.FieldByNameNotFound", "Поле {0} в наборе {1} содержимого {2} документа {3} не найдено" },
			{ "Repository.ConstraintByIDNotFound", "Ограничение {0} не найдено" },
			{ "Repository.ConstraintByNameNotFound", "Ограничение {0} таблицы {1} документа {2} не найдено" },
			{ "Repository.PrimaryKeyNotFound", "Таблица {0} документа {1} не имеет основного ключа" },
			{ "Repository.ForeignKeyNotFound", "Таблица {0} документа {1} не имеет связанного ключа с таблицей {2}" },
			{ "Repository.VFieldByNameNotFound", "Виртуальное поле {0} не найдено" },
			{ "Repository.VFieldIsNotDescribed", "Виртуальное поле {0} документа {1} не имеет описания" },

			{ "DocContentView.TableNotFound", "В документе нет таблицы {0}" },

			{ "AbstractTable.IllegalRowIndex", "Неправильный номер строки <{0}>" },
			{ "AbstractTable.errorMountFilter", "Нельзя устанавливать фильтр на нефильтрованную таблицу" },
			{ "AbstractTable.errorCreateFilter", "Ошибка создания фильтра из мастер таблицы. Будет создан пустой фильтр." },
			{ "AbstractTable.errorAddRow", "Ошибка добавления строки таблицы: {0}" },

			{"IncDictionaryUpgradePanel.borderTitle", "Параметры частичной рассылки"},
			{"IncDictionaryUpgradePanel.title1",  "Справочник с информацией о рассылке"},
			{"IncDictionaryUpgradePanel.combo1ToolTip", "Список справочников"},
			{"IncDictionaryUpgradePanel.title2",  "(должен содержать поле с системным именем корреспондента)"},
			{"IncDictionaryUpgradePanel.combo2ToolTip", "Выбор поля с системным именем корреспондента"},
			{"IncDictionaryUpgradePanel.correspondentSystemName", "Поле с системным именем корреспондента"},
			{"IncDictionaryUpgradePanel.referenceBook", "Справочник"},

			{"MainFrame.AppLoadError", "Ошибка при загрузке приложения: "},
			{"MainFrame.SignListError", "Ошибка при установке списка ключей подписи: "},
			{"MainFrame.DocTypeListError", "Ошибка при установке списка доступных документов: "},
			{"MainFrame.FolderTreeError", "Ошибка при установке обновленного дерева папок: "},
			{"MainFrame.AppExitError", "Ошибка при регистрации выхода из программы: "},
			{"MainFrame.DBCloseError", "Ошибка при закрытии БД: "},
			{"MainFrame.SMLCloseError", "Ошибка при отключении от менеджера блокировок: "},
			{"MainFrame.CURRENT_STATUS_TOOLTIP", "Текущее состояние программы"},

			{"ResultPanel.StartSearchMessage", "Подождите пожалуйста, \nидет поиск..."},
			{"ResultPanel.StartSearchTitle", "Поиск документов"},
			{"ResultPanel.EmptySearchResultMessage", "Не найдено документов, соответствующих запросу."},
			{"ResultPanel.SearchResultTitle", "Результаты поиска"},
			{"ResultPanel.ProgressLine.Tooltip", "Текущее состояние"},
			{"ResultPanel.Search", "Поиск..."},
			
			{"ProgressInfo.Loaded", "Загружено {0} из {1}"},

			{"DefaultImportAction.ActionTitle", "Импорт из файла"},
			{"DefaultImportAction.ActionTooltip", "Импортировать документы"},
			{"DefaultImportAction.DoneMessage", "Импорт завершён"},
			{"DefaultImportAction.FileChooserMessage", "Выберите импортируемый файл(ы)"},
			{"DefaultImportAction.FileChooserTitle", "Выберите файл для импорта"},
			{"DefaultImportAction.ProgressMessage", "Импортируются документы..."},
			{"DefaultImportAction.ProgressResult", "Импортировано документов: {0}"},
			{"DefaultImportAction.ProgressTitle", "Импорт документов"},

			{"AdvancedUniqueFileName.FileChooserMessage", "Не указан тип файла!"},
			
			{"CryptoValidate.NoBegining", "<br><font color=green>\t- с ненаступившей датой использования: {0}</font>"},
			{"CryptoValidate.BeFinished", "<br><font color=red>\t- с просроченной датой использования: {0}</font>"},
			{"CryptoValidate.IsLocked", "<br><font color=blue>\t- блокированных: {0}</font>"},
			{"CryptoValidate.NoUsed", "<br><font color=gray>\t- не используемых:  {0}</font>"},

			{"CryptoValidate.SengKeyBeLocked_start", "<p>Следующие ключи подписи скоро будут заблокированы"
					+ "<table border=\"1\"><tr><th>Дата</th><th>Ключ</th></tr>"},
			{"CryptoValidate.SengKeyBeLocked_stop", "</table>"},
			{"CryptoValidate.SengKeyBeLocked_line", "<tr><td>{0,date,dd.MM.yyyy HH:mm}</td><td>{1}</td></tr>"},

			{"CryptoValidate.CryptoKeyBeLocked_start", "<p>Следующие ключи шифрования скоро будут заблокированы"
					+ "<table border=\"1\"><tr><th>Дата</th><th>Ключ</th></tr>"},
			{"CryptoValidate.CryptoKeyBeLocked_stop", "</table>"},
			{"CryptoValidate.CryptoKeyBeLocked_line", "<tr><td>{0,date,dd.MM.yyyy HH:mm}</td><td>{1}</td></tr>"},

			{"DialogCallbackHandler.unsupportedMessageType", "Unsupported message type: "},
			{"DialogCallbackHandler.unrecognizedCallback", "Unrecognized Callback"},
			{"AttributesPoolImpl.notFoundOrgId", "Не удалось прочитать объект ''Организация создатель'' ({0}) для данного документа {1}!"},
			
			{"StorageView.MaxDocBatchError", "Ошибка настройки: AsyncDocGatherer.MaxDocBatch= {0}! Используем значение по-умолчанию: {1}"},

			{"DocView.documentTab", "Документ"},
			{"DocView.attachTab", "Вложения"},
			{"DocView.linkTab", "Связи"},
			{"DocView.signTab", "Подписи"},
			{"DocView.attributesTab", "Атрибуты"},
			{"DocView.correspondentsTab", "Адресаты"},
			{"AttachPanel.SINGLE_DELETE_ATTACH", "Удалить выбранное вложение?"},
			{"AttachPanel.MULTI_DELETE_ATTACH", "Удалить выбранные вложения?"},
			{"DefaultSMLPackedAction.ERR_BEGIN_PACKED_ACTION", "Ошибка SML: Не удалось начать групповое действие."},
			{"DefaultSMLPackedAction.ERR_END_PACKED_ACTION", "Ошибка SML: Не удалось завершить групповое действие."},
			{"RusMailException.messagePattern", "Ошибка обмена с почтовым сервером {0} порт {1}"},
			{"JavaMailAccessContext.OutMsgPattern", "Отправка сообщения {0} из {1}"},
			{"JavaMailAccessContext.InMsgPattern", "Получение сообщений для {0}"},
			{"JavaMailAccessContext.PasswordEmptyErrMsg", "Не задан пароль для авторизации на почтовом сервере"},
			{"JavaMailAccessContext.ConnectMsg", "Соединение с почтовым сервером..."},
			{"JavaMailAccessContext.ReceiveConfirmation", "Обновление состояния полученности файлов..."},
			{"JavaMailAccessContext.ReceiveDocList", "Получение файлов..."},
			{"JavaMailAccessContext.ErrorSendFileMsg", "Ошибка отправки файлов для {0}"},
			{"SMLManager.ERR_CHECK_DOC_LOCK", "Ошибка SML: Не удалось проверить блокировку документа."},
			{"SMLManager.ERR_FINDER_BLOCK_DOC", "Ошибка SML: Не удалось блокировать документы пользователя. Документы недоступны."},
			{"SMLManager.ERR_FINDER_BLOCK_USER", "Ошибка SML: Не удалось блокировать пользователя. Пользователи недоступны."},
			{"SMLManager.ERR_FIND_REGISTERED_USERS", "Ошибка SML: Не удалось получить список зарегистрированных пользователей."},
			{"SMLManager.ERR_LOCK_DOC", "Ошибка SML: Не удалось заблокировать документ!"},
			{"SMLManager.ERR_LOCK_DOCS", "Ошибка SML: Не удалось заблокировать группу документов!"},
			{"SMLManager.ERR_PREBLOCK_DOCS", "Ошибка SML: Не удалось обработать прежде блокированные документы."},
			{"SMLManager.ERR_PUBLISH_MESSAGE", "Ошибка SML: Не удалось опубликовать сообщение."},
			{"SMLManager.ERR_REGISTER_BLOCK_DOC", "Ошибка SML: Не удалось блокировать документы пользователя."},
			{"SMLManager.ERR_REGISTER_BLOCK_USER", "Ошибка SML: Не удалось блокировать пользователя."},
			{"SMLManager.ERR_REGISTER_USER", "Ошибка SML: Не удалось зарегистрировать пользователя, пользователь уже зарегистрирован в сети!"},
			{"SMLManager.ERR_REGISTER_USERS", "Ошибка SML: Не удалось получить список зарегистрированных пользователей."},
			{"SMLManager.ERR_SET_MESSAGE_LISTENER", "Ошибка SML: Не удалось установить слушателя сообщений."},
			{"SMLManager.ERR_SQLFIND", "Ошибка SML: Не удалось получить SQL пользователя."},
			{"SMLManager.ERR_SYSTEM_INIT", "Ошибка SML: He удалось полностью инициализировать систему блокировок."},
			{"SMLManager.ERR_SYSTEM_INIT_NAME", "Ошибка SML: He удалось инициализировать систему блокировок. Cервер не найден!"},
			{"SMLManager.ERR_UNLOCK_DOC", "Ошибка SML: Не удалось разблокировать документ!"},
			{"SMLManager.ERR_UNREGISTER_USER", "Ошибка SML: Не удалось разрегистрировать пользователя."},
			{"SMLManager.isAnyDocLockedByDiffUser", "Ошибка SML: не удалось проверить в списке документ на принадлежность другому пользователю."},
			{"SMLManager.isDocLockedByDiffUser", "Ошибка SML: не удалось проверить принадлежность документа другому пользователю."},
			{"SMLCookieFileLockedException.ERR", "Ошибка SML: На данном \"проекте\" уже запущен пользователь с именем {0} !"},
			{"ShowTextMessage.Action", "Отправить"},
			{"ShowTextMessage.ERR", "Ошибка при публикации сообщения"},
			{"ShowTextMessage.ERR_2500", "Сообщение не опубликовано!\n Длина сообщения превышает 2500 символов."},
			{"ShowTextMessage.ERR_EMPTY", "Сообщение не может быть пустым!"},
			{"ShowTextMessage.ERR_TITLE", "Ошибка"},
			{"ShowTextMessageFrame.AllUSER", "Всем пользователям:"},
			{"ShowTextMessageFrame.Outcome", " Исходящее сообщение"},
			{"ShowTextMessageFrame.SaveHistory", "Сохранить историю"},
			{"ShowTextMessageFrame.WHOUSER", " Кому"},
			{"ShowTextMessageFrame.exit", "Выход"},
			{"ShowTextMessageFrame.history", " История"},
			{"ShowTextMessageSetting.TITLE", "Сообщение ({0})"},
			{"JTextAreaListElement.Income", "[{0,date,dd.MM.yyy HH:mm:ss}] >> от : {1}\n {2}\n"},
			{"JTextAreaListElement.OutcomeTitle", "[{0,date,dd.MM.yyy HH:mm:ss}] << кому : {1}\n {2}\n"},
			{"SaveHistoryButtonListener.SAVE", "Сохранение"},
			{"SaveHistoryButtonListener.TITLE", "Предупреждение"},
			{"SaveHistoryButtonListener.extName", "Текстовый файл"},
			{"SaveHistoryButtonListener.msg", "Сохранить историю?"},
			{"DoHistorySaver.SAVEHistory", "Сохранение истории"}			
    };

    /**
     * ListResourceBundle calls this when it first builds its lookup, the first time a key is
     * looked up or the keys are listed, and copies the rows into its own map; changes made to the
     * array after that are not seen by getString.
     */
    @Override
    protected Object[][] getContents() {
      // Returns the instance's own array rather than a copy, so a caller of this protected method
      // can alter the rows; since the field is not static, each bundle instance holds a separate
      // array.
      return contents;
    }
}
