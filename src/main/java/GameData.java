import javax.microedition.lcdui.Canvas;

/**
 * Key codes and the ids that the screens switch on: digit n is n + 1, '*' 11, '#' 12, up 13,
 * down 14, left 15, right 16, fire 17, right soft 22 and left soft 23.
 */
public final class GameData {

    public static final int[] keyCodes = {
            Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
            Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
            Canvas.KEY_STAR, Canvas.KEY_POUND,
            -1, -2, -3, -4, -5, -7, -22, 22, -6, -21, 21
    };

    public static final byte[] keyIds = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
            13, 14, 15, 16, 17, 22, 22, 22, 23, 23, 23
    };
}
