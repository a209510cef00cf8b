/*
 * Holds everything one line test gathers, as public mutable fields that are read and written
 * directly: timing, contact and plan details, hardware, network command output and iperf results.
 */
package linetest.mvc;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import linetest.net.IperfResult;
import linetest.system.CPU;
import linetest.system.NIC;
import linetest.system.RAM;
import linetest.system.RunningProcess;

public class Model {
	
	public static final String VERSION = "1.2.1";
	
	public static final int PROGRESSBAR_MAXIMUM = 9;
	
	public LocalDateTime testStart;
	public LocalDateTime testEnd;
	
	// Test information
	
	public String ticketNumber = "";
	/**
	 * Text fields start as empty strings rather than null, but autoTuningLevel, pcMake and pcModel
	 * start null.
	 */
	public String contactEmail = "";
	public String plan = "";
	public String osVersion = "";
	public CPU cpu;
	public List<NIC> nics = new ArrayList<NIC>();
	public RAM ram;
	public List<RunningProcess> processes;
	public String autoTuningLevel;
	public String pcMake;
	public String pcModel;
	public String ipConfig = "";
	public String activeConnections = "";
	public String testingServer = "";
	public List<IperfResult> iperfResults = new ArrayList<IperfResult>();
	public String pingTest = "";
	public String tracerouteTest = "";
	public String pathpingTest = "";
	public List<String> customServerTests = new ArrayList<String>();
	public boolean wifiConnected = false;
	public boolean blacklistedProcessesRunning = false;
	/**
	 * Starts as an empty array, not null, so it can be looped over when no listed process is
	 * running.
	 */
	public String[] runningBlacklistedProcesses = new String[0];

}
