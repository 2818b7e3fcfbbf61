/*
 * One CSV export unit; step() writes to the shared printStream.
 */
package com.elnevel.dataexport;

import java.io.PrintStream;

public abstract class ExportCSVStep {
	
	PrintStream printStream;
	
	public ExportCSVStep(PrintStream printStream) {
			this.printStream = printStream;
	}
	
	public abstract void step();
}
