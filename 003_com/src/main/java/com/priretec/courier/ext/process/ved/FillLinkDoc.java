package com.priretec.courier.ext.process.ved;

/**
 * Заполнение связанного документа значениями текущего документа.<br> 
 */
public class FillLinkDoc extends com.priretec.courier.ext.process.FillLinkDoc{
}
