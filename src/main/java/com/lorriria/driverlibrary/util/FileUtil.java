package com.lorriria.driverlibrary.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /**
     * Makes the parent folders and returns a new empty file at path.
     */
    public static File recreateFile(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.delete();
        file.createNewFile();
        return file;
    }

    public static boolean deleteFileIfExists(String path) {
        return new File(path).delete();
    }

    /**
     * Returns false, leaving to alone, when from is missing or can't be copied.
     */
    public static boolean copyFile(String from, String to) {
        try {
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
