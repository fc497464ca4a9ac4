/*
 * Runs one scene at a time as a static state machine. requestScene saves GameBoard and sets state
 * 3. Then update releases the old scene and saves again, state 0 builds the next scene, state 1
 * waits for render to bind Graphics into Draw, and state 2 updates and draws the scene.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneManager
{
 private static BaseScreen scene;
 private static int state, sceneParam, flags;

 public static final void update()
 {
  switch(state)
  {
   case 0:
    SceneManager.enterScene();
    return;

   case 1:
    break;

   case 2:
    scene.update();
    if((flags & 32) == 32)
     return;
    break;

   case 3:
    SceneManager.exitScene();
    break;
  }
 }

 public static final void render(Graphics g)
 {
  switch(state)
  {
   case 1:
    state = 2;
    Draw.setGraphics(g);
    break;

   case 2:
    scene.draw();
    scene.stateTicks++;
    break;
  }
 }

 public static final void setSceneActive(boolean flag)
 {
  if(scene != null)
   scene.setActive(flag);
 }

 public static final void requestScene(int newScene)
 {
  sceneParam = newScene;
  state = 3;
  GameBoard.save();
 }

 private static void enterScene()
 {
  SceneManager.createScene();
  if(scene != null)
  {
   scene.setParam(sceneParam);
   scene.init();
   sceneParam = -1;
   state = 1;
  }
 }

 private static void exitScene()
 {
  if(scene != null)
  {
   scene.release();
   scene = null;
  }
  state = 0;
  GameBoard.save();
 }


 public static final void reset()
 {
  GameBoard.init();
  SceneManager.requestScene(4);
 }

 /**
  * 0-63 give SudokuScreen, 64-127 PuzzleScreen and 128-191 stop the loop. Any other value leaves
  * scene null, so state stays 0 and creation is retried on every update.
  */
 private static void createScene()
 {
  // 参数高位决定场景类型
  switch(sceneParam >> 6)
  {
   case 0:
    scene = new SudokuScreen();
    return;

   case 1:
    scene = new PuzzleScreen();
    return;

   case 2:
    GameCanvas.stop();
    return;
  }
 }

}
