/*
 * Holds a named, per-organisation list of archive groupings, plus the static registry of every
 * grouping the archive offers. The four period groupings are registered from coarse to fine, and
 * each list passed to setGrouping is reordered so those periods stand together in that order. A
 * clone gets its own grouping list, and the default set is built once while the class initialises.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.LocalOrg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupingSet implements Cloneable {

    /**
     * Keyed by system ID; insertion order keeps the four periods first, then document type, state,
     * owner and creating organisation.
     */
    private static Map grpAvail = new LinkedHashMap();
    /**
     * Canonical period order, year to day, used by checkPeriodOrder.
     */
    private static List periodObjects = new ArrayList();

    static ByArchPeriod BY_YEAR = new ByYearArchPeriod();
    static ByArchPeriod BY_MONTH = new ByMonthArchPeriod();
    static ByArchPeriod BY_WEEK = new ByWeekArchPeriod();
    static ByArchPeriod BY_DAY = new ByDayArchPeriod();

    public final static String VERSION = "1.1";
    static {
        periodObjects.add(BY_YEAR);
        periodObjects.add(BY_MONTH);
        periodObjects.add(BY_WEEK);
        periodObjects.add(BY_DAY);

        grpAvail.put(BY_YEAR.getSystemID(), BY_YEAR);
        grpAvail.put(BY_MONTH.getSystemID(), BY_MONTH);
        grpAvail.put(BY_WEEK.getSystemID(), BY_WEEK);
        grpAvail.put(BY_DAY.getSystemID(), BY_DAY);

        Grouping grouping = new ByDocType();
        grpAvail.put(grouping.getSystemID(), grouping);

        grouping = new ByDocState();
        grpAvail.put(grouping.getSystemID(), grouping);

        grouping = new ByOwner();
        grpAvail.put(grouping.getSystemID(), grouping);
        
        grouping = new ByOrgCreated();
        grpAvail.put(grouping.getSystemID(), grouping);

    }

    /**
     * Группировка по умолчанию: по году, для текущей организации
     */
    public final static GroupingSet DEFAULT_GROUPING_SET = createDefaultGroupingSet();

    /**
     * Runs during class initialisation after the static block, so BY_YEAR is already set; a
     * current local organisation must exist at that moment.
     */
    private static GroupingSet createDefaultGroupingSet() {
        GroupingSet result = new GroupingSet();
        List groupingsList = new ArrayList(1);
        groupingsList.add(0, BY_YEAR);
        result.setGrouping(groupingsList);
        result.setName("Группировка по умолчанию (год)");
        result.setOrgName(LocalOrg.getCurrentOrg().getSystemName());
        return result;
    }

    public static List getAvailableGrouping() {
        // Returns a copy, so callers cannot change the registry, unlike getAvailableGroupingMap,
        // which returns the live map.
        return new ArrayList(grpAvail.values());
    }

    static Map getAvailableGroupingMap() {
        return grpAvail;
    }

    
    private String name;
    private String orgName;
    private List grouping;

    public GroupingSet() {
    }

    /**
     * Stores the list as given, without the period reordering done by setGrouping.
     */
    public GroupingSet(String name, List groupingList) {
        this.name = name;
        this.orgName = LocalOrg.getCurrentOrg().getSystemName();
        this.grouping = groupingList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String toString() {
        return getName();
    }

    public List getGrouping() {
        return new ArrayList(grouping);
    }

    public void setGrouping(List groupingList) {
        grouping = checkPeriodOrder(groupingList);
    }

    public Grouping getGroupingAt(int index) {
        return (Grouping) grouping.get(index);
    }

    // Собирает периоды подряд (год, месяц, неделя, день) на месте первого из них
    private List checkPeriodOrder(List groupingList) {
        // Periods present in the list, gathered in canonical order rather than list order.
        List periodList = new ArrayList();
        Iterator it = periodObjects.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            int i = groupingList.indexOf(obj);
            if (i != -1)
                periodList.add(obj);
        }

        if (periodList.size() > 0) {
            // Position of the coarsest period found, not of whichever period comes first. Example:
            // [type, DAY, owner, YEAR] gives periodList [YEAR, DAY] and j = 3; after removal the
            // list is [type, owner] of size 2, so the periods are appended: [type, owner, YEAR,
            // DAY]. For [YEAR, type, DAY], j = 0 and the result is [YEAR, DAY, type].
            int j = groupingList.indexOf(periodList.get(0));
            // Changes the caller's list in place, so that list must be modifiable.
            groupingList.removeAll(periodList);
            // After removal j can exceed the shortened list, where addAll(j, ...) would throw, so
            // the periods go to the end instead.
            if (j > groupingList.size())
                groupingList.addAll(periodList);
            else
                groupingList.addAll(j, periodList);
        }
        return new ArrayList(groupingList);
    }

    /**
     * Копия получает собственный список группировок
     */
    protected Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the grouping list; setGrouping with a fresh copy gives the clone
        // its own.
        Object result = super.clone();
        ((GroupingSet) result).setGrouping(getGrouping());
        return result;
    }

    public boolean equals(Object anotherObject) {
        boolean result = false;
        if ((anotherObject != null) && (anotherObject instanceof GroupingSet)) {
            GroupingSet anotherGroupingSet = (GroupingSet) anotherObject;
            // Order is ignored: sets match when names and organisation names are equal and this
            // set contains every grouping of the other.
            result = toString().equals(anotherGroupingSet.toString()) &&
                    getOrgName().equals(anotherGroupingSet.getOrgName()) &&
                    getGrouping().containsAll(anotherGroupingSet.getGrouping());
        }
        return result;
    }
}
