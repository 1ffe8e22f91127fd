package com.priretec.courier.exchange;

import com.priretec.courier.doc.DocType;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Общий интерфейс, определяющий предметную
 * область импортных и экспортных интерфейсов
 */
public interface IExchangeSystem {

    /**
     * Конфигурует систему обмена, согласно
     * xml дескриптору.
     */
    void init(final Element element, String classPath) throws Exception;

    /**
     * Избирательно исключает
     * системы по определенному типу
     */
    boolean isAplicableFor(List<DocType> typeList);
}
