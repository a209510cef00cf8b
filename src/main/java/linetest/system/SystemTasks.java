/*
 * Force-terminates processes by image name, starting one Windows taskkill /IM /F call per name and
 * printing start failures instead of throwing them.
 */
package linetest.system;

import java.io.IOException;

/**
 * Handles running processes.
 */
public class SystemTasks {

    public static void killProcesses(String[] processNames){
        for(String process : processNames) {
            try {
                runTaskkill(process);
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
    }

    public static void killProcess(String processName){
        try {
            runTaskkill(processName);
        } catch (IOException error) {
            error.printStackTrace();
        }
    }

    /**
     * start() does not wait, so this returns before the process ends; inheritIO sends taskkill's
     * output to this JVM's console.
     */
    private static void runTaskkill(String imageName) throws IOException {
        new ProcessBuilder("Taskkill", "/IM", imageName, "/F").inheritIO().start();
    }
}
