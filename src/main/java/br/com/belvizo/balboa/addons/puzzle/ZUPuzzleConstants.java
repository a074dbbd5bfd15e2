package br.com.belvizo.balboa.addons.puzzle;

/**
 * Shared static layout values for the puzzle, written at setup and read when drawing and handling
 * touch.
 */
public class ZUPuzzleConstants {

    // Pixels do celular
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // Sangria
    public static float sangria = 0.0f;

    // Puzzle sizes (background)
    public static int wPuzzle = 0;
    public static int hPuzzle = 0;

    // Puzzle init (background's left-upper pixel on canvas)
    public static int xPuzzle = 0;
    public static int yPuzzle = 0;

    // Puzzle final width and height, used to center the puzzle
    public static int wf = 0;
    public static int hf = 0;

    // Distance of the puzzle from the left-up corner of the screen
    public static int dx = 0;
    public static int dy = 0;

    // Puzzle levels
    public static final int EASY = 6;
    public static final int MEDIUM = 12;
    public static final int HARD = 24;

    /**
     * Set the distance of the puzzle from the left-up corner of the screen
     */
    public static void setCenterConstants() {
        // Offsets that center the puzzle, for example a 1080 wide screen with wf 800 gives dx 140.
        // Needs screen size, wf and hf to be set first, and goes negative when the puzzle is
        // larger than the screen.
        ZUPuzzleConstants.dx = (ZUPuzzleConstants.screenWidth - ZUPuzzleConstants.wf) / 2;
        ZUPuzzleConstants.dy = (ZUPuzzleConstants.screenHeight - ZUPuzzleConstants.hf) / 2;
    }
}
