package com.dc.angry.utils.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads text files as UTF-8.
 */
public final class FileIOUtils {

    /** Every line of the file; null when it can't be read. */
    public static List<String> readFile2List(File file) {
        return readFile2List(file, 0, Integer.MAX_VALUE);
    }

    /**
     * Lines start (inclusive) to end (exclusive), counted from 0; null when the file can't be
     * read or start is past end.
     */
    public static List<String> readFile2List(File file, int start, int end) {
        if (file == null || start > end) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            String line;
            int index = 0;
            while (index < end && (line = reader.readLine()) != null) {
                if (index >= start) {
                    lines.add(line);
                }
                index++;
            }
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
