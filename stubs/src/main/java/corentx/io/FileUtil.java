// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * The path with a trailing "/".
     */
    public static String completePath(String path) {
        return (path.endsWith("/") ? path : path + "/");
    }

    /**
     * A missing file throws FileNotFoundException.
     */
    public static String readTextFromFile(String fileName) throws FileNotFoundException, IOException {
        try (InputStream in = new FileInputStream(fileName)) {
            return (new String(in.readAllBytes()));
        }
    }

    public static void readProperties(Properties properties, String fileName) throws FileNotFoundException, IOException {
        try (InputStream in = new FileInputStream(fileName)) {
            properties.load(in);
        }
    }

    public static void writeTextToFile(String fileName, boolean append, String text) throws IOException {
        try (FileWriter writer = new FileWriter(fileName, append)) {
            writer.write(text);
        }
    }

    public static void copyFile(String fileSrc, String fileDst) throws IOException {
        Files.copy(Paths.get(fileSrc), Paths.get(fileDst), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Every file below dir, at any depth. A missing folder gives an empty list.
     */
    public static List<String> getFilenames(String dir) {
        List<String> result = new ArrayList<>();
        File[] files = new File(dir).listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(getFilenames(file.getPath()));
                } else {
                    result.add(file.getPath());
                }
            }
        }
        return (result);
    }
}
