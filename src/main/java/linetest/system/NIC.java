package linetest.system;

/**
 * <p> Třída pro NIC (Network Interface Card) </p>
 */
public class NIC {
	private String name;
	private long speed; //In bps
	
	/**
	 * <p> Konstruktor | {@link NIC} </p>
	 */
	public NIC(String name, long speed) {
		this.name = name;
		this.speed = speed;
	}
	
	/**
	 * <p> Vrátí název NICu. </p>
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * <p> Vrátí rychlost NICu v bps. </p>
	 */
	public long getSpeed() {
		return this.speed;
	}
	
	/**
	 * <p> Vrátí naformátovanou rychlost NICu, v jednotkách 
	 * 	   tří řádů nejvíce se blížícím k bps. </p>
	 */
	public String getFormattedSpeed() {
		// A speed of -1 marks an unknown value.
		if (this.speed == -1) return "Unknown";
		
		// Decimal units, unrounded: 1500000000 bps shows as 1.5 Gbps, 100000000 as 100.0 Mbps.
		if ( this.speed / Math.pow(1000, 3) >= 1 )
			return this.speed/Math.pow(1000, 3) + " Gbps";
		else if ( this.speed / Math.pow(1000, 2) >= 1 )
			return this.speed/Math.pow(1000, 2) + " Mbps";
		else if ( this.speed / 1000F >= 1 )
			return this.speed/1000F + " Kbps";
		else
			return this.speed + " bps";
	}
	
} // end class NIC
