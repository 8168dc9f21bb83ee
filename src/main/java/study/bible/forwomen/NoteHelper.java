package study.bible.forwomen;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

/**
 * The note dialog of a verse: shows the stored note, and saves the edited one with its date. An
 * empty note removes it.
 */
public class NoteHelper {
    private final Activity activity;

    public NoteHelper(Activity activity) {
        this.activity = activity;
    }

    public void openNote(final int verseId) {
        // The database stays open while the dialog shows and closes on dismiss, which follows Save
        // or Cancel, so the Save handler can still write.
        final BibleDatabase db = new BibleDatabase(activity);
        db.open();
        final EditText noteText = new EditText(activity);
        noteText.setHint(R.string.note_hint);
        noteText.setText(db.getNote(verseId));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.note)
                .setView(noteText)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Trimmed, so a note of only spaces counts as empty.
                    db.setNote(verseId, noteText.getText().toString().trim(), DateFormat.getDateTimeInstance().format(new Date()));
                    // The notes list reloads on this change.
                    activity.getContentResolver().notifyChange(BibleProvider.NOTES_URI, null);
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> db.close())
                .show();
    }
}
