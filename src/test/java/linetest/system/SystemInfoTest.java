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
		assertTrue(Console.getOutput("ls /no/such/folder").contains("No such file"));
	}
	
	@Test
	void linuxTotalMemoryReachesRamInBytes() throws Exception {
		Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+) kB").matcher(Files.readString(Paths.get("/proc/meminfo")));
		assertTrue(memTotal.find());
		assertEquals(Long.parseLong(memTotal.group(1)) * 1024, SystemInfo.getRAM().getTotalPhysicalMemory());
	}
	
	/**
	 * lscpu is found on the PATH that a JVM starts with, so a second JVM runs getCPU with an lscpu
	 * that prints what most x86 machines print.
	 */
	@Test
	void cpuMaxMhzWithDecimalsParsesToWholeMhz(@TempDir Path bin) throws Exception {
		Path lscpu = bin.resolve("lscpu");
		Files.writeString(lscpu, "#!/bin/sh\necho 'Model name:            Test CPU'\necho 'Core(s) per socket:   4'\necho 'CPU max MHz:           3400.0000'\n");
		lscpu.toFile().setExecutable(true);
		ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"), CpuProbe.class.getName());
		builder.environment().put("PATH", bin + ":" + System.getenv("PATH"));
		builder.redirectErrorStream(true);
		Process probe = builder.start();
		String output = new String(probe.getInputStream().readAllBytes()).trim();
		probe.waitFor();
		assertEquals("Test CPU 4 3400", output);
	}
	
	public static class CpuProbe {
		public static void main(String[] args) {
			CPU cpu = SystemInfo.getCPU();
			System.out.println(cpu.getName() + " " + cpu.getNumOfCores() + " " + cpu.getMaxClockSpeed());
		}
	}
	
}
