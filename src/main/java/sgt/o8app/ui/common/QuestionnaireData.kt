/*
 * Four constants with no fields or behavior of their own.
 */
package sgt.o8app.ui.common

enum class QuestionnaireData {
    TEL,
    TITLE,
    MSG1,
    MSG2
}
