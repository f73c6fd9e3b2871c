// Stand-in for Firebase Storage (SDK not served): objects are files under the folder named by the system property firebase.storage.dir (default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String defaultDir = new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath();
        return new FirebaseStorage(new File(System.getProperty("firebase.storage.dir", defaultDir)));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
