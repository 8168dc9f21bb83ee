package study.bible.forwomen;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Chooses the verse text size ("fontSize" in sp, 0 for the layout's own size) that the lists and
 * the reading screen read; the screen is recreated to apply it.
 */
public class FontSizeDialog {
    /**
     * Each entry is both the label shown and the stored size, so it must parse as a whole number;
     * "0" keeps the layout's own size.
     */
    private static final String[] SIZES = {"0", "14", "16", "18", "20", "24", "28"};
    private final Activity activity;

    public FontSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.font_size)
                .setItems(SIZES, (dialog, which) -> {
                    AppHelper.INSTANCE.getPreferences(activity).edit().putInt("fontSize", Integer.parseInt(SIZES[which])).apply();
                    // apply() updates the in-memory preferences at once, so the recreated screen
                    // already reads the new size.
                    activity.recreate();
                })
                .show();
    }
}
