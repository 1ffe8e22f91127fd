package com.priretec.courier.app;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.view.model.ILocalOrgHolder;
import com.priretec.courier.view.model.IModuleHolder;

import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Сценарий для контроля и вывода картотеки для организации
 */
public interface IOrgDataManageService {

    /**
     * Вернуть список актуальных модулей
     * @param list  Список организаций.
     * @return  Список модулей.
     */
    List<IModuleHolder> getModules(List<LocalOrg> list);
    /**
     * Возвращает выбранное организацию
     * @return  Выбранная организация.
     */
    ILocalOrgHolder getSelectedLocalOrgHolder();
    /**
     * Sets the holder later returned by getSelectedLocalOrgHolder.
     */
    void setSelectedLocalOrgHolder(ILocalOrgHolder localOrgHolder);

    /**
     * Признак применимости для организации.
     * @param localOrg  Организация.
     * @param docType  Тип документа.
     * @return  Применимость.
     */
    boolean isAplicableFor(LocalOrg localOrg, String docType);

    /**
     * Признак применимости типа документа для организации.
     * @param localOrg   Организация.
     * @param docType  Тип документа.
     * @return   Применимость.
     */
    boolean isAplicableFor(LocalOrg localOrg, DocType docType);

    /**
     * Returns the filters that apply to the given organisation.
     */
    List<AbstractFilter> getFiltersFor(LocalOrg org);

    boolean isAplicableFor(String exchangeSystemName);

    boolean isAplicableFor(DocType docType);

    Map<ImageIcon, String> getIconModuls();

    String getModuleNameStr(String moduleName);
}
