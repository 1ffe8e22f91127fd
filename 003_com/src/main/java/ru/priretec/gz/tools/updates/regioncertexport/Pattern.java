/*
 * Describes one export pattern: a type (common or personal), an owner level, a correspondent
 * level, a file name, and content filled in later. The constructor validates its arguments, and
 * equals and hashCode use only the type and both levels. Two patterns that differ only in file or
 * content are therefore equal and collapse into one key in hash-based collections.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

class Pattern {

	public static final int COMMON_TYPE   = 0;
	public static final int PERSONAL_TYPE = 1;

	private int type;
	private int ownerLevel;
	private int correspondentLevel;
	private String file;
	/**
	 * Null until setContent is called, which PatternsLoaderStint does when the PATTERN element
	 * closes.
	 */
	private String content;

	/**
	 * Null type, null or empty file and negative levels throw IllegalArgumentException in that
	 * order; only after these checks does parseType reject an unknown type string.
	 */
	public Pattern(String type, int ownerLevel, int correspondentLevel, String file) {
		if(type == null) {
			throw new IllegalArgumentException("type is null");
		}

		if(file == null || file.length() == 0) {
			throw new IllegalArgumentException("illegal file name ");
		}

		if(ownerLevel < 0) {
			throw new IllegalArgumentException("ownerLevel < 0");
		}

		if(correspondentLevel < 0) {
			throw new IllegalArgumentException("correspondentLevel < 0");
		}

		this.type = parseType(type);
		this.ownerLevel = ownerLevel;
		this.correspondentLevel = correspondentLevel;
		this.file = file;
    }

	public int getType() {
    	return type;
    }

	public int getOwnerLevel() {
    	return ownerLevel;
    }

	public int getCorrespondentLevel() {
    	return correspondentLevel;
    }

	public String getFile() {
    	return file;
    }

    public String getContent() {
    	return content;
    }

    public void setContent(String content) {
    	this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
        	return true;
        }
        if(o == null || getClass() != o.getClass()) {
        	return false;
        }

        Pattern pattern = (Pattern)o;

        return type == pattern.type && ownerLevel == pattern.ownerLevel && correspondentLevel == pattern.correspondentLevel;
    }

    @Override
    public int hashCode() {
        int result;
        result = type;
        // For example type 1, owner level 2, correspondent level 3 gives (1 * 29 + 2) * 29 + 3 =
        // 902.
        result = 29 * result + ownerLevel;
        result = 29 * result + correspondentLevel;
        return result;
    }

    @Override
    public String toString() {
        // For example "1-2-3" for a personal pattern with levels 2 and 3.
        return type + "-" + ownerLevel + "-" + correspondentLevel;
    }

	/**
	 * Only the exact lower-case strings "common" and "personal" are accepted; any other value
	 * throws RuntimeException.
	 */
	private int parseType(String type) {
		if("common".equals(type)) {
			return COMMON_TYPE;
		} else if("personal".equals(type)) {
			return PERSONAL_TYPE;
		} else {
			throw new RuntimeException("unknown pattern type: " + type);
		}
	}
}
