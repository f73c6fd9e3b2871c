// Stand-in for Firebase Storage's reference (SDK not served): a path in the local storage folder; bytes are copied in and out.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /**
     * An empty pathString gives back a reference to the same path in this stub, unlike Firebase
     * Storage, which throws IllegalArgumentException for a null or empty child name.
     */
    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(root, joined);
    }

    /** The app uploads file: URIs (the cropper's output). */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // The copy runs on the calling thread, and the Task returned is already complete. Firebase
        // Storage instead uploads in the background and returns an UploadTask that is still
        // running.
        File target = new File(root, path);
        try (InputStream in = new FileInputStream(uri.getPath())) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        File source = new File(root, path);
        if (!source.isFile()) {
            return Tasks.forException(notFound());
        }
        try {
            Files.copy(source.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File source = new File(root, path);
        if (!source.isFile()) {
            return Tasks.forException(notFound());
        }
        if (source.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "The object is larger than " + maxDownloadSizeBytes + " bytes."));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(source.toPath()));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    public Task<Void> delete() {
        if (!new File(root, path).delete()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "No object at " + path + ".");
    }
}
