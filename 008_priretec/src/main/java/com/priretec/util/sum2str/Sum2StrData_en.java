/*
 * English data, inheriting every entry of the default bundle unchanged.
 */
package com.priretec.util.sum2str;

public class Sum2StrData_en extends Sum2StrData
{
}
