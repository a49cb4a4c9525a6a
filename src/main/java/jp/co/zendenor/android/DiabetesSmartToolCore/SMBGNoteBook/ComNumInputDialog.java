/*
 * Shows a full-screen numeric keypad and returns the typed number to the launching activity as the
 * string extra "DT". onCreate loads the layout, and setupViews reads the launch extras (InputMode,
 * TabMode, Mode, InputData, Orientation). From them it picks the prompt, the button backgrounds,
 * whether the back and decimal-point buttons show, and the screen orientation. Each digit goes
 * through BtnNum_Click, which checks a per-mode length, decimal-place or value limit before
 * appending. btnInput_Click validates the text and finishes with RESULT_OK. The field inputMode,
 * set once in setupViews, steers the digit, clear and input handlers, and the display text
 * survives recreation under the state key "ResultDt".
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Number Input Dialog
 */
public class ComNumInputDialog extends Activity {

    /**
     * The text every handler reads and edits. "---" (or "----" in mode 19) means nothing entered
     * yet, and it is returned as an empty "DT".
     */
    private TextView display;
    /**
     * Starting value passed in the "InputData" extra. It is only read, and only used, when
     * inputMode is 19; a 0 there shows the "----" placeholder instead.
     */
    private int inputData;
    private Button btnNum0;
    private Button btnNum1;
    private Button btnNum2;
    private Button btnNum3;
    private Button btnNum4;
    private Button btnNum5;
    private Button btnNum6;
    private Button btnNum7;
    private Button btnNum8;
    private Button btnNum9;
    private Button btnTen;
    private Button btnClear;
    private Button btnBack;
    private Button btnInput;
    /**
     * Value of the "InputMode" extra. It picks the prompt in setupViews, the digit limits in
     * BtnNum_Click, the placeholder in BtnClear_Click and the 1..9999 range check in
     * btnInput_Click.
     */
    private int inputMode;
    /**
     * Value of the "TabMode" extra. Only 0, 1 and 2 change the input and clear button backgrounds;
     * any other value leaves the layout's own backgrounds.
     */
    private int tabMode;

    /**
     * Makes the digit, decimal-point and clear keys half as tall as they are wide. The back and
     * input buttons keep their layout height. It needs measured widths, so it runs from
     * onWindowFocusChanged rather than onCreate; before layout getWidth returns 0 and every key
     * would get height 0.
     */
    private void updateButtonHeights() {
        // Example: a key measured 200 px wide gets (int)(200 * 0.5) = 100 px high.
        float ratio = 0.5f;
        btnNum1.setHeight((int) (btnNum1.getWidth() * ratio));
        btnNum2.setHeight((int) (btnNum2.getWidth() * ratio));
        btnNum3.setHeight((int) (btnNum3.getWidth() * ratio));
        btnNum4.setHeight((int) (btnNum4.getWidth() * ratio));
        btnNum5.setHeight((int) (btnNum5.getWidth() * ratio));
        btnNum6.setHeight((int) (btnNum6.getWidth() * ratio));
        btnNum7.setHeight((int) (btnNum7.getWidth() * ratio));
        btnNum8.setHeight((int) (btnNum8.getWidth() * ratio));
        btnNum9.setHeight((int) (btnNum9.getWidth() * ratio));
        btnNum0.setHeight((int) (btnNum0.getWidth() * ratio));
        btnTen.setHeight((int) (btnTen.getWidth() * ratio));
        btnClear.setHeight((int) (btnClear.getWidth() * ratio));
    }


