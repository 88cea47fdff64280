package com.android.bc.global.cache.disklrucache;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files on disk, with a bounded size: each entry is a key with a fixed number of
 * values, value i of key k kept in the file "k.i" of the cache folder. Values are written through
 * an Editor (into "k.i.tmp", which commit() makes the value) and read through a Snapshot. When the
 * cache grows past its size, the entries used longest ago are removed. The folder holds a file
 * "journal" with the app version and the value count; a cache of another version or count is
 * emptied when it is opened.
 */
public final class DiskLruCache implements Closeable {
    static final String JOURNAL_FILE = "journal";
    static final String MAGIC = "libcore.io.DiskLruCache";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    private boolean closed = false;

    /** The entries, the one used longest ago first. */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory (made when missing), reading the entries already there.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't make " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (!cache.readJournal()) {
            Util.deleteContents(directory);
        }
        cache.writeJournal();
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    private String journalHeader() {
        return MAGIC + "\n1\n" + appVersion + "\n" + valueCount + "\n";
    }

    private boolean readJournal() {
        File journal = new File(directory, JOURNAL_FILE);
        if (!journal.exists()) {
            return true;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(journal))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            return false;
        }
        return journalHeader().contentEquals(builder);
    }

    private void writeJournal() throws IOException {
        try (FileWriter writer = new FileWriter(new File(directory, JOURNAL_FILE))) {
            writer.write(journalHeader());
        }
    }

    /** Takes every complete entry of the folder, in the order of their last use; drops leftovers of unfinished edits. */
    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Map<String, Entry> found = new LinkedHashMap<>();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || JOURNAL_FILE.equals(name)) {
                continue;
            }
            String key = name.substring(0, dot);
            if (!found.containsKey(key)) {
                found.put(key, new Entry(key));
            }
        }
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : found.values()) {
            if (entry.isComplete()) {
                entry.readLengths();
                entries.add(entry);
            } else {
                entry.deleteFiles();
            }
        }
        Entry[] sorted = entries.toArray(new Entry[0]);
        Arrays.sort(sorted, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(a.lastUsed(), b.lastUsed());
            }
        });
        for (Entry entry : sorted) {
            lruEntries.put(entry.key, entry);
            size += entry.totalLength();
        }
    }

    /** The values of key, or null when it has no complete entry. Marks the entry as just used. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null && !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                Util.closeQuietly(in);
            }
            return null;
        }
        entry.getCleanFile(0).setLastModified(System.currentTimeMillis());
        return new Snapshot(key, ins, entry.lengths.clone());
    }

    /** An editor of key's values, or null when another edit of key is under way. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    return;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    dirty.renameTo(clean);
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    size = size - oldLength + newLength;
                }
            } else {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (success) {
            entry.readable = true;
        } else if (!entry.readable) {
            lruEntries.remove(entry.key);
        }
        trimToSize();
    }

    /** Removes key's entry; false when it has none or it is being edited. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        size -= entry.totalLength();
        entry.deleteFiles();
        lruEntries.remove(key);
        return true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** Brings the cache within its size. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    /** Closes the cache; edits under way are dropped. */
    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        closed = true;
    }

    /** Closes the cache and deletes all it holds. */
    public void delete() throws IOException {
        close();
        Util.deleteContents(directory);
    }

    public synchronized long size() {
        return size;
    }

    public File getDirectory() {
        return directory;
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Entry>> iterator = lruEntries.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            if (entry.currentEditor != null) {
                continue;
            }
            size -= entry.totalLength();
            entry.deleteFiles();
            iterator.remove();
        }
    }

    /** The values of an entry as they were when get() was called. */
    public final class Snapshot implements Closeable {
        private final String key;
        private final InputStream[] ins;
        private final long[] lengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            this.key = key;
            this.ins = ins;
            this.lengths = lengths;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                Util.closeQuietly(in);
            }
        }
    }

    /** Writes the values of an entry; nothing shows until commit(). */
    public final class Editor {
        private final Entry entry;
        private final boolean[] written;

        private Editor(Entry entry) {
            this.entry = entry;
            this.written = new boolean[valueCount];
        }

        /** A stream writing value index (all of it, replacing the old one). */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                written[index] = true;
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        /** Makes the written values the entry's values. */
        public void commit() throws IOException {
            completeEdit(this, true);
        }

        /** Drops what was written. */
        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + TMP_SUFFIX);
        }

        boolean isComplete() {
            for (int i = 0; i < valueCount; i++) {
                if (!getCleanFile(i).isFile()) {
                    return false;
                }
            }
            return true;
        }

        void readLengths() {
            for (int i = 0; i < valueCount; i++) {
                lengths[i] = getCleanFile(i).length();
            }
            readable = true;
        }

        long lastUsed() {
            return getCleanFile(0).lastModified();
        }

        long totalLength() {
            long total = 0;
            for (long length : lengths) {
                total += length;
            }
            return total;
        }

        void deleteFiles() {
            for (int i = 0; i < valueCount; i++) {
                getCleanFile(i).delete();
                getDirtyFile(i).delete();
            }
        }
    }
}
