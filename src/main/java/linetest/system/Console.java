package linetest.system;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Runs the operating system's commands.
 */
public class Console {
	
	/**
	 * Runs a command, waits for it to end and returns all that it printed. Standard error is
	 * included, because iperf3 prints its "iperf3: error - ..." lines there. The command is split
	 * at whitespace into the program and its arguments.
	 * 
	 * @param command
	 * The command line to run, for example "ping -c 4 host".
	 * @return everything the command printed.
	 * @throws IOException if the command cannot be started or read.
	 */
	public static String getOutput(String command) throws IOException {
		
		// No shell is involved and quotes are not interpreted, so an argument cannot contain
		// spaces.
		ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
		builder.redirectErrorStream(true);
		Process process = builder.start();
		
		String output;
		try (InputStream in = process.getInputStream()) {
			// The whole output is read before waiting for the process to end, so a full pipe
			// cannot stall both sides. It is decoded with the platform's default charset.
			output = new String(in.readAllBytes(), Charset.defaultCharset());
		}
		
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// The output is complete already; the caller sees the interrupt on its next wait.
			Thread.currentThread().interrupt();
		}
		
		return output;
		
	}
	
}
