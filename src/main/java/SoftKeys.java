/*
 * Holds the soft key captions and maps key codes to left or right soft key presses. setLabels
 * picks captions by index into a fixed label list. isLeftKey and isRightKey report a press only
 * while their side has a caption, so callers must set labels before testing keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SoftKeys extends Canvas {
  /**
   * Indices into labels; emptyIndex clears a side instead of selecting a caption.
   */
  public static int exitIndex = 0, backIndex = 2, searchIndex = 8, rulesIndex = 9, emptyIndex = 99;
  public static String leftLabel = "", rightLabel = "";

  private static String[] labels = {"Выход", "Ок", "Назад", "Да", "Нет", "Настроить", "Меню", "Далее", "Поиск", "Правила", "Купить", "Еще раз"};

  public SoftKeys() {
    setFullScreenMode(false);
    serviceRepaints();
    setFullScreenMode(true);
    serviceRepaints();
  }

  /**
   * Any index other than emptyIndex must lie within labels, or the lookup throws.
   */
  public static void setLabels(int left, int right) {
    if (left != emptyIndex) {
      leftLabel = labels[left];
    } else {
      leftLabel = "";
    }
    if (right != emptyIndex) {
      rightLabel = labels[right];
    } else {
      rightLabel = "";
    }
  }

  public static boolean isLeftKey(int key) {
    // The == test works because setLabels stores the same interned empty literal, so a cleared
    // side never reports a press.
    if (leftLabel == "") return false;
    // Several handset codes count as left soft key, plus '*'. The right side also accepts '#'.
    switch (key) {
      case -202:
        return true;
      case -21:
        return true;
      case -6:
        return true;
      case 21:
        return true;
      case KEY_STAR:
        return true;
    }
    return false;
  }

  public static boolean isRightKey(int key) {
    if (rightLabel == "") return false;
    switch (key) {
      case -203:
        return true;
      case -22:
        return true;
      case -16:
        return true;
      case -8:
        return true;
      case -7:
        return true;
      case 22:
        return true;
      case KEY_POUND:
        return true;
    }
    return false;
  }
  
  protected final void paint(Graphics g) {
  }
  
}
