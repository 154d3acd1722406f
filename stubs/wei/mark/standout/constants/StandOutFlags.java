// Stand-in for StandOut's flags; no registry here serves StandOut.
package wei.mark.standout.constants;

public class StandOutFlags {
    /**
     * StandOut defines many more flags than these two.
     */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
}
