/*
 * Collects host details (OS, network adapters, CPU, memory, TCP auto-tuning level, Mac model,
 * running processes) by running platform shell commands through Console.getOutput and pulling
 * values out of their text with regular expressions. Every branch switches on the static os field,
 * which is fixed once when the class loads. Most failed commands or missing values give
 * placeholders such as -1, 0, "Cannot resolve name", "unknown" or "". The two blacklist methods
 * take the list that getRunningProcesses returns and match its names against a pattern built from
 * a downloaded XML list, or against a built-in pattern if any step of that fails.
 */
package linetest.system;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import linetest.os.Commands;
import linetest.os.OS;
import linetest.os.UnsupportedCommandException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SystemInfo {
    /**
     * Computed once during class initialization and never reassigned, so every method parses
     * output for the platform the JVM started on.
     */
    private static final OS os = getOS();

    public static String getOSVersion(){
        return System.getProperty("os.name");
    }

    /**
     * Only the prefix of os.name is checked: "Windows 10" gives WINDOWS, "Mac OS X" gives MAC_OS,
     * and any other name, including non-Linux systems, falls through to LINUX.
     */
    public static OS getOS() {
        final String osName = getOSVersion();
        if(osName.startsWith("Windows")) return OS.WINDOWS;
        if(osName.startsWith("Mac")) return OS.MAC_OS;
        return OS.LINUX;
    }

    /**
     * A command or I/O failure returns a one-element list holding a placeholder NIC with speed -1
     * rather than an empty list; a command that succeeds can still yield an empty list from
     * parseNICs.
     */
    public static List<NIC> getOnlineNICs(){
        try {
            final String command = Commands.getOnlineNICsCommand(os);

            return parseNICs(Console.getOutput(command).trim());
        } catch (UnsupportedCommandException | IOException error){
            final List<NIC> nics = new ArrayList<>();
            nics.add(new NIC("Cannot determine NIC", -1L));
            return nics;
        }
    }

    public static List<NIC> getPhysicalOnlineNICs(){

        try {
            final String command = Commands.getOnlinePhysicalNICsCommand(os);

            return parseNICs(Console.getOutput(command).trim());
        } catch (UnsupportedCommandException | IOException error){
            final List<NIC> nics = new ArrayList<>();
            nics.add(new NIC("Cannot determine NIC", -1L));
            return nics;
        }
    }

    /**
     * Splits command output into NIC entries according to os; no case handles MAC_OS, so output
     * parsed on that platform gives an empty list.
     */
    private static List<NIC> parseNICs(String result){
        List<NIC> allNICs = new ArrayList<>();

        switch (os){
            case WINDOWS:
                // Keeps only lines that end in digits, optionally followed by whitespace, which is
                // how a line carrying a link speed is told apart from other lines.
                Pattern nicPattern = Pattern.compile("^.*\\d+\\s*$", Pattern.MULTILINE);
                Matcher nicMatcher = nicPattern.matcher(result);

                List<String> nics = new ArrayList<>();

                while(nicMatcher.find()){
                    nics.add(nicMatcher.group());
                }

                for (String nic : nics){
                    nic = nic.trim();

                    // The trailing digits are the speed and the rest is the name, e.g. "Example
                    // Adapter  1000000000" gives speed 1000000000 and name "Example Adapter"; a
                    // digit run too long for a long throws NumberFormatException, which is not
                    // caught here.
                    Matcher speedMatcher = Pattern.compile("\\d+$", Pattern.MULTILINE).matcher(nic);

                    long speed = 0L;
                    if(speedMatcher.find()){
                        speed = Long.parseLong(speedMatcher.group());
                        nic = speedMatcher.replaceFirst("");
                    }

                    allNICs.add(new NIC(nic.trim(), speed));
                }
                break;

            case LINUX:
                // Every line becomes an entry, including lines without a controller label, which
                // get the placeholder name; an empty result still splits into one empty line.
                String[] nicSplit = result.split("\n");
                for (String nic : nicSplit){
                    nic = nic.trim();

                    // The lookbehind keeps the text after "Ethernet controller: " or "Network
                    // controller: ", e.g. "00:19.0 Ethernet controller: Acme NIC" gives "Acme
                    // NIC"; the speed stays -1 because this output has none.
                    Matcher nameMatcher = Pattern.compile("(?<=(Ethernet|Network) controller: ).*", Pattern.MULTILINE).matcher(nic);

                    String name = "Cannot resolve name";
                    if(nameMatcher.find()){
                        name = nameMatcher.group();
                    }

                    allNICs.add(new NIC(name, -1L));
                }
                break;
        }

        return allNICs;
    }

    public static CPU getCPU(){
        Matcher matcher;
        switch (os){
            case WINDOWS:
                String result;
                try {
                    result = Console.getOutput("wmic CPU get Name,NumberOfCores,MaxClockSpeed");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CPU("Cannot resolve name", -1, -1);
                }

                // Only the first line that starts and ends with digits is used: its leading number
                // is read as the max clock speed and its trailing number as the core count.
                Matcher cpuMatcher = Pattern.compile("^\\d+.*\\d+\\s*$", Pattern.MULTILINE).matcher(result);

                if(!cpuMatcher.find()){
                    return new CPU("Cannot resolve name", -1, -1);
                }

                result = cpuMatcher.group().trim();

                Matcher clockSpeedMatcher = Pattern.compile("^\\d+", Pattern.MULTILINE).matcher(result);

                int maxClockSpeed = 0;
                if(clockSpeedMatcher.find()){
                    maxClockSpeed = Integer.parseInt(clockSpeedMatcher.group());
                    // Stripping the leading number first leaves the trailing core count as the
                    // last digits, e.g. "3401  Example CPU  4" gives 3401 MHz, 4 cores and name
                    // "Example CPU".
                    result = clockSpeedMatcher.replaceFirst("");
                }

                Matcher coresMatcher = Pattern.compile("\\d+$", Pattern.MULTILINE).matcher(result);

                int numOfCores = 0;
                if(coresMatcher.find()){
                    numOfCores = Integer.parseInt(coresMatcher.group());
                    result = coresMatcher.replaceFirst("");
                }

                return new CPU(result.trim(), numOfCores, maxClockSpeed);

            case MAC_OS:
                String all;
                try {
                    all = Console.getOutput("sysctl -a");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CPU("Cannot resolve name", -1, -1);
                }

                // name, numOfCores and maxClockSpeed were declared in the WINDOWS case; switch
                // cases share one scope, so they are reassigned here before use. Values missing
                // from the sysctl output leave 0 for cores and clock.
                matcher = Pattern.compile("(?<=machdep.cpu.brand_string:).*").matcher(all);

                String name = "Cannot resolve name";
                if(matcher.find()){
                    name = matcher.group().trim();
                }

                matcher = Pattern.compile("(?<=machdep.cpu.core_count:).*").matcher(all);

                numOfCores = 0;
                if(matcher.find()){
                    numOfCores = Integer.parseInt(matcher.group().trim());
                }

                String clock;
                try {
                    clock = Console.getOutput("sysctl hw.cpufrequency");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CPU("Cannot resolve name", -1, -1);
                }

                matcher = Pattern.compile("(?<=hw.cpufrequency:).*").matcher(clock);

                maxClockSpeed = 0;
                if(matcher.find()){
                    // hw.cpufrequency is in Hz and is divided down to MHz, e.g. 2600000000 gives
                    // 2600.
                    maxClockSpeed = (int) (Long.parseLong(matcher.group().trim()) / 1000000L);
                }

                return new CPU(name, numOfCores, maxClockSpeed);

            case LINUX:
                try {
                    all = Console.getOutput("lscpu");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CPU("Cannot resolve name", -1, -1);
                }

                matcher = Pattern.compile("(?<=Model name:).*").matcher(all);

                name = "Cannot resolve name";
                if(matcher.find()){
                    name = matcher.group().trim();
                }

                // Reads cores per socket, so on a multi-socket machine this is not the total core
                // count; missing fields leave -1 here rather than 0.
                matcher = Pattern.compile("(?<=Core\\(s\\) per socket:).*").matcher(all);

                numOfCores = -1;
                if(matcher.find()){
                    numOfCores = Integer.parseInt(matcher.group().trim());
                }

                matcher = Pattern.compile("(?<=CPU max MHz:).*").matcher(all);

                maxClockSpeed = -1;
                if(matcher.find()){
                    // lscpu prints a decimal such as "3900.0000", which is parsed as a double and
                    // truncated to 3900.
                    maxClockSpeed = (int) Double.parseDouble(matcher.group().trim());
                }

                return new CPU(name, numOfCores, maxClockSpeed);

            default:
                return new CPU("Cannot resolve name", -1, -1);
        }
    }

    public static RAM getRAM(){
        Matcher numberMatcher;
        switch (os){
            case WINDOWS:
                String result;
                try {
                    result = Console.getOutput("wmic ComputerSystem get TotalPhysicalMemory");
                    // Both outputs are joined into one string so a single matcher can walk their
                    // numbers in sequence.
                    result += Console.getOutput("wmic OS get FreePhysicalMemory,TotalVirtualMemorySize,FreeVirtualMemory");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new RAM(-1L, -1L, -1L, -1L);
                }

                // The first four digit runs in the combined text are assigned in order to total
                // physical, free physical, total virtual and free virtual memory; find is not
                // checked, so fewer than four numbers makes group throw IllegalStateException.
                numberMatcher = Pattern.compile("\\d+").matcher(result);
                numberMatcher.find();
                long totalPhysicalMemory = Long.parseLong(numberMatcher.group());
                numberMatcher.find();
                long freePhysicalMemory = Long.parseLong(numberMatcher.group());
                numberMatcher.find();
                long totalVirtualMemory = Long.parseLong(numberMatcher.group());
                numberMatcher.find();
                long freeVirtualMemory = Long.parseLong(numberMatcher.group());

                return new RAM(totalPhysicalMemory, freePhysicalMemory, freeVirtualMemory, totalVirtualMemory);

            case MAC_OS:
                try {
                    result = Console.getOutput("sysctl -a");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new RAM(-1L, -1L, -1L, -1L);
                }

                // Only total memory is read on macOS, and the other three fields are -1; if
                // hw.memsize is absent, group throws IllegalStateException.
                numberMatcher = Pattern.compile("(?<=hw.memsize:)\\s*\\d+").matcher(result);
                numberMatcher.find();

                totalPhysicalMemory = Long.parseLong(numberMatcher.group().trim());

                return new RAM(totalPhysicalMemory, -1L, -1L, -1L);

            case LINUX:
                try {
                    result = Console.getOutput("vmstat -s");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new RAM(-1L, -1L, -1L, -1L);
                }

                // vmstat -s reports in K, so the total is scaled to bytes, e.g. "16303472 K total
                // memory" gives 16694755328; free memory is stored unscaled in the units vmstat
                // prints, and a missing line leaves 0 for either value.
                Matcher totalMemMatcher = Pattern.compile("\\d+(?= K total memory)").matcher(result);
                totalPhysicalMemory = 0L;
                if(totalMemMatcher.find()){
                    totalPhysicalMemory = Long.parseLong(totalMemMatcher.group()) * 1024;
                }

                Matcher freeMemMatcher = Pattern.compile("\\d+(?= K free memory)").matcher(result);
                freePhysicalMemory = 0L;
                if(freeMemMatcher.find()){
                    freePhysicalMemory = Long.parseLong(freeMemMatcher.group());
                }

                return new RAM(totalPhysicalMemory, freePhysicalMemory, -1L, -1L);

            default:
                return new RAM(-1L, -1L, -1L, -1L);
        }
    }

    public static String normalAutoTuningLevel(){
        String tuningLevel;
        switch (os){
            case WINDOWS:
                try {
                    tuningLevel = Console.getOutput("netsh interface tcp show global");
                } catch (IOException e) {
                    e.printStackTrace();
                    return "unknown";
                }

                // The lookbehind requires exactly four spaces before the colon, so any other
                // spacing in netsh output returns "unknown"; \w+ takes the single word after it.
                Matcher matcher = Pattern.compile("(?<=Receive Window Auto-Tuning Level    : )\\w+").matcher(tuningLevel);
                if(matcher.find()){
                    return matcher.group();
                }

                return "unknown";

            default:
                return "unknown";
        }
    }

    /**
     * Only macOS yields a value; every failure or other platform returns an empty string.
     */
    public static String getPcModel(){
        switch (os){
            case MAC_OS:
                String hardwareData;
                try {
                    hardwareData = Console.getOutput("system_profiler SPHardwareDataType");
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }

                Matcher matcher = Pattern.compile("(?<=Serial Number \\(system\\): )\\w+").matcher(hardwareData);

                if(matcher.find()){
                    String serialNumber = matcher.group();

                    // The model's config code is the tail of the serial number
                    String configCode;
                    // An 11-character serial gives its last 3 characters and any other length its
                    // last 4, e.g. "ABCDEFGHIJK" gives "IJK" and "ABCDEFGHIJKL" gives "IJKL"; a
                    // serial shorter than 4 characters and not 11 long makes substring throw.
                    if(serialNumber.length() == 11) configCode = serialNumber.substring(serialNumber.length() - 3);
                    else                            configCode = serialNumber.substring(serialNumber.length() - 4);

                    String modelRaw;
                    try {
                        // curl fetches the model lookup for the config code, and the model name is
                        // the text between the <configCode> tags of the response.
                        modelRaw = Console.getOutput("curl https://support-sp.apple.com/sp/product?cc=" + configCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "";
                    }

                    matcher = Pattern.compile("(?<=<configCode>).*(?=<\\/configCode>)").matcher(modelRaw);

                    if(matcher.find()){
                        return matcher.group();
                    } else {
                        return "";
                    }
                }
                return "";

            default:
                return "";
        }
    }

    /**
     * A failed command returns an empty list, unlike the NIC methods, which return a placeholder
     * entry.
     */
    public static List<RunningProcess> getRunningProcesses(){

        List<RunningProcess> allProcesses = new ArrayList<>();
        String result;
        switch (os){
            case WINDOWS:

                try {
                    result = Console.getOutput(Commands.getRunningProcessesCommand(os));
                } catch (UnsupportedCommandException | IOException error){
                    error.printStackTrace();
                    return allProcesses;
                }

                // As with NICs, only lines ending in digits are kept; the trailing number becomes
                // the memory value and the remainder the process name, e.g. "app.exe  52428800"
                // gives name "app.exe" and memory 52428800.
                Pattern processPattern = Pattern.compile("^.*\\d+\\s*$", Pattern.MULTILINE);
                Matcher processMatcher = processPattern.matcher(result);

                List<String> processes = new ArrayList<>();

                while(processMatcher.find()){
                    processes.add(processMatcher.group());
                }

                for (String process : processes){

                    process = process.trim();

                    Matcher memoryMatcher = Pattern.compile("\\d+$", Pattern.MULTILINE).matcher(process);

                    long memory = 0;
                    if(memoryMatcher.find()){
                        memory = Long.parseLong(memoryMatcher.group());
                        process = memoryMatcher.replaceFirst("");
                    }

                    allProcesses.add(new RunningProcess(process.trim(), memory));

                }
                break;
            case MAC_OS:

                try {
                    result = Console.getOutput(Commands.getRunningProcessesCommand(os));
                } catch (UnsupportedCommandException | IOException error){
                    error.printStackTrace();
                    return allProcesses;
                }

                // Here the number leads the line and is multiplied by 1024, e.g. "  2048
                // /usr/bin/app" gives memory 2097152 and name "/usr/bin/app".
                processPattern = Pattern.compile("^\\s*\\d+.*$", Pattern.MULTILINE);
                processMatcher = processPattern.matcher(result);

                processes = new ArrayList<>();

                while(processMatcher.find()){
                    processes.add(processMatcher.group());
                }

                for (String process : processes){

                    process = process.trim();

                    Matcher memoryMatcher = Pattern.compile("^\\s*\\d+", Pattern.MULTILINE).matcher(process);

                    long memory = 0;
                    if(memoryMatcher.find()){
                        memory = Long.parseLong(memoryMatcher.group().trim()) * 1024;
                        process = memoryMatcher.replaceFirst("");
                    }

                    allProcesses.add(new RunningProcess(process.trim(), memory));

                }
                break;
            case LINUX:
                try {
                    result = Console.getOutput(Commands.getRunningProcessesCommand(os));
                } catch (UnsupportedCommandException | IOException error){
                    error.printStackTrace();
                    return allProcesses;
                }

                // Every output line, including blank ones, becomes a process with memory -1.
                String[] processList = result.split("\n");
                for (String process : processList){
                    allProcesses.add(new RunningProcess(process.trim(), -1L));
                }
        }

        return allProcesses;
    }

    /**
     * Returns false on any platform other than Windows without looking at the list.
     */
    public static boolean blacklistedProcessesAreRunning(List<RunningProcess> runningProcesses){
        if(os != OS.WINDOWS) return false;

        StringBuilder builder = new StringBuilder();

        for (RunningProcess process : runningProcesses){
            // Joining names with newlines lets ^ in MULTILINE mode anchor at the start of each
            // name.
            builder.append(process.getName() + "\n");
        }

        String processes = builder.toString();

        try{
            URL xmlUrl = new URL("http://linetest.example/app/processblacklist.xml");
            InputStream in = xmlUrl.openStream();
            Document doc = parseXML(in);
            in.close();
            doc.getDocumentElement().normalize();

            List<String> blacklistedProcesses = new ArrayList<>();

            NodeList nodeList = doc.getElementsByTagName("process");
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Takes the first child node's text of each <process> element; an element with no
                // children makes item(0) null, and the resulting NullPointerException sends
                // control to the built-in pattern.
                blacklistedProcesses.add(nodeList.item(i).getChildNodes().item(0).getNodeValue());
            }

            // Entries are inserted as raw regex fragments and anchored only at the start, so
            // "steam" would also match "steamservice.exe". An XML file with no entries gives
            // "(?i)^()", which matches the empty string, so find returns true.
            String blacklist = "(?i)^(" + String.join("|", blacklistedProcesses) + ")";

            Matcher blacklistMatcher = Pattern.compile(blacklist, Pattern.MULTILINE).matcher(processes);

            return blacklistMatcher.find();

        } catch (Exception ex){
            String backupBlacklist = "(?i)^(.*torrent\\.exe|transmission.*\\.exe|azureus\\.exe|steam\\.exe|dropbox\\.exe|onedrive\\.exe|skydrive\\.exe|" +
                    "googledrivesync\\.exe|outlook\\.exe|spotify.*\\.exe|picassa\\.exe|itunes.*\\.exe|netlimiter\\.exe|filezilla\\.exe|" +
                    "deluge\\.exe|hola(_svc)?\\.exe|vpn\\.exe|skype(host)?\\.exe|discord\\.exe|telegram\\.exe|iexplore\\.exe|firefox\\.exe|" +
                    "chrome\\.exe|microsoftedge.*\\.exe|opera\\.exe|teamviewer_service\\.exe|battle\\.net\\.exe|bethesdanetlauncher\\.exe|" +
                    "sabnzbd\\.exe|origin.*\\.exe|xboxapp\\.exe|bethesdanetlauncher\\.exe|battle\\.net\\.exe|teamviewer_service\\.exe|plex.*\\.exe|" +
                    "spd\\.exe|megadownloader.*\\.exe|overwolf.*\\.exe|winstore\\.app\\.exe|creative cloud\\.exe|adobeupdateservice\\.exe|lync\\.exe)";

            Matcher blacklistMatcher = Pattern.compile(backupBlacklist, Pattern.MULTILINE).matcher(processes);

            return blacklistMatcher.find();
        }
    }

    /**
     * Same matching as blacklistedProcessesAreRunning, but collects the matched names and returns
     * an empty array on any platform other than Windows.
     */
    public static String[] getRunningBlacklistedProcesses(List<RunningProcess> runningProcesses){
        if(os != OS.WINDOWS) return new String[]{};

        StringBuilder builder = new StringBuilder();

        for (RunningProcess process : runningProcesses){
            builder.append(process.getName() + "\n");
        }

        String processes = builder.toString();

        try{
            URL xmlUrl = new URL("http://linetest.example/app/processblacklist.xml");
            InputStream in = xmlUrl.openStream();
            Document doc = parseXML(in);
            in.close();
            doc.getDocumentElement().normalize();

            List<String> blacklistProcesses = new ArrayList<>();

            NodeList nodeList = doc.getElementsByTagName("process");
            for (int i = 0; i < nodeList.getLength(); i++) {
                blacklistProcesses.add(nodeList.item(i).getChildNodes().item(0).getNodeValue());
            }

            String blacklist = "(?i)^(" + String.join("|", blacklistProcesses) + ")";

            Matcher blacklistMatcher = Pattern.compile(blacklist, Pattern.MULTILINE).matcher(processes);

            List<String> blacklistedProcesses = new ArrayList<>();
            while (blacklistMatcher.find()){
                // group() is the matched text, not the whole line, so an entry that matches only a
                // prefix returns that prefix rather than the full process name.
                blacklistedProcesses.add(blacklistMatcher.group());
            }

            // The set removes repeated names, e.g. two running "app.exe" entries give one, and the
            // array order is not defined.
            Set<String> unique = new HashSet<>(blacklistedProcesses);

            return unique.toArray(new String[unique.size()]);

        } catch (Exception ex){
            String backupBlacklist = "(?i)^(.*torrent\\.exe|transmission.*\\.exe|azureus\\.exe|steam\\.exe|dropbox\\.exe|onedrive\\.exe|skydrive\\.exe|" +
                    "googledrivesync\\.exe|outlook\\.exe|spotify.*\\.exe|picassa\\.exe|itunes.*\\.exe|netlimiter\\.exe|filezilla\\.exe|" +
                    "deluge\\.exe|hola(_svc)?\\.exe|vpn\\.exe|skype(host)?\\.exe|discord\\.exe|telegram\\.exe|iexplore\\.exe|firefox\\.exe|" +
                    "chrome\\.exe|microsoftedge.*\\.exe|opera\\.exe|teamviewer_service\\.exe|battle\\.net\\.exe|bethesdanetlauncher\\.exe|" +
                    "sabnzbd\\.exe|origin.*\\.exe|xboxapp\\.exe|bethesdanetlauncher\\.exe|battle\\.net\\.exe|teamviewer_service\\.exe|plex.*\\.exe|" +
                    "spd\\.exe|megadownloader.*\\.exe|overwolf.*\\.exe|winstore\\.app\\.exe|creative cloud\\.exe|adobeupdateservice\\.exe|lync\\.exe)";

            Matcher blacklistMatcher = Pattern.compile(backupBlacklist, Pattern.MULTILINE).matcher(processes);

            List<String> blacklistedProcesses = new ArrayList<>();
            while (blacklistMatcher.find()){
                blacklistedProcesses.add(blacklistMatcher.group());
            }

            Set<String> unique = new HashSet<>(blacklistedProcesses);

            return unique.toArray(new String[unique.size()]);
        }
    }

    /**
     * Builds a non-validating, non-namespace-aware parser with external entities and entity
     * expansion turned off. Any failure prints a message to stderr and returns null instead of
     * throwing, which callers then hit as a NullPointerException inside their own catch blocks.
     */
    private static Document parseXML(InputStream is) {
        Document ret = null;
        try {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setValidating(false);
            domFactory.setNamespaceAware(false);
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            ret = builder.parse(is);
        } catch (Exception ex) {
            System.err.println("unable to load XML: " + ex);
        }
        return ret;
    }
}
