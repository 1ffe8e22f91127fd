/*
 * Supplies the Russian texts for SML error keys. ListResourceBundle looks them up by key when the
 * ru locale is chosen. Each key is prefixed with the class that reports it: mostly SMLManager,
 * plus SMLPackedAction and SMLCookieFileLockedException. SMLCookieFileLockedException reads its
 * entry through Messages.getString and passes the current user's name as the argument.
 */
package com.priretec.courier.sml.j2ee;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {

	/**
	 * Each row is a key and its text. Under ListResourceBundle a null key or value fails when the
	 * bundle is first loaded, and a repeated key is simply replaced by the later row.
	 * ERR_REGISTER_USERS and ERR_FIND_REGISTERED_USERS share one text. The last entry holds a {0}
	 * placeholder, which is filled with the user name passed by SMLCookieFileLockedException, so
	 * its message reads with that name in place of {0}. New keys must match the strings the
	 * reporting classes pass in.
	 */
	private Object[][] contents = {
	    {"SMLManager.ERR_REGISTER_BLOCK_USER", "Ошибка SML: Не удалось блокировать пользователя."},
	    {"SMLManager.ERR_FINDER_BLOCK_USER", "Ошибка SML: Не удалось блокировать пользователя. Пользователи недоступны."},
	    {"SMLManager.ERR_REGISTER_BLOCK_DOC", "Ошибка SML: Не удалось блокировать документы пользователя."},
	    {"SMLManager.ERR_FINDER_BLOCK_DOC", "Ошибка SML: Не удалось блокировать документы пользователя. Документы недоступны."},
	    {"SMLManager.ERR_REGISTER_USERS", "Ошибка SML: Не удалось получить список зарегистрированных пользователей."},
	    {"SMLManager.ERR_PREBLOCK_DOCS", "Ошибка SML: Не удалось обработать прежде блокированные документы."},
	    {"SMLManager.ERR_SETUP_INIT", "Ошибка SML: He удалось найти конфигурационные файлы."},
	    {"SMLManager.ERR_LOCK_DOC", "Ошибка SML: Не удалось заблокировать документ!"},
	    {"SMLManager.ERR_UNLOCK_DOC", "Ошибка SML: Не удалось разблокировать документ!"},
	    {"SMLManager.ERR_SET_MESSAGE_LISTENER", "Ошибка SML: Не удалось установить слушателя сообщений."},
	    {"SMLManager.ERR_PUBLISH_MESSAGE", "Ошибка SML: Не удалось опубликовать сообщение."},
	    {"SMLManager.ERR_REGISTER_USER", "Ошибка SML: Не удалось зарегистрировать пользователя, пользователь уже зарегистрирован в сети!"},
	    {"SMLManager.ERR_UNREGISTER_USER", "Ошибка SML: Не удалось разрегистрировать пользователя."},
	    {"SMLManager.ERR_CREATE_TOPIC", "Ошибка SML: Не удалось создать очередь сообщений."},
	    {"SMLManager.ERR_FIND_REGISTERED_USERS", "Ошибка SML: Не удалось получить список зарегистрированных пользователей."},
	    {"SMLManager.ERR_CHECK_DOC_LOCK", "Ошибка SML: Не удалось проверить блокировку документа."},
	    {"SMLManager.ERR_SQLFIND", "Ошибка SML: Не удалось получить SQL пользователя."},
	    {"SMLManager.ERR_SYSTEM_INIT_NAME", "Ошибка SML: He удалось инициализировать систему блокировок. Cервер не найден!"},
	    {"SMLManager.ERR_SYSTEM_INIT", "Ошибка SML: He удалось полностью инициализировать систему блокировок."},
	    {"SMLManager.isOperationLockedByDiffUser", "Ошибка SML: Операция выполняется другим пользователем"},
	    {"SMLManager.getOperationInfoByOpType", "Ошибка SML: He удалось получить наименование операции"},
	    {"SMLManager.isAnyDocLockedByDiffUser", "Ошибка SML: не удалось проверить в списке документ на принадлежность другому пользователю."},
	    {"SMLManager.ERR_REGISTER_BLOCK_OPERATION", "Ошибка SML: не удалось заблокировать операцию"},
	    {"SMLManager.ERR_UNREGISTER_BLOCK_OPERATION", "Ошибка SML: не удалось разблокировать операцию"},
	    {"SMLManager.isDocLockedByDiffUser", "Ошибка SML: не удалось проверить принадлежность документа другому пользователю."},
	    {"SMLManager.ERR_LOCK_DOCS", "Ошибка SML: Не удалось заблокировать группу документов!"},
	    {"SMLManager.ERR_UNLOCK_DOCS", "Ошибка SML: Не удалось разблокировать группу документов!"},
	    
	    {"SMLPackedAction.ERR_BEGIN_PACKED_ACTION", "Ошибка SML: не удалось начать пакетную обработку."},
	    {"SMLPackedAction.ERR_END_PACKED_ACTION", "Ошибка SML: не удалось закончить пакетную обработку."},

	    {"SMLManager.ERR_LOCK_COUNTER", "Ошибка SML: не удалось заблокировать счетчик."},
	    {"SMLManager.ERR_UNLOCK_COUNTER", "Ошибка SML: не удалось разблокировать счетчик."},
	    
	    {"SMLCookieFileLockedException.ERR", "Ошибка SML: На данном \"проекте\" уже запущен пользователь с именем {0} !"}
	};

	/**
	 * ListResourceBundle calls this when it builds its lookup table. It returns the instance's own
	 * array, not a copy, so the rows above are the whole set of texts this bundle can supply.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

}
