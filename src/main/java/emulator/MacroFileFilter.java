/*
 * Accepts file names of the form prefix_name.txt, ignoring case; with prefix "Game",
 * "game_intro.TXT" passes and "Game.txt" does not.
 */
package emulator;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre des macros. 
 */

class MacroFileFilter implements FilenameFilter {

    private String prefix;
    final private MacroFrame owner;

    public MacroFileFilter (MacroFrame owner, String prefix) {
        this.owner = owner;
        this.prefix = prefix.toLowerCase ();
    }

    public boolean accept (File dir, String name) {
        String simpleName = name.toLowerCase ();
        return  simpleName.startsWith (prefix + "_") && simpleName.endsWith (".txt");
    }
}
