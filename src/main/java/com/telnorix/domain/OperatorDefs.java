/*
 * Integer codes for rule-based comparisons, in a time-window group and an operator group. The two
 * groups' values overlap, so a value alone does not tell which group it belongs to.
 */
package com.telnorix.domain;

/**
* This interface defines operators for doing rule based comparision
*/
public interface OperatorDefs
{
    /**
     * Within each group, values run from 0 with no gaps.
     */
    public static final int ANYTIME = 0;
    public static final int IN_THE_LAST1 = 1;
    public static final int IN_THE_LAST7 = 2;
    public static final int IN_THE_LAST30 = 3;
    public static final int IN_THE_LAST60 = 4;

    public static final int OPERATOR_EQ = 0;
    /**
     * Negated forms of contains, starts-with and ends-with each get their own code rather than a
     * flag.
     */
    public static final int OPERATOR_NE = 1;
    public static final int OPERATOR_LT = 2;
    public static final int OPERATOR_LE = 3;
    public static final int OPERATOR_GT = 4;
    public static final int OPERATOR_GE = 5;
    public static final int OPERATOR_CONTAINS = 6;
    public static final int OPERATOR_NOT_CONTAINS = 7;
    public static final int OPERATOR_STARTS_WITH = 8;
    public static final int OPERATOR_ENDS_WITH = 9;
    public static final int OPERATOR_NOT_STARTS_WITH = 10;
    public static final int OPERATOR_NOT_ENDS_WITH = 11;
    public static final int OPERATOR_ANY = 12;
    public static final int OPERATOR_UNDEFINED = 13;
}
