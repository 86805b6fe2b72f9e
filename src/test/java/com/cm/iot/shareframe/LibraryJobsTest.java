/*
 * Most tests drive one framework job against an HttpServer started per test on a loopback port,
 * whose handler routes on the request path. It answers a JSON list at /items, FILE at /file.bin, a
 * 404 at /missing.bin, FILE in two halves gated by slowRest at /slow.bin, and a 500 with a JSON
 * error anywhere else. Cache tests read through CacheDao and ListDataLayer. Download tests start
 * CommonDownService in Robolectric and listen for broadcasts whose action is the task id.
 * Data-collection tests install an EventSave under "test" and inspect what it is handed. Waiting
 * goes through waitFor from AppTestCase.
 */
package com.cm.iot.shareframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.cm.iot.shareframe.core.download.DownloadHandler;
import com.cm.iot.shareframe.core.download.DownloadListener;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datacollection.DataCollection;
import com.cm.iot.shareframe.datacollection.DataCollectionHandler;
import com.cm.iot.shareframe.datacollection.EventSave;
import com.cm.iot.shareframe.datacollection.EventUtil;
import com.cm.iot.shareframe.datacollection.help.EventInfo;
import com.cm.iot.shareframe.datalayer.ListMapResult;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.cache.CacheExpireChecker;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyInformChecker;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyResult;
import com.cm.iot.shareframe.datalayer.db.SdkDbDefine;
import com.cm.iot.shareframe.datalayer.tools.NotificationCenter;
import com.cm.iot.shareframe.datatransfer.DataProcessOptions;
import com.cm.iot.shareframe.datatransfer.DataTransfer;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListener;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListenerForAdapter;
import com.cm.iot.shareframe.framework.commonUpFile.CommonUpFileIDataProcessor;
import com.cm.iot.shareframe.framework.dao.CacheDao;
import com.cm.iot.shareframe.framework.dao.CacheDefine.ListDataLayer;
import com.cm.iot.shareframe.framework.downservice.CommonDownService;
import com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant;
import com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.DOWNLOAD_STATUS;
import com.cm.iot.shareframe.framework.downservice.CommonDownServiceHelper;
import com.cm.iot.shareframe.framework.model.DataSourceDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvilin.welvilin.AppTestCase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issue 14, the framework's library jobs, each through its public call against a small HTTP
 * server of the test's own: cached lists, downloads with progress, and data collection.
 */
public class LibraryJobsTest extends AppTestCase {
    /**
     * 8000 bytes, each holding the low eight bits of its index as set in the static block, so a
     * dropped, doubled or shifted chunk shows up in the byte-for-byte checks.
     */
    private static final byte[] FILE = new byte[8000];
    /**
     * Recreated for each test in startLocalServer and stopped in stopLocalServer.
     */
    private HttpServer server;
    /**
     * Root URL of the current server, built from the port it was given.
     */
    private String base;
    /**
     * Bumped at the start of every handled exchange; cachedListIsServedWhenServerIsGone expects
     * exactly one.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** /slow.bin sends the first half of FILE, then the rest once this opens. */
    private final CountDownLatch slowRest = new CountDownLatch(1);

    /**
     * Field names match the keys of the rows in the /items body.
     */
    public static class Item {
        public String id;
        public String name;
    }

    /**
     * Serves whatever URL it is built with. Two instances with the same URL see the same cached
     * list, which the first test relies on.
     */
    public static class ItemDao extends CacheDao<Item> {
        private final String url;

        public ItemDao(String url) {
            this.url = url;
        }

        protected String getResourceUri() {
            return url;
        }
    }

