package linetest.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemInfoTest {
	
	@Test
	void consoleOutputIncludesStandardError() throws Exception {
		// ls writes this message to standard error, so it shows only if getOutput merges that
		// stream.
		assertTrue(Console.getOutput("ls /no/such/folder").contains("No such file"));
	}
	
	@Test
	void linuxTotalMemoryReachesRamInBytes() throws Exception {
		Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+) kB").matcher(Files.readString(Paths.get("/proc/meminfo")));
		assertTrue(memTotal.find());
		// /proc/meminfo counts kB of 1024 bytes, so this test runs only on Linux.
		assertEquals(Long.parseLong(memTotal.group(1)) * 1024, SystemInfo.getRAM().getTotalPhysicalMemory());
	}
	
	/**
	 * lscpu is found on the PATH that a JVM starts with, so a second JVM runs getCPU with an lscpu
	 * that prints what most x86 machines print.
	 */
	@Test
	void cpuMaxMhzWithDecimalsParsesToWholeMhz(@TempDir Path bin) throws Exception {
		fakeCommand(bin, "lscpu", "echo 'Model name:            Test CPU'\necho 'Core(s) per socket:   4'\necho 'CPU max MHz:           3400.0000'");
		// "3400.0000" must parse to 3400; the probe prints name, cores and clock.
		assertEquals("Test CPU 4 3400", probe(CpuProbe.class, bin));
	}
	
	/**
	 * sysctl gives the clock in Hz and ps the resident size in KB; here a 2.3 GHz CPU and a process
	 * of 3 GB.
	 */
	@Test
	void macCpuClockIsInMhzAndProcessMemoryAbove2GbInBytes(@TempDir Path bin) throws Exception {
		fakeCommand(bin, "sysctl", "echo 'machdep.cpu.brand_string: Test CPU'\necho 'machdep.cpu.core_count: 4'\necho 'hw.cpufrequency: 2300000000'");
		fakeCommand(bin, "ps", "echo '    RSS COMM'\necho '3145728 bigapp'");
		// 2300000000 Hz / 1_000_000 = 2300 MHz; 3145728 KB * 1024 = 3221225472 bytes, past
		// Integer.MAX_VALUE.
		assertEquals("2300 bigapp 3221225472", probe(MacProbe.class, bin));
	}
	
	private static void fakeCommand(Path bin, String name, String script) throws Exception {
		Path command = bin.resolve(name);
		Files.writeString(command, "#!/bin/sh\n" + script + "\n");
		command.toFile().setExecutable(true);
	}
	
	private static String probe(Class<?> main, Path bin) throws Exception {
		// The same java binary and class path, so only the PATH differs in the child.
		ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"), main.getName());
		// The fake folder comes first, so its commands are found before the real ones.
		builder.environment().put("PATH", bin + ":" + System.getenv("PATH"));
		// A stack trace from the probe then shows up in the failed assertion.
		builder.redirectErrorStream(true);
		Process probe = builder.start();
		// Read before waitFor so a full pipe cannot block the child.
		String output = new String(probe.getInputStream().readAllBytes()).trim();
		probe.waitFor();
		return output;
	}
	
	public static class CpuProbe {
		public static void main(String[] args) {
			CPU cpu = SystemInfo.getCPU();
			System.out.println(cpu.getName() + " " + cpu.getNumOfCores() + " " + cpu.getMaxClockSpeed());
		}
	}
	
	public static class MacProbe {
		public static void main(String[] args) throws Exception {
			// A first command sets up the JVM's process launching for this machine before
			// SystemInfo reads os.name.
			Console.getOutput("true");
			System.setProperty("os.name", "Mac OS X");
			// The first process after the header line is the single fake ps row.
			RunningProcess process = SystemInfo.getRunningProcesses().get(0);
			System.out.println(SystemInfo.getCPU().getMaxClockSpeed() + " " + process.getName() + " " + process.getMemory());
		}
	}
	
}
