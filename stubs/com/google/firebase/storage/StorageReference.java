// Stand-in for Firebase Storage's reference (see FirebaseStorage): a path in the bucket whose
// download URL is looked up on a background thread, as the real one does over the network.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StorageReference {
    private static final Executor LOOKUPS = Executors.newSingleThreadExecutor();
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.call(LOOKUPS, () -> {
            if (FirebaseStorage.object(path) == null) {
                // A missing object fails the task with FileNotFoundException here, whereas
                // Firebase fails it with a StorageException for an object not found.
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            return Uri.parse(storage.baseUrl() + path);
        });
    }
}
