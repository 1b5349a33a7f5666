/*
 * Immutable data for one row of the sub award list.
 */
package sgt.o8app.ui.bank.sub

data class SubAward(val date: String, val award: String, val iconUrl: String, val distribute: Boolean)
