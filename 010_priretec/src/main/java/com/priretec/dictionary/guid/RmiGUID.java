package com.priretec.dictionary.guid;

/**
 * Exposes com.priretec.guid.RmiGUID under the dictionary package without adding members.
 */
public class RmiGUID extends com.priretec.guid.RmiGUID {

}
