/*
 * Generic callback whose single void method receives one value of type T.
 */
package com.briverix.android.util.functional;

/**
 * 有一个参数Lambda表达式。
 */
public interface OneParameterExpression<T> {
    void action(T param);
}
