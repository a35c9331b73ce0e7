/*
 * Manages one session's upload area on disk: a directory named by the session id under a store
 * location, created on construction and again on deserialization. Uploaded items become FileDesc
 * files inside it, and callers can look up, list, create, delete and unzip paths. Every name-based
 * lookup is checked by canonical path to lie inside the storage directory. Listing walks the tree
 * depth-first through DepthFileIterator. A static set of undeletable files is shared by all
 * instances so each failure is logged once, and serializing an instance first deletes its whole
 * storage tree.
 */
package COM.elrolix.web.upload;

import COM.elrolix.utility.ds.Pather;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;

public class StoreManager implements Serializable, HttpSessionBindingListener {

    private static final long serialVersionUID = -7802603734233638600L;
    /**
     * Shared by every instance: cleanup adds a file here when it cannot be removed, so the warning
     * is logged only once for that file; successful deletes take entries out again.
     */
    private static final Set<File> brokenfiles_ = new HashSet<File>();
    private final File storage_;
    private final Pather storagePather_;
    /**
     * Character encoding passed to the zip reader in extract for decoding entry names.
     */
    private final String codePage_;

    /**
     * Walks a directory tree in pre-order, yielding each directory before its contents; file
     * always holds the entry the next call to next() will return, or null once the walk is done.
     */
    private class DepthFileIterator implements Iterator<FileDesc> {

        private final Stack<ListIterator<File>> stack = new Stack<>();
        private ListIterator<File> it;
        private File file;
        private File last;

        public DepthFileIterator(File dir) {
            final File[] list = dir.listFiles();
            if (list != null) {
                it = Arrays.asList(list).listIterator();
                stack.push(it);
                process();
            } else {
                last = null;
                file = null;
                it = null;
            }
        }

        /**
         * Advances to the next entry. If the current entry is a directory, the walk pushes the
         * current iterator and descends into it. Otherwise it moves to the next sibling. An
         * exhausted level is popped back to its parent. Example: for a root holding dir d with
         * file x, the walk yields d, then x, then stops with file null.
         */
        private void process() {
            do {
                // A null file means the previous level ran out, or this is the first call, so
                // resume the iterator on top of the stack.
                if (file == null) {
                    it = stack.pop();
                }
                while (file != null || it.hasNext()) {
                    if (file == null) {
                        file = it.next();
                        return;
                    } else {
                        if (file.isDirectory()) {
                            stack.push(it);
                            it = Arrays.asList(file.listFiles()).listIterator();
                            file = null;
                        } else {
                            file = null;
                        }
                    }
                }
            } while (!stack.empty());
        }

        @Override
        public void remove() {
            // Deletes the entry most recently returned by next(); the walk has already moved past
            // it.
            if (last != null) {
                last.delete();
            } else {
                throw new IllegalStateException("Next hasn't been called yet.");
            }
        }

        @Override
        public FileDesc next() {
            // Remember the entry before advancing, because process() overwrites file with its
            // successor.
            last = file;
            process();
            return createFileDesc(last);
        }

        @Override
        public boolean hasNext() {
            return file != null;
        }
    }

    /**
     * A File inside the storage tree that keeps how many path components the storage root has, so
     * its path relative to that root can be recovered.
     */
    public static class FileDesc extends FileEx implements Serializable {

        private static final long serialVersionUID = 3024389203541893861L;
        private final int splice_;

        FileDesc(StoreManager opimpl, FileItem item) {
            // Only the last component of the client-supplied name is kept, so the file is always
            // placed directly in the storage root.
            super(opimpl.storage_, Pather.of(item.getName()).leaf());
            splice_ = opimpl.storagePather_.count;
            try {
                guessType(item);
            } catch (Exception en) {
                Logger.getLogger(FileDesc.class.getName()).log(Level.WARNING, null, en);
                throw new IllegalStateException(en);
            }
        }

        FileDesc(StoreManager opimpl, String sBase, DiskFileItem item) {
            super(opimpl.storage_, sBase + File.separatorChar + item.getName());
            splice_ = opimpl.storagePather_.count;
            try {
                guessType(item);
            } catch (Exception e) {
                Logger.getLogger(FileDesc.class.getName()).log(Level.WARNING, null, e);
                throw new IllegalStateException(e);
            }
        }

