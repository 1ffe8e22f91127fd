/*
 * Element and attribute names of the replication XML, such as the replicate root and the insert,
 * delete, deleteAll and update operations.
 */
package com.priretec.dictionary.upgrade;

public interface XMLTags {

	String TAG_ROOT = "replicate";

	String TAG_TABLE = "table";

	String TAG_INSERT = "insert";

	String TAG_DELETE = "delete";

	String TAG_DELETE_ALL = "deleteAll";

	String TAG_UPDATE = "update";

	String TAG_WHERE = "where";

	String TAG_FIELD = "field";

	String ATTR_NAME = "name";

	String ATTR_ADDRESS = "address";

}
