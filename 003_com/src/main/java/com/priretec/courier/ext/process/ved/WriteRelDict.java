/*
 * Reuses the shared WriteRelDict process unchanged within this package.
 */
package com.priretec.courier.ext.process.ved;

@SuppressWarnings("serial")
public class WriteRelDict extends com.priretec.courier.ext.process.WriteRelDict
{
}
