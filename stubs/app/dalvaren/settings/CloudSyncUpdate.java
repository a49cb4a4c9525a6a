// Stand-in for the dalvaRen cloud "send all data" engine (DtAllSend), which is not part of this
// program: the first commit holds no upload protocol for the dalvaRen server, and that server
// cannot be had here. MainSMBG's manual sync runs through it; each sendAll() reports that the data
// could not be sent, with the app's generic sync error text.
package app.dalvaren.settings;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class CloudSyncUpdate {
    private final Context context;
    private boolean autoSync = true;
    private boolean closed;
    private String errorMessage = "";

    public CloudSyncUpdate(Context context, int mode) {
        this.context = context;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void sendAll() {
        errorMessage = context.getString(StringIds.sync_err_default);
    }

    public boolean hasError() {
        return !errorMessage.equals("");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
