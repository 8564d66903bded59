/*
 * Runs a full-screen canvas that draws a root container and a stack of overlay screens each frame,
 * and sends key and pointer input to the topmost one. showNotify starts a thread running run().
 * That thread waits until the first paint() has recorded the real canvas size. It then loops:
 * advance and paint the root, advance and paint each stacked screen from bottom to top, flush, and
 * sleep out the rest of frameDelay. hideNotify clears gameThread, which ends the loop at its next
 * check, and any removal of a screen marks the screens left and the root dirty.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

 /**
 * 游戏画布, 管理视图栈与游戏循环
 */
public final class GameView extends GameCanvas implements Runnable {
  /**
   * Soft-key codes are matched by absolute value, so -6 and 6 both count as the left soft key. The
   * static block swaps in a game-action constant only when one of these holds -999.
   */
  private static int leftSoftKey = -6;

  private static int rightSoftKey = -7;
  public static int hashKey = '#';
  private static int actionKey = -999;
  public static int specialKey = -999;
  /**
   * Passed as the game action for soft keys, so getGameAction is never consulted for them.
   */
  private static int noActionCode = -999; ///< 软键对应的游戏动作代码

  /**
   * Static but written through the instance in paint and sizeChanged. The static block seeds it
   * from a fixed 240x320 string before any canvas exists.
   */
  public static int screenWidth = 0;///< 屏幕宽度
  public static int screenHeight = 0;///< 屏幕高度

  /**
   * Keep the size parsed in the static block and are not updated when the canvas is resized.
   */
  public static int baseWidth = 0;
  public static int baseHeight = 0;
  /**
   * 游戏一帧的延迟
   */
  public int frameDelay = 50;

  /**
   * 根视图
   */
  private ContainerItem rootScreen;
  /**
   * 视图列表
   */
  private Vector screens;

  /**
   * 窗口边框
   */
  private Rect viewport = new Rect(0, 0, screenWidth, screenHeight);
  /**
   * 游戏线程
   */
  private Thread gameThread;
  /**
   * 初始化游戏边框
   */
  private static boolean initialized = false;
  /**
   * Set by the first thread to reach the loop, so the viewport and root bounds setup and event 21
   * happen once per class load, even when showNotify starts later threads.
   */
  private static boolean loopStarted = false;

  /**
   * Source of tags for screens pushed with tag -1. It is pre-incremented, so the first generated
   * tag is 2.
   */
  private int nextId = 1;

  /**
   * 查找指定tag的视图
   */
  public final WidgetSlots findScreen(int tag) {
    // Scans bottom to top and keeps the first match, so with duplicate tags the lowest screen
    // wins. Returns null when no screen carries the tag.
    WidgetSlots found = null;
    WidgetSlots screen = null;
    for (int i = 0; i < screens.size(); i++) {
      screen = (WidgetSlots) screens.elementAt(i);
      if (screen.tag == tag) {
        found = screen;
        break;
      }
    }
    return found;
  }

  /**
   * 获取屏幕顶层视图
   */
  public final WidgetSlots getTopScreen() {
    // Returns null on an empty stack, so callers must check the result before use.
    if (screens.size() > 0) {
      return (WidgetSlots) screens.elementAt(screens.size() - 1);
    }
    return null;
  }

  /**
   * 添加视图到顶层
   */
  public final int pushScreen(WidgetSlots screen) {
    screens.addElement(screen);
    screen.setVisible(true);
    // A screen that already carries a tag keeps it, so pushScreen may return a tag shared with
    // another stacked screen.
    if (screen.tag == -1) {
      screen.tag = ++nextId;
    }
    return screen.tag;
  }

  /**
   * 关闭顶层视图
   */
  public final void closeTopScreen() {
    WidgetSlots hit = null;
    //查找最顶级视图
    for (int i = screens.size() - 1; i >= 0; i--) {
      hit = (WidgetSlots) screens.elementAt(i);
      // Picks the highest screen that has no delegate or is in phase 0 or 1. Screens in any other
      // phase are passed over.
      if ( (hit.delegate == null) || (hit.delegate != null && hit.phase == 0) ||
          (hit.phase == 1)) {
        break;
      }
      hit = null;
    }
    // Nothing matched, or the stack is empty.
    if (hit == null) {
      return;
    }
    //普通视图
    if (hit.delegate == null) {
      removeScreen(hit);
    }
    //非普通视图
    else {
      // Screens with a delegate stay on the stack, only hidden.
      hit.setVisible(false);
    }
  }

  /**
   * 删除视图
   */
  private void removeScreen(WidgetSlots screen) {
    screens.removeElement(screen);
    // The remaining screens and the root are marked dirty so the area the removed screen covered
    // is redrawn.
    for (int i = 0; i < screens.size(); i++) {
      ((WidgetSlots) screens.elementAt(i)).markDirty();
    }
    rootScreen.markDirty();
  }

  public final ContainerItem getRootScreen() {
    return rootScreen;
  }

