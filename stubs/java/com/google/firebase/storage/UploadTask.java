// Stand-in for Firebase Storage's upload (SDK not served): putFile returns a Task of this snapshot; the app reads nothing from it.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
