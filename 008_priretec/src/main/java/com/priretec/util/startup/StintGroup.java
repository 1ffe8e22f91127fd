/*
 * Runs child stints one after another as a single stint whose stage count is the sum of theirs.
 * Each added child gets this group as its listener, so child stage reports come back through
 * nextStage and are shifted past the stages of children already finished.
 */
package com.priretec.util.startup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StintGroup extends AbstractStint {
    private List stints = new ArrayList();
    private transient int stageCount;

    public void addStint(IStint stint) {
        stint.addStintListener(this);
        stints.add(stint);
    }

    public void cleanup() {
        Iterator i = stints.iterator();
        while (i.hasNext())
            ((IStint) i.next()).removeStintListener(this);
        stints.clear();
    }

    public int totalStages() {
        int n = 0;
        Iterator i = stints.iterator();
        while (i.hasNext())
            n += ((IStint) i.next()).totalStages();
        return n;
    }

    public void execute() throws Exception {
        stageCount = 0;
        Iterator i = stints.iterator();
        while (i.hasNext()) {
            IStint stint = (IStint) i.next();
            stint.execute();
            // With children of 2 and 1 stages, the second child's stage 0 is reported as 2.
            stageCount += stint.totalStages();
        }
    }

    public void nextStage(String desc, int n) {
        super.nextStage(desc, stageCount + n);
    }
}
