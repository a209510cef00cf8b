/*
 * Builds the test-results report by loading an HTML template from the classpath and filling its
 * {{name}} placeholders with values taken from the Model. compileResults rates NIC speed, TCP
 * bandwidth, auto-tuning, Wi-Fi and blacklisted processes as Good/OK/Poor/Unknown. It turns
 * per-interval bandwidth samples into comma-separated Mbps lists with chart maxima and step sizes,
 * and assembles HTML fragments for lists and optional sections. Every value goes into one
 * placeholder map, which is applied to the template in a single pass. The two private helpers are
 * used only from compileResults, for unit conversion and angle-bracket escaping.
 */
package linetest.export;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linetest.mvc.Controller;
import linetest.mvc.Model;
import linetest.net.Direction;
import linetest.net.IperfResult;
import linetest.net.Protocol;
import linetest.system.NIC;
import linetest.system.RunningProcess;
import linetest.system.SystemInfo;

import sysavia.accounts.AccountInfo;
import sysavia.accounts.Plan;

/**
 * Class to build the HTML containing all test results.
 * This is done by reading a template HTML file that is saved in the jar and
 * populating it with the results.
 */
public class HtmlBuilder {
    /**
     * Takes Model and Controller objects and writes the test results to the HTML template then
     * returns a String containing that HTML.
     *
     * @param model The Model class containing all of the test results.
     * @param controller The Controller class containing program state information.
     * @return The String containing all of the test results in HTML code.
     */
    public static String compileResults(Model model, Controller controller)
    {
        Scanner s = null;
        String template = "";

        try {
            // Looks up the template through the controller's class loader at the classpath root,
            // so template.html must be packaged at the jar root.
            s = new Scanner(controller.getClass().getResourceAsStream("/template.html"), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty resource makes next() throw NoSuchElementException.
            template = s.useDelimiter("\\A").next();

        } finally {
            // Closing in finally releases the resource stream even when reading fails; the null
            // check covers a failure inside the Scanner constructor.
            if (s != null)
                s.close();
        }

        String wifiWarning = "";

        if (model.wifiConnected)
            wifiWarning = "<p style=\"background-color:#FF6600;width:740px;padding:5px;text-align:center;color:white\">Wi-Fi was connected during this test</p>";

        // The plan text is mapped to a Plan once here; later the plan drives the speed thresholds
        // and the special xDSL upload handling.
        Plan plan = AccountInfo.getPlanFromString(model.plan);

        List<NIC> physicalNICs = SystemInfo.getPhysicalOnlineNICs();
        // Needs at least one physical online NIC, since get(0) throws on an empty list; the first
        // NIC seeds the search for the fastest.
        NIC largestNIC = physicalNICs.get(0);
        long largestSpeed = physicalNICs.get(0).getSpeed();

        // Keeps the NIC with the strictly highest speed, so ties stay with the earlier NIC and a
        // speed of -1 loses to any known speed.
        for (NIC nic : physicalNICs) {
            if (nic.getSpeed() > largestSpeed) {
                largestNIC = nic;
                largestSpeed = nic.getSpeed();
            }
        }

        long nicSpeed = largestNIC.getSpeed();
        String nicValue = "Good";

        // Ratings by link speed: -1 is Unknown, up to 10,000,000 is Poor, up to 100,000,000 is OK,
        // and anything faster is Good; for example 1,000,000,000 rates Good.
        if (nicSpeed == -1)
            nicValue = "Unknown";

        else if (nicSpeed <= 10_000_000)
            nicValue = "Poor";

        else if (nicSpeed <= 100_000_000)
            nicValue = "OK";

        IperfResult tcpDown = null;
        IperfResult udpDown = null;
        IperfResult tcpUp = null;
        IperfResult udpUp = null;

        // Sorts results by protocol and direction; if two results share a combination the later
        // one wins, and the code below assumes all four combinations are present.
        for (IperfResult result : model.iperfResults) {
            if (result.getProtocol() == Protocol.TCP && result.getDirection() == Direction.DOWNLOAD)
                tcpDown = result;
            else if (result.getProtocol() == Protocol.UDP && result.getDirection() == Direction.DOWNLOAD)
                udpDown = result;
            else if (result.getProtocol() == Protocol.TCP && result.getDirection() == Direction.UPLOAD)
                tcpUp = result;
            else if (result.getProtocol() == Protocol.UDP && result.getDirection() == Direction.UPLOAD)
                udpUp = result;
        }

        long tcpDownBandwidth = tcpDown.getBandwidth();
        long planDownSpeed = AccountInfo.getDownloadSpeedFromPlan(plan);
        // The reference speed is the plan speed, unless the NIC speed is known and does not exceed
        // it; for example a 100,000,000 plan on a 10,000,000 NIC uses 10,000,000. An unknown plan
        // (-1) stays -1 and rates Unknown.
        long lowestDown = nicSpeed != -1 && planDownSpeed >= nicSpeed ? nicSpeed : planDownSpeed;
        String tcpDownValue = "Good";

        // Poor means at most 25% of the reference speed and OK at most 75%; with a reference of
        // 100,000,000, a bandwidth of 60,000,000 rates OK and 80,000,000 rates Good.
        if (planDownSpeed == -1)
            tcpDownValue = "Unknown";
        else if (tcpDownBandwidth <= lowestDown * 0.25)
            tcpDownValue = "Poor";
        else if (tcpDownBandwidth <= lowestDown * 0.75)
            tcpDownValue = "OK";

        long tcpUpBandwidth = tcpUp.getBandwidth();
        long planUpSpeed = AccountInfo.getUploadSpeedFromPlan(plan);
        // Same reference-speed choice as for download, using the plan's upload speed.
        long lowestUp = nicSpeed != -1 && planUpSpeed >= nicSpeed ? nicSpeed : planUpSpeed;
        String tcpUpValue = "Good";

        if (planUpSpeed == -1)
            tcpUpValue = "Unknown";
        else if (tcpUpBandwidth <= lowestUp * 0.25)
            tcpUpValue = "Poor";
        else if (tcpUpBandwidth <= lowestUp * 0.75)
            tcpUpValue = "OK";

        int downloadMax = 0;
        double downloadStepSize;
        String downloadBandwidths = "";

        // Each sample is converted to Mbps and appended with a trailing comma, giving for example
        // "5.0,12.34,".
        for (long bandwidth : tcpDown.getBandwidthOverTime()) {
            double calculatedBandwidth = convertToMbps(bandwidth);
            downloadBandwidths = downloadBandwidths + calculatedBandwidth + ",";
            int max = 0;

            // Sets the axis ceiling this sample needs: values of 10 or more round up to the next
            // multiple of 10 strictly above them (23.4 gives 30, 10.0 gives 20), 5 to under 10
            // gives 10, 1 to under 5 gives 5, and anything lower gives 1.
            if ((calculatedBandwidth / 10.0) >= 1) {
                max = (int) (Math.floor((calculatedBandwidth + 10) / 10) * 10);

            } else if (calculatedBandwidth >= 5) {
                max = 10;

            } else if (calculatedBandwidth >= 1) {
                max = 5;

            } else
                max = 1;

            if (max > downloadMax)
                downloadMax = max;
        }

        // Picks the chart step from the largest ceiling; for example a maximum of 30 falls in the
        // 10 to 49 band and gets a step of 5. With no samples the maximum stays 0 and the step is
        // 0.1.
        if (downloadMax >= 500)
            downloadStepSize = 100;

        else if (downloadMax >= 100)
            downloadStepSize = 50;

        else if (downloadMax >= 50)
            downloadStepSize = 10;

        else if (downloadMax >= 10)
            downloadStepSize = 5;

        else if (downloadMax >= 5)
            downloadStepSize = 1;

        else if (downloadMax >= 1)
            downloadStepSize = 0.5;

        else
            downloadStepSize = 0.1;

        int uploadMax = 0;
        double uploadStepSize;
        String uploadBandwidths = "";
        boolean first = true;

        for (long bandwidth : tcpUp.getBandwidthOverTime()) {
            double calculatedBandwidth = convertToMbps(bandwidth);

            // For an xDSL plan only the first upload sample is written as 0.0, and because this
            // happens before the ceiling is computed, that sample also adds nothing to uploadMax.
            if (plan == Plan.xDSL && first) {
                calculatedBandwidth = 0.0;
                first = false;
            }

            uploadBandwidths = uploadBandwidths + calculatedBandwidth + ",";
            int max = 0;

            if ((calculatedBandwidth / 10.0) >= 1) {
				max = (int) (Math.floor((calculatedBandwidth + 10) / 10) * 10);
                
            } else if (calculatedBandwidth >= 5) {
                max = 10;
                
            } else if (calculatedBandwidth >= 1) {
                max = 5;
                
            } else
                max = 1;
            
            if (max > uploadMax)
                uploadMax = max;
        }

        if (uploadMax >= 500)
            uploadStepSize = 100;

        else if (uploadMax >= 100)
            uploadStepSize = 50;

        else if (uploadMax >= 50)
            uploadStepSize = 10;

        else if (uploadMax >= 10)
            uploadStepSize = 5;

        else if (uploadMax >= 5)
			uploadStepSize = 1;
				
		else if (uploadMax >= 1)
			uploadStepSize = 0.5;
				
		else
			uploadStepSize = 0.1;

        // Turns the CPU name into a query value by removing "(R)", "(C)", "(TM)" and "CPU", then
        // turning spaces into '+' and '@' into %40; for example "Example(R) Model X CPU @ 2.00GHz"
        // becomes "Example+Model+X++%40+2.00GHz".
        String cpuUrl = model.cpu.getName().replace("(R)", "").replace("(C)", "").replace("(TM)", "").replace("CPU", "").replace(" ", "+").replace("@", "%40");
        Matcher cpuMatcher = Pattern.compile("\\++").matcher(cpuUrl);

        // Collapses runs of '+' left by the removals, so the example becomes
        // "Example+Model+X+%40+2.00GHz"; replaceAll resets the matcher, so the earlier find() does
        // not skip the first match.
        if (cpuMatcher.find())
            cpuUrl = cpuMatcher.replaceAll("+");

        cpuUrl = "https://www.cpubenchmark.net/cpu.php?cpu=" + cpuUrl;
        // The count comes from the array length, while the section built further down is
        // controlled by a separate boolean flag in the model.
        int reopenedBlacklistedProcesses = model.runningBlacklistedProcesses.length;
        String blacklistValue = "Good";

        if (reopenedBlacklistedProcesses > 0)
            blacklistValue = "Poor";

        String nics = "";

        for (NIC nic : model.nics) {
            // One table row per NIC in model.nics, which may list more than the physical online
            // NICs used for the rating above.
            nics = nics + "\t\t\t</tr><tr><td>" + nic.getName() + "&nbsp;</td><td>" + nic.getFormattedSpeed() + "</td></tr>\n";
        }

        String runningProcesses = "";

        for (RunningProcess process: model.processes) {
            runningProcesses = runningProcesses + "\t\t\t<tr><td>" + process.getName() + "</td><td style=\"text-align: right;\">" + process.getFormattedMemoryInKB() + "</td></tr>\n";
        }

        String pathpingTest = "";

        // The pathping section appears only when its output is non-empty; otherwise the
        // placeholder becomes an empty string.
        if (!model.pathpingTest.equals(""))
            pathpingTest = "<h4>Pathping to 1.1.1.1</h4><pre class=\"mono\">" + model.pathpingTest + "</pre>";

        String blacklistedApps = "";

        // Each blacklisted name ends with a line break inside a single paragraph.
        if (model.blacklistedProcessesRunning) {
            blacklistedApps = "<h4>Running blacklisted apps</h4><p>";

            for (String blacklistedProcess : model.runningBlacklistedProcesses) {
                blacklistedApps = blacklistedApps + blacklistedProcess + "<br />";
            }

            blacklistedApps = blacklistedApps + "</p>";
        }

        String customServers = "";

        // Each custom server result is followed by a blank line inside one preformatted block.
        if (!model.customServerTests.isEmpty()) {
            customServers = "<h3>Custom servers</h3><pre class=\"mono\">";

            for (String customServerTest : model.customServerTests) {
                customServers = customServers + customServerTest + "\n\n";
            }

            customServers = customServers + "</pre>";
        }

        // Keys keep their braces so they match the template text exactly; only letters may appear
        // between the braces, or the pattern below never finds the placeholder.
        Map<String, String> values = new HashMap<>();
        values.put("{{wifiWarning}}", wifiWarning);
        values.put("{{plan}}", model.plan);
        values.put("{{nicSpeed}}", largestNIC.getFormattedSpeed());
        values.put("{{nicValue}}", nicValue);
        values.put("{{tcpDownBandwidth}}", tcpDown.getFormattedBandwidth());
        values.put("{{tcpDownValue}}", tcpDownValue);
        values.put("{{tcpUpBandwidth}}", tcpUp.getFormattedBandwidth());
        values.put("{{tcpUpValue}}", tcpUpValue);
        values.put("{{downloadBandwidths}}", downloadBandwidths);
        values.put("{{uploadBandwidths}}", uploadBandwidths);
        values.put("{{downloadMax}}", Integer.toString(downloadMax));
        values.put("{{uploadMax}}", Integer.toString(uploadMax));
        values.put("{{downloadStepSize}}", Double.toString(downloadStepSize));
        values.put("{{uploadStepSize}}", Double.toString(uploadStepSize));
        values.put("{{autoTuningLevel}}", model.autoTuningLevel);
        // Maps "unknown" to Unknown and "normal" to Good; any other auto-tuning level rates Poor.
        values.put("{{autoTuningValue}}", (model.autoTuningLevel.equals("unknown") ? "Unknown" : (model.autoTuningLevel.equals("normal") ? "Good" : "Poor" ) ));
        values.put("{{os}}", model.osVersion);
        // Only the PC make and model go through sanitiseHTML; every other value is inserted into
        // the HTML as it is.
        values.put("{{pcMake}}", sanitiseHTML(model.pcMake));
        values.put("{{pcModel}}", sanitiseHTML(model.pcModel));
        values.put("{{cpuName}}", model.cpu.getName());
        values.put("{{cpuNumOfCores}}", Integer.toString(model.cpu.getNumOfCores()));
        values.put("{{totalPhysicalRAM}}", model.ram.getFormattedTotalPhysicalMemory());
        values.put("{{freePhysicalRAM}}", model.ram.getFormattedFreePhysicalMemory());
        values.put("{{cpuUsageTcpDown}}", tcpDown.getFormattedCpuUsage());
        values.put("{{cpuUsageTcpUp}}", tcpUp.getFormattedCpuUsage());
        values.put("{{cpuUrl}}", cpuUrl);
        values.put("{{totalRunningProccesses}}", Integer.toString(model.processes.size()));
        values.put("{{reopenedBlacklistedProcesses}}", Integer.toString(reopenedBlacklistedProcesses));
        values.put("{{blacklistValue}}", blacklistValue);
        values.put("{{version}}", Model.VERSION);
        values.put("{{ticketNumber}}", model.ticketNumber);
        values.put("{{contactEmail}}", model.contactEmail);
        // Every 'T' in the string form is replaced, which for an ISO-style date-time leaves a
        // space between date and time.
        values.put("{{testStart}}", model.testStart.toString().replace("T", " "));
        values.put("{{nicName}}", largestNIC.getName());
        values.put("{{nics}}", nics);
        values.put("{{totalVirtualRAM}}", model.ram.getFormattedTotalVirtualMemory());
        values.put("{{freeVirtualRAM}}", model.ram.getFormattedFreeVirtualMemory());
        values.put("{{runningProcesses}}", runningProcesses);
        values.put("{{ipConfig}}", model.ipConfig);
        values.put("{{activeConnections}}", model.activeConnections);
        values.put("{{testingServer}}", tcpDown.getTestingServer());
        values.put("{{tcpDownCommand}}", tcpDown.getCommand());
        values.put("{{tcpDownOutput}}", tcpDown.getOutput());
        values.put("{{tcpUpCommand}}", tcpUp.getCommand());
        values.put("{{tcpUpOutput}}", tcpUp.getOutput());
        values.put("{{udpDownCommand}}", udpDown.getCommand());
        values.put("{{udpDownOutput}}", udpDown.getOutput());
        values.put("{{udpUpCommand}}", udpUp.getCommand());
        values.put("{{udpUpOutput}}", udpUp.getOutput());
        values.put("{{pingTest}}", model.pingTest);
        values.put("{{tracerouteTest}}", model.tracerouteTest);
        values.put("{{pathpingTest}}", pathpingTest);
        values.put("{{customServers}}", customServers);
        values.put("{{wifiValue}}", model.wifiConnected ? "Poor" : "Good");
        // Both values depend on the same flag, so this reads "No" whenever the Wi-Fi rating is
        // Poor.
        values.put("{{wifiDisconnected}}", model.wifiConnected ? "No" : "Yes");
        values.put("{{blacklistRunning}}", model.blacklistedProcessesRunning ? "No" : "Yes");
        values.put("{{blacklistedApps}}", blacklistedApps);
        values.put("{{testEnd}}", model.testEnd.toString().replace("T", " "));

        // Collects each distinct placeholder once into a set, so every one is substituted with a
        // single String.replace that covers all its occurrences.
        Matcher templateMatcher = Pattern.compile("\\{\\{[a-zA-Z]+\\}\\}").matcher(template);
        Set<String> matches = new HashSet<>();

        while (templateMatcher.find()) {
            matches.add(templateMatcher.group());
        }

        for (String match : matches) {
            String value = values.get(match);

            // Placeholders with no entry in the map stay in the output unchanged instead of being
            // blanked.
            if (value == null)
                continue;

            template = template.replace(match, value);
        }

        return template;
    }

    /**
     * Converts bits per second to Mbps.
     *
     * @param input Value to convert.
     * @return Value in Mbps.
     */
    private static double convertToMbps(long input) {
        // Divides by 1000 squared and rounds to two decimals. For example, 5,000,000 gives 5.0.
        return Math.round((input / (Math.pow(1000, 2)) * 100d)) / 100d;
    }

    /**
     * Escapes HTML-like strings in order to prevent them from being interpreted as HTML. For example, the string
     * "Hewlett-Packard <HP> ProBook 440 G6" contains "<HP>" which would be interpreted as an HTML tag but by
     * escaping the < and > characters, the string can be displayed correctly.
     *
     * @param text String to sanitise.
     * @return The sanitised string.
     */
    private static String sanitiseHTML(String text) {
        // Only angle brackets are escaped; ampersands and quotes are left as they are, and a null
        // text throws NullPointerException.
        return text.replace("<", "&lt;").replace(">", "&gt;");
    }
}
