/*
 * Orders File objects by their path strings, compared alphabetically without regard to case.
 */
package com.priretec.util;

import java.io.File;
import java.util.Comparator;

/**
 *  FileName Comparator
 */
public class FileComparator implements Comparator {

    public int compare (Object o1, Object o2) {
        return ((File) o1).getPath ().compareToIgnoreCase (((File) o2).getPath ());
    }
}
