package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.ITemplateMatcher;

/** Сопоставление адреса с шаблоном */
public class AddressTemplateMatcher implements ITemplateMatcher {
}
