package com.priretec.courier.filter.compare;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.filter.IComparator;

import java.util.Date;

public class ValueComparatorFactory
{
    /**
     * The comparators hold no state, so each one is shared by all callers.
     */
    private static final IValueComparator DEFAULT_VALUE_COMPARATOR= new DefaultValueComparator();
    private static final IValueComparator USER_VALUE_COMPARATOR= new UserValueComparator();
    private static final IValueComparator ORG_VALUE_COMPARATOR= new OrgValueComparator();
    private static final IValueComparator DOC_STATE_VALUE_COMPARATOR= new DocStateValueComparator();
    private static final IValueComparator DATE_VALUE_COMPARATOR= new DateValueComparator();
    private static final IValueComparator BOOLEAN_VALUE_COMPARATOR= new BooleanValueComparator();
    private static final IValueComparator DOC_TYPE_VALUE_COMPARATOR= new DocTypeValueComparator();
    private static final IValueComparator COMPARABLE_VALUE_COMPARATOR= new ComparableValueComparator();
    private static final IValueComparator INCLUDE_COMPARATOR = new IncludeComparator();
    private static final IValueComparator EQUALS_IGNORE_CASE_COMPARATOR = new EqualsIgnoreCaseComparator();
    private static final IValueComparator INCLUDE_IGNORE_CASE_COMPARATOR = new IncludeIgnoreCaseComparator();

    private static final ValueComparatorFactory INSTANCE= new ValueComparatorFactory();

    /**
     * Get the singleton instance of the factory
     *
     * @return Singleton instance of the factory
     */
    public static ValueComparatorFactory getInstance()
    {
        return INSTANCE;
    }

    //*************************************************************
    // End static entries
    //*************************************************************

    /**
     *  Prevent instance creation
     */
    private ValueComparatorFactory()
    {
    }

    /**
     * Get a value comparator according to the value's type and the pattern match condition.
     *
     * The object is compared by condition first as string. If the condition does not
     * indicate that the string comparison is to be used, the method tries to resolve
     * the object's type for non-string related comparison
     *
     * @param value   The value to be compared
     * @param condition the pattern match condition; 2 includes, 3 exact ignoring case, 4 includes ignoring case
     * @return The value comparator, never null
     */
    public IValueComparator getComparator(Object value, int condition)
    {
        // String conditions take precedence. With condition 2, 3 or 4, even a Date or User value
        // is compared by its toString.
        IValueComparator result= getStringComparator(condition);

        // Any other condition falls back to choosing a comparator by the value's type.
        if (result==null)
        {
            result= getNonStringComparator(value);
        }
        return result;
    }

    /**
     * Returns null for conditions other than 2, 3 and 4, which tells the caller to use type-based
     * selection.
     */
    private IValueComparator getStringComparator(int condition)
    {
    	IValueComparator result= null;

    	switch (condition)
    	{
		case IComparator.INCLUDE:
			result= INCLUDE_COMPARATOR;
			break;
		case IComparator.EQUALS_IGNORE_CASE:
			result= EQUALS_IGNORE_CASE_COMPARATOR;
			break;
		case IComparator.INCLUDE_IGNORE_CASE:
			result= INCLUDE_IGNORE_CASE_COMPARATOR;
			break;
		default:
			break;
		}

    	return result;
    }

    /**
     * Order matters: Date and Boolean implement Comparable, so they must be tested before the
     * Comparable branch, or they would lose their dedicated comparators.
     */
    private IValueComparator getNonStringComparator(Object value)
    {
        IValueComparator result= null;

        if (value instanceof User)
        {
            result= USER_VALUE_COMPARATOR;
        }
        else if (value instanceof Org)
        {
            result= ORG_VALUE_COMPARATOR;
        }
        else if (value instanceof DocState)
        {
            result= DOC_STATE_VALUE_COMPARATOR;
        }
        else if (value instanceof Date)
        {
            result= DATE_VALUE_COMPARATOR;
        }
        else if (value instanceof Boolean)
        {
            result= BOOLEAN_VALUE_COMPARATOR;
        }
        else if (value instanceof DocType)
        {
            result= DOC_TYPE_VALUE_COMPARATOR;
        }
        else if (value instanceof Comparable)
        {
            result= COMPARABLE_VALUE_COMPARATOR;
        }
        else
        {
            // A null value fails every instanceof test and lands here, so it matches everything.
            result= DEFAULT_VALUE_COMPARATOR;
        }

        return result;
    }
}
