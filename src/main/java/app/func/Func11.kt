/*
 * Interface over type parameters F1–F11 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func11<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, R> : BaseFunc<R>