        FileDesc(StoreManager opimpl, String sName) {
            super(opimpl.storage_, sName);
            splice_ = opimpl.storagePather_.count;
        }

        /**
         * Used for entries found on disk by the iterator, where the absolute path is already
         * known.
         */
        FileDesc(StoreManager opimpl, File f) {
            super(f.getAbsolutePath());
            splice_ = opimpl.storagePather_.count;
        }

        /**
         * Lets FileEx inspect the content to set the file type, then writes the uploaded data into
         * this file.
         */
        private void guessType(FileItem item) throws IOException, Exception {
            InputStream in = item.getInputStream();
            guessTypeFromStream(item.getInputStream());
            in.close();
            item.write(this);
        }

        /**
         * Drops the storage root's leading components from this file's path, leaving the part
         * below the root.
         */
        private Pather ident() {
            return Pather.of(this).from(splice_);
        }

        public static Pather ident(DiskFileItem f) {
            return Pather.of(Pather.of(f.getName()).leaf());
        }

        public String getRelativePath() {
            return ident().toRelativeString();
        }
    }
    /**
     * Set once cleanup has run; it is serialized, and it silences the unbind log message.
     */
    private boolean finishedCleanup_ = false;

    public StoreManager(String sStoreLocation, String sCodePage, String sUserSessionID) throws IOException {
        // The storage directory is the session id placed under the store location.
        storage_ = new File(sStoreLocation, sUserSessionID);
        storagePather_ = Pather.of(storage_);
        codePage_ = sCodePage;
        setup();
    }

    private void setup() throws IOException {
        // Already existing is accepted; an error is raised only when the directory is missing and
        // cannot be made.
        if (!storage_.exists() && !storage_.mkdirs()) {
            throw new IOException("Unable to create directory: " + storage_);
        }
    }

    /**
     * Returns the last path component of the storage root, which the constructor set to the
     * session id.
     */
    public synchronized String getVolatileSubDir() {
        return storagePather_.leaf();
    }

    public static StoreManager acquire(String sStoreLoc, String sCodePage, String id) throws IOException {
        return new StoreManager(sStoreLoc, sCodePage, id);
    }

    /**
     * Form fields are skipped, and an item whose conversion throws is simply left out, so the
     * result may be shorter than the input.
     */
    public synchronized Collection<FileDesc> populate(Collection<FileItem> col) {
        final ArrayList<FileDesc> list = new ArrayList<>();
        for (Iterator<FileItem> it = col.iterator(); it.hasNext();) {
            final FileItem item = it.next();
            if (item.isFormField()) {
                continue;
            }
            try {
                list.add(this.createFrom(item));
            } catch (IOException e) {
            }
        }
        return list;
    }

    public synchronized Iterator<FileDesc> files() {
        return new DepthFileIterator(storage_);
    }

    public synchronized Iterator<FileDesc> files(String sPath) throws FileNotFoundException {
        // getFile rejects paths outside storage or not present; a regular file gives an empty
        // iterator because listFiles returns null for it.
        return new DepthFileIterator(getFile(sPath));
    }

    public synchronized FileDesc getFile(String sName) throws FileNotFoundException {
        final FileDesc f = new FileDesc(this, sName);
        // The containment check runs first, so a name that escapes the root is reported as not
        // found even if the file exists.
        if (isInStorage(f) && f.exists()) {
            return f;
        }
        throw new FileNotFoundException(sName);
    }

