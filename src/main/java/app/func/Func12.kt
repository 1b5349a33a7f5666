/*
 * Interface over type parameters F1–F12 and R; extends BaseFunc<R>, adding no members.
 */
package app.func

import core.BaseFunc

interface Func12<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, R> : BaseFunc<R>
