package app.log;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's own directory (the files directory that AppHelpers.ensureStorageDirs fills) and the
 * label file in it, one label per line.
 */
public final class AppDirs {

    public static File getAppDir(Context context) {
        return context.getFilesDir();
    }

    public static List<String> readLabels(String name, Context context) throws FileNotFoundException {
        List<String> labels = new ArrayList<>();
        try (Scanner scanner = new Scanner(new File(getAppDir(context), name))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (!line.isEmpty()) labels.add(line);
            }
        }
        return labels;
    }

    public static void appendLabel(String label, String name, Context context) throws IOException {
        try (FileWriter writer = new FileWriter(new File(getAppDir(context), name), true)) {
            writer.write(label + "\n");
        }
    }
}
