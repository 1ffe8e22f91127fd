package com.priretec.rupdate.pd.project;

/**
 * Represents a location within a file.
 *
 */
public class Location {

    private String fileName;

    private int lineNumber;

    private int columnNumber;

    /** Convenience constant for an instance with no location. */
    public static final Location UNKNOWN_LOCATION = new Location();

    /** Creates a new instance with an empty filename and zero line/column. */
    private Location() {
        // A null file name makes toString return an empty string whatever the line and column are,
        // which is what UNKNOWN_LOCATION prints.
        this(null, 0, 0);
    }

    /**
     * Creates a new instance with the given filename and zero line/column.
     * @param fileName the name of the file.
     */
    public Location(String fileName) {
        this(fileName, 0, 0);
    }

    /**
     * Creates a new instance with the given filename and line/column values.
     * @param fileName the name of the file.
     * @param lineNumber the line number.
     * @param columnNumber the column number.
     */
    public Location(String fileName, int lineNumber, int columnNumber) {
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }


    /**
     * @return the location in the form "fileName: lineNumber : columnNumber".
     * A line or column number of zero is left out.
     * If fileName is null, an empty string is returned.
     */
    @Override
    public String toString() {
        // Zero numbers are treated as absent. Example: ("upd.xml", 12, 5) gives "upd.xml: 12 : 5",
        // and ("upd.xml", 0, 5) gives "upd.xml: 5".
        StringBuilder msg = new StringBuilder(fileName != null ? fileName : "");
        if (fileName != null && lineNumber != 0) {
            msg.append(": " + lineNumber + " ");
        }
        if (fileName != null && columnNumber != 0) {
            msg.append(": " + columnNumber);
        }
        return msg.toString();
    }
}
