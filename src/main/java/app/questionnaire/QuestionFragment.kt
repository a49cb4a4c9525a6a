/*
 * Runs a questionnaire that shows one question at a time. When the view is created, it reads
 * question lines from a locale-dependent asset file into QuestionState.history, clears stored
 * answers and shows question 1 on a start layout. The start, next and back buttons move
 * QuestionState.questionNo through the list. Each forward step stores the checked answer number
 * and its score in AnswerDatabase, and each backward step restores the stored choice. Buttons and
 * radios are locked during a move and unlocked 350 ms later from a worker thread, while
 * QuestionState.phase decides which of three layouts is visible and the last question's result
 * button hands over to ResultFragment.
 */
package app.questionnaire

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * 気持ちチェック（問診）に関するViewを制御するクラス
 *
 */
class QuestionFragment : Fragment() {

    // 次の問題へ進むボタン
    private lateinit var btnNext: Button
    // 戻るボタン
    private lateinit var btnBack: TextView
    // 問診を初めるボタン
    private lateinit var btnStart: Button
    // 問診終了時の戻るボタン
    private lateinit var btnEndBack: Button
    // 結果確認へ移動するボタン
    private lateinit var btnEndResult: Button

    // 回答選択ボタン1
    private lateinit var rdoChk1: RadioButton
    // 回答選択ボタン2
    private lateinit var rdoChk2: RadioButton
    // 回答選択ボタン3
    private lateinit var rdoChk3: RadioButton
    // 回答選択ボタン4
    private lateinit var rdoChk4: RadioButton

