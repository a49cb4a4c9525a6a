package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 期間指定の再同期 (the Resync row of GoogleFitSettingActivityTypeSelect): reads the steps and
 * activity of the chosen days from Google Fit again, by quarter hour and by day, through
 * GoogleFitSynchronize's MODE_PERIOD, and says when both reads are saved or why one was not.
 */
public class PeriodResync extends BaseActivity4 {

    private int saved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.period_resync);
    }

    public void BtnBack_Click(View v) {
        finish();
    }

    public void Resync_Click(View v) {
        saved = 0;
        GoogleFitSynchronize.setOnCallBack(new GoogleFitSynchronize.CallBackTask() {
            @Override
            public void CallBack_DEFAULT(String result) {
                report(result);
            }

            @Override
            public void CallBack_DAILY(String result) {
                report(result);
            }
        });
        GoogleFitSynchronize.getInstance(GoogleSignIn.getLastSignedInAccount(this));
        GoogleFitSynchronize.BuildSync(this, GoogleFitSynchronize.MODE_PERIOD, day(ViewIds.startDatePicker, 0), day(ViewIds.endDatePicker, 1));
    }

    /** Midnight of the picked day, or of the day after it for the period's end. */
    private Calendar day(int picker, int daysAfter) {
        DatePicker date = findViewById(picker);
        return new GregorianCalendar(date.getYear(), date.getMonth(), date.getDayOfMonth() + daysAfter);
    }

    /** Each read reports once: empty when its rows are saved, else why not. */
    private void report(final String result) {
        runOnUiThread(() -> {
            if (!result.isEmpty() || ++saved == 2) {
                new AlertDialog.Builder(this).setTitle(StringIds.googlefit_resync)
                        .setMessage(result.isEmpty() ? getString(StringIds.googlefit_resync_done) : result)
                        .setPositiveButton(StringIds.ok, null).show();
            }
        });
    }
}
