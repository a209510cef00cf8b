/*
 * Stores physical and virtual memory totals and free amounts, with -1 meaning unknown, and turns
 * them into readable strings through one shared formatter that is told which unit each raw value
 * is in.
 */
package linetest.system;

public class RAM {
	private long totalPhysicalMemory, freePhysicalMemory, totalVirtualMemory, freeVirtualMemory;
	
	/**
	 * Tells formatMemory whether the raw value is in bytes or kilobytes.
	 */
	private enum Unit { B, KB }
	
	/**
	 * <p> Konstruktor | </p>
	 */
	public RAM(long totalPhysicalMemory, long freePhysicalMemory, long totalVirtualMemory, long freeVirtualMemory) {
		this.totalPhysicalMemory = totalPhysicalMemory;
		this.freePhysicalMemory = freePhysicalMemory;
		this.totalVirtualMemory = totalVirtualMemory;
		this.freeVirtualMemory = freeVirtualMemory;
	}
	
	public long getTotalPhysicalMemory() {
		return this.totalPhysicalMemory;
	}
	
	public long getTotalVirtualMemory() {
		return this.totalVirtualMemory;
	}
	
	public long getFreePhysicalMemory() {
		return this.freePhysicalMemory;
	}
	
	public long getFreeVirtualMemory() {
		return this.freeVirtualMemory;
	}
	
	public String getFormattedTotalPhysicalMemory() {
		// Total physical memory is the only value passed as bytes; the other three are read as
		// kilobytes.
		return formatMemory( this.totalPhysicalMemory, Unit.B );
	}
	
	public String getFormattedTotalVirtualMemory() {
		return formatMemory( this.totalVirtualMemory, Unit.KB );
	}
	
	public String getFormattedFreePhysicalMemory() {
		return formatMemory( this.freePhysicalMemory, Unit.KB );
	}
	
	public String getFormattedFreeVirtualMemory() {
		return formatMemory( this.freeVirtualMemory, Unit.KB );
	}
	
	private String formatMemory(long memory, Unit currentUnit) {
		if (memory == -1) return "Unknown";
		
		switch (currentUnit) {
			case B:
				// Steps down through 1024-based units, rounding to two decimals, so 3221225472
				// bytes gives 3.0 GB.
				if ( memory/Math.pow(1024, 3) >= 1 )
					return Math.round(memory/Math.pow(1024, 3)*100)/100D + " GB";
				else if ( memory/Math.pow(1024, 2) >= 1 )
					return Math.round(memory/Math.pow(1024, 2)*100)/100D + " MB";
				else if ( memory / 1024F >= 1 )
					return Math.round(memory/1024F*100D)/100D + " KB";
				else
					return memory + " B";
			case KB:
				// Kilobyte input starts one unit higher, so 1536 gives 1.5 MB.
				if ( memory/Math.pow(1024, 2) >= 1)
					return Math.round(memory/Math.pow(1024, 2)*100)/100D + " GB";
				else if ( memory/1024F >= 1)
					return Math.round(memory/1024F*100D)/100D + " MB";
				else
					return memory + " KB";
			// Gives the switch a returning path; neither current constant reaches it.
			default:
				return memory + " B";
		}
	} // end formatMemory()
} // end class RAM