    // フラグメント作成時の処理
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * viewを生成
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(LayoutIds.fragment_question, container, false)
    }

    /**
     * 初期設定
     * (onViewCreated後)
     */
    override fun onStart() {
        // Listeners are attached here because the lateinit button fields are only assigned by
        // initialize in onViewCreated, which runs first; touching them earlier throws
        // UninitializedPropertyAccessException.
        super.onStart()
        // 次へボタンを押下したとき
        btnNext.setOnClickListener { onNextClicked(it) }
        //「戻る」ボタンを押下したとき
        btnBack.setOnClickListener { onBackClicked(it) }
        //「スタート」ボタンを押下したとき
        btnStart.setOnClickListener { onStartClicked(it) }
        //最後ボタンを押下したとき
        btnEndBack.setOnClickListener { onEndBackClicked(it) }
        //結果を見るボタンを押下したとき
        btnEndResult.setOnClickListener { onEndResultClicked(it) }
    }

    /**
     * Viewの初期化
     * （onStart前）
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initialize rereads the question asset and resets all shared state, so each new view of
        // this fragment starts the questionnaire over from question 1 with no stored answers.
        super.onViewCreated(view, savedInstanceState)

        // 初期状態で実行したい処理を記述
        initialize(view)
    }

    /**
     * 次へボタンを押下した時
     *
     * @param view
     */
    private fun onNextClicked(view: View) {
        // 問診中以外のときなにもしない
        if (QuestionState.phase != QuestionState.QuestionPhase.InQuestion) {
            // Clicks are ignored while the start or end layout is showing; only the InQuestion
            // phase may advance through this button.
            return
        }

        // 回答を保存し、次の問題を表示
        saveAnswerAndAdvance()
        // 問診状態により、レイアウトの表示を更新
        updateLayoutVisibility()
    }

    /**
     * 戻るボタンを押下したとき
     *
     * @param view
     */
    private fun onBackClicked(view: View) {
        // 問題数が0のとき、または1問目のときは画面を終了
        if (QuestionState.correctCount < 1 || QuestionState.questionNo <= 1) {
            // With no questions loaded, or on question 1, there is nothing to go back through, so
            // the screen closes.
            requireActivity().finish()
            return
        }

        // 問診画面の1つ戻るボタンを押したときの処理
        lockAndGoBack()
        // lockAndGoBack lowers questionNo and may switch the phase to StartQuestion on reaching 1,
        // so the layouts are refreshed afterwards.
        updateLayoutVisibility()
    }

    /**
     * 問診スタートボタンを押したとき
     *
     * @param view
     */
    private fun onStartClicked(view: View) {
        // The phase changes to InQuestion before saveAnswerAndAdvance, which may in turn set
        // EndQuestion at once when the list holds exactly two questions.
        if (QuestionState.phase != QuestionState.QuestionPhase.StartQuestion) {
            return
        }

        // 問診を開始したので、問診中に変更
        QuestionState.phase = QuestionState.QuestionPhase.InQuestion
        // 回答を保存し、次の問題を表示
        saveAnswerAndAdvance()
        // 問診状態により、レイアウトの表示を更新
        updateLayoutVisibility()
    }

    /**
     * 問診終了時の戻るボタンを押下したとき
     *
     * @param view
     */
    private fun onEndBackClicked(view: View) {
        if (QuestionState.phase != QuestionState.QuestionPhase.EndQuestion) {
            return
        }

        // InQuestion is restored first; showPreviousQuestion then lowers it to StartQuestion if
        // this leaves question 1 showing, e.g. a two-question list going from question 2 back to
        // 1.
        QuestionState.phase = QuestionState.QuestionPhase.InQuestion
        lockAndGoBack()
        updateLayoutVisibility()
    }

    /**
     * 問診終了後、結果を見に行くボタンを押したとき
     *
     * @param view
     */
    private fun onEndResultClicked(view: View) {
        // On the last question, saveAnswerAndAdvance stores the current choice and returns before
        // advancing, because correctCount equals questionNo; the result screen is then opened.
        saveAnswerAndAdvance()
        navigateToResult()
    }


    /**
     * ロックし、前の質問に戻る処理
     */
    private fun lockAndGoBack() {
        // 選択不可にしておく
        setRadiosEnabled(false)
        // Radios and all five buttons are locked before the move; showPreviousQuestion starts a
        // thread that unlocks them after MS_ENABLE_PREV.
        setButtonsClickable(false)

        // -1問目へ遷移
        showPreviousQuestion()
    }

    /**
     * 回答を保存して、次の問題に進む処理
     */
    private fun saveAnswerAndAdvance() {
        // チェックボタンを選択不可にする
        setRadiosEnabled(false)
        // ボタンを押下不可にする
        setButtonsClickable(false)
        // 選択中のチェックボタンを取得。whichNum: 0=該当なし、1〜4=選択した回答
        val rdo = requireActivity().findViewById<RadioGroup>(ViewIds.rdoGroup)!!
        // checkedRadioButtonId is read before selectAnswer(1) below resets the group, so the
        // answer taken is the one the user left checked.
        val selectedId = rdo.checkedRadioButtonId
        var whichNum = 0
        var onPoint = 0
        // Maps the checked button to an answer number from 1 to 4 and takes that answer's score
        // from the QuestionState field that loadQuestionInfo filled from the current line. For
        // example, with the line "text,0,1,2,3", the third button gives whichNum 3 and onPoint 2
        // from pointTotal. An id of -1 means nothing is checked, which yields false and the
        // no-answer dialog; any other unlisted id counts as answered, with whichNum and onPoint
        // left at 0.
        val isAnyChecked =
            when (selectedId) {
                rdoChk1.id -> {
                    onPoint = QuestionState.wrongCount
                    whichNum = 1
                    true
                }
                rdoChk2.id -> {
                    onPoint = QuestionState.skipCount
                    whichNum = 2
                    true
                }
                rdoChk3.id -> {
                    onPoint = QuestionState.pointTotal
                    whichNum = 3
                    true
                }
                rdoChk4.id -> {
                    onPoint = QuestionState.resultLevel
                    whichNum = 4
                    true
                }
                -1 -> false
                else -> true
            }

        // 回答選択を1番目の選択肢に戻す
        selectAnswer(1)

        // 選択状態を判断
        if (isAnyChecked) { //回答あり
            val activity = requireActivity()
            val answerDb = AnswerDatabase(activity)
            //既出問題か未出題かを判断
            val c = answerDb.countAnswers(QuestionState.questionNo) // 初めての問題：0  既出問題:1以上
            // A count above 0 routes to updateAnswer and otherwise to insertAnswer, so going back
            // and re-answering a question updates its earlier answer instead of inserting it
            // again.
            if (c > 0) {
                //選択状態、点数を保存する既出問題時の処理を行う
                answerDb.updateAnswer(QuestionState.questionNo, whichNum, onPoint)
            }
            else {
                //選択状態、点数を保存する未出題時の処理を行う
                answerDb.insertAnswer(QuestionState.questionNo, whichNum, onPoint)
            }

            //最後の問題か判定
            if (QuestionState.correctCount == QuestionState.questionNo) {
                // On the last question there is nothing to advance to, so questionNo stays equal
                // to correctCount.
                return
            }
                //次が最後の問題か判定
            if (QuestionState.correctCount == QuestionState.questionNo + 1) {
                // The phase becomes EndQuestion one step early, just before the last question is
                // shown: with 10 questions, saving question 9 sets EndQuestion and then shows
                // question 10 under the end layout.
                QuestionState.phase = QuestionState.QuestionPhase.EndQuestion
            }

            //次のアクションへ
            showNextQuestion()
        } else {   // 回答なし カウントできず
            // 回答なしの確認画面を表示
            val activity = requireActivity()
            AlertDialog.Builder(activity)
                .setTitle(StringIds.dialogTitle)
                .setMessage(StringIds.noAnswerMessage)
                .setPositiveButton(StringIds.ok, null)
                .show()
        }
    }
    /**
     * 次の問題を表示
     */
    private fun showNextQuestion() {
        // 次の設問のviewを用意
        QuestionState.questionNo++
        // QNo取得及び表示
        val nextString = QuestionState.history[QuestionState.questionNo - 1]
        // history is zero-based while questionNo counts from 1, so after the increment question 3
        // reads history[2]. Each line must hold the text followed by four integer scores,
        // separated by commas. loadQuestionInfo splits the line and parses fields 1 to 4, so a
        // shorter line or a non-number throws there, uncaught.
        showQuestionText(nextString)
        setQuestionImage(QuestionState.questionNo)
        // text毎の値取得
        loadQuestionInfo(nextString)
        // 350ミリ秒後に押下可に変更
        Thread { waitAndEnableNext() }.start()
    }
    /** 350ミリ秒待機してから押下可にする */
    private fun waitAndEnableNext() {
        // Sleeping on the worker thread keeps the UI thread responsive during the lock; an
        // interrupt only cuts the wait short and the unlock still follows.
        try { Thread.sleep(MS_ENABLE_NEXT) } catch (e: InterruptedException) { e.printStackTrace() }
        // View changes must run on the UI thread; activity is null once the fragment is detached,
        // in which case the unlock is skipped.
        activity?.runOnUiThread { enableOnUiNext() }
    }
    /** 「次へ」押下可にする */
    private fun enableOnUiNext() {
        // 選択ボタンの状態をもとに戻す
        setRadiosEnabled(true)
        setButtonsClickable(true)
    }

    /**
     * 前の質問を表示
     */
    private fun showPreviousQuestion() {
        // 前の設問のviewを用意
        QuestionState.questionNo--

        // 最初の1問目の場合は、問診開始用のボタンに変更する
        if (QuestionState.questionNo <= 1) {
            // Reaching question 1 brings back the start layout, since question 1 is answered
            // through the start button rather than next.
            QuestionState.phase = QuestionState.QuestionPhase.StartQuestion
        }
        // 既出問題時の選択回答を表示
        val answerDb = AnswerDatabase(requireActivity())
        // findAnswer's result feeds selectAnswer, which checks the first button for any value
        // other than 2, 3 or 4.
        selectAnswer(answerDb.findAnswer(QuestionState.questionNo))
        // QNo及び表示
        val nextString = QuestionState.history[QuestionState.questionNo-1]
        showQuestionText(nextString)
        setQuestionImage(QuestionState.questionNo)
        // text毎の値取得
        loadQuestionInfo(nextString)
        // 350ミリ秒後に押下可に変更
        Thread(Runnable { waitAndEnablePrev() }).start() // メインスレッドで待つと処理が止まるため
    }

    /**「戻る」後、350ミリ秒待機してから再び押下可に */
    private fun waitAndEnablePrev() {
        // This is the same unlock as waitAndEnableNext, but timed by MS_ENABLE_PREV, so the
        // backward delay can differ from the forward one.
        try {
            Thread.sleep(MS_ENABLE_PREV)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        activity?.runOnUiThread { enableOnUiPrev() }
    }

    /** 「戻る」押下可の再設定 */
    private fun enableOnUiPrev() {
        setRadiosEnabled(true)
        setButtonsClickable(true)
    }

    // =========================
    // （2）結果画面へ遷移
    // =========================
    /**
     * 結果画面へ遷移（FragmentManager → replace + Backstack）
     */
    private fun navigateToResult() {
        val fm = parentFragmentManager ?: return
        // ResultQuestion makes updateLayoutVisibility hide the question, start and end layouts
        // alike while the result screen is up.
        QuestionState.phase = QuestionState.QuestionPhase.ResultQuestion
        fm.beginTransaction().apply {
            setCustomAnimations(
                AnimIds.enter, AnimIds.exit, AnimIds.pop_enter, AnimIds.pop_exit
            )
            // The container id is taken from this fragment's view parent, so ResultFragment takes
            // this fragment's place in whatever container holds it; requireView throws if the view
            // is already gone.
            replace((requireView().parent as View).id, ResultFragment.newInstance("ResultFragment_start"))
            // Adding to the back stack lets the back key pop ResultFragment and restore this
            // fragment, using the pop animations set above.
            addToBackStack("ResultFragment")
        }.commit()
    }

    // =========================
    // （1）UI制御系
    // =========================

    /**
     * ボタン制御
     *
     * @param isClickable
     */
    fun setButtonsClickable(isClickable: Boolean) {
        // 「次へ」ボタンの押下設定
        btnNext.isClickable = isClickable
        // 「戻る」ボタンの押下設定
        btnBack.isClickable = isClickable
        // 「問診を始める」ボタンの押下設定
        btnStart.isClickable = isClickable
        // 「前の問題へ戻る」ボタンの押下設定
        btnEndBack.isClickable = isClickable
        // 「結果をみる」ボタンの押下設定
        btnEndResult.isClickable = isClickable
    }

    /**
     * 回答選択
     *
     * @param answerType
     */
    fun selectAnswer(answerType: Int) {
        // チェックボタン選択状態を更新
        val rdo = requireActivity().findViewById<RadioGroup>(ViewIds.rdoGroup)!!
        // すべてのチェックを外す
        rdo.clearCheck()
        // Values outside 2 to 4, such as 0 or 1, fall back to the first answer, so the group
        // always ends up with one button checked.
        val id: Int = when (answerType) {
            2 -> ViewIds.rdoChk2
            3 -> ViewIds.rdoChk3
            4 -> ViewIds.rdoChk4
            else -> ViewIds.rdoChk1
        }
        rdo.check(id)
    }

    /**
     * チェックボタンの選択可能設定
     *
     * @param isEnable
     */
    fun setRadiosEnabled(isEnable: Boolean) {
        // Only the enabled state is changed here; the buttons use isClickable through
        // setButtonsClickable instead, and both are switched together around every move.
        rdoChk1.isEnabled = isEnable
        rdoChk2.isEnabled = isEnable
        rdoChk3.isEnabled = isEnable
        rdoChk4.isEnabled = isEnable
    }

    /**
     * 初期化処理
     *
     * @param view
     */
    fun initialize(view: View) {
        // 各Viewのフィールドへの接続
        btnNext = view.findViewById<Button>(ViewIds.btnNext)!!
        // Each lookup uses !!, so a layout lacking any of these ids fails here with a
        // NullPointerException rather than at first use.
        btnBack = view.findViewById<TextView>(ViewIds.btnBack)!!
        btnStart = view.findViewById<Button>(ViewIds.btnStart)!!
        btnEndBack = view.findViewById<Button>(ViewIds.btnEndBack)!!
        btnEndResult = view.findViewById<Button>(ViewIds.btnEndResult)!!
        // 回答選択ボタンを取得
        rdoChk1 = view.findViewById<RadioButton>(ViewIds.rdoChk1)!!
        rdoChk2 = view.findViewById<RadioButton>(ViewIds.rdoChk2)!!
        rdoChk3 = view.findViewById<RadioButton>(ViewIds.rdoChk3)!!
        rdoChk4 = view.findViewById<RadioButton>(ViewIds.rdoChk4)!!

        // 問題の数をカウントする
        var id = 0
        // 1行目の問題(初期表示用)
        var defaultQid = ""

        // Stored answers are cleared before anything is read, so findAnswer after a restart sees
        // nothing from an earlier run.
        val activity = requireActivity()
        val answerDb = AnswerDatabase(activity)
        //問題回答初期化
        answerDb.clearAnswers()

        //問題表示初期化
        QuestionState.questionNo = 1
        QuestionState.phase = QuestionState.QuestionPhase.StartQuestion
        // history is emptied before being refilled from the file, and the four score fields are
        // zeroed until the first line is parsed below.
        QuestionState.history.clear()

        QuestionState.wrongCount = 0
        QuestionState.skipCount = 0
        QuestionState.pointTotal = 0
        QuestionState.resultLevel = 0

        // StartQuestion was just set, so this shows the start layout and hides the question and
        // end layouts.
        updateLayoutVisibility()

        // アセット
        val am = resources.assets
        // テキストファイルの読み込み（問題文）
        var isr: InputStreamReader? = null
        var qrd: BufferedReader? = null
        //テキストファイルの読み込み
        try {
            try {

                // The Japanese-locale check picks question.txt, otherwise question_eng.txt; both
                // must use the same comma-separated line format.
                if (AppState.isJapaneseLocale()) {
                    isr = InputStreamReader(am.open("question.txt"))
                } else {
                    isr = InputStreamReader(am.open("question_eng.txt"))
                }

                // Both branches below do the same thing, using the stream API on API level N and
                // later and a readLine loop before it. Each adds every line to history in order
                // and keeps the first as defaultQid.
                qrd = BufferedReader(isr)
                // １行ずつ読み込む
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 行の処理
                    qrd.lines().forEach { line: String? ->
                        // まず行数をカウントし、次に問題を保存するためにフィールドに格納する(行数)
                        id++
                        QuestionState.history.add(line!!)
                        //1行目の問題は初期表示
                        if (id == 1) {
                            defaultQid = line
                        }
                    }
                } else {
                    var line = qrd.readLine()
                    while (line != null) {
                        // まず行数をカウントし、次に問題を保存するためにフィールドに格納する(行数)
                        id++
                        QuestionState.history.add(line)
                        //1行目の問題は初期表示
                        if (id == 1) {
                            defaultQid = line
                        }
                        // 1行ずつ読み込む
                        line = qrd.readLine()
                    }
                }
            } catch (ex: Exception) {
                // Open and read failures are caught and dropped here, leaving id at the number of
                // lines read so far; only an IOException from close in the finally block reaches
                // the outer catch and its file-close dialog.
                ex.message
            } finally {
                // テキストファイル(問題文)の読み込みオブジェクトを閉じる
                qrd?.close()
            }
        } catch (ioEx: IOException) {
            // エラーメッセージを表示
            AlertDialog.Builder(requireActivity())
                .setTitle(StringIds.dialogTitle)
                .setMessage(StringIds.fileCloseErrorMessage)
                .setPositiveButton(StringIds.ok, null)
                .show()
        }

        // 問題数を保持
        QuestionState.correctCount = id

        // 最初の1問目の問題を表示
        try {
            // "（問題文）,（回答1の点数）,…"の文字列から"（問題文）"を取得する
            val strtmp = defaultQid.split(",").toTypedArray()
            // The first line is parsed here directly rather than through showQuestionText and
            // loadQuestionInfo. If no line was read, or the first line has fewer than five fields
            // or a non-number score, the exception lands in the catch below and the load-error
            // dialog is shown.
            val qid = strtmp[0]

            // 1問目を表示

            //問題番号
            val qNoView = view.findViewById<TextView>(ViewIds.txtQuestionNo)!!
            // Question 1 is shown directly because questionNo was just reset to 1.
            qNoView.text = Integer.toString(1)

            //問題文
            val qTextView = view.findViewById<TextView>(ViewIds.txtQuestion)!!
            qTextView.text = qid

            //問題画像
            val imgView = view.findViewById<ImageView>(ViewIds.imgQuestion)!!
            //番号を2桁にそろえて画像名を作る
            val tmpfilename = "kibunchk_que_" + (String.format("%1$02d", 1))
            // Image names zero-pad the question number to two digits, so question 1 gives
            // kibunchk_que_01 and question 12 gives kibunchk_que_12, and the name is looked up as
            // a drawable.
            val img =
                resources.getIdentifier(tmpfilename, "drawable", AppConstants.packageName)
            imgView.setImageResource(img)

            // 情報を分けて保持する
            val strtmpQaetr = defaultQid.split(",").toTypedArray()
            //回答1の点数
            QuestionState.wrongCount = strtmpQaetr[1].toInt()
            //回答2の点数
            QuestionState.skipCount = strtmpQaetr[2].toInt()
            //回答3の点数
            QuestionState.pointTotal = strtmpQaetr[3].toInt()
            //回答4の点数
            QuestionState.resultLevel = strtmpQaetr[4].toInt()
        } catch (ex: Exception) {
            // エラーメッセージを表示
            AlertDialog.Builder(requireActivity())
                .setTitle(StringIds.dialogTitle)
                .setMessage(StringIds.questionLoadErrorMessage)
                .setPositiveButton(StringIds.ok, null)
                .show()
        }
    }

    /**
     * 問診の状態に応じて、各レイアウトの表示/非表示を設定する
     *
     */
    fun updateLayoutVisibility() {
        // The layouts are found from the activity rather than this fragment's view, so this only
        // works once the fragment's view is in the activity's hierarchy.
        val ll_before = requireActivity().findViewById<LinearLayout>(ViewIds.llQuestion)!!
        val ll_start = requireActivity().findViewById<LinearLayout>(ViewIds.llStart)!!
        val ll_interval = requireActivity().findViewById<LinearLayout>(ViewIds.llEnd)!!

        // EndQuestion is the only phase that shows the end layout, and it returns early so the
        // shared hide at the bottom does not undo that.
        when (QuestionState.phase) {
            QuestionState.QuestionPhase.StartQuestion -> {
                ll_before.visibility = View.GONE
                ll_start.visibility = View.VISIBLE
            }
            QuestionState.QuestionPhase.InQuestion -> {
                ll_before.visibility = View.VISIBLE
                ll_start.visibility = View.GONE
            }
            QuestionState.QuestionPhase.EndQuestion -> {
                ll_before.visibility = View.GONE
                ll_start.visibility = View.GONE
                ll_interval.visibility = View.VISIBLE
                return
            }
            QuestionState.QuestionPhase.ResultQuestion -> {
                ll_before.visibility = View.GONE
                ll_start.visibility = View.GONE
            }
        }
        ll_interval.visibility = View.GONE
    }

    /**
     * 問題画像を変更
     *
     * @param imgNo
     */
    fun setQuestionImage(imgNo: Int) {
        try {
            val imgView = requireActivity().findViewById<ImageView>(ViewIds.imgQuestion)!!
            //番号を2桁にそろえて画像名を作る
            val tmpfilename = "kibunchk_que_" + (String.format("%1$02d", imgNo))
            // The drawable is looked up by name at run time; an exception anywhere in this block
            // is swallowed, so the image is left unchanged.
            val img =
                resources.getIdentifier(tmpfilename, "drawable", AppConstants.packageName)
            imgView.setImageResource(img)
        } catch (ex: Exception) {
        }
    }

    /**
     * viewに問題文、問題番号を表示する
     *
     * @param queText 問題情報"（問題文）,（回答1の点数）,…"
     */
    fun showQuestionText(queText: String) {
        // 問題情報の文字列から"（問題文）"を取得する
        val tmp = queText.split(",").toTypedArray()
        // Only field 0, the text before the first comma, is shown, so question text must not
        // contain a comma or the scores shift by one field.
        val qid = tmp[0]

        // View上に問題番号と問題文を表示

        // 問題番号
        val qNoView = requireActivity().findViewById<TextView>(ViewIds.txtQuestionNo)!!
        // The number shown comes from QuestionState.questionNo, so callers must change it before
        // calling this.
        qNoView.text = QuestionState.questionNo.toString()

        // 問題文のセット
        val qTextView = requireActivity().findViewById<TextView>(ViewIds.txtQuestion)!!
        qTextView.text = qid
    }

    /**
     * 問題情報毎の値取得
     * @param queInfo （問題文）,（回答1の点数）,（回答2の点数）,（回答3の点数）,（回答4の点数）
     */
    fun loadQuestionInfo(queInfo: String) {
        //回答1の点数
        QuestionState.wrongCount = queInfo.split(",").toTypedArray()[1].toInt()
        //回答2の点数
        QuestionState.skipCount = queInfo.split(",").toTypedArray()[2].toInt()
        //回答3の点数
        QuestionState.pointTotal = queInfo.split(",").toTypedArray()[3].toInt()
        //回答4の点数
        QuestionState.resultLevel = queInfo.split(",").toTypedArray()[4].toInt()
    }

    companion object {
        //wait時間管理用の定数
        private const val MS_ENABLE_NEXT = 350L
        /**
         * Both unlock delays are 350 ms: long enough that a quick double tap cannot run a second
         * move before the first has redrawn.
         */
        private const val MS_ENABLE_PREV = 350L

        /**
         * フラグメント生成
         *
         * @param str 引数"Message"に設定する文字列
         * @return 生成したフラグメント
         */
        fun newInstance(str: String): QuestionFragment {
            // str is stored under the key "Message" in the arguments Bundle, which the fragment
            // manager keeps when it recreates the fragment.
            val fragment = QuestionFragment()
            val arg = Bundle().apply { putString("Message", str) }
            fragment.arguments = arg
            return fragment

        }
    }

}
