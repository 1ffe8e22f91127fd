/*
 * A fill section that, besides the field and destination children of a field set, accepts relation
 * and slave tags and builds RecordRelation and RecordSlave children for them.
 */
package com.priretec.courier.ext.tools.dictionary;

class Record extends SetFields {
	Record () {
		super();
	}

    @Override
	public Tuning getChildTuning(String tagName) {
		Tuning child = super.getChildTuning(tagName);
		if (child == null) {
			if (tagName.equalsIgnoreCase(TAG_RALATION))
				child = new RecordRelation();
			else if (tagName.equalsIgnoreCase(TAG_SLAVE)) {
				child = new RecordSlave();
			}
		}
		return child;
	}
}
