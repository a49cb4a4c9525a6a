package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre;

import android.widget.TextView;

import app.dalvaren.settings.CloudSyncUpdate;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtKikanSend;

/**
 * センサーデータ期間指定送信: the cloud's period send (dalvaRen.DtKikanSend) for the sensor
 * readings (SettingMain's sensor row opens it by name).
 */
public class LibreDataKikanSend extends DtKikanSend {

    @Override
    protected void CreateInit() {
        super.CreateInit();
        ((TextView) findViewById(ViewIds.kikanSendText)).setText(StringIds.libreKikanSendText);
    }

    @Override
    protected void sendPeriod(CloudSyncUpdate engine, String from, String to) {
        engine.sendLibrePeriod(from, to);
    }
}
