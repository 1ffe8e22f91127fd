/*
 * A plain HashMap subtype with no members of its own.
 */
package com.priretec.courier.action.docedit.proc;

import java.util.HashMap;

public class DictionaryMap extends HashMap
{

}
