/*
 * Declares three transaction detail kinds; the constants carry no extra data.
 */
package net.briverix.amber;

public enum TransactionDetailType {
    EXPENDITURE,
    INCOME,
    WITHDRAWL;

}
