/*
 * Shows a title-less dialog whose message and detail texts are picked by an integer status code,
 * with a button that dismisses it. Callers set the code and the pixel size through the setters
 * before the dialog is first shown, because onCreate reads them once in bindContent. Later setter
 * calls do not update a dialog that is already created. Several codes share texts, and a code with
 * no case makes the dialog call dismiss.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class StatusDialog extends Dialog {
    private Button closeButton;
    private Context context;
    /**
     * Passed to Window.setLayout; both default to 0, so the setters have to be called for the
     * dialog to get a usable size.
     */
    private int dialogHeight;
    private int dialogWidth;
    private TextView detailText;
    private TextView messageText;
    /**
     * Defaults to 0, which has no case and leads to dismiss.
     */
    private int statusCode;

    /**
     * Keeps the context to open the default preferences in bindContent.
     */
    public StatusDialog(Context context) {
        super(context, StyleRes.statusDialogTheme);
        this.context = context;
    }

    /**
     * Needs the content view already set, since findViewById searches that layout; returns right
     * after setting both texts for a known code.
     */
    private void bindContent() {
        getWindow().setLayout(this.dialogWidth, this.dialogHeight);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.messageText = (TextView) findViewById(ViewIds.statusMessageText);
        this.detailText = (TextView) findViewById(ViewIds.statusDetailText);
        this.closeButton = (Button) findViewById(ViewIds.statusCloseButton);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusDialog.this.dismiss();
            }
        });
        // Texts depend on the status code; unknown codes close the dialog
        switch (this.statusCode) {
            case 1:
                this.messageText.setText(StringIds.status1Message);
                this.detailText.setText(StringIds.status1Detail);
                return;
            case 2:
                this.messageText.setText(StringIds.status2Message);
                // Code 2 picks its detail by the int preference read here: 1 selects the alternate
                // detail, any other value or a missing key the standard one.
                if (defaultSharedPreferences.getInt("PrefExtAppStatus_GT7510Show", 0) == 1) {
                    // Codes 2 and 5 load the string through AppState.appContext and parse it with
                    // Html.fromHtml so its markup renders; the other cases pass resource ids
                    // straight to setText as plain text.
                    this.detailText.setText(Html.fromHtml(AppState.appContext.getString(StringIds.status2DetailGt7510)));
                    return;
                }
                this.detailText.setText(Html.fromHtml(AppState.appContext.getString(StringIds.status2Detail)));
                return;
            case 3:
                // Code 3 shows its own texts only when AppState.isStagingBuild returns true;
                // otherwise it shares the common texts of 321, 331, 381 and 411.
                if (AppState.isStagingBuild()) {
                    this.messageText.setText(StringIds.status3Message);
                    this.detailText.setText(StringIds.status3Detail);
                    return;
                }
                this.messageText.setText(StringIds.commonStatusMessage);
                this.detailText.setText(StringIds.commonStatusDetail);
                return;
            case 4:
                this.messageText.setText(StringIds.status4Message);
                this.detailText.setText(StringIds.status4Detail);
                return;
            case 5:
                this.messageText.setText(StringIds.status5Message);
                this.detailText.setText(Html.fromHtml(AppState.appContext.getString(StringIds.status5Detail)));
                return;
            case 31:
                this.messageText.setText(StringIds.status31Message);
                this.detailText.setText(StringIds.status31Detail);
                return;
            case 32:
                this.messageText.setText(StringIds.status32Message);
                this.detailText.setText(StringIds.status32Detail);
                return;
            case 33:
                this.messageText.setText(StringIds.status33Message);
                this.detailText.setText(StringIds.status33Detail);
                return;
            case 34:
                this.messageText.setText(StringIds.status34Message);
                this.detailText.setText(StringIds.status34Detail);
                return;
            case 35:
                this.messageText.setText(StringIds.status35Message);
                this.detailText.setText(StringIds.status35Detail);
                return;
            case 36:
                this.messageText.setText(StringIds.status36Message);
                this.detailText.setText(StringIds.status36Detail);
                return;
            case 37:
                this.messageText.setText(StringIds.status37Message);
                this.detailText.setText(StringIds.status37Detail);
                return;
            // Shared mappings follow, e.g. 61 and 71 show exactly what 38 shows.
            case 38:
            case 61:
            case 71:
                this.messageText.setText(StringIds.status38Message);
                this.detailText.setText(StringIds.status38Detail);
                return;
            // Some codes reuse another code's message with their own detail: 40 takes 35's
            // message, and 62 and 72 take 36's; 401 instead reuses 351's detail.
            case 40:
                this.messageText.setText(StringIds.status35Message);
                this.detailText.setText(StringIds.status40Detail);
                return;
            case 41:
            case 63:
            case 73:
            case 80:
            case 81:
                this.messageText.setText(StringIds.status41Message);
                this.detailText.setText(StringIds.status41Detail);
                return;
            case 62:
            case 72:
                this.messageText.setText(StringIds.status36Message);
                this.detailText.setText(StringIds.status62Detail);
                return;
            case 321:
            case 331:
            case 381:
            case 411:
                this.messageText.setText(StringIds.commonStatusMessage);
                this.detailText.setText(StringIds.commonStatusDetail);
                return;
            case 351:
                this.messageText.setText(StringIds.commonStatusMessage);
                this.detailText.setText(StringIds.status351Detail);
                return;
            case 401:
                this.messageText.setText(StringIds.status401Message);
                this.detailText.setText(StringIds.status351Detail);
                return;
            case 501:
                this.messageText.setText(StringIds.status501Message);
                this.detailText.setText(StringIds.status501Detail);
                return;
            // Any unlisted code, including the default 0, calls dismiss instead of setting texts.
            default:
                dismiss();
                return;
        }
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE must be requested before setContentView, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.statusDialogLayout);
        // Runs after setContentView so the views it looks up exist.
        bindContent();
    }
}