  public GameView(Paintable paintable) {
    // Passing false keeps keyPressed and keyReleased called for game keys instead of suppressing
    // them.
    super(false);
    // On before the first paint: the host's window shifts a canvas that is not full-screen yet.
    this.setFullScreenMode(true);
    ContainerItem root = new ContainerItem(paintable, this.getGraphics());
    // Tag 0 is the root. Pushed screens get generated tags starting at 2.
    root.tag = 0;
    root.setBounds(new Rect(0, 0, this.screenWidth, this.screenHeight));
    this.screens = new Vector();
    this.rootScreen = root;
  }

  protected final void hideNotify() {
    // Sends event 20 to the root's listener. Clearing gameThread then makes run() exit after its
    // current frame.
    rootScreen.dispatch(rootScreen.listener, (short) 20);
    gameThread = null;
  }

  protected final void showNotify() {
    rootScreen.dispatch(rootScreen.listener, (short) 19);
    // A new thread replaces any earlier one, whose loop stops because gameThread no longer equals
    // its own thread.
    gameThread = new Thread(this);
    gameThread.start();
  }

  public final void run() {
    Graphics g = null;
    WidgetSlots screen = null;

    Thread current = Thread.currentThread();
    rootScreen.markDirty();

    // Yields repeatedly until paint() has run once and recorded the real canvas size.
    while (!initialized) {
      try {
        Thread.yield();
      } catch (Exception e) {
        ;
      }
    }

    if (!loopStarted) {
      this.viewport = new Rect(0, 0, this.screenWidth, this.screenHeight);
      this.rootScreen.setBounds(new Rect(0, 0, this.screenWidth, this.screenHeight));
      rootScreen.dispatch(rootScreen.listener, (short) 21);
      loopStarted = true;
    }

    // Each pass draws one frame. The loop ends when hideNotify or a later showNotify changes
    // gameThread.
    while (this.gameThread == current) {
      long frameStart = System.currentTimeMillis(); // 进入逻辑循环的时间

      try {
        //获取画笔
        g = this.rootScreen.graphics;

        //标记数据为脏, 需要更新
        this.rootScreen.markDirty();
        //根视图更新数据
        rootScreen.advance();

        //绘制根视图
        this.rootScreen.paint(g, this.viewport);

        //列表空间否和浮动界面
        if (this.screens.size() > 0) {
          //获取最高层界面索引
          int hsz = this.screens.size() - 1;

          // Screens are advanced and painted bottom to top, so higher screens draw over lower
          // ones.
          for (int i = 0; i <= hsz; i++) {
            //获取界面
            screen = (WidgetSlots) this.screens.elementAt(i);
            // A screen's children advance only while the screen is enabled.
            screen.advanceChildren(screen.enabled);

            //要删除界面
            if (screen.phase == 3) {
              removeScreen(screen);
              // The next screen has moved into this index.
              i--;
              hsz--;
            } else {
              //标记界面需要更新其下的内容
              screen.markDirty();
              //绘制界面
              screen.paint(g, this.viewport);
            }
          }
        }

        this.flushGraphics(); // 绘制到屏上
        //绘制一帧所用的时间
        long elapsed = System.currentTimeMillis() - frameStart;

        // Pads each frame to frameDelay: a 30 ms frame with frameDelay 50 sleeps 20 ms. Frames at
        // or over the delay start the next one at once.
        if (elapsed < this.frameDelay) {
          int sleepTime = (int) (this.frameDelay - elapsed);

          try {
            Thread.sleep(sleepTime);
          } catch (Exception e) {
            ;
          }
        }
      } catch (Exception e) {
        // A failure in a frame marks the root dirty, and the loop carries on with the next frame.
        this.rootScreen.markDirty();
      }
    }
  }

  public final void paint(Graphics g) {
    // Runs only on the first paint. Setting initialized releases the run() thread waiting above.
    if (!initialized) {
      this.setFullScreenMode(true);
      // Full-screen mode may give the canvas a new off-screen buffer, so the root draws with its
      // Graphics from here on.
      this.rootScreen.graphics = this.getGraphics();
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();

      initialized = true;
    }
    super.paint(g);
  }

  public static boolean isInitialized() {
    return initialized;
  }

  protected final void sizeChanged(int w, int h) {
    // Reads the canvas size instead of using w and h, then rebuilds the viewport and root bounds
    // before notifying the root with event 18.
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    this.viewport = new Rect(0, 0, this.screenWidth, this.screenHeight);

    this.rootScreen.setBounds(new Rect(0, 0, this.screenWidth, this.screenHeight));
    this.rootScreen.dispatch(this.rootScreen.listener, (short)18);
    if (this.rootScreen.layout != null) {
      this.rootScreen.layout.execute();
    }

    //从后至前遍历
    for (int i = this.screens.size() - 1; i >= 0; i--) {
      if (( (WidgetSlots) this.screens.elementAt(i)).layout != null) {
        WidgetSlots screen = (WidgetSlots) this.screens.elementAt(i);
        screen.layout.execute();
      }
    }

    if (this.screens.size() > 0) {
      // Only the top screen is marked dirty here. The frame loop marks every screen dirty on each
      // pass anyway.
      this.getTopScreen().markDirty();
    }
  }