    static {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) i;
        }
    }

    @Before
    public void startLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one; 10 is the
        // accept backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                requests.incrementAndGet();
                String path = ex.getRequestURI().getPath();
                // The declared length is the full 8000 bytes, but only the first 4000 are written
                // and flushed, so the client sees the download under way. The handler then blocks
                // until slowRest opens and writes the remaining 4000. An interrupt ends the wait
                // early and still sends the rest.
                if (path.equals("/slow.bin")) {
                    ex.sendResponseHeaders(200, FILE.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(FILE, 0, FILE.length / 2);
                    out.flush();
                    try {
                        slowRest.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.write(FILE, FILE.length / 2, FILE.length - FILE.length / 2);
                    out.close();
                    return;
                }
                int code = 200;
                byte[] body;
                // Rows sit under Data and the count under _total. /upload, /broken and any other
                // unknown path fall through to the 500 branch.
                if (path.equals("/items")) {
                    body = "{\"Data\":[{\"id\":\"1\",\"name\":\"milk\"},{\"id\":\"2\",\"name\":\"bread\"}],\"_total\":2}".getBytes("UTF-8");
                } else if (path.equals("/file.bin")) {
                    body = FILE;
                } else if (path.equals("/missing.bin")) {
                    code = 404;
                    body = "gone".getBytes("UTF-8");
                } else {
                    code = 500;
                    body = "{\"code\":500,\"message\":\"broken\"}".getBytes("UTF-8");
                }
                // The exact body length is sent as the content length, so the client reads a
                // fixed-size body rather than a chunked one.
                ex.sendResponseHeaders(code, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopLocalServer() {
        // Opening the latch first releases any /slow.bin handler still waiting, so its thread can
        // finish. stop(0) then shuts the server without a grace delay.
        slowRest.countDown();
        server.stop(0);
    }

    @Test
    public void cachedListIsServedWhenServerIsGone() throws Exception {
        ItemDao dao = new ItemDao(base + "/items");
        // The first list goes to the server and stores the rows.
        assertEquals("bread", dao.list(null, false).get(1).name);
        // With the server gone, a fresh DAO for the same URL can only get its two rows from the
        // cache.
        server.stop(0);
        List<Item> cached = new ItemDao(base + "/items").list(null, false);
        assertEquals(2, cached.size());
        assertEquals("milk", cached.get(0).name);
        // One request in all: the first list asked once, and the second never reached a server.
        assertEquals(1, requests.get());
    }

    @Test
    public void nextPageHoldsEachRowOfThePage() throws Exception {
        // Reads one page through the list data layer pointed at /items and expects both rows in
        // server order.
        List<Item> page = new ListDataLayer<Item>(new Api("test", "items"),
                new DataSourceDefine().withApi(base + "/items"), Item.class).nextPage(false);
        assertEquals(2, page.size());
        assertEquals("milk", page.get(0).name);
        assertEquals("bread", page.get(1).name);
    }

    @Test
    public void cacheResultsWithOneOrNoRowAreRead() {
        // A lookup under a key with no cached row gives an empty result, not an error: zero rows
        // and no model.
        ListMapResult none = CacheProxyResult.listRow("no such key", new Api("test", "items"), null).makeDataResultFromList();
        assertEquals(0, none.count());
        assertNull(none.model());
        // A detail result built from one JSON object holds it as row 0, readable after seek(0).
        CacheProxyResult detail = CacheProxyResult.detailResultWithData("{\"id\":\"7\"}");
        assertTrue(detail.seek(0));
        assertEquals("7", detail.stringForField("id"));
    }

    @Test
    public void expireNotificationBeforeAnyTaskIsIgnored() {
        // The checker is created before the post. The test has no assertion and passes as long as
        // posting an expire notice for test/items, with no task yet, does not throw.
        CacheExpireChecker.getInstance();
        Map<String, Object> inform = new HashMap<String, Object>();
        inform.put("ApiNs", "test");
        inform.put("ApiName", "items");
        NotificationCenter.instance().postNotification(CacheProxyInformChecker.kNdNotificationCacheExpire, inform);
    }

    @Test
    public void sdkSchemaParsesWithItsDefaultExpressions() throws Exception {
        // The schema is a JSON array of table definitions. Index 5 is addOns, and its column 9
        // must parse with the parenthesised datetime expression kept as one string.
        JSONArray tables = new JSONArray(SdkDbDefine.getDbDefine());
        assertEquals("addOns", tables.getJSONObject(5).getString("table_name"));
        assertEquals("(datetime('now', 'localtime'))", tables.getJSONObject(5).getJSONArray("columns").getJSONArray(9).getString(2));
    }

    @Test
    public void downServiceDownloadsFileWithProgress() throws Exception {
        // Storage is marked mounted because the destination lives under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        String url = base + "/file.bin";
        final File dest = new File(app.getExternalFilesDir(null), "file.bin");
        final List<Intent> got = new ArrayList<Intent>();
        // The filter's action is the task id built from URL and path, so only broadcasts for this
        // download arrive.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(CommonDownServiceHelper.generateTaskId(url, dest.getPath())));
        Intent order = new Intent(app, CommonDownService.class)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_URL, url)
                .putExtra(CommonDownServiceConstant.KEY_LOCAL_FILE_PATH, dest.getPath())
                .putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_CODE, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_CREATE);
        // Flags 0 and start id 1; the order code asks the service to create a new task.
        Robolectric.buildService(CommonDownService.class, order).create().startCommand(0, 1);
        // Done when the latest broadcast carries FINISH; earlier ones are progress reports.
        waitFor("the download to finish", new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty() && got.get(got.size() - 1).getSerializableExtra(
                        CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS) == DOWNLOAD_STATUS.FINISH;
            }
        });
        // The broadcast just before FINISH must be a DOWNLOADING report at 8000 of 8000, so
        // progress reaches the full size before the finish is sent.
        Intent progress = got.get(got.size() - 2);
        assertEquals(DOWNLOAD_STATUS.DOWNLOADING, progress.getSerializableExtra(CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS));
        assertEquals(FILE.length, progress.getLongExtra(CommonDownServiceConstant.BROADCAST_LONG_PROGRESS, 0));
        assertEquals(FILE.length, progress.getLongExtra(CommonDownServiceConstant.BROADCAST_LONG_TOTAL, 0));
        // The file on disk must also match FILE byte for byte.
        assertArrayEquals(FILE, Files.readAllBytes(dest.toPath()));
    }

    /** Waits for a broadcast of the given download status. */
    private static void waitForStatus(final List<Object> states, final DOWNLOAD_STATUS status) {
        waitFor("status " + status, new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once any broadcast so far has that status, whatever came after it.
                return states.contains(status);
            }
        });
    }

    @Test
    public void pausedDownloadKeepsOldFileAndResumesWhole() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        String url = base + "/slow.bin";
        File dest = new File(app.getExternalFilesDir(null), "slow.bin");
        // Three bytes of old content; if they survive the pause, the partial download did not
        // replace the destination.
        Files.write(dest.toPath(), "old".getBytes("UTF-8"));
        String taskId = CommonDownServiceHelper.generateTaskId(url, dest.getPath());
        final List<Object> states = new CopyOnWriteArrayList<Object>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getSerializableExtra(CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS));
            }
        }, new IntentFilter(taskId));
        Intent order = new Intent(app, CommonDownService.class)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_URL, url)
                .putExtra(CommonDownServiceConstant.KEY_LOCAL_FILE_PATH, dest.getPath())
                .putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_CODE, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_CREATE);
        // The controller is kept so the pause and resume orders reach the same service instance,
        // with start ids 2 and 3.
        ServiceController<CommonDownService> service = Robolectric.buildService(CommonDownService.class, order).create().startCommand(0, 1);
        // The pause is sent only once the task reports DOWNLOADING. slowRest is still shut at that
        // point, so the server has not sent the second half.
        waitForStatus(states, DOWNLOAD_STATUS.DOWNLOADING);
        // A copy of the first order, with the task id added and the pause code in place of create.
        service.withIntent(new Intent(order).putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_TASK_ID, taskId)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_CODE, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_PAUSE)).startCommand(0, 2);
        // The second half is released only after the pause, then the wait is for MANUAL_PAUSE.
        // Together these check that a pause mid-transfer leaves the destination as it was.
        slowRest.countDown();
        waitForStatus(states, DOWNLOAD_STATUS.MANUAL_PAUSE);
        assertEquals("old", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        // Resumed; this server ignores Range and sends the whole file again.
        service.withIntent(new Intent(order).putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_TASK_ID, taskId)).startCommand(0, 3);
        // The resume order keeps the copied create code and adds the task id. Success is a full
        // 8000-byte FILE, not the old content plus a tail.
        waitForStatus(states, DOWNLOAD_STATUS.FINISH);
        assertArrayEquals(FILE, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void failedUploadKeepsFileMeantToBeDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        CommonDownServiceHelper.initializeDown(app);
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        // The file to upload holds FILE, so any loss or change shows in the last check.
        Files.write(photo.toPath(), FILE);
        // The processor posts the file as the multipart field "file" to the given URL. /upload
        // falls into the server's 500 branch, and the test expects a ResourceException from the
        // post.
        DataProcessOptions options = new DataProcessOptions.Builder().dataProcessor(new CommonUpFileIDataProcessor() {
            public Object processData(String remoteUrl, String localFilePath, IDataProcessListenerForAdapter listener,
                    Object extra, Map<String, Object> requestPropertyHashMap, Object lastDealWith) throws Exception {
                ClientResource cr = new ClientResource(remoteUrl);
                cr.addFile("file", new File(localFilePath));
                return cr.post();
            }
        }).build();
        final List<Exception> failed = new CopyOnWriteArrayList<Exception>();
        // Only failures are recorded; the other callbacks do nothing.
        DataTransfer.getInstance().upFile(base + "/upload", photo.getPath(), new IDataProcessListener() {
            public void onNotifyProgress(String remoteUrl, String localFilePath, boolean isDown, long haveTran, long totalSize) {
            }

            public void onNotifyBeginExecute(String remoteUrl, String localFilePath, boolean isDown) {
            }

            public void onNotifyPostExecute(String remoteUrl, String localFilePath, boolean isDown, Object obj) {
            }

            public void onNotifyPostFail(String remoteUrl, String localFilePath, boolean isDown, Exception e) {
                failed.add(e);
            }
        }, options, true);
        waitFor("the failed upload", new Callable<Boolean>() {
            public Boolean call() {
                return !failed.isEmpty();
            }
        });
        // The 500 reaches the listener as a ResourceException.
        assertTrue(failed.get(0) instanceof ResourceException);
        // The test's name describes this photo as meant to be deleted. After the failure it must
        // still hold all of FILE.
        assertArrayEquals(FILE, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void systemDownloadsStartedAfterDestroyAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> results = new ArrayList<Object>();
        DownloadListener listener = new DownloadListener() {
            public void onDownloadFinished(String uri) {
                results.add(uri);
            }

            public void onDownloadFailed(int status) {
                results.add(status);
            }
        };
        // The first download is started and then the handler is destroyed. The getInstance call
        // that follows starts a second download.
        DownloadHandler.getInstance(app, listener).startNewDownloadTask(base + "/file.bin");
        DownloadHandler.getInstance(app, listener).destory(app);
        DownloadHandler.getInstance(app, listener).startNewDownloadTask(base + "/file.bin");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Taken as the id of the latest request the shadow manager saw, which is the download
        // started after destroy.
        long id = shadowOf(manager).getRequestCount() - 1;
        // A completion broadcast is sent for that id, and the main looper is idled so the receiver
        // runs before the check.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one report, either a finished URI or a failed status. This shows that the
        // handler obtained after destroy still hears completions and does not report twice.
        assertEquals(1, results.size());
        DownloadHandler.getInstance(app, listener).destory(app);
    }

    @Test
    public void failedDownloadIsTracedWithUrlAndStatusLine() {
        final List<EventInfo> saved = new CopyOnWriteArrayList<EventInfo>();
        // Keeps only BaseFileDownLoader events and empties the deque it is given.
        DataCollectionHandler.setEventSave("test", new EventSave() {
            public void save(Deque<EventInfo> list) {
                for (EventInfo info : list) {
                    if ("BaseFileDownLoader".equals(info.getEventName())) {
                        saved.add(info);
                    }
                }
                list.clear();
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // /missing.bin answers 404 with a short body, so the service is expected to report FAIL.
        String url = base + "/missing.bin";
        String dest = new File(app.getExternalFilesDir(null), "missing.bin").getPath();
        final List<Object> states = new ArrayList<Object>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getSerializableExtra(CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS));
            }
        }, new IntentFilter(CommonDownServiceHelper.generateTaskId(url, dest)));
        Robolectric.buildService(CommonDownService.class, new Intent(app, CommonDownService.class)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_URL, url)
                .putExtra(CommonDownServiceConstant.KEY_LOCAL_FILE_PATH, dest)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_CODE, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_CREATE))
                .create().startCommand(0, 1);
        waitFor("the failure", new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(DOWNLOAD_STATUS.FAIL);
            }
        });
        // All tracing is stopped before waiting on the saver, and the event is expected to reach
        // the saver by then.
        DataCollection.stopAllMethodTracing();
        waitFor("the saved event", new Callable<Boolean>() {
            public Boolean call() {
                return !saved.isEmpty();
            }
        });
        // The stored failure text must name the URL and the HTTP status line with its code and
        // reason.
        String info = saved.get(0).getExtendInfo();
        assertTrue(info, info.contains(url));
        assertTrue(info, info.contains("404 Not Found"));
    }

    @Test
    public void failedRequestIsTracedAndHandedToTheSaver() {
        final List<EventInfo> saved = new ArrayList<EventInfo>();
        DataCollectionHandler.setEventSave("test", new EventSave() {
            public void save(Deque<EventInfo> list) {
                // The saver's append and the size check inside waitFor share the list's lock.
                synchronized (saved) {
                    saved.addAll(list);
                }
                list.clear();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        ClientResource cr = new ClientResource(base + "/broken");
        // Begin, error and end are recorded in that order around the failing GET on /broken, which
        // answers 500.
        DataCollection.startMethodTracing(app, EventUtil.TRACE_NAME, "fetch", null);
        try {
            cr.get();
        } catch (ResourceException e) {
            // The error record takes both the exception and the ClientResource, and the URL and
            // status code show up in its extend info.
            EventUtil.e(app, EventUtil.TRACE_NAME, "fetch", null, e, cr);
        }
        DataCollection.stopMethodTracing(app, EventUtil.TRACE_NAME, "fetch", null);
        DataCollection.stopAllMethodTracing();
        // Exactly three events are expected: the begin, the middle error and the end.
        waitFor("three saved events", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (saved) {
                    return saved.size() == 3;
                }
            }
        });
        assertEquals("begin", saved.get(0).getType());
        assertEquals("end", saved.get(2).getType());
        EventInfo error = saved.get(1);
        assertEquals("middle", error.getType());
        assertEquals(EventUtil.TRACE_NAME, error.getTraceName());
        assertTrue(error.getExtendInfo(), error.getExtendInfo().contains(base + "/broken"));
        assertTrue(error.getExtendInfo(), error.getExtendInfo().contains("\"statusCode\":500"));
    }
}
