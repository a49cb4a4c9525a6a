package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

/**
 * The graphs as the editions with the list/graph tabs and the bottom bar open them (the exam menu,
 * the graph tab of ExamDataDisp): the same screen as ExamGraphDisp, whose list tab leads back to
 * ExamDataDisp.
 */
class ExamGraphDispList : ExamGraphDisp()
