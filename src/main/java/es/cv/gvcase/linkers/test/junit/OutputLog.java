/*
 * Writes a failure log: startLog opens the file and writes a header, or returns null after a stack
 * trace if it can't; addToLog appends lines; endLog closes the writer.
 */
package es.cv.gvcase.linkers.test.junit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class OutputLog {
	
	public static PrintWriter startLog(String name){
		PrintWriter output = null;
		try {
			output = new PrintWriter(new File(name));
			output.println("List of FAILURES: ");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	public static void addToLog(String line, PrintWriter output){
		
		output.println(line);
	}
	
	public static void endLog(PrintWriter output){
		
		
		output.close();
	}

}
