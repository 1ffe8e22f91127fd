package com.priretec.dictionary.guid;

/**
 * Exposes com.priretec.guid.CounterGUID under the dictionary package without adding members.
 */
public class CounterGUID extends com.priretec.guid.CounterGUID {

}