  private static boolean isLeftSoftKey(int keyCode) {
    if (Math.abs(keyCode) == Math.abs(leftSoftKey)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isRightSoftKey(int keyCode) {
    if (Math.abs(keyCode) == Math.abs(rightSoftKey)) {
      return true;
    } else {
      return false;
    }
  }

  private void dispatchKey(short type, int keyCode, int gameAction) {
    // Keys go to the top screen, or to the root when nothing is stacked. The fallbacks below run
    // only when handleKey returns false.
    ContainerItem target = this.screens.size() == 0 ? this.rootScreen : (ContainerItem) this.screens.
        elementAt(this.screens.size() - 1);
    if (!target.handleKey(type, keyCode, gameAction)) {
      // Type 0 is a press and 1 a release, as passed by keyPressed and keyReleased.
      if (isLeftSoftKey(keyCode)) {
        if ( ( (target instanceof WidgetSlots)) && ( (WidgetSlots) target).primary != null) {
          // The primary item reacts only to presses, with event 0. Releases are dropped.
          if (type == 0) {
            ( (WidgetSlots) target).primary.dispatch( ( (WidgetSlots) target).primary.listener, (short) 0);
          }
        } else {
          // Without a primary item, the target gets event 8 on press and 9 on release.
          target.dispatch(target.listener, type == 1 ? (short) 9 : (short) 8);
        }
      } else if (isRightSoftKey(keyCode)) {
        if ( ( (target instanceof WidgetSlots)) && ( (WidgetSlots) target).secondary != null) {
          if (type == 0) {
            ( (WidgetSlots) target).secondary.dispatch( ( (WidgetSlots) target).secondary.listener, (short) 0);
          }
        } else {
          // Falls back to event 10 on press and 11 on release.
          target.dispatch(target.listener, type == 1 ? (short) 11 : (short) 10);
        }
      } else if (keyCode == actionKey) {
        if ( ( (target instanceof WidgetSlots)) && ( (WidgetSlots) target).secondary != null) {
          if (type == 0) {
            ( (WidgetSlots) target).tertiary.dispatch( ( (WidgetSlots) target).tertiary.listener, (short) 0);
          }
        } else {
          // Falls back to event 22 on press and 23 on release.
          target.dispatch(target.listener, type == 1 ? (short)23 : (short)22);
        }
      } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == specialKey) {
        target.postEvent(target.listener, type == 1 ? (short)14 : (short)15);
      } else {
        target.postEvent(target.listener, type == 1 ? (short)17 : (short)16);
      }
    }
  }

  protected final void keyPressed(int keyCode) {
    // Soft keys pass noActionCode, so they are not also read as a game action.
    this.dispatchKey( (short) 0, keyCode, ( (isLeftSoftKey(keyCode)) || (isRightSoftKey(keyCode))) ? noActionCode : this.getGameAction(keyCode));
  }

  protected final void keyReleased(int keyCode) {
    this.dispatchKey( (short) 1, keyCode, ( (isLeftSoftKey(keyCode)) || (isRightSoftKey(keyCode))) ? noActionCode : this.getGameAction(keyCode));
  }

  protected final void pointerDragged(int x, int y) {
    // Pointer input uses the same target choice as keys: the top screen, or the root when the
    // stack is empty.
    ContainerItem target = this.screens.size() == 0 ? this.rootScreen : (ContainerItem) this.screens.
        elementAt(this.screens.size() - 1);
    target.handlePointerDrag(x, y);
  }

  protected final void pointerPressed(int x, int y) {
    super.pointerPressed(x, y);
    ContainerItem target = this.screens.size() == 0 ? this.rootScreen : (ContainerItem) this.screens.
        elementAt(this.screens.size() - 1);
    target.handlePointerPress(x, y);
  }

  protected final void pointerReleased(int x, int y) {
    ContainerItem target = this.screens.size() == 0 ? this.rootScreen : (ContainerItem) this.screens.
        elementAt(this.screens.size() - 1);
    target.handlePointerRelease(x, y);
  }

  static {
    // Parsed at class load into screenWidth and screenHeight, and a parse failure leaves both at
    // 0. These sizes stand until the first paint reads the real canvas.
    String v = "240x320";

    try {
      int i = v.indexOf("x");
      GameView.screenWidth = Integer.valueOf(v.substring(0, i)).intValue();
      GameView.screenHeight = Integer.valueOf(v.substring(i + 1)).intValue();
      GameView.baseWidth = GameView.screenWidth;
      GameView.baseHeight = GameView.screenHeight;
    }
    catch (Exception e) {}

    if (GameView.leftSoftKey == -999) {
      GameView.leftSoftKey = Canvas.GAME_A;
    }

    if (GameView.rightSoftKey == -999) {
      GameView.rightSoftKey = Canvas.GAME_B;
    }
  }
}
