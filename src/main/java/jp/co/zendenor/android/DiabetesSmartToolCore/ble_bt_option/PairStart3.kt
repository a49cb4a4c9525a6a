/*
 * Shows a pairing guidance screen for the BT option: it hides the other device-specific info
 * panels, shows the BT option panel with its failure-explanation texts, and loads the guide
 * images. The PAIRING_MODE extra from the launching intent is kept in pairingMode and forwarded to
 * PairStart4, which is started with request code 10. That happens either when the button handler
 * gets location-permission state 1 or 2, or when the permission result for request 130 is granted.
 * An OK result for request 10 or 11 is handed back unchanged to this screen's caller, and the
 * screen finishes. Images are set in onResume and cleared in onPause, so each return to the
 * foreground sets them again.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

class PairStart3 : BaseActivity4() {
	/**
	 * Stays 0 until the PAIRING_MODE extra is read, and startPairStart4 forwards whatever value it
	 * holds at that moment.
	 */
	private var pairingMode: Int = 0
	private lateinit var layoutGBlack: LinearLayout
	private lateinit var layoutGlutest: LinearLayout
	private lateinit var layoutSonyx: LinearLayout
	private lateinit var layoutGPlus: LinearLayout
	private lateinit var layoutBtOpt: LinearLayout
	private lateinit var imgInfo04: ImageView
	private lateinit var imgInfo05: ImageView
	private lateinit var imgInfo06: ImageView
	private lateinit var imgInfo07: ImageView
	private lateinit var imgInfo12: ImageView
	private lateinit var imgInfo13: ImageView
	private lateinit var textInfo07: TextView
	private lateinit var textInfo12: TextView

	/**
	 * Runs from onCreate after setContentView, so the lookups resolve against
	 * pairing_start_layout3. Every view is bound before the extras are read, so the views exist
	 * even if that read fails.
	 */
	override fun CreateInit() {
		super.CreateInit()

		try {

			// レイアウト初期化
			layoutGBlack =
				findViewById<View>(ViewIds.layoutInfoGBlack) as LinearLayout
			layoutGlutest =
				findViewById<View>(ViewIds.layoutInfoGlutest) as LinearLayout
			layoutSonyx =
				findViewById<View>(ViewIds.layoutInfoSonyX) as LinearLayout
			layoutGPlus =
				findViewById<View>(ViewIds.layoutInfoGPlus) as LinearLayout
			layoutBtOpt =
				findViewById<View>(ViewIds.layoutInfoBtOpt) as LinearLayout

			// メッセージテキスト初期化
			textInfo07 =
				findViewById<View>(ViewIds.textInfo07) as TextView
			textInfo12 =
				findViewById<View>(ViewIds.textInfo12) as TextView

			// 画像初期化
			imgInfo04 =
				findViewById<View>(ViewIds.imgInfo04) as ImageView
			imgInfo05 =
				findViewById<View>(ViewIds.imgInfo05) as ImageView
			imgInfo06 =
				findViewById<View>(ViewIds.imgInfo06) as ImageView
			imgInfo07 =
				findViewById<View>(ViewIds.imgInfo07) as ImageView
			imgInfo12 =
				findViewById<View>(ViewIds.imgInfo12) as ImageView
			imgInfo13 =
				findViewById<View>(ViewIds.imgInfo13) as ImageView

			// The !! throws when the intent has no extras, and the catch then skips the rest of
			// this block. pairingMode stays 0, and the panels keep the visibility the layout gives
			// them.
			val extras: Bundle = intent.extras!!

			// ペアリングモードの取得
			pairingMode = extras.getInt("PAIRING_MODE",
				18
			)

			// レイアウト：非表示
			layoutGBlack.visibility = View.GONE
			layoutSonyx.visibility = View.GONE
			layoutGlutest.visibility = View.GONE
			layoutGPlus.visibility = View.GONE

			// レイアウト：表示（BT_OPT）
			layoutBtOpt.visibility = View.VISIBLE

			// テキスト：ペアリング失敗説明メッセージを表示
			textInfo07.visibility = View.VISIBLE

			// テキスト：ペアリング失敗説明メッセージの内容を設定（BT_OPT）
			textInfo07.setText(StringIds.pair_start3_info07_bt_opt)
			// textInfo12 gets its BT option text, but unlike textInfo07 its visibility is left as
			// the layout sets it.
			textInfo12.setText(StringIds.pair_start3_info12_bt_opt)


		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}

	}

	// ペアリング待機
	fun btnPairStart_Click(v: View?) {
		// The View parameter is not read. Any exception from the permission check or from starting
		// PairStart4 is only printed.
		try {

			val state: Int = AppState.checkLocationPermission(this)
			// 状態が1または2の場合のみ遷移する
			if (state != 1 && state != 2) {
				return
			}

			// ペアリング画面4へ遷移
			startPairStart4()
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Request code 10 is the one startPairStart4 uses. For it or for 11, an OK result is
		// passed up with the same data Intent and this screen closes. Other results, including
		// cancels, go only to the base class, and the screen stays open.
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
			// The base onCreate must run before setContentView, and CreateInit must come after it,
			// or findViewById would find no views.
			super.onCreate(savedInstanceState)

			setContentView(LayoutIds.pairing_start_layout3)

			CreateInit()

		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	override fun onPause() {
		super.onPause()
		// The images are dropped while the screen is not visible; onResume sets every one of these
		// six again.
		imgInfo04.setImageBitmap(null)
		imgInfo05.setImageBitmap(null)
		imgInfo06.setImageBitmap(null)
		imgInfo07.setImageBitmap(null)
		imgInfo12.setImageBitmap(null)
		imgInfo13.setImageBitmap(null)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode,
										 permissions,
										 grantResults)

		// Only request code 130 is handled here; any other code goes only to the base class above.
		if (130 == requestCode) {
			try {
				// An empty result array, as when the request is interrupted, is treated the same
				// as a refusal.
				if (grantResults.isEmpty()) {
					// 許可されなかった
					return
				}
				// Only the first entry is checked, so for a multi-permission request, a grant of
				// just the first permission is enough to continue.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// 許可されなかった
					return
				}
				startPairStart4()
			}
			catch (ex: Exception) {
				ex.printStackTrace()
			}
		}
	}

	override fun onResume() {
		super.onResume()

		try {
			var imgId: Int

			// イメージ画像（下根拠用イメージ）
			imgId = DrawableIds.img_pair_start3_info04
			imgInfo04.setImageResource(imgId)
			imgId = DrawableIds.img_pair_start3_info05
			imgInfo05.setImageResource(imgId)
			imgId = DrawableIds.img_pair_start3_info06
			imgInfo06.setImageResource(imgId)
			imgId = DrawableIds.img_pair_start3_info07
			imgInfo07.setImageResource(imgId)

			run {
				// pairingMode is read again on each resume from the same extra. With no extras,
				// the !! throws and the catch skips setting the info12 and info13 images below.
				val extras: Bundle = intent.extras!!

				// ペアリングモードの取得
				pairingMode = extras.getInt("PAIRING_MODE",
					18
				)
			}

			// イメージ画像
			imgId = DrawableIds.img_pair_start3_info12
			imgInfo12.setImageResource(imgId)
			imgId = DrawableIds.img_pair_start3_info13
			imgInfo13.setImageResource(imgId)
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	// ペアリング画面4へ遷移
	fun startPairStart4() {
		try {
			// Request code 10 makes PairStart4's result reach the forwarding branch in
			// onActivityResult.
			val intent = Intent(this,
								PairStart4::class.java)
			intent.putExtra("PAIRING_MODE",
							pairingMode)
			startActivityForResult(intent, 10)
		}
		catch (ex: Exception) {
			ex.printStackTrace()
		}
	}
}
