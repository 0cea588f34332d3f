package com.sellanix.scorebox.testing;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sugar ORM 1.3 finds its tables by listing the classes of the apk with DexFile.entries();
 * under Robolectric there is no dex, so list the compiled classes of the model package instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    static final String MODEL_PACKAGE = "com.sellanix.scorebox.model";

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        try {
            URL url = ShadowDexFile.class.getClassLoader().getResource(MODEL_PACKAGE.replace('.', '/'));
            File[] files = url == null ? null : new File(url.toURI()).listFiles();
            if (files != null) {
                for (File f : files) {
                    String n = f.getName();
                    if (n.endsWith(".class") && !n.contains("$")) {
                        names.add(MODEL_PACKAGE + "." + n.substring(0, n.length() - ".class".length()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }
}