    /**
     * Looks up the views and configures them from the launch extras. All steps share one try, so
     * an exception at any step skips the remaining steps without a message. Fields not yet
     * assigned at that point stay null.
     */
    private void setupViews() {
        try
        {
            int id;

            id = ViewIds.txtValue;
            display = (TextView) findViewById(id);
            display.setText("---");    // 初期表示時は"---"
            id = ViewIds.btnNum1;
            btnNum1 = (Button) findViewById(id);
            id = ViewIds.btnNum2;
            btnNum2 = (Button) findViewById(id);
            id = ViewIds.btnNum3;
            btnNum3 = (Button) findViewById(id);
            id = ViewIds.btnNum4;
            btnNum4 = (Button) findViewById(id);
            id = ViewIds.btnNum5;
            btnNum5 = (Button) findViewById(id);
            id = ViewIds.btnNum6;
            btnNum6 = (Button) findViewById(id);
            id = ViewIds.btnNum7;
            btnNum7 = (Button) findViewById(id);
            id = ViewIds.btnNum8;
            btnNum8 = (Button) findViewById(id);
            id = ViewIds.btnNum9;
            btnNum9 = (Button) findViewById(id);
            id = ViewIds.btnNum0;
            btnNum0 = (Button) findViewById(id);
            id = ViewIds.btnTen;
            btnTen = (Button) findViewById(id);
            id = ViewIds.btnClear;
            btnClear = (Button) findViewById(id);
            id = ViewIds.btnBack;
            btnBack = (Button) findViewById(id);
            id = ViewIds.btnInput;
            btnInput = (Button) findViewById(id);

            // Every launch setting comes from these extras. getInt returns 0 for a missing key, so
            // an absent InputMode, TabMode or Mode behaves as 0.
            Bundle extras = getIntent().getExtras();
            inputMode = extras.getInt("InputMode");
            tabMode = extras.getInt("TabMode");

            // The starting value is only read for mode 19; in other modes inputData stays 0 and is
            // never displayed.
            if (inputMode == 19) {
                inputData = extras.getInt("InputData");
            }

            // Mode 0 relabels the input button and shows back, except in input modes 8 and 11. Any
            // other Mode hides back. The inputMode switch below runs later and can still override
            // this, as case 4 does with GONE.
            if (extras.getInt("Mode") == 0) {
                btnInput.setText(StringIds.btnInputAddText);
                if (inputMode == 8 ||
                        inputMode == 11) {
                    btnBack.setVisibility(View.INVISIBLE);
                } else {
                    btnBack.setVisibility(View.VISIBLE);
                }
            } else {
                btnBack.setVisibility(View.INVISIBLE);
            }

            switch (tabMode) {
                case 0:
                    // All three branches load the same drawables. Only the call differs by API
                    // level: setBackgroundResource from O, Context.getDrawable from LOLLIPOP_MR1,
                    // and ContextCompat.getDrawable below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        btnInput.setBackgroundResource(DrawableIds.bgInputTab0);
                        btnClear.setBackgroundResource(DrawableIds.bgClearTab0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        btnInput.setBackground(getApplicationContext().getDrawable(DrawableIds.bgInputTab0));
                        btnClear.setBackground(getApplicationContext().getDrawable(DrawableIds.bgClearTab0));
                    } else {
                        btnInput.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgInputTab0));
                        btnClear.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgClearTab0));
                    }
                    break;
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        btnInput.setBackgroundResource(DrawableIds.bgInputTab1);
                        btnClear.setBackgroundResource(DrawableIds.bgClearTab1);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        btnInput.setBackground(getApplicationContext().getDrawable(DrawableIds.bgInputTab1));
                        btnClear.setBackground(getApplicationContext().getDrawable(DrawableIds.bgClearTab1));
                    } else {
                        btnInput.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgInputTab1));
                        btnClear.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgClearTab1));
                    }
                    break;
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        btnInput.setBackgroundResource(DrawableIds.bgInputTab2);
                        btnClear.setBackgroundResource(DrawableIds.bgClearTab2);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        btnInput.setBackground(getApplicationContext().getDrawable(DrawableIds.bgInputTab2));
                        btnClear.setBackground(getApplicationContext().getDrawable(DrawableIds.bgClearTab2));
                    } else {
                        btnInput.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgInputTab2));
                        btnClear.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                                DrawableIds.bgClearTab2));
                    }
                    break;
            }

            ((TextView) findViewById(ViewIds.txtMessage)).setVisibility(View.VISIBLE);
            // The message line was just made visible, so modes 90, 96 and 97 can hide it here and
            // centre the value instead. Each case picks a prompt and decides whether the decimal
            // point may be typed. Unknown modes keep the layout defaults.
            switch (inputMode) {
                case 90:
                    ((TextView) findViewById(ViewIds.txtMessage)).setVisibility(View.GONE);
                    ((TextView) findViewById(ViewIds.txtValue)).setGravity(Gravity.CENTER);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 96:
                case 97:
                    ((TextView) findViewById(ViewIds.txtMessage)).setVisibility(View.GONE);
                    ((TextView) findViewById(ViewIds.txtValue)).setGravity(Gravity.CENTER);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The glucose unit setting decides between a whole-number prompt with no point
                    // key (kind 0) and a decimal prompt with the point key. BtnNum_Click applies
                    // the matching limits.
                    if (AppState.getGlucoseUnitKbn() == 0) {
                        ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode1Integer);
                        btnTen.setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode1Decimal);
                        btnTen.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode2);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode3);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode4);
                    btnTen.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.GONE);
                    break;
                case 5:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode5);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode6);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                case 8:
                case 11:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode7);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    // Only the prompt depends on the weight unit setting; the point key shows
                    // either way.
                    if (AppState.getWeightUnitKbn() == 0) {
                        ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode9);
                    } else {
                        ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode9Alt);
                    }
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode10);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode12);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode13);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 14:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode14);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode3);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                // Shows the value passed in, or "----" when it is 0. It also blanks the message
                // and hides the sub-label, and the point key stays hidden because this mode takes
                // whole numbers only.
                case 19:
                    if (inputData == 0) {
                        display.setText("----");
                    } else {
                        display.setText(String.valueOf(inputData));
                    }
                    ((TextView) findViewById(ViewIds.txtMessage)).setText("");
                    btnTen.setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(ViewIds.txtSubLabel)).setVisibility(View.GONE);
                    break;
                case 20:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode20);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                case 21:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode21);
                    btnTen.setVisibility(View.VISIBLE);
                    break;
                case 22:
                    ((TextView) findViewById(ViewIds.txtMessage)).setText(StringIds.promptMode2);
                    btnTen.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            int Orientation;

            // A missing "Orientation" defaults to 81. Like any value other than 82 or 83, it falls
            // to the default branch and locks the screen to portrait.
            Orientation = extras.getInt("Orientation", 81);

            switch (Orientation) {
                case 82:   // 横
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 83:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                default:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }

            // Anchors the window to the bottom of the screen; onCreate later stretches it to fill
            // the screen.
            this.getWindow().setGravity(Gravity.BOTTOM);

        } catch (Exception ex) {
        }


    }

    /**
     * 戻るボタン処理
     */
    public void BtnBack_Click(View sender) {
        // Returns RESULT_CANCELED with an empty "DT". The caller therefore gets a data intent,
        // unlike BtnCancel_Click.
        Intent i = new Intent();
        i.putExtra("DT", "");
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }


    /**
     * 取消ボタン処理
     */
    public void BtnCancel_Click(View sender) {
        // Finishes without calling setResult, so the caller receives Activity's default
        // RESULT_CANCELED with no data intent.
        try {
            finish();
        } catch (Exception ex) {
            // 処理続行
        }
    }

    /**
     * クリアボタン処理
     */
    public void BtnClear_Click(View sender) {
        // Restores the placeholder that BtnNum_Click and btnInput_Click treat as empty. Mode 19
        // uses the four-dash form that matches its initial display.
        if (sender == btnClear) {
            display.setText("---");
            if (inputMode == 19) {
                display.setText("----");
            }
        }
    }

    /**
     * 数字ボタン処理
     */
    public void BtnNum_Click(View sender) {
        // Works in three steps: clear a placeholder, return early if the per-mode limit is already
        // reached, then append the pressed digit. Any exception, such as a parse failure, drops
        // the keypress silently.
        try {
            String txt;

            // Empties the placeholder before the length checks, so they count only real digits.
            if (display.getText().toString().equals("---")) {
                display.setText("");
            }

            if ((inputMode == 19) &&
                    (display.getText().toString().equals("----"))) {
                display.setText("");
            }

            // Length checks count the digits already present, before the new one. Where a point
            // exists, length minus the point's index is one more than the number of decimals
            // typed. Example: "12.3" gives 4 - 2 = 2, so a mode that allows one decimal rejects
            // another digit.
            switch (inputMode) {
                case 1:
                    if (AppState.getGlucoseUnitKbn() == 0) {
                        // 3桁
                        if (display.getText().toString().length() >= 3) {
                            return;
                        }
                    } else {
                        // Without a point, two digits are allowed, e.g. "12"; the point key can
                        // then extend it to one decimal, e.g. "12.5".
                        if (display.getText().toString().indexOf(".") == -1) {
                            // "."無し2桁
                            if (display.getText().toString().length() >= 2) {
                                return;
                            }
                        } else {
                            // "."有り小数第1位まで入力可
                            if (display.getText().toString().length() -
                                    display.getText().toString().indexOf(".") >= 2) {
                                return;
                            }
                        }
                    }
                    break;
                case 3:
                case 4:
                case 9:
                case 15:
                case 16:
                case 17:
                case 18:
                case 21:
                case 96:
                    // Up to three whole digits and one decimal. Example: "123" blocks a fourth
                    // digit, and "123.4" gives 5 - 3 = 2 and blocks a second decimal.
                    if (display.getText().toString().indexOf(".") == -1) {
                        // "."無し3桁
                        if (display.getText().toString().length() >= 3) {
                            return;
                        }
                    } else {
                        // "."有り小数第1位まで入力可
                        if (display.getText().toString().length() -
                                display.getText().toString().indexOf(".") >= 2) {
                            return;
                        }
                    }
                    break;
                case 7:
                case 97:
                    // Same three whole digits, but two decimals. Example: "1.23" gives 4 - 1 = 3
                    // and stops there.
                    if (display.getText().toString().indexOf(".") == -1) {
                        // "."無し3桁
                        if (display.getText().toString().length() >= 3) {
                            return;
                        }
                    } else {
                        // "."有り小数第2位まで入力可
                        if (display.getText().toString().length() -
                                display.getText().toString().indexOf(".") >= 3) {
                            return;
                        }
                    }
                    break;
                case 8:
                case 11:
                    // Two whole digits and up to three decimals. Example: "1.234" gives 5 - 1 = 4
                    // and stops there. Mode 8 also gets the value check below.
                    if (display.getText().toString().indexOf(".") == -1) {
                        // "."無し2桁
                        if (display.getText().toString().length() >= 2) {
                            return;
                        }
                    } else {
                        // "."有り小数第3位まで入力可
                        if (display.getText().toString().length() -
                                display.getText().toString().indexOf(".") >= 4) {
                            return;
                        }
                    }
                    break;
                case 10:
                    if (display.getText().toString().indexOf(".") == -1) {
                        // "."無し2桁
                        if (display.getText().toString().length() >= 2) {
                            return;
                        }
                    } else {
                        // "."有り小数第1位まで入力可
                        if (display.getText().toString().length() -
                                display.getText().toString().indexOf(".") >= 2) {
                            return;
                        }
                    }
                    break;
                case 5:
                case 6:
                case 90:
                    if (display.getText().toString().length() >= 3) {
                        return;
                    }
                    break;
                case 2:
                case 14:
                case 19:
                    // Whole numbers of up to four digits; in mode 19, btnInput_Click also rejects
                    // 0 and values above 9999.
                    if (display.getText().toString().length() >= 4) {
                        return;
                    }
                    break;
                case 12:
                    // Only checked once two digits exist. It tests the value the keypress would
                    // produce, using the button's own text. Example: "10" plus "0" = 100 passes,
                    // but "10" plus "1" = 101 or "12" plus "3" = 123 is refused, so 100 is the
                    // largest value.
                    if (display.getText().toString().length() >= 2) {
                        txt = display.getText().toString() +
                                ((Button) sender).getText().toString();
                        if (Integer.parseInt(txt) > 100) {
                            return;
                        }
                    }
                    break;
                case 13:
                    // Same look-ahead as mode 12, but with a strict limit. Example: "29" plus "9"
                    // = 299 passes, while "30" plus "0" = 300 is refused.
                    if (display.getText().toString().length() >= 2) {
                        txt = display.getText().toString() +
                                ((Button) sender).getText().toString();
                        if (Integer.parseInt(txt) >= 300) {
                            return;
                        }
                    }
                    break;
                case 20:
                    if (3 <= display.getText().length()) {
                        return;
                    }
                    break;
                case 22:
                    if (4 <= display.getText().toString().length()) {
                        return;
                    }
                    break;
                // Modes not listed here accept no digits at all.
                default:
                    return;
            }

            // A lone "0" is replaced rather than extended, so pressing 5 after 0 gives "5", not
            // "05". "0." is left alone, so decimals such as "0.5" still work.
            if (display.getText().toString().equals("0")) {
                display.setText("");
            }
            // The sender is compared with each digit button by identity, so a view that is not one
            // of the ten digit buttons leaves the text unchanged.
            txt = display.getText().toString();
            if (sender == btnNum1) txt += "1";
            if (sender == btnNum2) txt += "2";
            if (sender == btnNum3) txt += "3";
            if (sender == btnNum4) txt += "4";
            if (sender == btnNum5) txt += "5";
            if (sender == btnNum6) txt += "6";
            if (sender == btnNum7) txt += "7";
            if (sender == btnNum8) txt += "8";
            if (sender == btnNum9) txt += "9";
            if (sender == btnNum0) txt += "0";

            // Mode 8 accepts no value above 50
            if (inputMode == 8) {
                // Tests the text including the new digit. Example: "5" then "1" makes 51 and is
                // refused, and "50." then "1" makes 50.1 and is refused; "50" itself is kept.
                if (Double.parseDouble(txt) > 50.0) {
                    return;
                }
            }
            display.setText(txt);

        } catch (Exception ex) {
            // 処理続行
        }
    }

    /**
     * 小数点ボタン処理
     */
    public void BtnTen_Click(View sender) {
        String txt;

        // Adds at most one decimal point. Pressing it on the "---" placeholder starts the text as
        // "0.". In mode 19 the key is hidden, and its "----" placeholder is not handled here.
        if (sender == btnTen) {
            txt = display.getText().toString();
            if ("---".equals(txt)) {
                display.setText("0.");
            } else {
                // A second press is ignored once a point exists, so the decimal-place checks in
                // BtnNum_Click always see one point at most.
                if (txt.indexOf(".") == -1) {
                    // "."無し
                    display.setText(txt + ".");
                }
            }
        }
    }

    /**
     * 入力ボタン処理
     */
    public void btnInput_Click(View sender) {
        try {
            Intent i = new Intent();
            // Mode 19 must hold a whole number from 1 to 0x270F (9999). The "----" placeholder and
            // unparsable text both become 0, so they raise the out-of-range alert and keep the
            // keypad open.
            if (inputMode == 19) {
                String txtTime = display.getText().toString();
                int time = 0;
                if (!txtTime.equals("----")) {
                    try {
                        time = Integer.parseInt(txtTime);
                    } catch (NumberFormatException numEx) {
                        time = 0;
                    }
                }
                // Example: "0" or "----" gives 0 and is refused; "9999" passes and "1" passes.
                if (time > 0x270F || time < 0x1) {
                    AlertDialog.Builder mAlertDialog =
                            new AlertDialog.Builder(this);
                    mAlertDialog.setTitle(getResources().getString(StringIds.errorTitle));
                    mAlertDialog.setMessage(getResources().getString(StringIds.errorOutOfRange));
                    mAlertDialog.setPositiveButton("OK", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK button pressed
                                }
                            });
                    mAlertDialog.show();
                    return;
                }
            }
            // An untouched three-dash placeholder is still an OK result, returned as an empty "DT"
            // string. The caller then sees success with no value.
            if (display.getText().toString().equals("---")) {
                i.putExtra("DT", "");
            } else {
                // A trailing point such as "12." is refused with an alert and the keypad stays
                // open. The user has to type a decimal or clear.
                if (display.getText().toString().endsWith(".")) {
                    AlertDialog.Builder mAlertDialog =
                            new AlertDialog.Builder(this);
                    mAlertDialog.setTitle(getResources().getString(StringIds.errorTitle));
                    mAlertDialog.setMessage(getResources().getString(StringIds.errorEndsWithPoint));
                    mAlertDialog.setPositiveButton("OK", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK button pressed
                                }
                            });
                    mAlertDialog.show();
                    return;
                } else {
                    i.putExtra("DT", display.getText().toString());
                }
            }
            // Only reached after the checks above. The caller reads the entered text from the "DT"
            // extra of this intent.
            setResult(Activity.RESULT_OK, i);
            finish();
        } catch (Exception ex) {
            // 処理続行
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        // The no-title feature has to be requested before setContentView, or Android throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.comNumInputDialog);
        // Runs after setContentView because it looks up views that exist only once the layout is
        // inflated.
        setupViews();
        // Stretches the window to the full screen after setupViews has anchored it to the bottom.
        getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, not just the first. Each run recomputes the heights from the
        // current widths, so repeated calls give the same result.
        updateButtonHeights();
    }

    /* 再開処理時のリストア処理の作成 */
    @Override
    protected void onRestoreInstanceState(Bundle post) {
        super.onRestoreInstanceState(post);
        // Android calls this after onCreate, so the saved text replaces the placeholder or mode 19
        // value that setupViews just set.
        display.setText(post.getString("ResultDt"));
    }

    /* 復帰処理のステート保存処理の作成 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the display text. Mode and other settings are read again from the launch
        // intent when the activity is recreated.
        outState.putString("ResultDt", display.getText().toString());
    }
}
