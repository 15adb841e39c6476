/*
 * Collects unique class path entries and joins them with the platform path separator for use in
 * tool commands.
 */
package bee;

import corentx.util.SortedVector;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class ClassPath {

    private List<String> entries = new SortedVector<>();

    /**
     * Adds the canonical path of each entry in path that matches the wildcard pattern; a missing
     * directory adds nothing.
     */
    public void addClassPathEntries(String path, String pattern) throws IOException {
        File[] files = new File(path).listFiles((FileFilter) new WildcardFileFilter(pattern));

        if (files != null) {
            for (File file : files) {
                addClassPathEntry(file.getCanonicalPath());
            }
        }
    }

    public void addClassPathEntry(String classPathEntry) {
        if (!entries.contains(classPathEntry)) {
            entries.add(classPathEntry);
            BeeCore.beeMessage("added to class path: " + classPathEntry);
        }
    }

    /**
     * Entries a.jar and b.jar give a.jar:b.jar on Unix-like systems and a.jar;b.jar on Windows.
     */
    public String getClassPath() {
        String result = "";

        for (String entry : entries) {
            if (result.length() > 0) {
                result += File.pathSeparator;
            }
            result += entry;
        }

        return (result);
    }

}
