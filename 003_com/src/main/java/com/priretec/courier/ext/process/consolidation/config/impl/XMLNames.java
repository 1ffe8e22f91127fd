/*
 * Local names of the elements and attributes the configuration reader recognizes in the schema
 * namespace. ReaderHandler compares the three specification tags ignoring case and all other names
 * exactly.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

interface XMLNames {
	final static String TAG_DEFAULTALIACES = "defaultAliaces";
	final static String TAG_ALIASESBYORG = "aliasesByOrg";
	final static String ATTR_ALIASESBYORG_ORG = "org";

	final static String TAG_FOLDERALIASE = "folder";
	final static String ATTR_FOLDERALISE_ALIASE = "aliase";
	/**
	 * Read from the XML Schema instance namespace as xsi:type; the reader acts only on the values
	 * FolderType and FolderPath.
	 */
	final static String ATTR_FOLDERALISE_CLASS = "type";
	final static String ATTR_FOLDERALISE_PATH = "folderPath";
	final static String ATTR_FOLDERALISE_FOLDERTYPE = "folderType";
	
	final static String TAG_PROCESS = "process";
	final static String ATTR_PROCESS_NAME = "name";
	
	final static String TAG_MOVE_CURRENT = "move";
	final static String TAG_MOVE_COPY = "copy";
	final static String TAG_MOVE_OLD = "old";
	final static String TAG_MOVE_SPECIFICATION_CURENT = "moveSpecification";
	final static String TAG_MOVE_SPECIFICATION_COPY = "copySpecification";
	final static String TAG_MOVE_SPECIFICATION_OLD = "oldSpecification";
	final static String ATTR_MOVE_FOLDER = "folder";
	final static String ATTR_MOVE_STATE = "state";
	
	final static String TAG_SCRIPT = "script-oapi";
}
