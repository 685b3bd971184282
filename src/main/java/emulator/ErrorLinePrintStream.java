package emulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Permet de localiser les erreurs dans le code
 * source du sripts J2ME.
 */

class ErrorLinePrintStream extends PrintStream {
	
	Pattern traceLinePattern;
	Pattern lineDirectivePattern;
	String sourceDir;
	PrintStream target;
	char[] spaces = new char[60];

	ErrorLinePrintStream (PrintStream target, String cygwinSourceDir) {
		// Autoflush is on. Real output always goes to target, so println never loops back through
		// the System.out redirected below.
		super (target, true);
		for (int i = 0; i < spaces.length; i++)
			spaces[i] = ' ';
		
		// Matches stack frames such as "at pkg.Cls.run(Script.java:42)". Group 2 is the file name
		// and group 3 the line.
		traceLinePattern = Pattern.compile ("\\s*at (.*)\\((\\w+\\.\\w+)\\:(\\d+)\\)");
		// A "//#line N file" directive says the next source line is line N of that file.
		lineDirectivePattern = Pattern.compile ("\\/\\/\\#line\\s+(\\d+)\\s+(.*)");
		
		this.sourceDir = cygwinSourceDir;
		this.target = target;
		
		// Définie le flux d'erreurs sur cet object
		System.setOut (this);
		System.setErr (this);
	}
	
	/**
	 * Only println(String) is rewritten. Every other print call reaches target unchanged.
	 */
	public void println (String string) {
		// Vérifier si la chaine ressemble à une localisation d'erreur
		Matcher m = traceLinePattern.matcher (string);
		if (m.matches ()) {
			// Essai de trouver une ligne "#line" au fichier source du script
			
			String filename = m.group (2);
			int line = Integer.parseInt (m.group (3));
			File file = new File (sourceDir, filename);
			if (file.exists ())
				try {
					
					FileInputStream in = new FileInputStream (file);
					InputStreamReader reader = new InputStreamReader (in);
					BufferedReader br = new BufferedReader (reader); 
					
					// Parcourir le fichier jusqu'à la ligne de l'erreur à la
					// recherche de la dernière directive "#line"
					
					int directiveLine = 0;
					String directiveFile = filename;
					int startLine = 0;
			
					// Only lines up to the error are read, so the last directive before it wins.
					for (int i = 0; i < line; i++) {
						String textLine = br.readLine ();
						if (textLine == null)
							break;
						Matcher directive = lineDirectivePattern.matcher (textLine);
						if (directive.matches ()) {
							directiveLine = Integer.parseInt (directive.group (1)) - 1;
							directiveFile = directive.group (2).toLowerCase ();
							startLine = i + 1;
						}
					}
			
					// For example, "//#line 10 intro.txt" on line 5 and an error on line 8 give 8
					// - 5 + 9 = 12 in intro.txt.
					line = line - startLine + directiveLine;
					filename = directiveFile;

					br.close ();
					reader.close ();
					in.close ();
					
				} catch (IOException ex) {
					target.print (ex.getMessage () + "\n");
				}
			
			String location = filename + "(" + line + ")";
			// Pads the location to 60 columns with at least one space. "intro.txt(12)" has 13
			// characters, so it gets 47.
			int n = Math.max (1, 60 - location.length ());	
			string = location + new String (spaces, 0, n) + " : error : " + string; 
						
		}
		target.println (string);	
	}
	
}
