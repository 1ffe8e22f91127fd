/*
 * Orders Integers ascending by int value, so TimeTable can sort and binary-search its schedule
 * arrays.
 */
package com.priretec.util.cron;

import java.util.Comparator;

class IntegerComparator implements Comparator<Integer> {

    public int compare(Integer f, Integer s) {
        if (f.intValue() < s.intValue()) {
            return -1;
        }
        return (f.intValue() == s.intValue()) ? 0 : 1;
    }
}
