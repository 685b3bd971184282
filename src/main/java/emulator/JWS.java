/*
 * Copies device= and fps= command-line arguments into GLEmulator settings, ignoring other keys,
 * then starts the emulator.
 */
package emulator;

/** Entry point that reads key=value arguments and starts the emulator */
public class JWS
{
  public static
  void
  main(String[] args)
  {
    try
    {
      for (int i = 0;  i < args.length;  i++)
      {
        // An argument without = makes substring throw, so the emulator is not started.
        int d = args[i].indexOf("=");
        String k = args[i].substring(0, d);
        String v = args[i].substring(d + 1);
        if (k.equals("device"))
        {
          GLEmulator.deviceName = v;
        }
        else if (k.equals("fps"))
        {
          GLEmulator.nFPSLimiter = Integer.parseInt(v);
        }
      }
      GLEmulator.appletMain(true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
