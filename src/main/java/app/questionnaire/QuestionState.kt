/*
 * Keeps questionnaire progress in companion-object fields shared across the whole process. The
 * phase takes one of four QuestionPhase values, coded 0 to 3.
 */
package app.questionnaire

/**
 * アンケートの状態を保持する静的変数。
 */
class QuestionState {

  companion object {
    var questionNo: Int = 0
    var correctCount: Int = 0
    var wrongCount: Int = 0
    var skipCount: Int = 0
    var pointTotal: Int = 0
    var resultLevel: Int = 0

    val history: MutableList<String> = mutableListOf<String>()

    var phase: QuestionPhase = QuestionPhase.StartQuestion
  }

  enum class QuestionPhase (private val code: Int) {
    StartQuestion(0),
    InQuestion(1),
    EndQuestion(2),
    ResultQuestion(3)
  }
}
