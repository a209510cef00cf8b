/*
 * Records a process name with its memory in bytes, -1 when unknown, and formats that amount either
 * in 1024-based units or as grouped kilobytes.
 */
package linetest.system;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * <p> Třída pro spuštěný proces. </p>
 */
public class RunningProcess {
	private String name;
	private long memory;
	
	public RunningProcess(String name, long memory) {
		this.name = name;
		this.memory = memory;
	}
	
	public String getName() {
		return this.name;
	}
	
	public long getMemory() {
		return this.memory;
	}
	
	public String getFormattedMemory() {
		if (this.memory == -1) return "Unknown";
		
		if ( this.memory/Math.pow(1024, 3) >= 1 )
			return Math.round(this.memory/Math.pow(1024, 3)*100)/100D + " GB";
		else if ( this.memory/Math.pow(1024, 2) >= 1 )
			return Math.round(this.memory/Math.pow(1024, 2)*100)/100D + " MB";
		else if ( this.memory / 1024F >= 1 )
			return Math.round(this.memory/1024F*100D)/100D + " KB";
		else
			return this.memory + " B";
	}
	
	public String getFormattedMemoryInKB() {
		if (this.memory == -1) return "Unknown";
		
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		
		// Integer division drops the remainder before rounding, so 1500 bytes gives 1 KB; the US
		// locale adds comma grouping, so 2048000 bytes gives 2,000 KB.
		return numberFormat.format(Math.round(this.memory/1024)) + " KB";
	}
} // end class RunningProcess
