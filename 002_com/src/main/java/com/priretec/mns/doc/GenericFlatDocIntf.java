package com.priretec.mns.doc;

/**
 * Документ в плоском формате "ИмяПоля:значение" (см. GenericFlatDocument).
 */
public interface GenericFlatDocIntf {
}
