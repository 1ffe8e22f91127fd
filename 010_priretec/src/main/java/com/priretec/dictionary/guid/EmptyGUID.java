package com.priretec.dictionary.guid;

/**
 * Package-private alias of com.priretec.guid.EmptyGUID that adds no members.
 */
class EmptyGUID extends com.priretec.guid.EmptyGUID {

}
