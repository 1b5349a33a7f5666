/*
 * Interface over type parameters F1–F8 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func8<F1, F2, F3, F4, F5, F6, F7, F8, R> : BaseFunc<R>
