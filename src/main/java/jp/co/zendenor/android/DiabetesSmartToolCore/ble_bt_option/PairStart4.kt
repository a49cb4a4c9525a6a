/*
 * Shows the next pairing guidance step: numbered icons with captions, with the sixth item hidden,
 * and a button that opens PairList. onResume reads the PAIRING_MODE extra into pairingMode, and
 * the button forwards it to PairList with request code 10. An OK result for request 10 or 11 is
 * passed unchanged to this screen's caller before the screen finishes. CreateInit only binds
 * views, while texts, icons and visibility are applied on every onResume. onPause clears three
 * icons, and the next onResume sets two of them again and keeps the third hidden.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairList
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

class PairStart4 : BaseActivity4() {
	/**
	 * Set only in onResume, never in CreateInit, so it holds the launching intent's mode once the
	 * screen has been shown.
	 */
	private var pairingMode: Int = 0
	private lateinit var textInfo003: TextView
	private lateinit var textInfo004: TextView
	private lateinit var textInfo005: TextView
	private lateinit var textInfo006: TextView
	private lateinit var imgInfo004: ImageView
	private lateinit var imgInfo005: ImageView
	private lateinit var imgInfo006: ImageView
	private lateinit var imgInfo006Line: ImageView

	/**
	 * Only binds views from pairing_start_layout4. Nothing here reads the intent or sets content,
	 * so a failed lookup leaves the later lateinit fields unset.
	 */
	override fun CreateInit() {
		try {
			super.CreateInit()

			/**************************************************************
			 * インスタンス生成
			 **************************************************************/

			// イメージ画像（上方の番号付きアイコン）
			imgInfo004 =
				findViewById<View>(ViewIds.imgInfo004) as ImageView
			imgInfo005 =
				findViewById<View>(ViewIds.imgInfo005) as ImageView
			imgInfo006 =
				findViewById<View>(ViewIds.imgInfo006) as ImageView

			// イメージ画像（上方の番号付きアイコン間の点線）
			imgInfo006Line =
				findViewById<View>(ViewIds.imgInfo006Line) as ImageView

			// テキストビュー（上方アイコンの下のテキスト）
			textInfo003 =
				findViewById<View>(ViewIds.textInfo003) as TextView
			textInfo004 =
				findViewById<View>(ViewIds.textInfo004) as TextView
			textInfo005 =
				findViewById<View>(ViewIds.textInfo005) as TextView
			textInfo006 =
				findViewById<View>(ViewIds.textInfo006) as TextView
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	// ペアリング待機
	fun btnPairStart_Click(v: View?) {
		// The View parameter is not read. The mode is passed on exactly as this screen received
		// it.
		try {
			// ペアリング一覧画面へ遷移
			val intent = Intent(this,
								PairList::class.java)
			intent.putExtra("PAIRING_MODE",
							pairingMode)
			startActivityForResult(intent, 10)
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Request 10 is PairList's, started by the button. An OK result for it, or for 11, goes
		// upward with its data. Other results go to the base class, and this screen stays open.
		if ((requestCode == 10 && resultCode == RESULT_OK) ||
			(requestCode == 11 && resultCode == RESULT_OK)) {
			setResult(RESULT_OK, data)
			finish()
			return
		}

		super.onActivityResult(requestCode, resultCode, data)
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		try {
			super.onCreate(savedInstanceState)

			setContentView(LayoutIds.pairing_start_layout4)

			CreateInit()

		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	override fun onPause() {
		super.onPause()
		// Only these three icons are cleared. The text views and the dotted line keep their state
		// across a pause.
		imgInfo004.setImageBitmap(null)
		imgInfo005.setImageBitmap(null)
		imgInfo006.setImageBitmap(null)
	}

	override fun onResume() {
		super.onResume()

		try {

			run {
				// Without extras the !! throws, and the catch skips the texts, icons and hiding
				// below for this resume.
				val extras: Bundle = intent.extras!!

				// ペアリングモードの取得
				pairingMode = extras.getInt("PAIRING_MODE",
					18
				)
			}


			// メッセージテキスト
			textInfo003.setText(StringIds.pair_start4_info003)
			textInfo004.setText(StringIds.pair_start4_info004)
			textInfo005.setText(StringIds.pair_start4_info005)


			// イメージ画像（上方の番号付きアイコン）
			imgInfo004.setImageResource(DrawableIds.img_pair_start4_info004)
			imgInfo005.setImageResource(DrawableIds.img_pair_start4_info005)

			// 6番目の項目を非表示
			textInfo006.visibility = View.GONE
			imgInfo006Line.visibility = View.GONE
			imgInfo006.visibility = View.GONE
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}
}
