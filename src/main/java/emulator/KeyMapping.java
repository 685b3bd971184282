/*
 * Maps PC keyboard codes to emulated device key codes and game actions. initKeys reads device
 * codes from the device properties, builds keyPairs and fills gameActionByKey. remapKey turns a PC
 * code into a device code, toDeviceKey goes back from a device code to a PC code, and getKeyStates
 * uses that reverse lookup to read MainFrame.keyDown. keyPairs is null until initKeys runs, so the
 * lookups need it first.
 */
package emulator;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public
class
KeyMapping
{
  public static int keyFire, keyUp, keyLeft, keyDown, keyRight, keySoft1, keySoft2;
  /**
   * Resolved at class load from the vk_lsk and vk_rsk system properties, else F1 and F2.
   */
  public static int LEFT_SOFT_KEY = getKeyCodeByName("vk_lsk", KeyEvent.VK_F1);
  public static int RIGHT_SOFT_KEY = getKeyCodeByName("vk_rsk", KeyEvent.VK_F2);
  /**
   * Flat pairs: each even index holds a PC code and the next index its device code. Scans stop at
   * the first match, so the device code keyFire, paired with Enter, Space and Backspace, reverses
   * to Enter alone. The numeric pad rows are flipped, numpad 7 giving '1', so its top row matches
   * a phone keypad's top row.
   */
  static int[] keyPairs;
  
  static Hashtable gameActionByKey = new Hashtable();
  
  static
  Class keyEventClass;
  
  static
  void
  initKeys()
  {
    // A property value of 0 counts as unset and falls back to the Canvas constant.
    keyFire  = DeviceLoader.getIntProperty("KEY_FIRE") == 0 ? Canvas.FIRE : DeviceLoader.getIntProperty("KEY_FIRE");
    keyUp    = DeviceLoader.getIntProperty("KEY_UP") == 0 ? Canvas.UP : DeviceLoader.getIntProperty("KEY_UP");
    keyLeft  = DeviceLoader.getIntProperty("KEY_LEFT") == 0 ? Canvas.LEFT : DeviceLoader.getIntProperty("KEY_LEFT");
    keyDown  = DeviceLoader.getIntProperty("KEY_DOWN") == 0 ? Canvas.DOWN : DeviceLoader.getIntProperty("KEY_DOWN");
    keyRight = DeviceLoader.getIntProperty("KEY_RIGHT") == 0 ? Canvas.RIGHT : DeviceLoader.getIntProperty("KEY_RIGHT");
    keySoft1 = DeviceLoader.getIntProperty("KEY_S1") == 0 ? 21 : DeviceLoader.getIntProperty("KEY_S1");
    keySoft2 = DeviceLoader.getIntProperty("KEY_S2") == 0 ? 22 : DeviceLoader.getIntProperty("KEY_S2");

    // pairs of (PC key code, device key code)
    keyPairs = new int[] {
      getKeyCodeByName("vk_fire", KeyEvent.VK_ENTER), keyFire,
      getKeyCodeByName("vk_lsk", KeyEvent.VK_F1), keySoft1,
      getKeyCodeByName("vk_rsk", KeyEvent.VK_F2), keySoft2,
      getKeyCodeByName("vk_star", KeyEvent.VK_MULTIPLY), '*',
      getKeyCodeByName("vk_pound", KeyEvent.VK_DIVIDE), '#',
      KeyEvent.VK_0, '0',
      KeyEvent.VK_1, '1',
      KeyEvent.VK_2, '2',
      KeyEvent.VK_3, '3',
      KeyEvent.VK_4, '4',
      KeyEvent.VK_5, '5',
      KeyEvent.VK_6, '6',
      KeyEvent.VK_7, '7',
      KeyEvent.VK_8, '8',
      KeyEvent.VK_9, '9',
      KeyEvent.VK_UP, keyUp,
      KeyEvent.VK_LEFT, keyLeft,
      KeyEvent.VK_DOWN, keyDown,
      KeyEvent.VK_RIGHT, keyRight,
      KeyEvent.VK_NUMPAD0, '0',
      KeyEvent.VK_NUMPAD1, '7',
      KeyEvent.VK_NUMPAD2, '8',
      KeyEvent.VK_NUMPAD3, '9',
      KeyEvent.VK_NUMPAD4, '4',
      KeyEvent.VK_NUMPAD5, '5',
      KeyEvent.VK_NUMPAD6, '6',
      KeyEvent.VK_NUMPAD7, '1',
      KeyEvent.VK_NUMPAD8, '2',
      KeyEvent.VK_NUMPAD9, '3',
      KeyEvent.VK_ASTERISK, '*',
      KeyEvent.VK_ADD, '#',
      KeyEvent.VK_NUMBER_SIGN, '#',
      KeyEvent.VK_SPACE, keyFire,
      KeyEvent.VK_BACK_SPACE, keyFire,
      KeyEvent.VK_DELETE, keySoft2,
      KeyEvent.VK_PAGE_DOWN, keySoft1,
    };

    LogFrame.println("keyFire=" + keyFire);
    LogFrame.println("keyUp=" + keyUp);
    LogFrame.println("keyLeft=" + keyLeft);
    LogFrame.println("keyDown=" + keyDown);
    LogFrame.println("keyRight=" + keyRight);
    LogFrame.println("keySoft1=" + keySoft1);
    LogFrame.println("keySoft2=" + keySoft2);

    // Order matters because a later mapKey on the same key code replaces the action: a device
    // whose KEY_UP were '4' would end up mapped to LEFT by the digit mappings below.
    mapKey(Canvas.FIRE, keyFire);
    mapKey(Canvas.UP, keyUp);
    mapKey(Canvas.DOWN, keyDown);
    mapKey(Canvas.LEFT, keyLeft);
    mapKey(Canvas.RIGHT, keyRight);
    mapKey(Canvas.UP, '2');
    mapKey(Canvas.DOWN, '8');
    mapKey(Canvas.LEFT, '4');
    mapKey(Canvas.RIGHT, '6');
  }

  static
  void
  mapKey(int gameAction, int keyCode)
  {
    gameActionByKey.put(new Integer(keyCode), new Integer(gameAction));
  }
    
  static
  int
  remapKey(int keyCode)
  {
    // A PC code with no pair, such as VK_A, comes back unchanged.
    for (int i = 0;  i < keyPairs.length;  i += 2)
    {
      if (keyCode == keyPairs[i])
      {
        return keyPairs[i + 1];
      }
    }
    return keyCode;
  }
    
  /**
   * Each bit is set when the PC key paired with that device code is held; when there is no pair,
   * toDeviceKey gives 0 and keyDown[0] is read.
   */
  public static
  int
  getKeyStates()
  {
    // GameCanvas key-state bits: FIRE, UP, DOWN, LEFT, RIGHT
    return 0
      | (MainFrame.keyDown[toDeviceKey(keyFire)] ? GameCanvas.FIRE_PRESSED : 0)
      | (MainFrame.keyDown[toDeviceKey(keyUp)]   ? GameCanvas.UP_PRESSED : 0)
      | (MainFrame.keyDown[toDeviceKey(keyDown)] ? GameCanvas.DOWN_PRESSED : 0)
      | (MainFrame.keyDown[toDeviceKey(keyLeft)] ? GameCanvas.LEFT_PRESSED : 0)
      | (MainFrame.keyDown[toDeviceKey(keyRight)]? GameCanvas.RIGHT_PRESSED : 0);
  }
  
  static
  int
  toDeviceKey(int keyCode)
  {
    // Starting at 1 walks the device codes and returns the PC code just before each one; gives 0
    // when none matches.
    for (int i = 1;  i < keyPairs.length;  i += 2)
    {
      if (keyCode == keyPairs[i])
      {
        return keyPairs[i - 1];
      }
    }
    return 0;
  }

  static
  int
  getKeyCodeByName(String s, int alternative)
  {
    try
    {
      Class c = keyEventClass == null ? (keyEventClass = classForName("java.awt.event.KeyEvent")) : keyEventClass;
      
      // The property must name a KeyEvent constant, so vk_fire=VK_SPACE yields VK_SPACE's value;
      // an unset property or an unknown name throws, and the alternative is returned.
      int kc = c.getField(System.getProperty(s)).getInt(null);

      LogFrame.println(s + "=" + kc);

      return kc;      
    }
    catch (Exception e)
    {
      return alternative;
    }
  }

  static
  String
  getKeyName(int keyCode)
  {
    try
    {
      Class c = keyEventClass == null ? (keyEventClass = classForName("java.awt.event.KeyEvent")) : keyEventClass;

      Field[] fields = c.getFields();
      for (int i = 0;  i < fields.length;  i++) 
      {
        // look for the KeyEvent int constant with this value
        Field f = fields[i];
        // Returns the first int constant, in getFields order, whose value matches, or null when
        // none does.
        if (f.getType() == Integer.TYPE && f.getInt(null) == keyCode) 
        {
          return f.getName();
        }
      }
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  public static
  int
  getGameAction(int keyCode)
  {
    Integer gameAction = (Integer) gameActionByKey.get(new Integer(keyCode));
    return gameAction != null ? gameAction.intValue() : 0;
  }  

  static
  Class
  classForName(String className) 
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      // Turning this into an Error means the catch (Exception) in getKeyCodeByName does not
      // swallow a missing KeyEvent class.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
