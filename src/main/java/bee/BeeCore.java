/*
 * Provides the build operations a script calls through the bee object. These are compiling,
 * packaging, generating javadoc, running classes and deploying artifacts by starting JDK or mvn
 * processes, plus file copying, deletion, directory handling and version-class generation from
 * templates. Tools are started from the bin directory of the configured Java home, and their
 * output and error streams are echoed line by line through lineRead. A failing compile, jar,
 * javadoc or run ends the whole JVM instead of throwing. compile and javadoc write their options
 * and file names into an argument file under dir-tmp and pass it with @. The properties given at
 * construction supply dir-tmp, basepackage, application-title and application-vendor.
 */
package bee;

import corentx.dates.PDate;
import corentx.dates.PTimestamp;
import corentx.io.FileUtil;
import corentx.io.StreamMonitor;
import corentx.io.StreamMonitorListener;
import corentx.util.Checks;
import corentx.util.ProcessFactory;
import corentx.util.ProcessParameter;
import corentx.util.SortedVector;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class BeeCore implements StreamMonitorListener {

    /**
     * Template text containing the $BASEPACKAGE$, $DATE$, $TITLE$, $VENDOR$ and $VERSION$
     * placeholders, which replaceAndWriteVersionClassFile fills in.
     */
    private String templateVersionClass = null;
    private String templateVersionTestClass = null;

    /**
     * Used only by javadoc; the other tools are started with Runtime.exec.
     */
    private ProcessFactory processFactory = new ProcessFactory();

    /**
     * standard bee project properties with names and values.
     */
    private Properties properties = null;

    /**
     * Static, so the launcher can log before any BeeCore exists; every message goes to standard
     * output with the Bee> prefix.
     */
    public static void beeMessage(String message) {
        System.out.println("Bee> " + message);
    }

    /**
     * Ends the JVM with exitCode when the condition is false, so a caller only continues when the
     * condition holds.
     */
    public static void beeEnsure(boolean ensure, String message, int exitCode) {
        if (!ensure) {
            BeeCore.beeMessage("ERROR: " + message);
            System.exit(exitCode);
        }
    }

    /**
     * Both templates must be non-null and non-empty, and properties must be non-null; all checks
     * run before any field is set.
     */
    public BeeCore(String templateVersionClass, String templateVersionTestClass, Properties properties) {
        Checks.ensure(properties != null, "properties for build process cannot be null.");
        Checks.ensure(templateVersionClass != null, "version class file template cannot be null.");
        Checks.ensure(!templateVersionClass.isEmpty(), "version class file template cannot be empty.");
        Checks.ensure(templateVersionTestClass != null, "version class file template cannot be null.");
        Checks.ensure(!templateVersionTestClass.isEmpty(), "version class file template cannot be empty.");
        this.properties = properties;
        this.templateVersionClass = templateVersionClass;
        this.templateVersionTestClass = templateVersionTestClass;
    }

    /**
     * Runs javac with all its options read from javac.args in dir-tmp. For example, with classes
     * set to build/classes and the file A.java, the argument file holds -cp, the class path,
     * -sourcepath, the source path, -d build/classes, otherOptions and then the quoted canonical
     * path of A.java. A nonzero javac exit or any exception ends the JVM.
     */
    public void compile(ClassPath classPath, String sourcePath, String classes, String otherOptions, boolean recurse, String... sourceFiles)
            throws IOException {
        String dirTmp = properties.getProperty("dir-tmp");
        String fileName = FileUtil.completePath(dirTmp) + "javac.args";
        String command = getJavaHome() + "javac " + "@" + fileName;
        String options = "-cp " + classPath.getClassPath() + " -sourcepath " + sourcePath + " -d " + classes + " " + otherOptions;
        String[] fileNames = getFileNames(recurse, sourcePath, sourceFiles);

        for (String sourceFile : fileNames) {
            // Each file name is quoted so that a path with spaces stays one argument, and its
            // backslashes are turned into slashes.
            options += " \"" + sourceFile.replace("\\", "/") + "\"";
        }

        try {
            File file = new File(fileName);

            // Any existing argument file is deleted first, and the new one is then written with
            // append set to false.
            if (file.exists()) {
                BeeCore.beeMessage("removing old parameter file: " + fileName);
                file.delete();
            }

            BeeCore.beeMessage("writing parameter file: " + fileName);
            FileUtil.writeTextToFile(fileName, false, options);

            BeeCore.beeMessage("compiling: " + command);
            Process process = Runtime.getRuntime().exec(command);

            // Both streams are consumed through lineRead while the process runs; an undrained pipe
            // can make the child process block.
            new StreamMonitor(process.getErrorStream(), new StreamMonitorListener[] { this }).start();
            new StreamMonitor(process.getInputStream(), new StreamMonitorListener[] { this }).start();

            BeeCore.beeMessage("waiting for return since: " + new PTimestamp());
            process.waitFor();

            // After a failure, any error output still buffered is copied straight to standard
            // output, and then the JVM exits with javac's own exit code.
            if (process.exitValue() != 0) {
                byte[] b = new byte[1024];
                int n;

                while (process.getErrorStream().available() > 0) {
                    if ((n = process.getErrorStream().read(b)) > 0) {
                        System.out.print(new String(b, 0, n));
                    }
                }
                System.out.println();
                BeeCore.beeMessage("COMPILATION ERROR!!!");
                System.exit(process.exitValue());
            }
        } catch (Exception e) {
            // Any exception, including one from writing the argument file or from waitFor, ends
            // the JVM with status 1.
            e.printStackTrace();
            BeeCore.beeMessage("COMPILATION ERROR!!!");
            System.exit(1);
        }

        BeeCore.beeMessage("compiled at: " + new PTimestamp());
    }

    /**
     * Picks the directory prefix for tool commands: first the bee.java.home system property, then
     * the JAVA_HOME environment variable with backslashes turned into slashes, each followed by
     * bin/. With neither set, it returns an empty string, so the tools are looked up on the system
     * path.
     */
    private String getJavaHome() {
        String beeJavaHome = System.getProperty("bee.java.home", "");
        String javaHome = "";

        if (!beeJavaHome.isEmpty()) {
            javaHome = FileUtil.completePath(beeJavaHome) + "bin/";
        } else {
            // fallback
            String env = System.getenv("JAVA_HOME");
            if (env != null) {
                javaHome = FileUtil.completePath(env.replace("\\", "/")) + "bin/";
            } else {
                javaHome = "";
            }
        }
        return javaHome;
    }

    /**
     * Find files to compile.
     * 
     * @param recurse
     *            recursive search.
     * @param sourcePath
     *            search base path.
     * @param sourceFiles
     *            filename patterns.
     * @return array with canonical filesnames to compile.
     * @throws IOException
     *             error while reading filenames.
     */
    private String[] getFileNames(boolean recurse, String sourcePath, String... sourceFiles) throws IOException {
        List<String> sourceFileList = new LinkedList<>();
        String basePath = FileUtil.completePath(sourcePath);

        for (String pattern : sourceFiles) {
            // A pattern without * or ? names one entry under basePath. A directory is expanded
            // only when recurse is set; otherwise the path is added as it is, whether or not it
            // exists.
            if ((!pattern.contains("*")) && (!pattern.contains("?"))) {
                File file = new File(basePath + pattern);
                if (file.isDirectory() && recurse) {
                    // Subdirectories are always searched with *.java, whatever the original
                    // pattern was.
                    String[] subfiles = getFileNames(recurse, file.getPath(), "*.java");

                    for (String subfile : subfiles) {
                        sourceFileList.add(subfile);
                    }
                } else {
                    sourceFileList.add(file.getCanonicalPath());
                }
            } else {
                // The wildcard is matched only against entries directly in basePath. A null from
                // listFiles, as for a missing directory, skips this pattern.
                File[] files = new File(basePath).listFiles((FileFilter) new WildcardFileFilter(pattern));

                if (files == null) {
                    continue;
                }

                for (File file : files) {
                    sourceFileList.add(file.getCanonicalPath());
                }

                // With recurse set, each subdirectory of basePath is also searched for *.java
                // files; the matches directly in basePath were already added above.
                if (recurse) {
                    for (File entry : new File(basePath).listFiles()) {
                        if (entry.isDirectory()) {
                            String[] subfiles = getFileNames(recurse, basePath + entry.getName(), "*.java");

                            for (String subfile : subfiles) {
                                sourceFileList.add(subfile);
                            }
                        } else {
                            if (entry.getCanonicalPath().endsWith("*.java")) {
                                sourceFileList.add(entry.getCanonicalPath());
                            }
                        }
                    }
                }
            }
        }

        return (sourceFileList.toArray(new String[] {}));
    }

    /**
     * copy one file.
     * 
     * @param fileSrc
     *            source.
     * @param fileDst
     *            destination.
     * @throws FileNotFoundException
     *             file not found.
     * @throws IllegalArgumentException
     *             illegal arguments.
     * @throws IOException
     *             read/write error.
     */
    public void copyFile(String fileSrc, String fileDst) throws FileNotFoundException, IllegalArgumentException, IOException {
        // When the destination is an existing directory, the source's name is appended to that
        // directory's completed path; otherwise fileDst itself is the target file. For example,
        // copying a/b.txt into the existing directory out gives out/b.txt.
        File dst = new File(fileDst);
        File src = new File(fileSrc);

        // Checks.ensure rejects a source that is not a regular file, including a directory.
        Checks.ensure(src.isFile(), "ERROR: source file of a copy command is not a file: " + fileSrc);

        String dstFile = (dst.isDirectory() ? FileUtil.completePath(fileDst) + src.getName() : fileDst);

        BeeCore.beeMessage("copy file " + src.getCanonicalPath() + " > " + dstFile);

        FileUtil.copyFile(src.getCanonicalPath(), dstFile);
    }

    public void copyFiles(String srcDir, String pattern, String targetDir) throws FileNotFoundException, IllegalArgumentException, IOException {
        File dir = new File(srcDir);
        Checks.ensure(dir.isDirectory(), "ERROR: source folder of a copy command is no directory: " + srcDir);
        // Only direct children of srcDir are matched; a matched subdirectory reaches copyFile and
        // fails its regular-file check.
        File[] files = dir.listFiles((FileFilter) new WildcardFileFilter(pattern));

        if (files != null) {
            for (File file : files) {
                // targetDir must already exist as a directory for each match to keep its own name;
                // otherwise copyFile treats the path as the target file name.
                copyFile(file.getCanonicalPath(), FileUtil.completePath(targetDir));
            }
        }
    }

    /**
     * Gives scripts a new, empty class path to fill and then pass to compile, javadoc or run.
     */
    public ClassPath createClassPath() {
        return (new ClassPath());
    }

    /**
     * creates a version class for the current java project.
     * 
     * @param targetPath
     *            target path where version class has to be copied to.
     * @param buildNo
     *            number of the build.
     * @throws IOException
     *             error while writing the version file.
     */
    public void createVersionClass(String targetPath, String buildNo) throws IOException {
        // basepackage falls back to BASEPACKAGE only when the key is missing from the properties.
        replaceAndWriteVersionClassFile(templateVersionClass, targetPath, buildNo, "Version.java", properties.getProperty("basepackage", "BASEPACKAGE"));

        BeeCore.beeMessage("version file written to: " + FileUtil.completePath(targetPath) + "Version.java");
    }

    /**
     * Fills every placeholder in template and writes the result as filename in targetPath,
     * overwriting any existing file. $DATE$ gets the current date and $VERSION$ gets the build
     * number, so buildNo 42 turns $VERSION$ into 42.
     */
    private void replaceAndWriteVersionClassFile(String template, String targetPath, String buildNo, String filename,
            String basePackage) throws IOException {
        String content = template.replace("$BASEPACKAGE$", basePackage);

        content = content.replace("$DATE$", new PDate().toString());
        content = content.replace("$TITLE$", properties.getProperty("application-title"));
        content = content.replace("$VENDOR$", properties.getProperty("application-vendor"));
        content = content.replace("$VERSION$", buildNo);

        FileUtil.writeTextToFile(FileUtil.completePath(targetPath) + filename, false, content);
    }

    /**
     * creates a version class for another java project.
     * 
     * @param targetPath
     *            target path where version class has to be copied to.
     * @param buildNo
     *            number of the build.
     * @param targetbasePackage
     *            base package of the target project.
     * @throws IOException
     *             error while writing the version file.
     */
    public void createVersionClass(String targetPath, String buildNo, String targetbasePackage) throws IOException {
        replaceAndWriteVersionClassFile(templateVersionClass, targetPath, buildNo, "Version.java", targetbasePackage);
        BeeCore.beeMessage("version file written to: " + FileUtil.completePath(targetPath) + "Version.java");
    }

    /**
     * creates a version test class for the current java project.
     * 
     * @param targetPath
     *            target path where version test class has to be copied to.
     * @param buildNo
     *            number of the build.
     * @throws IOException
     *             error while writing the version test file.
     */
    public void createVersionTestClass(String targetPath, String buildNo) throws IOException {
        replaceAndWriteVersionClassFile(templateVersionTestClass, targetPath, buildNo, "VersionTest.java",
                properties.getProperty("basepackage", "BASEPACKAGE"));
        BeeCore.beeMessage("version test file written to: " + FileUtil.completePath(targetPath) + "VersionTest.java");
    }

    /**
     * creates a version test class for another java project.
     * 
     * @param targetPath
     *            target path where version test class has to be copied to.
     * @param buildNo
     *            number of the build.
     * @param targetbasePackage
     *            base package of the target project.
     * @throws IOException
     *             error while writing the version test file.
     */
    public void createVersionTestClass(String targetPath, String buildNo, String targetbasePackage) throws IOException {
        replaceAndWriteVersionClassFile(templateVersionTestClass, targetPath, buildNo, "VersionTest.java", targetbasePackage);
        BeeCore.beeMessage("version test file written to: " + FileUtil.completePath(targetPath) + "VersionTest.java");
    }

    /**
     * The message is printed whatever File.delete returns, including for a file that does not
     * exist.
     */
    public void deleteFile(String fileName) {
        new File(fileName).delete();
        BeeCore.beeMessage("file deleted: " + fileName);
    }

    /**
     * Uses the defaults of the full overload: no pom file, a jar path derived from artifactName,
     * POM generation on and no classifier.
     */
    public void deployToNexus(String version, String artifactName, String nexusUrl) {
        this.deployToNexus(version, artifactName, nexusUrl, null, null, true, null);
    }

    /**
     * Runs mvn.bat deploy:deploy-file through cmd, and exits the JVM with status 2 on any OS whose
     * name does not contain WINDOWS. artifactName serves as both groupId and artifactId. A null
     * jarfile selects a jar path built from artifactName, pomFile is resolved under the same
     * project folder, and generatePOM false adds -DgeneratePom=false.
     */
    public void deployToNexus(String version, String artifactName, String nexusUrl, String pomFile, String jarfile, boolean generatePOM,
            String classifier) {
        BeeCore.beeMessage("COMMAND IN TEST!");
        if (!System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
            BeeCore.beeMessage("ERROR: deployment to nexus is available only for windows");
            System.exit(2);
        }
        String command = "cmd /c mvn.bat deploy:deploy-file " + "-DgroupId=" + artifactName + " -DartifactId=" + artifactName
                + " -Dversion=" + version + " -Dpackaging=jar" + " -Dfile="
                + ((jarfile == null) ? ("K:\\dev\\" + artifactName + "\\build\\" + artifactName + ".jar") : jarfile)
                + " -DrepositoryId=nexus -Durl=" + nexusUrl + ((pomFile != null) ? (" -DpomFile=K:\\dev\\" + artifactName + "\\" + pomFile) : "")
                + ((!generatePOM) ? " -DgeneratePom=false" : "") + ((classifier != null) ? (" -Dclassifier=" + classifier) : "");

        // Unlike compile, an exception while starting or waiting is only printed, and execution
        // continues to the deployed message.
        try {
            BeeCore.beeMessage("deploying: " + command);
            Process process = Runtime.getRuntime().exec(command);

            new StreamMonitor(process.getErrorStream(), new StreamMonitorListener[] { this }).start();
            new StreamMonitor(process.getInputStream(), new StreamMonitorListener[] { this }).start();

            process.waitFor();

            // A nonzero mvn exit prints the remaining error output and ends the JVM with that exit
            // code.
            if (process.exitValue() != 0) {
                byte[] b = new byte[1024];
                int n;

                while (process.getErrorStream().available() > 0) {
                    if ((n = process.getErrorStream().read(b)) > 0) {
                        System.out.print(new String(b, 0, n));
                    }
                }
                System.out.println();
                BeeCore.beeMessage("DEPLOY ERROR!!!");
                System.exit(process.exitValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BeeCore.beeMessage("deployed");
    }

    /**
     * Same as the full overload, but without a pom file.
     */
    public void deployToNexus(String version, String artifactName, String nexusUrl, String jarfile, boolean generatePOM, String classifier) {
        this.deployToNexus(version, artifactName, nexusUrl, null, jarfile, generatePOM, classifier);
    }

    /**
     * Packs everything under dir into jarFile using jar -C dir ., which stores paths relative to
     * dir. The manifest lines are written to MANIFEST.MF in dir-tmp and passed with the m flag.
     * Called with no manifest arguments, manifest is an empty array rather than null, so an empty
     * manifest file is still written and used; only an explicit null leaves out m. Example:
     * jar("app.jar", "build/classes") runs jar cmf with the dir-tmp MANIFEST.MF, app.jar and -C
     * build/classes .
     */
    public void jar(String jarFile, String dir, String... manifest) {
        String dirTmp = properties.getProperty("dir-tmp");
        String fileName = FileUtil.completePath(dirTmp) + "MANIFEST.MF";
        String command = getJavaHome() + "jar c" + ((manifest != null) ? "m" : "") + "f " + ((manifest != null) ? (fileName + " ") : "")
                + jarFile + " -C " + dir + " .";

        try {
            if (manifest != null) {
                File file = new File(fileName);

                if (file.exists()) {
                    BeeCore.beeMessage("removing old manifest file: " + fileName);
                    file.delete();
                }

                BeeCore.beeMessage("building manifest file: " + fileName);

                String content = "";

                // Each line gets a newline, so the last manifest entry is terminated as well.
                for (String line : manifest) {
                    content += line + "\n";
                }

                FileUtil.writeTextToFile(fileName, false, content);
            }

            BeeCore.beeMessage("packing: " + command);
            Process process = Runtime.getRuntime().exec(command);

            new StreamMonitor(process.getErrorStream(), new StreamMonitorListener[] { this }).start();
            new StreamMonitor(process.getInputStream(), new StreamMonitorListener[] { this }).start();

            BeeCore.beeMessage("waiting for return since: " + new PTimestamp());
            process.waitFor();

            // Unlike compile, a failed jar run prints no buffered error output before exiting with
            // jar's exit code.
            if (process.exitValue() != 0) {
                BeeCore.beeMessage("PACKING ERROR!!!");
                System.exit(process.exitValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BeeCore.beeMessage("PACKING ERROR!!!");
            System.exit(1);
        }

        BeeCore.beeMessage("packed at: " + new PTimestamp());
    }

    /**
     * Runs javadoc with the argument file javadoc.args in dir-tmp. That file holds the class path,
     * source path and output directory, the taglet path with corentx.jar and five corentx taglets,
     * otherOptions and the quoted source files. Here classes is the javadoc output directory.
     * Unlike the other tools, javadoc is started through ProcessParameter and processFactory, with
     * working directory . and this object as output listener.
     */
    public void javadoc(ClassPath classPath, String sourcePath, String classes, String tagletPath, String otherOptions, boolean recurse,
            String... sourceFiles) throws IOException {
        ProcessParameter parameters = new ProcessParameter(".", new StreamMonitorListener[] { this });
        String dirTmp = properties.getProperty("dir-tmp");
        String fileName = FileUtil.completePath(dirTmp) + "javadoc.args";

        /**
         * parameter content: options and sourcefiles
         */
        String options = "-classpath " + classPath.getClassPath() + " -sourcepath " + sourcePath + " -d " + classes + " -tagletpath "
                + FileUtil.completePath(tagletPath) + "/corentx.jar " + "-taglet corentx.taglet.ChangedTaglet "
                + "-taglet corentx.taglet.ImplementationDetailTaglet " + "-taglet corentx.taglet.PreconditionTaglet "
                + "-taglet corentx.taglet.PostconditionTaglet " + "-taglet corentx.taglet.TodoTaglet " + otherOptions;

        String[] fileNames = getFileNames(recurse, sourcePath, sourceFiles);

        // Only the tool and the @file reference go on the command line, so the argument file must
        // be written before createAndStart below.
        parameters.addCommandOrArgument(getJavaHome() + "javadoc");
        parameters.addCommandOrArgument("@" + fileName);

        for (String sourceFile : fileNames) {
            options += " \"" + sourceFile.replace("\\", "/") + "\"";
        }

        try {
            File file = new File(fileName);

            if (file.exists()) {
                BeeCore.beeMessage("removing old parameter file: " + fileName);
                file.delete();
            }

            BeeCore.beeMessage("writing parameter file: " + fileName);
            FileUtil.writeTextToFile(fileName, false, options);

            BeeCore.beeMessage("processing for javadoc: " + Arrays.asList(parameters.getCommand()));
            Process process = processFactory.createAndStart(parameters);

            BeeCore.beeMessage("waiting for return since: " + new PTimestamp());
            process.waitFor();

            if (process.exitValue() != 0) {
                byte[] b = new byte[1024];
                int n;

                while (process.getErrorStream().available() > 0) {
                    if ((n = process.getErrorStream().read(b)) > 0) {
                        System.out.print(new String(b, 0, n));
                    }
                }
                System.out.println();
                BeeCore.beeMessage("JAVADOC ERROR!!!");
                System.exit(process.exitValue());
            }
        } catch (Exception e) {
            // On an exception it ends the JVM without reporting "javadoc created".
            e.printStackTrace();
            BeeCore.beeMessage("JAVADOC ERROR!!!");
            System.exit(1);
        }

        BeeCore.beeMessage("javadoc created");
    }

    /**
     * Callback for StreamMonitor: each line a child process prints, on stdout or stderr, is echoed
     * with the Bee> prefix.
     */
    public void lineRead(String line) {
        BeeCore.beeMessage(line);
    }

    /**
     * Missing parent directories are created as well, and a directory that already exists is not
     * an error.
     */
    public void mkdirs(String dirName) {
        BeeCore.beeMessage("creating dirs: " + dirName);
        new File(dirName).mkdirs();
    }

    public void print(String text) {
        System.out.println(text);
    }

    /**
     * Removes dirName in two passes: first every file name that FileUtil.getFilenames returns,
     * then every directory that addDirs finds. Walking each list from the end relies on a parent
     * path such as /a coming before its child /a/b, because File.delete only removes empty
     * directories.
     */
    public void rmdirs(String dirName) {
        BeeCore.beeMessage("removing dirs: " + dirName);

        List<String> files = new SortedVector<>(FileUtil.getFilenames(dirName));

        for (int i = files.size() - 1; i >= 0; i--) {
            new File(files.get(i)).delete();
        }

        List<String> dirs = new SortedVector<>();
        addDirs(dirs, new File(dirName));

        for (int i = dirs.size() - 1; i >= 0; i--) {
            try {
                // An exception from delete is ignored, so one directory that cannot be removed
                // does not stop the rest.
                new File(dirs.get(i)).delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects file and every directory below it in pre-order, each parent before its children. A
     * plain file adds nothing, and a null from listFiles ends the descent.
     */
    private void addDirs(List<String> dirs, File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();

            dirs.add(file.getAbsolutePath());

            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    addDirs(dirs, children[i]);
                }
            }
        }
    }

    /**
     * replace one string by another one in one file.
     * 
     * @param fileName
     *            in this file search and replace.
     * @param oldText
     *            search for this text to replace.
     * @param newText
     *            replace with this new text.
     * @throws IOException
     *             read or write error.
     */
    public void replaceInFile(String fileName, String oldText, String newText) throws IOException {
        // Reads the whole file into memory, replaces every occurrence of oldText and overwrites
        // the file; with no match, the content is written back unchanged.
        BeeCore.beeMessage(" replacing in file " + fileName + " (" + oldText + " > " + newText + ")");
        FileUtil.writeTextToFile(fileName, false, FileUtil.readTextFromFile(fileName).replace(oldText, newText));
    }

    /**
     * Output of the started program is echoed through lineRead. A nonzero exit prints what
     * remains on stderr and ends the JVM with that code.
     */
    public void run(ClassPath classPath, String className, String options) throws Exception {
        // Runtime.exec splits this single string on whitespace, so options may hold several
        // separate arguments.
        String command = getJavaHome() + "java -cp " + classPath.getClassPath() + " " + className + " " + options;

        try {
            BeeCore.beeMessage("running: " + command);
            Process process = Runtime.getRuntime().exec(command);

            new StreamMonitor(process.getErrorStream(), new StreamMonitorListener[] { this }).start();
            new StreamMonitor(process.getInputStream(), new StreamMonitorListener[] { this }).start();

            // run returns only after the program ends; its output arrives through the two monitors
            // while it waits.
            process.waitFor();

            if (process.exitValue() != 0) {
                byte[] b = new byte[1024];
                int n;

                while (process.getErrorStream().available() > 0) {
                    if ((n = process.getErrorStream().read(b)) > 0) {
                        System.out.print(new String(b, 0, n));
                    }
                }
                System.out.println();
                BeeCore.beeMessage("RUNTIME ERROR!!!");
                System.exit(process.exitValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BeeCore.beeMessage("RUNTIME ERROR!!!");
            System.exit(1);
        }

        BeeCore.beeMessage("stopped");
    }

    /**
     * let the build wait for some millis.
     * 
     * @param millis
     *            number of millis to wait each.
     */
    public void sleep(long millis) {
        // Exceptions from Thread.sleep, such as an interrupt, are ignored, and the method just
        // returns.
        BeeCore.beeMessage("going to sleep for " + millis + "ms");

        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

}
