// Stand-in for the wrist band SDK's send task (outside code, not served by any registry): one
// command frame for the band and the context it was queued from.
package queue;

import android.content.Context;

public class SendTask {
    private final Context context;
    private final byte[] data;

    public SendTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public byte[] getData() {
        return data;
    }
}
