// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is not served): one
// path of the file store; putFile keeps a copy of the file's bytes, downloadUrl is a file: URI of it.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.FirestoreBackend;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A path below this one, e.g. "users/42_documentImage.png". */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    private File stored() {
        return new File(storage.root, path);
    }

    /** Copies the bytes of a file: URI to this path; a new upload replaces the old one. */
    public UploadTask putFile(Uri uri) {
        try {
            if (!"file".equals(uri.getScheme())) throw new IOException("Only file: URIs can be read: " + uri);
            File target = stored();
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(FirestoreBackend.completed(new UploadTask.TaskSnapshot(this)));
        } catch (IOException e) {
            return new UploadTask(FirestoreBackend.failed(e));
        }
    }

    /** A file: URI from which the uploaded bytes read back; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = stored();
        if (path.isEmpty() || !file.isFile()) {
            return FirestoreBackend.failed(new FirebaseException("Object does not exist at location."));
        }
        return FirestoreBackend.completed(Uri.fromFile(file));
    }
}
