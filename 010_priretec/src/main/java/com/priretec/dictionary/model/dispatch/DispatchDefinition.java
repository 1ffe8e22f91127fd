/*
 * Describes how changes to a table are sent out: to every correspondent, or only to addressees
 * listed in a dispatch table, subject to a validate function. The dispatch table is stored by
 * system name and resolved lazily through DictRegistry. The addressee column and the validate
 * function live not here but in a lazily created CorrespondentDispatchFilter and
 * TableModifyEventChecker, and the JAXB-annotated getters expose them for XML mapping.
 */
package com.priretec.dictionary.model.dispatch;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.dispatch.validate.CompositeANDOperator;
import com.priretec.dictionary.model.dispatch.validate.CompositeOROperator;
import com.priretec.dictionary.model.dispatch.validate.EqualOperator;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;
import com.priretec.dictionary.model.dispatch.validate.UnEqualOperator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Инфо по рассылке измененной таблицы его подписчикам.<br />
 * Задаются таблица рассылки, колонка таблицы-источника, в которой указан получатель рассылки, и условие рассылки.
 */
public class DispatchDefinition {

    /**
     * Defaults to true, so a fresh definition has no dispatch table, addressee column or validate
     * function.
     */
    private boolean sendToAllCorrespondents = true;
    private String dispatchTableName;
    /**
     * Cache for getDispatchTable; reset whenever the name changes through setDispatchTableName.
     */
    private Table cachedDispatchTable;
    private CorrespondentDispatchFilter collectionFilter;
    private TableModifyEventChecker properEventChecker;

    @XmlAttribute
    public boolean isSendToAllCorrespondents() {
        return sendToAllCorrespondents;
    }

    public void setSendToAllCorrespondents(boolean sendToAllCorrespondents) {
        this.sendToAllCorrespondents = sendToAllCorrespondents;

        // Only turning the flag on clears the other settings; turning it off keeps whatever is
        // set. The getters create the filter and checker if needed.
        if (this.sendToAllCorrespondents == true) {
            setDispatchTableName(null);
            getCollectionFilter().setAddresseeColumn(null);
            getProperEventChecker().setValidateFunction(null);
        }
    }

    @XmlTransient
    public Table getDispatchTable() {
        // Looks the table up once by name; while the registry returns null the lookup repeats on
        // each call, and with no name the result is null.
        if (cachedDispatchTable == null && dispatchTableName != null) {
            cachedDispatchTable = DictRegistry.getInstance().getTableByName(dispatchTableName);
        }
        return cachedDispatchTable;
    }

    /**
     * Sets name and cache together, so no registry lookup follows.
     */
    public void setDispatchTable(Table dispatchTable) {
        this.dispatchTableName = dispatchTable.getSystemName();
        cachedDispatchTable = dispatchTable;
    }

    @XmlAttribute
    public String getDispatchTableName() {
        return dispatchTableName;
    }

    public void setDispatchTableName(String tableSystemName) {
        dispatchTableName = tableSystemName;
        cachedDispatchTable = null;
    }

    /**
     * Delegates to the collection filter, so the addressee column is stored only there and
     * setAddresseeColumn fills the same object.
     */
    @XmlElement(name = "addresseeColumn")
    public TableColumn getAddresseeColumn() {
        return getCollectionFilter().getAddresseeColumn();
    }

    public void setAddresseeColumn(TableColumn addresseeColumn) {
        getCollectionFilter().setAddresseeColumn(addresseeColumn);
    }

    public void setIValidateFunction(IValidateFunction validateFunction) {
        getProperEventChecker().setValidateFunction(validateFunction);
    }

    /**
     * Each element name maps to one validate function class, so the XML can hold any of the four
     * operator types in this position.
     */
    @XmlElements({
        @XmlElement(name = "CompositeOROperator", type = CompositeOROperator.class),
        @XmlElement(name = "CompositeANDOperator", type = CompositeANDOperator.class),
        @XmlElement(name = "EqualOperator", type = EqualOperator.class),
        @XmlElement(name = "UnEqualOperator", type = UnEqualOperator.class)
                })
    public IValidateFunction getIValidateFunction() {
        return getProperEventChecker().getValidateFunction();
    }

    /**
     * Created on first use, so callers and setSendToAllCorrespondents always get a checker to work
     * with.
     */
    public TableModifyEventChecker getProperEventChecker() {
	  if (properEventChecker == null) {
	      properEventChecker = new TableModifyEventChecker();
	  }
	  return properEventChecker;
    }

   public CorrespondentDispatchFilter getCollectionFilter() {
	  if (collectionFilter == null) {
	      collectionFilter = new CorrespondentDispatchFilter();
	  }
	  return collectionFilter;
    }

    void setCollectionFilter(CorrespondentDispatchFilter collectionFilter) {
	  this.collectionFilter = collectionFilter;
    }

    void setProperEventChecker(TableModifyEventChecker properEventChecker) {
        this.properEventChecker = properEventChecker;
    }
}
