package app.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Result of the mood check: the total of the answered points. Opened with "ResultFragment_start"
 * right after the last answer, it records the total as a new row of T_KIBUN_RESULT first.
 */
class ResultFragment : Fragment() {

    companion object {
        private const val ARG_MODE = "mode"

        fun newInstance(mode: String): ResultFragment {
            val fragment = ResultFragment()
            fragment.arguments = Bundle().apply { putString(ARG_MODE, mode) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val db = AnswerDatabase(requireContext())
        val answers = ArrayList<Array<String>>()
        db.loadAnswers(answers)
        val total = answers.sumOf { it[2].toIntOrNull() ?: 0 }

        if (savedInstanceState == null && arguments?.getString(ARG_MODE) == "ResultFragment_start") {
            val latest = arrayOf("0", "", "0", "0")
            db.loadLatestResult(latest)
            db.insertResult((latest[0].toIntOrNull() ?: 0) + 1, AppState.currentTimestamp(), total, 1)
        }

        // Each answer gives 0 to 3 points; the message follows the third of the range reached.
        val max = 3 * maxOf(answers.size, 1)
        val message = when {
            total * 3 < max -> StringIds.resultMessageLow
            total * 3 < max * 2 -> StringIds.resultMessageMid
            else -> StringIds.resultMessageHigh
        }
        view.requireViewById<TextView>(ViewIds.txtResultPoint).text = getString(StringIds.resultPointFormat, total)
        view.requireViewById<TextView>(ViewIds.txtResultMessage).setText(message)
    }
}
