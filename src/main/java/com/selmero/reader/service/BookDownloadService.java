/*
 * Runs a started service that downloads books in stages. Commands arrive as messages on a private
 * HandlerThread: code 1 starts work, code 3 enqueues a book id or the inner-update sentinel, and
 * code 2 stops. Two pool threads pass each book from pendingBooks to the bounded readyBooks queue,
 * then to either the chapter download or the inner update request. Chapter files and inner book
 * files are fetched in parallel on a shared, lazily built worker pool. Each book's progress is
 * written back to the shelf database as a byte operate state, and inner-update results are
 * reported through APP message codes.
 */
package com.selmero.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.ShelfGroup;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.key.KEY;
import com.selmero.reader.fetcher.Catalogue;
import com.selmero.reader.fetcher.Shelf;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.HttpRequest;
import com.selmero.reader.model.bean.CatalogueInfo;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.UpdateBookDataBean;
import com.selmero.reader.model.bean.UpdateBookInfo;
import com.selmero.reader.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BookDownloadService extends Service {
    /**
     * Sentinel id that means "run the inner update" rather than a shelf book, so every step that
     * writes a book's state skips it.
     */
    public static String innerUpdateBookId = "update_inner_book";
    /**
     * Bound to the HandlerThread made in onCreate; every command message runs there, one at a
     * time.
     */
    public Handler workHandler;
    /**
     * Unbounded, so the offers in handleCommand succeed at once and their timeout never comes into
     * play.
     */
    public BlockingQueue<ShelfBook> pendingBooks = new LinkedBlockingQueue<>();

    /**
     * Holds at most 10 books; when it is full, prepareLoop blocks in put and the backlog stays in
     * pendingBooks.
     */
    public BlockingQueue<ShelfBook> readyBooks= new ArrayBlockingQueue<>(10);

    /**
     * Written on the handler thread and read by both loops on the pool threads; each loop exits
     * once it sees false after waking.
     */
    public volatile boolean running = false;
    public ExecutorService downloadPool;
    public Runnable prepareTask = this::prepareLoop;
    public Runnable downloadTask = this::downloadLoop;
    /**
     * Asks for the inner shelf data. On success the whole update runs through applyUpdateData; on
     * failure or an empty reply, code 17 carries the message.
     */
    public final void requestInnerUpdate(){
        Shelf.requestInnerShelfData_thread(new Fetcher.OnFetchFinishListener<NetInfo<UpdateBookDataBean>>() {
            @Override
            public void showError(int errCode, String errMsg) {

                APP.sendToCurrentAndDownloads(17,errMsg);

            }

            @Override
            public void showView(NetInfo<UpdateBookDataBean> upData, boolean isCache) {
                if(upData.getData()!=null){
                    BookDownloadService.applyUpdateData(BookDownloadService.this, upData.getData());
                }else showError(-1,"当前无更新！");
            }
        });
    }
    /**
     * Runs once on the handler thread from message 1. The queues are cleared before the loops
     * start, and the pool has exactly two threads, one per loop, so neither loop waits for a
     * thread. Books left from an earlier run are requeued by state: 3 first, then 2, then 1, which
     * is also the order they get downloaded.
     */
    public final void startWork(){

        Logger.E("图书下载", "initWork" );
        pendingBooks.clear();
        readyBooks.clear();
        running=true;
        downloadPool = Executors.newFixedThreadPool(2);
        downloadPool.execute(prepareTask);
        downloadPool.execute(downloadTask);
        pendingBooks.addAll(ShelfDataManager.getInstance().queryShelf_operate_state_books(3));
        pendingBooks.addAll(ShelfDataManager.getInstance().queryShelf_operate_state_books(2));
        pendingBooks.addAll(ShelfDataManager.getInstance().queryShelf_operate_state_books(1));

    }

    /**
     * First stage: moves each book from pendingBooks to readyBooks and marks real books as state 2
     * in the database on the way.
     */
    public final void prepareLoop() {
        while(running) {
            try {
               //阻塞取数据
                Logger.E("图书下载", "等待有书下载" );
                ShelfBook book=pendingBooks.take();
                Logger.E("图书下载", "开始下载图书="+book.getBookName() );
                //修改数据操作标识
                if(!book.getBookId().equals(innerUpdateBookId)) {
                    // Persisted here, so the database shows state 2 while the book waits in
                    // readyBooks or downloads.
                    book.setOperateState((byte) 2);
                    ShelfDataManager.getInstance().updateShelfBook(book);
                }
                //塞入下载队列 (等到有空位)
                readyBooks.put(book);

            } catch (InterruptedException e) {
                // An interrupt from shutdownNow lands here; the loop then rereads running and ends
                // if the service is stopping, otherwise it goes back to waiting.
                e.printStackTrace();

            }
        }
    }
    /**
     * Second stage: takes one book at a time, so books are handled in the order prepareLoop handed
     * them over.
     */
    public final void downloadLoop() {
        while(running) {
            try {
                //阻塞取数据
                Logger.E("图书下载", "等待有书开始下载" );
                ShelfBook book=readyBooks.take();

                if(book.getBookId().equals(innerUpdateBookId)){
                    requestInnerUpdate();
                }else
                //下载章节目录
                fetchCatalogue(book);

            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        Logger.E("图书下载", "onCreate" );
        // A dedicated thread keeps the database reads and writes in handleCommand off the main
        // thread.
        HandlerThread thread = new HandlerThread("book_download");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
             BookDownloadService.dispatchMessage(BookDownloadService.this,msg);
            }
        };
        // Message 1 is queued before any message from onStartCommand, so startWork runs before the
        // first book is enqueued.
        workHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        Logger.E("图书下载", "onDestroy" );
        super.onDestroy();
        // Stopping runs on the handler thread as message 2, after any commands already queued.
        workHandler.sendEmptyMessage(2);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.E("图书下载", "onStartCommand" );
        if(intent !=null) {
            // The extra holds either the sentinel id or "bookId_authorId".
            if (intent.hasExtra("download") &&!TextUtils.isEmpty(intent.getStringExtra("download"))) {
                // Passed to the worker thread so the book's lookup and state write stay off the main
                // thread.
                workHandler.sendMessage(workHandler.obtainMessage(3, intent.getStringExtra("download")));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static void dispatchMessage(BookDownloadService service, Message message) {
        service.handleCommand(message);
    }

    public final void handleCommand(Message message) {
        switch (message.what) {
            case 1: {
                startWork();
            }
            break;
            case 2: {

                Logger.E("图书下载", "服务停止" );
                running=false;
                // Interrupts the two loops blocked in take(), so their threads end.
                downloadPool.shutdownNow();
                //清理下载队列
                ShelfBook book;
                // Books already in readyBooks go back to state 3, so the next startWork picks them
                // up first; books still in pendingBooks keep the state 1 written when they were
                // added.
                while((book = readyBooks.poll()) != null){
                     if(book.getBookId().equals(innerUpdateBookId)) continue;
                     book.setOperateState((byte) 3);
                     ShelfDataManager.getInstance().updateShelfBook(book);
                 }
                 // quitSafely lets messages that are already due run before the HandlerThread
                 // ends.
                 workHandler.getLooper().quitSafely();

            }
            break;

            case 3:
                String download = (String) message.obj;
                // The sentinel gets a bare ShelfBook that carries only its id and has no database
                // row.
                if(download.equals(innerUpdateBookId)){
                    ShelfBook book=new ShelfBook();
                    book.setBookId(download);
                    try {
                        pendingBooks.offer(book,10L, TimeUnit.SECONDS);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    // For "123_45", id is "123"; only the id is used for the lookup.
                    String id = download.split("_")[0];
                    String authorId = download.split("_")[1];
                    //1:读取书籍 (书架书没有作者 id，按书籍 id 查)
                    ShelfBook book = ShelfDataManager.getInstance().queryShelf_book(id);

                    // An id with no shelf row is dropped without any message.
                    if (book == null) return;
                    Logger.E("图书下载", "添加书籍=" + book.getBookName());

                    // State 1 is persisted before the offer, so a restart finds the book again
                    // through startWork.
                    book.setOperateState((byte) 1);//等待下载
                    ShelfDataManager.getInstance().updateShelfBook(book);

                    try {
                        //blockingQueue不允许null值入队
                        pendingBooks.offer(book, 10L, TimeUnit.SECONDS);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * downloadUpdate blocks until every book task finishes, so the sync key is stored only after
     * the update has run.
     */
    public static void applyUpdateData(BookDownloadService service, UpdateBookDataBean data){
        service.downloadUpdate(data);
        // 记下答复的同步键，下次只取比它新的
        SmallDataManager.getInstance().putLong(KEY.INNER_UPDATE_KEY, data.getSynckey());
    }
    /**
     * Each usable book is either taken from a complete .meta file on disk or downloaded on the
     * worker pool. The method waits for every download, then adds groups, then reports. A book
     * that is null, has no download URL, has size 0, or whose name leads outside the book
     * directory is skipped, but still sends code 3 with the total, as does a book found complete.
     */
    public final void downloadUpdate(UpdateBookDataBean info) {
        List<ShelfGroup> archives = info.getArchives();
        List<UpdateBookInfo> books = info.getBooks();

        String bookDir = PathHelper.getInnerBookDir();
        File dir = new File(bookDir);
        // Created before the loop so each download has a directory to write into and isInsideDir
        // has a real path to resolve.
        if (!dir.isDirectory()) dir.mkdirs();
        if (books != null && !books.isEmpty()) {
            int totalSize = books.size();
            List<Future<?>> futureList = new ArrayList<>(totalSize);
            for (UpdateBookInfo b : books) {
                if (b != null && !TextUtils.isEmpty(b.getDownload()) && b.getFileSize() != 0) {
                    String metaFilePath = bookDir + b.getName() + ".meta";
                    File metaFile = new File(metaFilePath);
                    if (!isInsideDir(dir, metaFile)) {
                        APP.sendToCurrentAndDownloads(3, totalSize);
                        continue;
                    }
                    if (metaFile.exists()) {
                        // A size match counts as a finished download: with fileSize 2048, a
                        // 2048-byte file is added as it is, while a 1500-byte file is deleted and
                        // downloaded again.
                        if (metaFile.length() == b.getFileSize()) {
                            addBookToShelf(b);
                            APP.sendToCurrentAndDownloads(3, totalSize);
                            continue;
                        } else metaFile.delete();
                    }
                    // The task runs downloadInnerBook on a worker thread, which sends this book's
                    // code 3 when the download reports an error or a finished file.
                    Future<?> future = getWorkerPool().submit(() -> {
                        Logger.E("开始下载内置书籍", "t.name=" + Thread.currentThread().getName() + ",name=" + b.getName());
                        downloadInnerBook(b, metaFilePath, totalSize);
                    });

                    futureList.add(future);
                } else APP.sendToCurrentAndDownloads(3, totalSize);
            }
            // Waiting here keeps the completion messages and the group insert after every book
            // task.
            for (Future<?> f : futureList) {
                try {
                    f.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Groups go in only after the books have been added.
            if (archives != null && !archives.isEmpty()) {
                addGroupsToShelf(archives);
            }
            APP.sendEmptyToCurrentAndDownloads(4);
            APP.sendToCurrentAndDownloads(17, "更新完成！");
            APP.sendToCurrentAndDownloads(13, 1);
        } else if (archives != null && !archives.isEmpty()) {
            addGroupsToShelf(archives);
            APP.sendToCurrentAndDownloads(17, "更新完成！");
            APP.sendToCurrentAndDownloads(13, 1);
        } else {
            APP.sendToCurrentAndDownloads(17, "当前无更新！");
        }


    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The separator is appended
     * so that a base of /x/books does not also match /x/books2/a.meta. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public final void addGroupsToShelf(List<ShelfGroup> archives) {

        for (ShelfGroup g : archives) {
            ShelfDataManager.getInstance().addShelfInner(g);
        }
    }

    /**
     * Turns an update entry into a shelf book with source 2 and state 5, its cover copied out of
     * the .meta file.
     */
    public final void addBookToShelf(UpdateBookInfo b) {
        ShelfBook book = b.toShelfBook();
        Logger.E("测试添加书架", "book.name=" + book.getBookName());
        String coverPath = Shelf.copyBookCover(book.getBookId(), PathHelper.getInnerBookDir() + b.getName() + ".meta");
        book.setBookSource(2);
        book.setBookCoverUrl(coverPath);
        book.setOperateState((byte) 5);
        ShelfDataManager.getInstance().addShelfInner(false, book);
    }




    /**
     * Shared by inner book downloads and chapter downloads; built on first use by getWorkerPool.
     */
    public ExecutorService workerPool;
    /**
     * Runs on a worker-pool thread. An error event sends code 3; a finished file adds the book to
     * the shelf and then sends code 3. testTime only feeds the elapsed-time log.
     */
    public final void downloadInnerBook(UpdateBookInfo b, String filePath, int total) {
        b.testTime = System.currentTimeMillis();
        HttpHandler download = new HttpHandler();
        download.sync = true;
        download.setOnHttpCallback((handler, step, data) -> {
            if (step == HttpRequest.EVENT_ON_ERROR) {
                APP.sendToCurrentAndDownloads(3, total);
            }
            if (step == HttpRequest.EVENT_ON_FINISH_FILE) {
                Logger.E("下载图书完成", "b.name=" + b.getName() + ",用时=" + (System.currentTimeMillis() - b.testTime));
                addBookToShelf(b);
                APP.sendToCurrentAndDownloads(3, total);
            }
        });
        download.sendRequestForFile(b.getDownload(), filePath);
    }
    /**
     * Double-checked creation under the service lock builds the pool once. Because its queue is
     * unbounded, ThreadPoolExecutor never grows past the 10 core threads, and extra tasks wait in
     * the queue.
     */
    public final ExecutorService getWorkerPool() {
        if (workerPool == null) {
            synchronized (this) {
                if (workerPool == null) {
                    workerPool = new ThreadPoolExecutor(10, 20, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                }

            }
        }
        return workerPool;
    }

    /**
     * Ends in state 4 when every chapter downloaded, or 0 when any chapter or the catalogue
     * request failed.
     */
    public final void fetchCatalogue(ShelfBook book){
        Catalogue.getBookCatalogue(book.getBookId(), new Fetcher.OnFetchFinishListener<CatalogueInfo>() {
            @Override
            public void showView(CatalogueInfo catalogueInfo, boolean isCache) {
                //下载图书
                boolean done = BookDownloadService.onCatalogueFetched(BookDownloadService.this, catalogueInfo, book.getBookType());
                Logger.E("图书下载","下载完成="+book.getBookName());
                //同步数据: 有章节下载失败时记为 0
                book.setOperateState((byte) (done ? 4 : 0));

                ShelfDataManager.getInstance().updateShelfBook(book);
            }

            @Override
            public void showError(int errCode, String errMsg) {
                Logger.E("图书下载","下载失败目录获取失败="+book.getBookName());
                book.setOperateState((byte) 0);
                ShelfDataManager.getInstance().updateShelfBook(book);

            }
        });

    }
    public static boolean onCatalogueFetched(BookDownloadService service, CatalogueInfo c,String bookType){
        return service.downloadAllChapters(c,bookType);

    }

    /**
     * Downloads in batches of up to 10 and waits for each batch: 25 chapters run as 10, 10, 5.
     * Removes chapters from the catalogue's own list as it goes. Returns false when a chapter
     * failed.
     */
    public final boolean downloadAllChapters(CatalogueInfo catalogueInfo,String bookType) {
        // An empty or missing catalogue counts as success, so the book gets state 4.
        if (catalogueInfo == null || catalogueInfo.getChapters() == null || catalogueInfo.getChapters().size() == 0) {
            return true;
        }
        // Set from worker threads, so it is an AtomicBoolean; a single chapter error makes the
        // whole result false.
        AtomicBoolean failed = new AtomicBoolean(false);

        Logger.E("图书下载", "下载图书中=开始下载全部章节=" );
         List<Chapter> totalData=catalogueInfo.getChapters();

         List<Chapter> needDownList= new ArrayList<>();
         List<Chapter> downList= new ArrayList<>();

        while(!totalData.isEmpty() ) {
            int oriSize = totalData.size();
            needDownList.clear();
            downList.clear();
            int maxListSize = Math.min(10, oriSize);
            //1:取出下载集合
             for (int i = 0; i <maxListSize; i++) {
                 Chapter chapter = totalData.get(i);
                 String filePath = PathHelper.getChapterPath(chapter.getBookId(), chapter.getId(), bookType);

                 Logger.E("图书下载", "下载图书中=未下载个数=" + needDownList.size());
                 File file = new File(filePath);
                 // An existing chapter file is taken as complete and is not fetched again.
                 if (file.exists()) {
                     //已经下载过
                     downList.add(chapter);
                 } else {
                     needDownList.add(chapter);
                 }
             }
            Logger.E("图书下载", "下载图书中=未下载个数=" + needDownList.size());

            Logger.E("图书下载", "下载图书中=已下载个数=" + downList.size());
            //2:拿到结果集合的都下载
            if (!needDownList.isEmpty()) {

                List<Future<?>> futureList = new ArrayList<>(needDownList.size());

                for (Chapter c : needDownList) {

                    Logger.E("图书下载", "下载图书中=开始单章下载=" + c.getName());
                    Future<?> future = getWorkerPool().submit(() -> {

                        String filePath = PathHelper.getChapterPath(c.getBookId(), c.getId(), bookType);
                        Logger.E("图书下载", "下载图书中=开始单章下载=路径" + filePath);
                        HttpHandler http = new HttpHandler();
                        http.sync = true;
                        http.setOnHttpCallback((httpHandler, step, o) -> {
                            if(step==HttpRequest.EVENT_ON_ERROR) {
                                Logger.E("图书下载", "下载图书中=当前章节下载失败=" + c.getName());
                                failed.set(true);
                            }

                            if (step == HttpRequest.EVENT_ON_FINISH_FILE)  Logger.E("图书下载", "下载图书中==当前章节下载成功="+c.getName());

                        });
                        http.sendRequestForFile(c.getUrl(), filePath);
                    });
                    futureList.add(future);
                }
                Logger.E("图书下载", "下载图书中=等待下载完成=");
                for (Future<?> f : futureList) {
                    try {
                        // Waits for the whole batch before the next one starts, so at most 10
                        // chapters of a book download at once.
                        f.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        failed.set(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Failed chapters are added too, so they leave totalData and are not retried in
                // this call; the failed flag carries the result.
                downList.addAll(needDownList);


            }
            //移除totalData中本轮处理过的章节
             if(!downList.isEmpty()){

                     // Every chapter of the batch is removed from the front of the list, so each
                     // round shrinks it by up to 10 and the loop ends.
                     for(Chapter c:downList){
                          totalData.remove(c);
                     }

            }

        }
        return !failed.get();
    }
}
