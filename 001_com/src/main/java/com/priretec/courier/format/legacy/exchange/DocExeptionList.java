/*
 * Counts how many times each packet ID has been asked about, keeping the counts in a static map
 * created on first use.
 */
package com.priretec.courier.format.legacy.exchange;

import java.util.HashMap;
import java.util.Map;

public class DocExeptionList {
    private static Map<String, Integer> processCount;

    /**
     * Returns the count from before this call, then stores it plus one. For packet "P", the first
     * call returns 0 and the second returns 1.
     */
    public static int getProcessCount(String packetID){
        int count = 0;
        if(processCount == null)
            processCount = new HashMap<String, Integer>();
        if(processCount.containsKey(packetID))
            count = processCount.get(packetID);
        processCount.put(packetID, count + 1);
        return count;
    }
}
