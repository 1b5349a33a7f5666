package core

/**
 * Base of the FuncN function types in app.func: R is the result of their invoke.
 */
interface BaseFunc<R>
