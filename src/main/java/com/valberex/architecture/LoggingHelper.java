/*
 * Captures the recent device log by running logcat -d, keeps at most the last 200 lines and joins
 * them into one string.
 */
package com.valberex.architecture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LoggingHelper {

    public static String getLog() {

        String replacedText = "";
        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            // The -d flag makes logcat dump its buffer and exit, so the read loop below reaches
            // the end of the stream.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            List<String> log = new ArrayList<>();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.add(line);
            }
            // With 350 lines the sublist runs from 150 to 350, the last 200; with 120 lines it
            // starts at 0 and keeps them all.
            List<String> truncated = log.subList(log.size() < 200 ? 0 : log.size() - 200, log.size());
            replacedText = toText(truncated);
        } catch (IOException ignored) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            // destroy ends the logcat process even when reading failed; an IOException anywhere
            // leaves the result as the empty string.
            if (process != null) {
                process.destroy();
            }
        }
        return replacedText;
    }

    private static String toText(List<String> truncated) {
        StringBuilder result = new StringBuilder();
        for (String s : truncated) {
            result.append(s);
            // Every line, the last included, is followed by a line feed and then a carriage
            // return.
            result.append("\n\r");
        }
        return result.toString();
    }
}
