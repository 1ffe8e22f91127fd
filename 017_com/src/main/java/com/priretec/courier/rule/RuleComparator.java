package com.priretec.courier.rule;

import com.priretec.util.DescriptorDB;

import java.util.Collection;

/**
 * RuleComparator - класс для сравнения правил между собой.
 *
 */
public class RuleComparator {
    /**
     * Две правила пересекаются друг с другом.
     * @param ruleFirst первое правило (расширяемое дочерним првилом).
     * @param ruleSecond второе правило (находится в иерархии выше, чем первое).
     * @return true, если пересекаются.
     */
    public boolean intersection(final IRuleInfo ruleFirst, final IRuleInfo ruleSecond) {
        // A null field on either side matches anything. Two rules intersect when every pair set on
        // both sides is equal; e.g. a null docType against any docType still matches.
        return compare(ruleFirst.getDocType(), ruleSecond.getDocType())
               && compare(ruleFirst.getFolderBefore(), ruleSecond.getFolderBefore())
               && compare(ruleFirst.getFolderAfter(), ruleSecond.getFolderAfter())
               && compare(ruleFirst.getStateBefore(), ruleSecond.getStateBefore())
               && compare(ruleFirst.getStateAfter(), ruleSecond.getStateAfter());
    }

    /**
     * Сравнение двух обеъектов по равенству. Если любой из них = null, то true, иначе equals.
     * @param first первый.
     * @param second второй.
     * @return true, если пересекаются.
     */
    private boolean compare(final DescriptorDB first, final DescriptorDB second) {
        return first == null || second == null || first.equals(second);
    }

    /**
     * Сравнение двух обеъектов по равенству. Если первый = null, то значит -бесконечность (т.е. любой второй лучше).
     * @param first первый.
     * @param second второй.
     * @return -1, 0, 1 аналогично стандартному compare.
     */
    private int compareTo(final DescriptorDB first, final DescriptorDB second) {
        // Only null-ness counts here. Both set or both null give 0, whatever the values.
        if (first == null && second != null) return -1;
        if (first != null && second == null) return 1;
        return 0;
    }

    /**
     * Сравнение двух объектов относительно фильтра: сначала по совпадению заданности с фильтром, затем между собой.
     * @param first первый.
     * @param second второй.
     * @param filter значение фильтра.
     * @return -1, 0, 1 аналогично стандартному compare.
     */
    private int compareTo(final DescriptorDB first, final DescriptorDB second, final DescriptorDB filter) {
        // Each side is first ranked against the filter, and the higher rank wins. On a tie, a set
        // value beats null. Example: filter docType set, first set, second null gives 0 against
        // -1, so the result is 1.
        int resultFirst = compareTo(first, filter);
        int resultSecond = compareTo(second, filter);
        return resultFirst == resultSecond ? compareTo(first, second) : resultFirst < resultSecond ? -1 : 1;
    }

    /**
     * Сравнение двух объектов коллекции по максимальному правилу по отношению к объекту из заданного фильтра.
     * <br/>Если фильтр не задан, то его параметры бесконечные и он будет больше по отношению к ruleSecond.
     * <br/>Если ruleSecond = null, то значит он максимально удовлетворяющий или он есть первый.
     * @param ruleFirst первый.
     * @param ruleSecond второй.
     * @param filter фильтр.
     * @return true, если первый лучший из 2.
     */
    private boolean maxAvailableToFilter(final IRuleInfo ruleFirst, final IRuleInfo ruleSecond,
    		                             final IRuleInfo filter) {
        // Any candidate beats no current maximum.
        if (ruleSecond == null) return true;
        // Without a filter the current maximum is kept, so the first element of the collection is
        // returned.
        if (filter == null) return false;
        if (!intersection(ruleFirst, filter)) return false; // не пересекается, нечего разбирать
        if (!intersection(ruleSecond, filter)) return true; // т.к. ruleSecond не пересек, то ruleFirst точно лучший

        // Priority order is docType, then folderBefore, then stateBefore. The after-fields count
        // only when the filter sets them.
        int result = compareTo(ruleFirst.getDocType(), ruleSecond.getDocType(), filter.getDocType());
        if (result == 0)
            result = compareTo(ruleFirst.getFolderBefore(), ruleSecond.getFolderBefore(), filter.getFolderBefore());
        if (result == 0)
            result = compareTo(ruleFirst.getStateBefore(), ruleSecond.getStateBefore(), filter.getStateBefore());
        if (result == 0 && filter.getFolderAfter() != null)
            result = compareTo(ruleFirst.getFolderAfter(), ruleSecond.getFolderAfter(), filter.getFolderAfter());
        if (result == 0 && filter.getStateAfter() != null)
            result = compareTo(ruleFirst.getStateAfter(), ruleSecond.getStateAfter(), filter.getStateAfter());
        // A tie keeps the current maximum, so the earliest of equal rules wins.
        return result > 0;
    }

    /**
     * Поиск максимально удовлетворяющего правила к фильтру.
     * <br/>Т.е. returned maxRule будет продолжение правила filter, а нижестоящий только пересечением и не более того.
     * <br/>Если ничего не найдено, то вернется null.
     * @param ruleInfoCollection коллекция правил.
     * @param filter фильтр.
     * @param <T> все типы, расширяющие тип интерфейса.
     * @return максимально удовлетворяющее правило к фильтру.
     */
    public <T extends IRuleInfo> T findMaxAvailableToFilter(final Collection<T> ruleInfoCollection,
                                                            final IRuleInfo filter) {
        T max = null;
        for (T rule : ruleInfoCollection) {
            // The first element is taken unconditionally as the starting maximum. An empty
            // collection gives null.
            if (max == null || maxAvailableToFilter(rule, max, filter))
               max = rule;
        }
        return max;
    }
}
