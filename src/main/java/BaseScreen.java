/**
 * Base of the two scene screens. SceneManager sets the scene id, builds the screen with init, then
 * calls update and draw once a frame and release when it leaves; stateTicks advances once a frame.
 */
public abstract class BaseScreen {

    /** PuzzleScreen's state; 5 is the time warning. */
    public static int state;

    /** The scene id's low six bits, which SudokuScreen switches on. */
    public static int packedSceneState;

    /** Frames since the screen last zeroed it. */
    public int stateTicks;

    public final void setParam(int sceneId) {
        packedSceneState = sceneId & 63;
    }

    public abstract void init();

    public abstract void update();

    public abstract void draw();

    public abstract void release();

    /** The loop and the music are stopped by GameCanvas; a screen keeps its own state. */
    public void setActive(boolean active) {
    }
}
