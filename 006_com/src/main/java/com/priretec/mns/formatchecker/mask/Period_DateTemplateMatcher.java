/*
 * Implements ITemplateMatcher with an empty body, adding no fields or methods of its own.
 */
package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.ITemplateMatcher;

public class Period_DateTemplateMatcher implements ITemplateMatcher {
}
