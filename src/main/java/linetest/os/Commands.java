package linetest.os;

/**
 * 
 * <p> Šablony příkazů pro zjišťování informací o síti 
 * 	   a systému podle aktuálního OS. </p>
 * 	   
 */
public class Commands {
	
	/**
	 * <p> Jak má vypadat ping command. </p>
	 */
	public static String getPingCommand(OS currentOS) throws UnsupportedCommandException {
		// Returns a format template with a count and a host, in that order, for String.format; the
		// count is the number of echo requests.
		switch (currentOS) {
		/* Windows */
		case WINDOWS:
			return "ping -n %d %s";
			/* NIX varianty + Apple */
		case MAC_OS:
		case LINUX:
			return "ping -c %d %s";
			
		// Any OS without a template here raises UnsupportedCommandException rather than returning
		// null, so callers must catch it.
		default: throw new UnsupportedCommandException();
		}
	} // end getPingCommand()
	
	/**
	 * <p> Jak má vypadat traceroute command. </p>
	 */
	public static String getTracerouteCommand(OS currentOS) throws UnsupportedCommandException {
		// The first placeholder is the maximum hop count, the second the target host.
		switch (currentOS) {
		/* Windows */
		case WINDOWS:
			return "tracert -h %d %s";
			/* NIX varianty + Apple */
		case MAC_OS:
		case LINUX:
			return "traceroute -m %d %s";
			
		default: throw new UnsupportedCommandException();
		}
	} // end getTracerouteCommand()
	
	/**
	 * <p> Jak má vypadat pathping command. </p>
	 */
	public static String getPathpingCommand(OS currentOS) throws UnsupportedCommandException {
		// Only Windows has a template; every other OS raises UnsupportedCommandException.
		switch (currentOS) {
		/* Windows */
		case WINDOWS:
			// Same argument order as ping and traceroute: hop limit first, then host.
			return "pathping -h %d %s";
			/* NIX varianty + Apple */
		default: 	throw new UnsupportedCommandException();
		}
	} // end getPathpingCommand()
	
	/**
	 * <p> Jak má vypadat command pro získání seznamu spojení, 
	 * 	   které jsou aktivní. </p>
	 */
	public static String getActiveConnectionsCommand(OS currentOS) throws UnsupportedCommandException {
		// Takes no format arguments; only Windows is supported.
		switch (currentOS) {
		/* Windows */
		case WINDOWS:
			return "netstat -b";
			/* NIX varianty + Apple */
		default:	throw new UnsupportedCommandException();
		}
	} // end getActiveConnectionsCommand()
	
	/**
	 * <p> Jak má vypadat command pro získání seznamu všech 
	 * 	   aktivních síťových adaptérů. </p> 
	 */
	public static String getOnlineNICsCommand(OS currentOS) throws UnsupportedCommandException {
		// Mac OS falls through to the default and raises UnsupportedCommandException.
		switch (currentOS) {
		/* Windows */
		case WINDOWS:
			return "wmic NIC where NetEnabled=true get Name,Speed";
			/* NIX varianty */
		case LINUX:
			// Linux lists PCI devices here, so output must be parsed differently from the Windows
			// Name and Speed columns.
			return "lspci";
			/* Apple */
		default:
			throw new UnsupportedCommandException();
		}
	} // end getOnlineNICsCommand()
	
	/**
	 * <p> Jak má vypadat command pro získání seznamu všech 
	 * 	   aktivních hardwarových adaptérů. </p>
	 */
	public static String getOnlinePhysicalNICsCommand(OS currentOS) throws UnsupportedCommandException {
		// Narrower than getOnlineNICsCommand on Windows; on Linux both return the same command.
		switch (currentOS) {
		/* Windows */
		case WINDOWS: 
			return "wmic nic where (NetEnabled=true and PhysicalAdapter=true) get Name,Speed,NetEnabled";
			/* NIX varianty */
		case LINUX:
			return "lspci";
			/* Apple */
		default:
			throw new UnsupportedCommandException();
		}
	} // end getOnlinePhysicalNICsCommand()
	
	/**
	 * <p> Jak má vypadat command pro získání seznamu všech 
	 * 	   spuštěných procesů. </p>
	 */
	public static String getRunningProcessesCommand(OS currentOS) throws UnsupportedCommandException {
		// Each OS has its own output layout: Windows gives name and working set, Mac OS gives
		// resident size then command, Linux gives the command alone.
		switch (currentOS) {
		/* Windows */
		case WINDOWS: 
			return "wmic process get Name,WorkingSetSize";
			/* Apple */
		case MAC_OS: 
			return "ps -caxm -orss,comm";
			/* NIX varianty */
		case LINUX:
			return "ps -ax -o command";
		default:
			throw new UnsupportedCommandException();
		}
	} // end getRunningProcessesCommand()
	
} // end class Commands
