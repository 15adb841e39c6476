/*
 * Runs a build by reading build properties and a script, then running the script for the requested
 * targets. The -f option chooses the build file (default build.bee) and -p the property file
 * (default build.prop); every other argument is taken as a target name. The properties receive
 * defaults and system values, and then ${name} placeholders are resolved first in the property
 * values and then in the script text, to which one call per target has been appended. The script
 * runs with a BeeCore instance bound as bee and the properties bound as properties. The process
 * exits with 1 if anything threw, else with 0.
 */
package bee;

import corentx.dates.PTimestamp;
import corent.util.MemoryMonitor;

import corentx.io.FileUtil;
import corentx.js.ScriptExecuter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Bee {

    private static final Logger LOG = Logger.getLogger(Bee.class);

    /**
     * Placeholders take the form VAR_START + key + VAR_END, for example ${dir-tmp} for the key
     * dir-tmp.
     */
    private static final String VAR_END = "}";

    private static final String VAR_START = "${";

    /**
     * Main method to start from command line.
     */
    public static void main(String[] args) {
        String buildPropertyFileName = "build.prop";
        String buildFileName = "build.bee";
        String buildFileContent = "";

        long millisBuildstart = System.currentTimeMillis();

        String beeHome = FileUtil.completePath(System.getProperty("bee.home"));
        List<String> buildTargets = new LinkedList<>();

        BeeCore.beeMessage("BEE started!");
        BeeCore.beeMessage("bee version is " + Version.INSTANCE.getVersion());
        BeeCore.beeMessage("started at " + new PTimestamp());
        BeeCore.beeMessage("BEE_HOME = " + beeHome);
        BeeCore.beeMessage("-----------------------------------------------------------------");

        // Options match case-insensitively, so -F works like -f. Each option consumes the next
        // argument through ++i, and any other argument becomes a target.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-f")) {
                // If -f is the last argument, beeEnsure prints the message and ends the JVM with
                // status 1 before any file is read.
                BeeCore.beeEnsure(i + 1 < args.length, "option -f needs a file name", 1);
                buildFileName = args[++i];
            } else if (args[i].equalsIgnoreCase("-p")) {
                BeeCore.beeEnsure(i + 1 < args.length, "option -p needs a file name", 1);
                buildPropertyFileName = args[++i];
            } else {
                buildTargets.add(args[i]);
            }
        }
        int exitCode = 0;
        try
        {
            // Defaults are added before placeholders are resolved, so a default such as
            // ${project-name} in basepackage gets resolved as well.
            Properties buildProperties = replaceVariablesInPropertyValues(createProperties(buildPropertyFileName));

            // Only the value true, in any case, turns the monitor on; the property is absent by
            // default.
            if ("true".equalsIgnoreCase(buildProperties.getProperty("memory.monitor", "false")))
                MemoryMonitor.showMemoryMonitor();

            buildFileContent = FileUtil.readTextFromFile(buildFileName);

            // Without any target on the command line, the script's main function is called.
            if (buildTargets.size() == 0) {
                buildTargets.add("main");
            }

            // Each target is appended as a call after the script body. For example, targets clean
            // jar add clean(); and jar(); on separate lines, so the script must define a function
            // for every requested target.
            buildFileContent += "\n\n\n";

            for (String target : buildTargets) {
                buildFileContent += target + "();\n";
            }

            // Both templates are read on every run, even when the script never creates a version
            // class.
            String templateVersion = FileUtil.readTextFromFile(beeHome + "conf/Version.template");
            String templateVersionTest = FileUtil.readTextFromFile(beeHome + "conf/VersionTest.template");

            // Substitution runs after the target calls are appended, so placeholders in target
            // names are replaced too.
            buildFileContent = setVariablesInScript(buildFileContent, buildProperties);

            Map<String, Object> context = new HashMap<>();

            context.put("bee", new BeeCore(templateVersion, templateVersionTest, buildProperties));
            context.put("properties", buildProperties);

            new ScriptExecuter().exec(buildFileContent, context);
        }
        catch (FileNotFoundException e) {
            // This handler comes before the IOException handler because FileNotFoundException is a
            // subclass of IOException; only the message is logged.
            LOG.error("File not found: " + e.getMessage());
            exitCode = 1;
        }
        catch (IOException e) {
            LOG.error("Error while reading file: " + e.getMessage());
            exitCode = 1;
        }
        catch (Exception e) {
            // Prints the whole generated script, including the appended calls and substituted
            // values, so an error in the script can be located.
            System.out.println(">>>>>\n"+buildFileContent+"\n<<<<<");
            e.printStackTrace();
            LOG.error("Error while executing build script file: " + buildFileName + ", error: " + e);
            exitCode = 1;
        }

        BeeCore.beeMessage("-----------------------------------------------------------------");
        BeeCore.beeMessage("finished at " + new PTimestamp());
        BeeCore.beeMessage("run took " + getTimeOutput(System.currentTimeMillis() - millisBuildstart));
        BeeCore.beeMessage("ready!");
        // Ends the process with status 1 if an exception was caught above, else 0.
        System.exit(exitCode);
    }

    /**
     * Values below one second print as milliseconds; otherwise whole minutes and seconds are
     * printed and the leftover milliseconds are dropped. Example: 61499 becomes 61999, which gives
     * 1m with remainder 1999, then 1s, so the result is 1m 1s.
     */
    static String getTimeOutput(long timeInMillis) {
        String result = "";
        long remainder;

        if (timeInMillis < 1000) {
            return timeInMillis + "ms";
        }

        // Adding 500 rounds to the nearest second, so 1400 ms prints as 1s and 1600 ms prints as
        // 2s.
        remainder = timeInMillis + 500;

        if (remainder >= (1000 * 60)) {
            result += (remainder / (1000 * 60)) + "m ";
            remainder = remainder % (1000 * 60);
        }

        if (remainder >= 1000) {
            result += (remainder / 1000) + "s ";
            remainder = remainder % 1000;
        }

        // trim removes the trailing space. For 60200 ms the result is just 1m, because the
        // remainder of 700 adds no seconds part.
        return (result.trim());
    }

    /**
     * A missing property file is not an error; the result then holds only the standard defaults
     * and the system values.
     */
    private static Properties createProperties(String propertyFileName) throws FileNotFoundException, IOException {
        Properties result = new Properties();

        if (new File(propertyFileName).exists())
            FileUtil.readProperties(result, propertyFileName);

        addStandardParameters(result);

        return (result);
    }

    /**
     * Each default is set only when its key is absent, so values from the property file always win
     * over these.
     */
    private static void addStandardParameters(Properties buildProperties) {
        addParameterIfNotExists(buildProperties, "application-title", "UNSET-APPLICATION-TITLE");
        addParameterIfNotExists(buildProperties, "application-vendor", "UNSET-APPLICATION-VENDOR");
        // These defaults hold placeholders that replaceVariablesInPropertyValues resolves later;
        // for example, dir-jarsrc becomes ./tmp/jarsource if dir-tmp keeps its default.
        addParameterIfNotExists(buildProperties, "basepackage", "${project-name}");
        addParameterIfNotExists(buildProperties, "basepackagepath", "${project-name}");
        addParameterIfNotExists(buildProperties, "dir-build", "./build");
        addParameterIfNotExists(buildProperties, "dir-cnf", "./conf");
        addParameterIfNotExists(buildProperties, "dir-doc", "./javadoc");
        addParameterIfNotExists(buildProperties, "dir-jarsrc", "${dir-tmp}/jarsource");
        addParameterIfNotExists(buildProperties, "dir-lib", "./lib");
        addParameterIfNotExists(buildProperties, "dir-src", "./src");
        addParameterIfNotExists(buildProperties, "dir-tmp", "./tmp");
        addParameterIfNotExists(buildProperties, "dir-tst", "./unittests");
        addParameterIfNotExists(buildProperties, "project-name", "UNSET-PROJECT-NAME");

        try {
            addParameterIfNotExists(buildProperties, "computer-name", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            addParameterIfNotExists(buildProperties, "computer-name", "UNKNOWN-HOST");
        }

        // JAVA_HOME is added before the system-property loop, so when it is set, it fills
        // java.home in place of the JVM's own java.home property.
        if (System.getenv().get("JAVA_HOME") != null)
            addParameterIfNotExists(buildProperties, "java.home", System.getenv().get("JAVA_HOME").replace("\\", "/"));

        for (Object setting : System.getProperties().keySet())
        {
            String value = System.getProperty(setting.toString(), "NOT SET");
            // Backslashes in system property values become slashes, except in file.separator,
            // whose value would otherwise be changed.
            if(!"file.separator".equals(setting))
                value = value.replace("\\", "/");
            addParameterIfNotExists(buildProperties, setting.toString(), value);
        }
    }

    private static void addParameterIfNotExists(Properties buildProperties, String name, String value) {
        if (buildProperties.getProperty(name) == null) {
            buildProperties.setProperty(name, value);
        }
    }

    /**
     * Builds a new Properties in which each value has every ${key} of the input replaced by that
     * key's value. Replacements take their values from the input, not from the result, in a single
     * pass over the keys.
     */
    private static Properties replaceVariablesInPropertyValues(Properties buildProperties) {
        Properties result = new Properties();

        for (Object key : buildProperties.keySet()) {
            String value = buildProperties.getProperty(key.toString());

            for (Object key2 : buildProperties.keySet()) {
                value = replaceVariable(buildProperties, key2.toString(), value);
            }
            result.setProperty(key.toString(), value);
        }
        return (result);
    }

    private static String replaceVariable(Properties buildProperties, String property, String value) {
        // Replaces every occurrence of the placeholder for property in value; a value that lacks
        // it is returned unchanged.
        return (value.replace(VAR_START + property + VAR_END, buildProperties.getProperty(property)));
    }

    /**
     * Applies each resolved property to the script text in one pass, so ${name} for a key that
     * does not exist is left as written.
     */
    private static String setVariablesInScript(String buildFileContent, Properties buildProperties) {
        for (Object key : buildProperties.keySet()) {
            buildFileContent = replaceVariable(buildProperties, key.toString(), buildFileContent);
        }
        return (buildFileContent);
    }

}
