package com.priretec.courier.dictview;

import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.action.IActionAccess;

/**
 * Доступ к колонкам таблицы для режима
 * редактирования справочника.
 */
public interface IDictEditActionAccess
    extends IActionAccess
{
    /**
     * Возвращает колонку по системному имени.
     * 
     * @param systemColumnName системное имя колонки
     * @return ссылка на колонку таблицы
     */
    public abstract TableColumn getTableColumnByName(String systemColumnName);
    
}
