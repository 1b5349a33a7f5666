/*
 * Interface over type parameters F1–F5 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func5<F1, F2, F3, F4, F5, R> : BaseFunc<R>
