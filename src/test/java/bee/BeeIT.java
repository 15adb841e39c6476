/*
 * Runs the built bee.jar end to end and checks the console text, exit code and files each run
 * leaves. Each test writes a build script, and optionally build.prop, into a fresh JUnit temporary
 * folder. It then starts the jar in a child JVM with that folder as its working directory. The
 * helpers share two fields, out and exitCode, which every bee() call overwrites, so each assertion
 * checks only the most recent run. The jar path and bee.home both come from the folder the tests
 * start in, so the jar must already be built under target there.
 */
package bee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test writes a build.bee (and build.prop) into a temporary folder and starts target/bee.jar
 * there in a child JVM, as the README does.
 */
class BeeIT {

    /**
     * An empty-path File resolves against the JVM's working directory, so HOME is the folder the
     * test run starts in.
     */
    private static final String HOME = new File("").getAbsolutePath();

    /**
     * JUnit injects a new empty folder for each test method; write, read, exists and the child's
     * working directory all resolve against it.
     */
    @TempDir
    Path dir;

    /**
     * Console text of the last run, with stdout and stderr merged.
     */
    private String out;
    /**
     * Exit code of the last run, set only after waitFor returns.
     */
    private int exitCode;

    private void write(String name, String text) throws Exception {
        Path file = dir.resolve(name);
        // Creates any parent folders in the relative name, e.g. src/sub/deep for
        // src/sub/deep/E.java, so nested files take one call.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private String read(String name) throws Exception {
        return (Files.readString(dir.resolve(name)));
    }

    private boolean exists(String name) {
        return (Files.exists(dir.resolve(name)));
    }

