// Stand-in for the wrist band SDK's send queue (outside code, not served by any registry): command
// frames wait here in order and go to the band one at a time through the SDK's open connection
// (com.melsavia.blemidautumn.bluetooth.impl.a), the next one when the band has taken the last.
package queue;

import android.content.Context;

import com.melsavia.blemidautumn.bluetooth.impl.a;

import java.util.ArrayDeque;

public class BleSendQueue {
    private static BleSendQueue instance;
    private final ArrayDeque<SendTask> tasks = new ArrayDeque<>();
    private boolean writing;

    public static synchronized BleSendQueue getInstance() {
        if (instance == null) instance = new BleSendQueue();
        return instance;
    }

    public void add(Context context, byte[] data) {
        add(new SendTask(context, data));
    }

    public synchronized void add(SendTask task) {
        tasks.add(task);
        sendNext();
    }

    public synchronized int size() {
        return tasks.size();
    }

    public synchronized void removeOldest() {
        tasks.poll();
    }

    public synchronized void clear() {
        tasks.clear();
        writing = false;
    }

    /** Called by the connection when the band has taken the frame in flight. */
    public synchronized void onSent() {
        writing = false;
        sendNext();
    }

    private void sendNext() {
        a link = a.current();
        if (writing || tasks.isEmpty() || link == null || !link.isConnected()) return;
        // set before the write: the link may report the frame taken (onSent) while writing
        writing = true;
        if (!link.write(tasks.poll().getData())) writing = false;
    }
}
