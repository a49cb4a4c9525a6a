/*
 * Shows a pending emergency notice in a custom dialog over this activity, and closes the activity
 * whenever the dialog is left. onCreate loads the EmergencyAlert and fills in its title and
 * message when its id is above zero; otherwise it finishes without showing anything. The checkbox
 * keeps addCheckFlg in step with its state. The OK button calls sendCheck only when that flag is
 * set, which marks the notice checked in the database and starts its upload before the activity
 * finishes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.db.EmergencyAlert;

public class EmergencyDialog extends BaseActivity
{

  /**
   * ダイアログ
   */
  private Dialog dialog;

  /**
   * ダイアログの幅
   */
  private int dialogWidth;

  /**
   * ダイアログの高さ
   */
  private int dialogHeight;

  /**
   * 表示にチェックする or しない
   * true:チェックする
   * false：チェックしない
   */
  private boolean addCheckFlg;


  /**
   * 緊急お知らせを確認済みに更新し、アップロードを開始する。
   */
  private void sendCheck()
  {
    try {
      // Loads the alert again rather than reusing the one onCreate displayed. It sets check flag 1
      // with the current timestamp and writes it to AppState.mainDb before starting the upload
      // with that same object. Any error is dropped, and the caller still closes the activity.
      EmergencyAlert emgAlert = new EmergencyAlert();
      emgAlert.loadAll();
      emgAlert.setCheckFlg(1);
      emgAlert.setCheckDatetime(AppState.currentTimestamp());
      emgAlert.update(AppState.mainDb);
      emgAlert.startUpload(this,emgAlert);

    }catch(Exception e){

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Must come before super.onCreate and before any content is set, because Android refuses
    // window feature requests once content exists.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    try {
      //ダイアログ表示したい画面呼び出し
      dialog = new Dialog(this, R.style.statusDialogTheme);
      dialog.setContentView(R.layout.emergency_dialog);

      // 幅は画面幅 1080 以下なら 0.95 倍、それより大きければ 0.9 倍。高さは 0.8 倍
      if(getDisplayWidth() <= 1080){
        // For example, a 1080-pixel-wide display gives 1026, a 1440-pixel one gives 1296, and a
        // 2400-pixel height gives 1920; the int casts drop fractions.
        dialogWidth = (int) (getDisplayWidth() *  0.95f);
      }else{
        dialogWidth = (int) (getDisplayWidth() *  0.9f);
      }
      dialogHeight = (int) (getDisplayHeight() * 0.8f);
      dialog.getWindow().setLayout(dialogWidth, dialogHeight);

      dialog.setCancelable(true);

      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK
                  && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();  // ダイアログを閉じる
            finish(); // activityを閉じる;
          }
          // Returning false leaves the key event unconsumed, so the dialog's own back handling
          // still sees it after this listener.
          return false;
        }
      });

      // setCancelable(true) lets the dialog be cancelled, and this listener makes a cancel also
      // finish the activity.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            finish(); // activityを閉じる;
        }
      });


      Button btn = (Button) dialog.findViewById(R.id.btnEmergencyOk);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //チェックつけとるK？
          if(addCheckFlg){
            //確認済みを送信
            sendCheck();
          }
          dialog.dismiss();  // ダイアログを閉じる
          finish(); // activityを閉じる;
        }
      });

      //===========詳細メッセージ表示する======================

      final CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.chkEmergencyConfirmed);
      checkbox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Follows the box on every click, so unchecking it clears the flag again and OK then
          // sends nothing.
          addCheckFlg = checkbox.isChecked(); //ダイアログ表示結果チェックつけとるK？
        }
      });
      boolean isHyouji = false;
      EmergencyAlert emgAlert = new EmergencyAlert();
      if(emgAlert.loadAll()){
        // A notice counts only when loadAll succeeds and the id is above zero; otherwise isHyouji
        // stays false and the activity just finishes.
        if(emgAlert.getEmgId() > 0){
          isHyouji = true;
          TextView txtT =  (TextView) dialog.findViewById(R.id.txtEmergencyTitle);
          txtT.setText(emgAlert.getTitle()); //緊急お知らせ　タイトル表示させる
          TextView txt =  (TextView) dialog.findViewById(R.id.txtEmergencyMessage);
          txt.setText(emgAlert.getMessage()); //緊急お知らせ　メッセージ表示させる
        }
      }

      //=========================================================
      //メッセージ表示するものが１つも無い場合は出さない。
      if(isHyouji){
        dialog.show();
      }else{
        // activityを閉じる;
        finish();
      }
    }catch(Exception e){
      e.getMessage();
      // Any error during setup ends the activity without showing the dialog.
      finish();
    }
  }

}
