package com.priretec.mns.formatchecker.intf;

/**
 * Интерфейс сопоставления с шаблоном
 */
public interface ITemplateMatcher {
}
