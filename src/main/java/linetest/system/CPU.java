/*
 * Holds a processor's name, core count and maximum clock speed in MHz, and formats that speed for
 * display.
 */
package linetest.system;

public class CPU {
	private String name;
	private int numOfCores;
	private int maxClockSpeed; //In MHz
	
	/**
	 * <p> Konstruktor | </p>
	 */
	public CPU(String name, int numOfCores, int maxClockSpeed) {
		this.name = name;
		this.numOfCores = numOfCores;
		this.maxClockSpeed = maxClockSpeed;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getNumOfCores() {
		return this.numOfCores;
	}
	
	public int getMaxClockSpeed() {
		return this.maxClockSpeed;
	}
	
	public String getFormattedMaxClockSpeed() {
		if (this.maxClockSpeed == -1) return "Unknown";
		
		// Switches to GHz once the speed reaches 1024 MHz, then divides by 1000 and rounds to two
		// decimals, so 2400 gives 2.4 GHz.
		if ( this.maxClockSpeed/1024F >= 1 )
			return Math.round(this.maxClockSpeed/1000F*100D)/100D + " GHz";
		else
			return this.maxClockSpeed + " MHz";
	}
} // end class CPU
