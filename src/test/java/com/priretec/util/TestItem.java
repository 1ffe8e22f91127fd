package com.priretec.util;

import com.priretec.util.db.annotation.RegItemDefinition;

/** A stored object registered by annotation (queries TestItem.* in base/test-queries.xml). */
@RegItemDefinition(queryPrefix = "TestItem", useCache = false)
public class TestItem extends DBMSObject {
    String name;
    int amount;
    boolean active;
    transient String notStored;
}
