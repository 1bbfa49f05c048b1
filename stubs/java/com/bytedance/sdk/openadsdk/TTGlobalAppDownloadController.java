// Stand-in for the Pangle (TT) ad SDK's TTGlobalAppDownloadController: keeps the status asked for each download
// task; the plain ads start no downloads, so nothing is downloaded.
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;

public class TTGlobalAppDownloadController {

    private final Map<Long, Integer> taskStatus = new HashMap<>();

    TTGlobalAppDownloadController() {
    }

    public synchronized void changeDownloadStatus(int statusKey, long id) {
        taskStatus.put(id, statusKey);
    }

    public synchronized void removeDownloadTask(long id) {
        taskStatus.remove(id);
    }
}
