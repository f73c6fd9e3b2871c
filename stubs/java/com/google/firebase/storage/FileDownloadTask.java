// Stand-in for Firebase Storage's download to a file (SDK not served): getFile returns a Task of this snapshot; the app reads nothing from it.
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
