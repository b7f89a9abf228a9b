/*
 * Stores values by key with Java serialization, one file per key, named after the hex of the key's
 * UTF-8 bytes. save serializes into memory first, then writes a temporary file beside the target
 * and renames it over the key's file, so a failed serialization or write leaves any earlier value
 * in place. save, find and delete are synchronized on the instance, but exists is not. save and
 * find report I/O failures as IllegalStateException.
 */
package com.belremex.sdk.android.services.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps serializable objects under string keys, one file per key in a directory of the app's
 * private storage.
 */
public class PersistenceService {

    private final File dir;

    PersistenceService(File dir) {
        this.dir = dir;
        // The result is not checked, so a directory that cannot be made only shows up later, as a
        // failure in save.
        dir.mkdirs();
    }

    public boolean exists(String key) {
        return file(key).exists();
    }

    public synchronized void save(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            File tmp = new File(dir, file(key).getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(bytes.toByteArray());
            }
            // renameTo reports failure only by returning false, so that case is turned into an
            // IOException here.
            if (!tmp.renameTo(file(key))) {
                throw new IOException("cannot write " + file(key));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + key, e);
        }
    }

    /**
     * The object saved under the key, or null when there is none.
     */
    public synchronized <T> T find(String key, Class<T> type) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            // Class.cast throws ClassCastException when the stored object is of another type, and
            // that exception is not wrapped.
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + key, e);
        }
    }

    public synchronized void delete(String key) {
        file(key).delete();
    }

    private File file(String key) {
        // hex of the key: any key makes a valid file name
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            // Each byte becomes two hex digits: for example, key "ab" gives 6162.obj, because 'a'
            // and 'b' are the bytes 0x61 and 0x62.
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.append(".obj").toString());
    }
}
