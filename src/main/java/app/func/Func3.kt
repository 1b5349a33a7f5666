/*
 * Extends BaseFunc<R> with an invoke operator that takes F1, F2 and F3 values and returns R, so
 * instances are called as f(a, b, c).
 */
package app.func

import core.BaseFunc

interface Func3<F1, F2, F3, R> : BaseFunc<R> {
  operator fun invoke(f1: F1, f2: F2, f3: F3): R
}
