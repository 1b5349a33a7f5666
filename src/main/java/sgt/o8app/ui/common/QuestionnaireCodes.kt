/*
 * Read-only map holding one code under the key "questionnaire".
 */
package sgt.o8app.ui.common

object QuestionnaireCodes {
    private val questionnaireCodes = mapOf("questionnaire" to 3)

    fun getQuestionnaireCodes() = questionnaireCodes
}
