/*
 * Callback with one void method, so a lambda or method reference can implement it.
 */
package com.briverix.android.util.functional;

/**
 * 无参数Lambda表达式。
 */
public interface LambdaExpression {
    void action();
}
