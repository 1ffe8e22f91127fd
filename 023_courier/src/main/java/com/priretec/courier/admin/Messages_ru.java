/*
 * Russian message bundle for the administrator module, looked up by key through the standard
 * ResourceBundle mechanism. Entries with {0} and {1} are patterns whose arguments the caller fills
 * in. The keys with the UserRouteView_ prefix group the texts for that view.
 */
package com.priretec.courier.admin;

import java.util.ListResourceBundle;

/**
 * Русификация сообщений
 */
public class Messages_ru extends ListResourceBundle{

    /**
     * Pairs of key and text; ListResourceBundle reads this table when it first needs it.
     */
    private Object[][] contents = {

        {"Error", "Ошибка"},
        {"OWNED_DOCS_PATTERN", "В папках данной организации {0} {1}.\n" + "Для удаления организации необходимо удалить эти документы"},
        {"BELONG_DOCS_PATTERN", "Данной организации {0} {1}.\n" + "Для удаления организации необходимо удалить эти документы."},
        {"OWNED_RULES_PATTERN", "Невозможно удалить организацию: {0}.\nПрежде нужно удалить операции, назначенные для папок этой организации."},
        {"OWNED_GROUPS_PATTERN", "Невозможно удалить организацию: {0}.\nПрежде нужно удалить использование этой организации в закладке "
                + "''Группы''."},
        {"OWNED_USER_PATTERN", "Невозможно удалить организацию: {0}.\nДля пользователя {1} это единственно-доступная организация.\nУ каждого "
                + "пользователя должен быть доступ хотя бы к одной организации."},
        {"NO_LOCENSE", "Число лицензий не определено."},
        {"LICENSES_NUMBER_EXCEEDED", "Превышено число лицензий ({0}) ."},
        {"LINK_TYPE_IN_USE", "Данный тип связи используется в документах.\n" + "Когда удалятся связи данного типа или связанные\n" + "им документы, можно будет удалить данный тип."},
        {"NEW_LIST", "Новый список"},
        {"HAVE_ASSIGNED_DOC_TYPES", "Данный список назначен некоторым типам документов.\n" + "Для удаления списка необходимо назначить этим типам другой список."},
        {"ROUTE_IN_USE", "Данный обработчик документов используется в операциях.\n" + "Сначала необходимо убрать его из правил обработки документов в операциях."},
        {"TITLE_IN_USE", "Данная операция обрабатывает ряд документов.\n" + "Для удаления операции надо удалить правила обработки документов."},
        {"USER_TOOLTIP", "Пользователи"},
        {"DOCTYPE_TOOLTIP", "Типы документов"},
        {"ORG_TOOLTIP", "Корреспонденты"},
        {"UserRouteView_ADD_DOC_TYPE", "Добавление типа документа"},
        {"UserRouteView_ADD_EXTERNAL_ORG", "Добавление корреспондента"},
        {"UserRouteView_ADD_FOR_DOC_TYPE", "Добавить для типа"},
        {"UserRouteView_ADD_FOR_DOC_TYPE_TOOLTIP", "Добавить для типа документа"},
        {"UserRouteView_ERROR_ADD_DOC_TYPES", "Ошибка при добавлении типов документов"},
        {"UserRouteView_ERROR_ADD_ROUTE", "Ошибка получения маршрута"},
        {"UserRouteView_ERROR_GET_DOC_TYPE_LIST", "Ошибка получения списка типов документов"},
        {"UserRouteView_NO_DOC_TYPE_SELECTED", "Необходимо выбрать тип документа!"},
        {"UserRouteView_NO_USER_SELECTED", "Необходимо выбрать пользователя!"},
        {"UserRouteView_QUERY_TITLE", "Запрос"},
        {"UserRouteView_SELECT_DOC_TYPE", "Выберите тип документа"},

    };

    /**
     * Returns the field itself rather than a copy.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
