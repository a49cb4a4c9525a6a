package devices.felica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test glue: a FeliCa device touched to the phone, as NFC foreground dispatch hands its tag to a
 * screen, and waits on the main looper while the screen's worker threads talk to the device.
 */
public final class FelicaTouch {

    private FelicaTouch() {
    }

    /** NFC present and on; the card answers the NfcF tag. */
    public static void nfcOn(Context context, FelicaCard card) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        ShadowFelicaNfcF.card = card;
    }

    /** The tag intent foreground dispatch delivers to the screen. */
    public static Intent touch(Context context, Class<? extends Activity> screen, FelicaCard card) {
        Bundle extras = new Bundle();
        extras.putByteArray("pmm", new byte[8]);
        extras.putByteArray("systemcode", new byte[] {(byte) 0xFE, 0x00});
        Tag tag = Tag.createMockTag(card.getIdm(), new int[] {4}, new Bundle[] {extras}, 0L);
        return new Intent(context, screen).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, card.getIdm());
    }

    /** Waits until the screen listens for tags (foreground dispatch on), as the user waits before the touch. */
    public static void awaitListening(Activity screen) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity() != screen; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next screen the activity starts, or null after about ten seconds. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** The message of the next dialog that is not a progress dialog, or null after about thirty seconds. */
    public static CharSequence nextDialogMessage() throws InterruptedException {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != shown && !(latest instanceof ProgressDialog)) {
                return shadowOf(latest).getMessage();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