    public synchronized FileDesc createFrom(FileItem item) throws IOException {
        try {
            return createFileDesc(item);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public synchronized FileDesc createDirectory(String sDir) throws IOException {
        final FileDesc f = createFileDesc(sDir);
        // mkdir fails on an existing directory, so existence is accepted. The parent must already
        // exist, because only one level is created.
        if (!f.mkdir() && !f.exists()) {
            throw new IOException("Failed to create directory: " + f);
        }
        return f;
    }

    public synchronized Collection<FileDesc> createDirectories(String sDir) throws IOException {
        Pather path = Pather.of(sDir);
        ArrayList<FileDesc> entries = new ArrayList<>(path.count);
        // Creates every prefix in turn. For example, "a/b/c" has count 3 and yields "a", "a/b",
        // "a/b/c". Directories that already exist are included in the result.
        for (int c = 1; c <= path.count; c++) {
            FileDesc f = createFileDesc(path.until(c).toRelativeString());
            if (!f.mkdir() && !f.exists()) {
                throw new IOException("Failed to create directory: "+f);
            }
            entries.add(f);
        }
        return entries;
    }

    @Deprecated
    public synchronized FileDesc createNew(String sPath) {
        // Throws IllegalArgumentException for a path outside storage; extract relies on that to
        // skip such entries.
        return createFileDesc(sPath);
    }

    public synchronized boolean delete(FileDesc f) {
        if (!f.isDirectory()) {
            if (f.delete()) {
                brokenfiles_.remove(f);
                return true;
            }
            return false;
        }
        // Removes a directory tree depth-first without recursion, deleting children before their
        // parent.
        final Stack<ListIterator<File>> stack = new Stack<>();
        boolean b = true;
        final Set<File> visited = new HashSet<File>();
        Pather.of(f);
        ListIterator<File> it = Arrays.asList(f.listFiles()).listIterator();
        stack.push(it);
        do {
            it = stack.pop();
            while (it.hasNext()) {
                final File f2 = it.next();
                // A non-empty directory not seen before is stepped back over with previous(), so
                // it comes up again after its contents. On that second pass visited makes it go to
                // deletion even if some children could not be removed, which ends the loop.
                if (f2.isDirectory() && f2.list().length > 0 && visited.add(f2)) {
                    it.previous();
                    stack.push(it);
                    it = Arrays.asList(f2.listFiles()).listIterator();
                } else {
                    // Once any deletion fails, b stays false for the rest of the walk and for the
                    // final result.
                    b &= f2.delete();
                    if (b) {
                        brokenfiles_.remove(f2);
                    }
                }
            }
        } while (!stack.isEmpty());
        b &= f.delete();
        if (b) {
            brokenfiles_.remove(f);
        }
        return b;
    }

    public synchronized boolean delete(String sFileName) {
        final FileDesc f = new FileDesc(this, sFileName);
        // Short-circuit: nothing outside storage is ever passed to delete.
        return isInStorage(f) && delete(f);
    }

    public synchronized boolean has(DiskFileItem item) {
        // Looks only in the storage root, under the leaf of the uploaded name, the same place the
        // first FileDesc constructor would write it.
        return item.isFormField() ? false : new FileDesc(this, Pather.of(item.getName()).leaf()).exists();
    }

    public synchronized boolean has(String sPath) {
        final FileDesc f = new FileDesc(this, sPath);
        return isInStorage(f) && f.exists();
    }

    public synchronized Collection<FileDesc> extract(FileDesc f, String sDir)
            throws IllegalArgumentException, IOException {
        // The type was set from content by guessType when the file was stored.
        if (f.getType() != FileEx.FileType.ZipFile) {
            throw new IllegalArgumentException("Not a zip file");
        }
        LinkedList<FileDesc> entries = new LinkedList<>();
        // The true flag makes the reader use the zip unicode extra fields for names when they are
        // present.
        ZipArchiveInputStream zinp = new ZipArchiveInputStream(new FileInputStream(f), codePage_, true);
        byte[] buf = new byte[(1 << 16)];

        // Any earlier extraction into the same directory is removed first, so the result reflects
        // only this archive.
        if (has(sDir)) {
            delete(sDir);
        }
        // The trailing separator stops a sibling such as "out2" from passing as inside "out".
        final String sDirPath = createDirectory(sDir).getCanonicalPath() + File.separator;
        try {
            ZipArchiveEntry zent;
            while (null != (zent = zinp.getNextZipEntry())) {
                if (zent.isDirectory()) {
                    continue;
                }
                FileDesc fTransient;
                try {
                    // Names that resolve outside storage make createNew throw; such entries are
                    // skipped.
                    fTransient = createNew(sDir + '/' + zent.getName());
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                // Skip entries whose path leads outside the target directory
                if (!fTransient.getCanonicalPath().startsWith(sDirPath)) {
                    continue;
                }
                // If an entry name repeats, the first copy is kept on disk, but each occurrence is
                // still added to the result.
                if (!fTransient.exists()) {
                    // Parent directories are made on demand because directory entries are skipped
                    // above.
                    createDirectories(Pather.of(fTransient.getRelativePath()).parent().toRelativeString());
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fTransient));
                    int nRead;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while (-1 != (nRead = zinp.read(buf))) {
                        out.write(buf, 0, nRead);
                    }
                    out.close();
                }
                entries.add(fTransient);
            }
        } catch (EOFException ex) {
            // A truncated archive removes everything extracted so far before reporting the
            // corruption.
            delete(sDir);
            throw new CorruptedArchiveException("Corrupted archive file");
        } catch (IOException ex) {
            delete(sDir);
            throw ex;
        } finally {
            zinp.close();
        }
        return entries;
    }

    private FileDesc createFileDesc(FileItem item) {
        return new FileDesc(this, item);
    }

    private FileDesc createFileDesc(String sName) {
        final FileDesc f = new FileDesc(this, sName);
        if (!isInStorage(f)) {
            throw new IllegalArgumentException("Path outside storage: " + sName);
        }
        return f;
    }

    /**
     * Canonical paths resolve ".." and links. Example: base /s/abc and path /s/abc/../abcd/x give
     * /s/abcd/x, which does not start with "/s/abc/". A path that cannot be resolved counts as
     * outside.
     */
    private boolean isInStorage(File f) {
        try {
            final String sBase = storage_.getCanonicalPath();
            final String sPath = f.getCanonicalPath();
            return sPath.equals(sBase) || sPath.startsWith(sBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private FileDesc createFileDesc(File f) {
        return new FileDesc(this, f);
    }

    @Override
    public synchronized void valueBound(HttpSessionBindingEvent ev) {
        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Storage manager bound for " + ev.getName() + " in " + ev.getSession().getId());
    }

    @Override
    public synchronized void valueUnbound(HttpSessionBindingEvent ev) {
        // Unbinding only logs; files are removed by cleanup.
        try {
            if (!finishedCleanup_) {
                Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Unbinding storage manager for " + ev.getName() + " in " + ev.getSession().getId());
            }
        } catch (Throwable cause) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Failure unbinding storage manager", cause);
        }
    }

    /**
     * Deletes everything under storage_ and then storage_ itself, using the same
     * revisit-after-contents walk as delete. If the root cannot be listed it returns early and the
     * flag stays false.
     */
    synchronized void cleanup() {
        final Stack<ListIterator<File>> stack = new Stack<>();
        final Set<File> visited = new HashSet<File>();
        File[] t = storage_.listFiles();
        if (t == null) {
            return;
        }
        ArrayList<File> list = new ArrayList<File>(Arrays.asList(t));
        stack.push(list.listIterator());
        do {
            ListIterator<File> it = stack.pop();
            while (it.hasNext()) {
                File f = it.next();
                list = null;
                // An empty or already visited directory leaves list null and is deleted directly.
                if (f.isDirectory() && visited.add(f)) {
                    for (String sEntry : f.list()) {
                        if (list == null) {
                            list = new ArrayList<File>();
                        }
                        list.add(new File(f, sEntry));
                    }
                }
                if (list == null) {
                    if (!f.delete() && f.exists()) {
                        if (!brokenfiles_.contains(f)) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to remove file: " + f);
                            brokenfiles_.add(f);
                        }
                    } else {
                        // Removing the entry from its parent's list means a revisited directory no
                        // longer lists children that are already gone.
                        it.remove();
                        brokenfiles_.remove(f);
                    }
                } else {
                    it.previous();
                    stack.push(it);
                    it = list.listIterator();
                }
            }
        } while (!stack.empty());
        storage_.delete();
        finishedCleanup_ = true;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Recreates the storage directory, which writeObject emptied and removed.
        setup();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Runs before the default write, so the stored copy has finishedCleanup_ set and the
        // on-disk files are gone.
        cleanup();
        out.defaultWriteObject();
    }
}