    private Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-Dbee.home=" + HOME));
        command.addAll(Arrays.asList(args));
        // The command is whatever java is on the PATH. Merging stderr into stdout keeps both in
        // one ordered text and leaves no second pipe unread.
        return (new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start());
    }

    /** Runs the script with bee.jar and the given arguments; a null properties text writes no build.prop. */
    private void bee(String script, String properties, String... args) throws Exception {
        write("build.bee", script);
        // A null value leaves any build.prop from an earlier call in the same test in place, since
        // the folder is shared.
        if (properties != null) {
            write("build.prop", properties);
        }
        List<String> command = new ArrayList<>(Arrays.asList("-jar", HOME + "/target/bee.jar"));
        command.addAll(Arrays.asList(args));
        Process process = start(command.toArray(new String[] {}));
        // Reading to the end before waitFor drains the pipe so a chatty child can't block. The
        // bytes are decoded with the default charset.
        out = new String(process.getInputStream().readAllBytes());
        exitCode = process.waitFor();
    }

    @Test
    void runsTargetsInTheOrderGiven() throws Exception {
        String script = "function first() { bee.print('first ${greeting}'); }\n" + "function second() { bee.print('second'); }\n"
                + "function main() { bee.print('main called'); }\n";

        // Targets named as arguments run in that order. A build.prop value may refer to a key
        // defined later, as greeting uses project-name.
        bee(script, "greeting=hello ${project-name}\nproject-name=demo\n", "second", "first");
        assertTrue(out.indexOf("second") < out.indexOf("first hello demo"), out);
        assertFalse(out.contains("main called"), out);
        assertTrue(out.contains("Bee> run took "), out);

        // With no target arguments, main is expected to run.
        bee(script, null);
        assertTrue(out.contains("main called"), out);
    }

    @Test
    void reportsMissingFilesAndScriptErrors() throws Exception {
        // -f names a script other than build.bee; a missing one must end the run with exit code 1.
        bee("", null, "-f", "missing.bee");
        assertTrue(out.contains("File not found: missing.bee"), out);
        assertEquals(1, exitCode, out);

        // -p names a properties file that doesn't exist; the script is still expected to run, fail
        // on the unknown function and echo its text after a >>>>> marker.
        bee("function main() { noSuchFunction(); }", null, "-p", "other.prop");
        assertTrue(out.contains(">>>>>\nfunction main() { noSuchFunction(); }"), out);
        assertTrue(out.contains("Error while executing build script file: build.bee"), out);
        assertEquals(1, exitCode, out);
    }

    @Test
    void substitutesProperties() throws Exception {
        // Expected: dir-tmp from build.prop wins, dir-lib falls back to ./lib,
        // java.specification.version comes from the child JVM and must be 17, an unknown key stays
        // as written, and an unset project-name shows as UNSET-PROJECT-NAME.
        bee("function main() { bee.print('[${dir-tmp}] [${dir-lib}] [${java.specification.version}] [${nosuch}] [${greeting}]'); }",
                "dir-tmp=./mytmp\ngreeting=hi ${project-name}\n");
        assertTrue(out.contains("[./mytmp] [./lib] [17] [${nosuch}] [hi UNSET-PROJECT-NAME]"), out);
    }

    @Test
    void showsTheMemoryMonitor() throws Exception {
        // memory.monitor=true should open a frame. The 1500 ms sleep gives the label time to be
        // filled before its text is read.
        bee("function main() { bee.sleep(1500); var f = java.awt.Frame.getFrames()[0];"
                + "bee.print('visible=' + f.isVisible() + ' ' + f.getContentPane().getComponent(0).getText()); }", "memory.monitor=true\n");
        // (?s) lets .* span the line breaks of the whole output.
        assertTrue(out.matches("(?s).*visible=true +used: \\d+ MB, total: \\d+ MB, max: \\d+ MB.*"), out);
    }

    @Test
    void compilesSourcesByNameWildcardAndFolder() throws Exception {
        write("src/A.java", "class A {}");
        write("src/B.java", "class B {}");
        write("src/sub/C.java", "package sub; class C {}");
        write("src/sub/deep/E.java", "package sub.deep; class E {}");
        // Each compile call takes a source folder, an output folder, an empty string, a recursion
        // flag and a file name, wildcard or subfolder. The asserts below fix which files each
        // combination compiles.
        bee("function main() { bee.mkdirs('${dir-tmp}'); var cp = bee.createClassPath(); cp.addClassPathEntry('src');"
                + "bee.compile(cp, 'src', 'byName', '', false, 'A.java');" + "bee.compile(cp, 'src', 'wildcard', '', false, '*.java');"
                + "bee.compile(cp, 'src', 'recursed', '', true, '*.java');" + "bee.compile(cp, 'src', 'folder', '', true, 'sub');"
                + "bee.compile(cp, 'src', 'nested', '', true, 'sub/deep'); }", null);
        assertTrue(exists("byName/A.class") && !exists("byName/B.class"), out);
        assertTrue(exists("wildcard/A.class") && exists("wildcard/B.class") && !exists("wildcard/sub/C.class"), out);
        // With recursion, *.java also reaches src/sub; without it only top-level files are
        // compiled.
        assertTrue(exists("recursed/A.class") && exists("recursed/B.class") && exists("recursed/sub/C.class"), out);
        // A folder name compiles that folder's files and keeps their package path in the output;
        // 'sub/deep' leaves out C from sub.
        assertTrue(exists("folder/sub/C.class") && !exists("folder/A.class"), out);
        assertTrue(exists("nested/sub/deep/E.class") && !exists("nested/sub/C.class"), out);

        // D.java can't compile; the error must stop the script before its print and exit with code
        // 1.
        write("src/D.java", "class D { broken }");
        bee("function main() { bee.mkdirs('${dir-tmp}'); var cp = bee.createClassPath(); cp.addClassPathEntry('src');"
                + "bee.compile(cp, 'src', 'out', '', false, 'D.java'); bee.print('not reached'); }", null);
        assertEquals(1, exitCode, out);
        assertTrue(out.contains("COMPILATION ERROR!!!") && !out.contains("not reached"), out);
    }

    @Test
    void buildsAClassPathWithoutDuplicates() throws Exception {
        // Empty files are enough, since only their names go on the class path.
        write("lib/b.jar", "");
        write("lib/a.jar", "");
        write("lib/c.txt", "");
        bee("function main() { var cp = bee.createClassPath(); cp.addClassPathEntry('x'); cp.addClassPathEntries('lib', '*.jar');"
                + "cp.addClassPathEntries('lib', 'a.*'); cp.addClassPathEntry('x'); bee.print('[' + cp.getClassPath() + ']'); }", null);
        String lib = dir.toFile().getCanonicalPath() + "/lib/";
        // Entries come out sorted, so the canonical lib paths precede x even though x was added
        // first. a.jar, matched by both patterns, and x, added twice, each appear once.
        assertTrue(out.contains("[" + lib + "a.jar:" + lib + "b.jar:x]"), out);
    }

    @Test
    void copiesFiles() throws Exception {
        write("in/a.txt", "a");
        write("in/b.txt", "b");
        write("in/c.log", "c");
        // Copying into a folder keeps the name, and copying to a file path renames. A folder as
        // source must be refused with a message and copy nothing.
        bee("function main() { bee.mkdirs('out'); bee.copyFiles('in', '*.txt', 'out'); bee.copyFile('in/c.log', 'out');"
                + "bee.copyFile('in/c.log', 'out/renamed.log'); bee.copyFile('in', 'out/in'); }", null);
        assertEquals("a", read("out/a.txt"));
        assertEquals("b", read("out/b.txt"));
        assertEquals("c", read("out/c.log"));
        assertEquals("c", read("out/renamed.log"));
        assertTrue(out.contains("source file of a copy command is not a file: in") && !exists("out/in"), out);
    }

    @Test
    void writesVersionClassesThatCompile() throws Exception {
        // The generated Version class is expected to take its package, title and vendor from
        // build.prop. The test class is then compiled and run.
        bee("function main() { bee.mkdirs('${dir-tmp}'); bee.mkdirs('gen/demo'); bee.createVersionClass('gen/demo', '2.0.1');"
                + "bee.createVersionTestClass('gen/demo', '2.0.1', 'demo'); var cp = bee.createClassPath(); cp.addClassPathEntry('classes');"
                + "bee.compile(cp, 'gen', 'classes', '', true, 'demo'); bee.run(cp, 'demo.VersionTest', ''); }",
                "basepackage=demo\napplication-title=Demo App\napplication-vendor=Demo Vendor\n");
        String version = read("gen/demo/Version.java");
        assertTrue(version.contains("package demo;") && version.contains("\"2.0.1\"") && version.contains("\"Demo App\"")
                && version.contains("\"Demo Vendor\"") && version.contains(LocalDate.now().toString()), version);
        assertTrue(read("gen/demo/VersionTest.java").contains("package demo;"));
        assertTrue(exists("classes/demo/VersionTest.class") && out.contains("Bee> stopped") && !out.contains("ERROR"), out);
    }

    @Test
    void doesFileChores() throws Exception {
        write("r/1.txt", "1");
        write("r/s/t/2.txt", "2");
        write("gone.txt", "x");
        write("text.txt", "old text, old");
        // rmdirs must remove r with its nested content, and replaceInFile every occurrence: "old
        // text, old" becomes "new text, new".
        bee("function main() { bee.mkdirs('d/e/f'); bee.rmdirs('r'); bee.deleteFile('gone.txt'); bee.replaceInFile('text.txt', 'old', 'new'); }",
                null);
        assertTrue(Files.isDirectory(dir.resolve("d/e/f")), out);
        assertFalse(exists("r") || exists("gone.txt"), out);
        assertEquals("new text, new", read("text.txt"));
    }

    @Test
    void packsAJar() throws Exception {
        write("stuff/a.txt", "a");
        write("stuff/sub/b.txt", "b");
        // Manifest lines are passed as "Key: value" strings. Entries are stored relative to stuff,
        // so stuff/sub/b.txt becomes sub/b.txt.
        bee("function main() { bee.mkdirs('${dir-tmp}'); bee.jar('out.jar', 'stuff', 'Main-Class: app.Main', 'Built-By: bee'); }", null);
        try (JarFile jar = new JarFile(dir.resolve("out.jar").toFile())) {
            Manifest manifest = jar.getManifest();
            assertEquals("app.Main", manifest.getMainAttributes().getValue("Main-Class"));
            assertEquals("bee", manifest.getMainAttributes().getValue("Built-By"));
            assertTrue(jar.getEntry("a.txt") != null && jar.getEntry("sub/b.txt") != null, out);
        }
    }

    @Test
    void writesJavadocWithTheTaglets() throws Exception {
        write("src/app/Main.java", "package app;\n/** Main.\n * @todo more names\n */\npublic class Main {}\n");
        write("src/app/util/Helper.java", "package app.util;\n/** Helper.\n * @precondition a name\n */\npublic class Helper {}\n");
        bee("function main() { bee.mkdirs('${dir-tmp}'); var cp = bee.createClassPath(); cp.addClassPathEntry('src');"
                + "bee.javadoc(cp, 'src', 'docs', '${bee.home}/stubs/target', '', true, 'app'); }", null);
        assertTrue(read("docs/app/Main.html").contains("<dd>more names</dd>"), out);
        assertTrue(read("docs/app/util/Helper.html").contains("<dd>a name</dd>"), out);
        assertTrue(out.contains("javadoc created"), out);
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void runsAJavaClass() throws Exception {
        // 9999 lines on each of stdout and stderr check that both streams of the started class get
        // drained. The file named by args[1] proves a run happened, and args[0] becomes its exit
        // code.
        write("src/app/Main.java", "package app; public class Main { public static void main(String[] args) throws Exception {"
                + "for (int i = 0; i < 9999; i++) { System.out.println(\"output \" + i); System.err.println(\"error \" + i); }"
                + "new java.io.File(args[1]).createNewFile(); System.exit(Integer.parseInt(args[0])); } }");
        bee("function main() { bee.mkdirs('${dir-tmp}'); var cp = bee.createClassPath(); cp.addClassPathEntry('classes');"
                + "bee.compile(cp, 'src', 'classes', '', true, 'app'); bee.run(cp, 'app.Main', '0 first'); bee.run(cp, 'app.Main', '7 second');"
                + "bee.print('not reached'); }", null);
        assertTrue(exists("first") && exists("second"), out);
        // The second run exits with 7, and bee must end with that same code.
        assertEquals(7, exitCode, out);
        assertTrue(out.contains("RUNTIME ERROR!!!") && !out.contains("not reached"), out);
        // Each line of the child's output, from either stream, is expected with a "Bee> " prefix.
        assertTrue(out.contains("Bee> output 0\n") && out.contains("Bee> error 0\n"), out);
    }

    @Test
    void endsTheBuildWhenAToolFails() throws Exception {
        write("src/A.java", "class A {}");
        // Each call runs in a fresh script in the same folder. The last sets bee.java.home inside
        // the child JVM to a folder that doesn't exist. Whichever tool fails, the run must end
        // non-zero, print ERROR!!! and skip the rest.
        for (String call : new String[] { "bee.compile(cp, 'src', 'out', '', false, 'A.java')",
                "bee.javadoc(cp, 'src', 'docs', '.', '', false, 'A.java')", "bee.mkdirs('${dir-tmp}'); bee.jar('out.jar', 'missing')",
                "java.lang.System.setProperty('bee.java.home', 'missing'); bee.run(cp, 'A', '')" }) {
            bee("function main() { var cp = bee.createClassPath(); cp.addClassPathEntry('src'); " + call + "; bee.print('not reached'); }",
                    null);
            assertTrue(exitCode != 0 && out.contains("ERROR!!!") && !out.contains("not reached"), out);
        }
    }

    @Test
    void offersScriptHelpers() throws Exception {
        // beeEnsure with a false condition is expected to print "ERROR: " and the message and exit
        // with the given code, 5. A true condition prints nothing.
        bee("function main() { var Core = Java.type('bee.BeeCore'); bee.print('printed'); bee.sleep(10); bee.lineRead('a line');"
                + "Core.beeMessage('a message'); Core.beeEnsure(true, 'kept', 3); Core.beeEnsure(false, 'broken', 5);"
                + "bee.print('not reached'); }", null);
        // bee.print adds no prefix, while sleep, lineRead and beeMessage lines start with "Bee> ".
        assertTrue(out.contains("\nprinted\nBee> going to sleep for 10ms\nBee> a line\nBee> a message\nBee> ERROR: broken\n"), out);
        assertEquals(5, exitCode, out);
        assertFalse(out.contains("kept") || out.contains("not reached"), out);
    }

    @Test
    void refusesNexusDeploymentOutsideWindows() throws Exception {
        // Three deployToNexus forms, with 3, 6 and 7 arguments, must each exit with code 2 on a
        // host that isn't Windows.
        for (String call : new String[] { "'1.0', 'app', 'http://localhost/'", "'1.0', 'app', 'http://localhost/', 'app.jar', true, 'src'",
                "'1.0', 'app', 'http://localhost/', 'pom.xml', 'app.jar', true, null" }) {
            bee("function main() { bee.deployToNexus(" + call + "); }", null);
            assertEquals(2, exitCode, out);
            assertTrue(out.contains("ERROR: deployment to nexus is available only for windows"), out);
        }
    }

    @Test
    void showsTheVersion() throws Exception {
        // Starts bee.Version as the main class from the jar on the class path rather than with
        // -jar.
        Process process = start("-cp", HOME + "/target/bee.jar", "bee.Version");
        try {
            assertEquals("Bee version is 1.4.4", new BufferedReader(new InputStreamReader(process.getInputStream())).readLine());
            // the dialog keeps the JVM running; it ends at once if the dialog can't be shown
            assertFalse(process.waitFor(2, TimeUnit.SECONDS));
        } finally {
            // Ends the JVM the dialog keeps alive, even when an assertion has failed.
            process.destroy();
        }
    }

    @Test
    void roundsTheRunTime() {
        // Below 1000 ms the milliseconds show. From 1000 on, seconds round half up (1499 gives 1s,
        // 1500 gives 2s). 59500 rounds to 60s and shows as 1m, 61499 gives 61s and shows as 1m 1s,
        // and zero seconds are left out, as in 2m.
        assertEquals("999ms", Bee.getTimeOutput(999));
        assertEquals("1s", Bee.getTimeOutput(1000));
        assertEquals("1s", Bee.getTimeOutput(1499));
        assertEquals("2s", Bee.getTimeOutput(1500));
        assertEquals("1m", Bee.getTimeOutput(59500));
        assertEquals("1m 1s", Bee.getTimeOutput(61499));
        assertEquals("2m", Bee.getTimeOutput(120000));
    }
}
