package com.priretec.courier.update.tasks.jaxb;

/**
 * One dictRow element of a dictionary entry.
 */
public class DictRow
{
}
