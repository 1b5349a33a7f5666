/*
 * Interface over type parameters F1–F9 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func9<F1, F2, F3, F4, F5, F6, F7, F8, F9, R> : BaseFunc<R>
