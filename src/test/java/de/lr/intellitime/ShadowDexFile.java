package de.lr.intellitime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Stands in for the phone's DexFile, which Sugar reads to find its tables: under Robolectric there
 * is no dex, so the class names come from the folders on the class path.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        // Surefire starts the tests through a jar that only names the class path in its manifest.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        for (String entry : classPath.split(File.pathSeparator)) {
            File root = new File(entry);
            if (root.isDirectory()) {
                collect(root, root, names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File root, File dir, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(root, file, names);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                String path = root.toURI().relativize(file.toURI()).getPath();
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }
}
