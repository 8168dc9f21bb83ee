package study.bible.forwomen;

/**
 * Holder of the bottom sheet kinds; only its type is used.
 */
public class BottomSheetDialogHolder {
    /**
     * COLORS is the only kind.
     */
    public enum Type {
        COLORS
    }
}
