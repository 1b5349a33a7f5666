/*
 * Interface over type parameters F1–F4 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func4<F1, F2, F3, F4, R> : BaseFunc<R>
