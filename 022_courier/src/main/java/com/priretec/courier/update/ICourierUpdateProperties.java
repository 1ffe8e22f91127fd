package com.priretec.courier.update;

import com.priretec.rupdate.pd.project.IUpdateProperties;

/**
 * Свойства окружения: выполнение обновлений.
 * 
 * @see com.priretec.rupdate.pd.project.IUpdateProperties
 */
public interface ICourierUpdateProperties extends IUpdateProperties {
    /** Ключи свойств окружения:
     * <table border="1">
     * <thead><tr height="25"><th style="text-align:center" colspan="2">Ключи свойств
     * окружения</th></tr></thead>
     *
     * <tbody>
     * <tr height="20"><td style="text-align:center" colspan="2">
     *  Upgrade</td></tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_CONFIG</td>
     * <td>путь к файлу конфигурации обновлений</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_DIR</td>
     * <td>путь к директории обновлений</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_BACK_UP</td>
     * <td>путь к директории резервного копирования приложения</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_DELETESUCCESSFUL</td>
     * <td>1- удалять директорию обновления в случае успешного выполнения, иначе оставлять</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_MOVE_TO_EXECUTED</td>
     * <td>1- перемещать успешно установленные обновления, иначе удалять</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_LOGFILE</td>
     * <td>путь к файлу журнала обновлений</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_SHOWUPGRADEINFO</td>
     * <td>1- выводить подробную информацию об обновлениях</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_ZIPPATTERN</td>
     * <td>шаблон имени zip-файла для проверки</td>
     * </tr>
     *
     * <tr>
     * <td>UPGRADE_PATH_DATE_FORMAT</td>
     * <td>формат даты для имени обновленной копии системы</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_UPGRADE_EXCLUDE_NAMES</td>
     * <td>файлы или директории, которые следует исключить из процесса обновления</td>
     * </tr>
     *
     * <tr height="20"><td style="text-align:center" colspan="2">
     *  Courier</td></tr>
     *
     * <tr>
     * <td>KEY_PROJECT_COURIER_CONFIG</td>
     * <td>путь к файлу конфигурации курьера</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_PROJECT_COURIER_DIR</td>
     * <td>путь к директории курьера</td>
     * </tr>
     *
     * <tr>
     * <td>KEY_PROJECT_COURIER_DATABASE</td>
     * <td>путь к базе данных курьера</td>
     * </tr>
     * </tbody>
     * </table>
     */

    public static final String KEY_UPGRADE_CONFIG = "Upgrade.config";
    /**
     * Keys are case-sensitive Properties names.
     */
    public static final String KEY_UPGRADE_DIR = "Upgrade.dir";
    public static final String KEY_UPGRADE_BACK_UP = "Upgrade.backup.dir";
    /**
     * Per the table, 1 moves installed upgrades and any other value deletes them.
     */
    public static final String KEY_UPGRADE_MOVE_TO_EXECUTED = "Upgrade.moveToExecuted";
    public static final String KEY_UPGRADE_DELETE_SUCCESSFUL = "Upgrade.deleteSuccessful";
    /**
     * Differs from KEY_UPGRADE_DELETE_SUCCESSFUL only by the capital D, so the two are separate
     * keys.
     */
    @Deprecated
    public static final String KEY_UPGRADE_DELETESUCCESSFUL = "Upgrade.DeleteSuccessful";
    public static final String KEY_UPGRADE_LOGFILE = "Upgrade.LogFile";
    public static final String KEY_UPGRADE_SHOWUPGRADEINFO = "Upgrade.showUpgradeInfo";
    /**
     * Zip names are checked against this pattern.
     */
    public static final String KEY_UPGRADE_ZIPPATTERN = "Upgrade.zipPattern";
    public static final String KEY_UPGRADE_EXCLUDE_NAMES = "Upgrade.excludeNames";
    /**
     * Newer spelling of the key below; both name separate properties.
     */
    public static final String UPGRADE_PATH_DATE_FORMAT = "Upgrade.pathDateFormat";
    @Deprecated
    public static final String UPGRATE_PATH_DATE_FORMAT = "Upgrate.pathDateFormat";
    /**
     * The courier.* keys point at the courier installation, apart from the Upgrade.* settings.
     */
    public static final String KEY_PROJECT_COURIER_CONFIG = "courier.config";
    public static final String KEY_PROJECT_COURIER_DIR = "courier.dir";
    public static final String KEY_PROJECT_COURIER_DATABASE = "courier.database";
}
