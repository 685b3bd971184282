/*
 * Keeps a wall-clock deadline and, once it passes while MainFrame.phoneState is nonzero, drops the
 * emulator's canvas and MIDlet references. stopTime moves SkinPanel's countdown start 999 ms
 * ahead.
 */
package emulator;

public class SkinPanel$TimeChecker
{
    static long deadline;

    public static void checkTime( int count, int interval, int reserved1, int reserved2 )
    {
        if ( deadline == 0 )
        {
            // The deadline is fixed on the first call only; count * 5 * interval is computed in
            // int before being added to the long clock.
            deadline = emulator.subclass.System.currentTimeMillis() + count * 5 * interval;
        }
        if ( emulator.subclass.System.currentTimeMillis() >= deadline )
        {
            if ( MainFrame.phoneState != 0 )
            {
                GLEmulator.pCanvas.sync = null;
                GLEmulator.pCanvas = null;
                GLEmulator.pMidlet = null;
            }
        }
    }

    public static void stopTime()
    {
        ( ( SkinPanel ) GLEmulator.mainFrame.screenPanel ).startTime = System.currentTimeMillis() + 999;
    }
}
