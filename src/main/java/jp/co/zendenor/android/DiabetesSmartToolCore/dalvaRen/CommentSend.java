/*
 * Reuses DtAllSend's send flow. canSend reads the comment on the main thread before the send
 * thread starts, and send hands it to the engine on that thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.widget.EditText;

import app.dalvaren.settings.CloudSyncUpdate;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * コメント送信: sends one comment to the cloud for the people who may see the records
 * (dalvaRen.Main opens it by name).
 */
public class CommentSend extends DtAllSend {

    private String comment;

    @Override
    protected int layoutId() {
        return LayoutIds.commentSend;
    }

    @Override
    protected boolean canSend() {
        // Trimmed first, so a comment of only spaces counts as empty and is refused.
        comment = ((EditText) findViewById(ViewIds.commentEdit)).getText().toString().trim();
        if (comment.length() == 0) {
            new AlertDialog.Builder(this).setMessage(StringIds.commentEmptyMessage).setPositiveButton(StringIds.ok, null).show();
            return false;
        }
        return true;
    }

    @Override
    protected void send(CloudSyncUpdate engine) {
        engine.sendComment(comment);
    }

    @Override
    protected int doneMessage() {
        // Differs from douki_done_message, so a sent comment leaves the sync flag, error state and
        // sync time as they were.
        return StringIds.commentSentMessage;
    }
}
