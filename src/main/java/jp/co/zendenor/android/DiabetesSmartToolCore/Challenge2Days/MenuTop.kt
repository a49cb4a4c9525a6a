/*
 * onCreate binds the back button, the entry row, the list and the empty message, and wires the
 * list's taps. onResume rebuilds the list every time the screen comes back, so a check registered
 * in Entry appears on return. Entry and RegisterInfo are started by class name under
 * AppConstants.packageName, each in a new task.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import app.db.TwoDaysEntry
import app.glucose.ReadingAdapter
import app.glucose.ReadingItem

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Top menu of the two-day check, opened by name from the "2-day challenge" rows of the other menu:
 * one entry starts a new check (Entry), and the list below holds the checks already registered,
 * newest first; a tap opens one of them (RegisterInfo).
 */
class MenuTop : BottomNavActivity() {

    private lateinit var backButton: TextView
    private lateinit var entryLayout: LinearLayout
    private lateinit var checkList: ListView
    private lateinit var emptyText: TextView

    /**
     * The back handler may be bound to several views, so only the back button closes the screen.
     */
    override fun BtnBack_Click(v: View) {
        if (v == backButton) {
            finish()
        }
    }

    /**
     * Only the entry row reacts to this click handler.
     */
    fun Button_Click(v: View) {
        if (v == entryLayout) {
            val intent = Intent(Intent.ACTION_MAIN)
            // The class is named as a string, so renaming Entry breaks only at run time, when
            // startActivity finds no such activity.
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days.Entry")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.challenge2DaysMenuTop)
        backButton = findViewById(ViewIds.backButton)
        entryLayout = findViewById(ViewIds.challengeEntryLayout)
        checkList = findViewById(ViewIds.challengeList)
        emptyText = findViewById(ViewIds.challengeEmptyText)
        checkList.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as ReadingItem
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days.RegisterInfo")
            intent.putExtra("ID", item.sequence)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        createInit()
    }

    override fun onResume() {
        super.onResume()
        val items = ArrayList<ReadingItem>()
        // The returned count decides whether the empty message shows. The adapter is set even when
        // the list is empty, which clears rows left from before.
        val count = TwoDaysEntry().selectReadingItems(items, false)
        emptyText.visibility = if (count > 0) View.GONE else View.VISIBLE
        checkList.adapter = ReadingAdapter(this, items)
    }
}
