/*
 * Downloads voice packages into a cache archive through the shared request engine, unpacks each
 * finished archive on a worker thread, records each stage in the database and forwards events to
 * per-book observer Handlers. downloadBook queues a task whose tag is the package item, and engine
 * events arrive in mDownloadHandler, which saves the state and calls dispatchMessages. A finished
 * download hands a copy of its message to startUnZip, whose listener or catch block sends the
 * final success or failure. Observers are keyed by the item's lan id and are dropped once a book
 * succeeds, fails, is cancelled or is deleted.
 */
package com.calterio.voiceguide.business;

import android.os.Handler;
import android.os.Message;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.FileUtils;
import com.calterio.base.utils.StringUtils;
import com.calterio.base.utils.ZipFileHandler;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookDownloadController {
	
	private static BookDownloadController mInstance = null;
	/**
	 * Created lazily on the first call, and mDownloadHandler is built with the instance, so that
	 * first call fixes which thread's Looper receives engine events.
	 */
	public static BookDownloadController getInstance() {
		if (mInstance == null)
			mInstance = new BookDownloadController();
		return mInstance;
	}

	private static final String _RequestCategory = "downloadbook";

	private DataRequestEngine mEngine;
	/**
	 * Book id to the Handlers that want its events; only removeObserverByBookId removes a key, so
	 * removeObserver can leave empty lists behind.
	 */
	private HashMap<String, ArrayList<Handler>> mObservers;

	private BookDownloadController() {
		mEngine = DataRequestEngine.getInstance();
		mObservers = new HashMap<String, ArrayList<Handler>>();
	}

	/**
	 * add observer to handle callback
	 * 
	 * @param bookId
	 * @param handler
	 *            handler
	 */
	public synchronized void addObserver(String bookId, Handler handler) {
		if (mObservers.containsKey(bookId)) {
			ArrayList<Handler> lst = mObservers.get(bookId);
			if (!lst.contains(handler))
				lst.add(handler);
		} else {
			ArrayList<Handler> lst = new ArrayList<Handler>();
			lst.add(handler);
			mObservers.put(bookId, lst);
		}
	}

	/**
	 * remove all observers for a handler
	 * 
	 * @param handler
	 */
	public synchronized void removeObserver(Handler handler) {
		for (Map.Entry<String, ArrayList<Handler>> entry : mObservers.entrySet()) {
			if (entry.getValue().contains(handler)) {
				entry.getValue().remove(handler);
			}
		}
	}

	/**
	 * remove observers for a book
	 * 
	 * @param bookId
	 */
	public synchronized void removeObserverByBookId(String bookId) {
		if (mObservers.containsKey(bookId)) {
			mObservers.remove(bookId);
		}
	}

	/**
	 * add download task
	 * 
	 * @param model
	 */
	private void addTask(PkgModelItem model) {
		final File cacheFile = new File(getFilePath(model));
		if(!cacheFile.getParentFile().exists()){
			cacheFile.getParentFile().mkdirs();
		}else{
			// A cached file already at least the expected size is discarded so the download starts
			// over; a shorter file is left in place as the downloader's target.
			if(cacheFile.length()>=model.getSize())
				cacheFile.delete();
		}
		HttpRequestTask downloader = new HttpRequestTask();
		downloader.setHttpMethod(0);
		downloader.setUrl(model.getFileAddress());
		downloader.setRequestCategory(_RequestCategory);
		downloader.setTag(model);
		downloader.setDownloadFile(cacheFile);
		mEngine.requestHttpFile(downloader, mDownloadHandler);
	}

	/**
	 * download the package unless it is already queued
	 * 
	 * @param model
	 */
	public void downloadBook(PkgModelItem model) {
		// The engine queue is looked up by download address, so a second call for a queued package
		// adds nothing.
		DataRequestTask task = mEngine.isInDownloadQueue(model.getFileAddress());
		if (task == null) {
			addTask(model);
		}
	}

	/**
	 * determine whether the task is in download queue
	 * 
	 * @param model
	 * @return
	 */
	public boolean isDownloading(PkgModelItem model) {
		DataRequestTask task = mEngine.isInDownloadQueue(model.getFileAddress());
		return task != null;
	}

	/**
	 * cancel the download task of a package
	 * 
	 * @param model
	 */
	public HttpRequestTask removeBookTask(PkgModelItem model) {
		DataRequestTask task = mEngine.isInDownloadQueue(model.getFileAddress());
		if (task != null) {
			mEngine.cancelTask(task);
			return null;
		}
		return null;
	}

	/**
	 * delete the book
	 * 
	 * @param model
	 */
	public boolean deleteBook(PkgModelItem model) {
		// Returns the result of the database delete; an exception in any earlier step skips the
		// rest and leaves false.
		boolean deleted = false;
		try {
			// delete files
			final File folder = new File("/sdcard/mfo/voiceguide/pkg/" + model.getLanId());
			FileUtils.deleteFileOrFolderContent(folder);
			
			// delete cached archive
			final File cacheFile = new File(getFilePath(model));
			cacheFile.delete();
			
			// cancel any observers
			removeObserverByBookId(model.getLanId());
			
			// delete db info
			deleted = DbManager.getInstance().deleteBookDown(model);
		} catch (Exception e) {
		}
		return deleted;
	}

	/**
	 * Not sent by this class; BookDownloadHandler switches on EVENT_UPDATA and EVENT_DELETE.
	 */
	public static final int	EVENT_UPDATA	= 0;
	public static final int	EVENT_DOWNLOAD	= 1;
	public static final int	EVENT_DELETE	= -1;

	private Handler mDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HttpRequestTask task = (HttpRequestTask) msg.obj;
			PkgModelItem model = (PkgModelItem) task.getTag();
			Message dispatchMsg = new Message();
			dispatchMsg.copyFrom(msg);
			
			switch (msg.what) {
			case DataRequestEngine.REQUEST_ADDED:
				DbManager.getInstance().saveBookDown(model, ModelPkgDown.DOWN_STATE_ADD);
				dispatchMessages(dispatchMsg);
				break;

			case DataRequestEngine.REQUEST_SUCCESS:
				// The unzip thread keeps this message after handleMessage returns, when the Looper
				// recycles msg, so it needs its own copy; it comes back as the tag in onFinished.
				Message unzipMsg = new Message();
				unzipMsg.copyFrom(msg);
				DbManager.getInstance().saveBookDown(model, ModelPkgDown.DOWN_STATE_UNZIP);
				startUnZip(unzipMsg);
				// Observers learn that unpacking began; the final REQUEST_SUCCESS comes later from
				// onFinished.
				dispatchMsg.what = REQUEST_START_UNZIP;
				dispatchMessages(dispatchMsg);
				break;

			case DataRequestEngine.REQUEST_FAILURE:
			case DataRequestEngine.REQUEST_CANCEL:
				if(DbManager.getInstance().getBookDownInfo(model.getLanId()) != null){
					DbManager.getInstance().saveBookDown(model, ModelPkgDown.DOWN_STATE_PAUSE);
				}
				// Observers are notified before removeObserverByBookId drops them; in the other
				// order the event would reach nobody.
				dispatchMessages(dispatchMsg);
				removeBookTask(model);
				removeObserverByBookId(model.getLanId());
				break;

			case DataRequestEngine.REQUEST_INPROGRESS:
				dispatchMessages(dispatchMsg);
				break;
			case DataRequestEngine.RESPONSE_INPROGRESS:
				dispatchMessages(dispatchMsg);
				break;
			}
		}
	};

	public static final int REQUEST_START_UNZIP = 101;
	private ZipFileHandler.ZipFileListener mZipFileListener = new ZipFileHandler.ZipFileListener() {

		@Override
		public void onStart(ZipFileHandler.ZipType type, String srcZipFile, String desFolder, Object tag) {
		}

		@Override
		public void onFinished(ZipFileHandler.ZipType type, String srcZipFile, String desFolder, Object tag) {
			Message unzipMsg = (Message) tag;
			HttpRequestTask task = (HttpRequestTask)unzipMsg.obj;
			PkgModelItem model = (PkgModelItem) task.getTag();
			// transact db
			DbManager.getInstance().saveBookDown(model, ModelPkgDown.DOWN_STATE_COMPLETE);
			// delete archive
			final File f = new File(srcZipFile);
			f.delete();
			
			unzipMsg.what = DataRequestEngine.REQUEST_SUCCESS;
			dispatchMessages(unzipMsg);
			
			addBookCount(String.valueOf(model.getLanId()));
			removeObserverByBookId(model.getLanId());
		}

		@Override
		public void onException(Object tag) {
		}
	};

	/**
	 * start unzip
	 * @param msg
	 */
	private void startUnZip(final Message msg) {
		HttpRequestTask task = (HttpRequestTask) msg.obj;
		final PkgModelItem model = (PkgModelItem) task.getTag();
		Thread zipThread = new Thread() {
			@Override
			public void run() {
				ZipFileHandler zipper = new ZipFileHandler();
				zipper.setZipFileListener(mZipFileListener);
				zipper.setTag(msg);
				try {
					zipper.unzipFile(getFilePath(model), "/sdcard/mfo/voiceguide/pkg");
				} catch(Exception ex) {
					// delete archive
					final File f = new File(getFilePath(model));
					f.delete();
					DbManager.getInstance().saveBookDown(model, ModelPkgDown.DOWN_STATE_NO);
					msg.what = DataRequestEngine.REQUEST_FAILURE;
					dispatchMessages(msg);
					removeObserverByBookId(model.getLanId());
				}
			}
		};
		zipThread.start();
	}
	
	private void addBookCount(String bookId){
	}
	
	public int getProgress(PkgModelItem model) {
		int progress = 0;
		try {
			File cacheFile = new File(getFilePath(model));
			// Progress comes from bytes on disk: 512 bytes of a 2048-byte package gives
			// 100*512/2048 = 25, and any exception leaves 0.
			long size = cacheFile.length();
			progress = (int) (100 * size / model.getSize());
		} catch (Exception e) {
			
		}

		return progress;
	}

	public int getBookDownState(PkgModelItem model){
		int state = 0;
		// A queued task overrides the stored state, so a book being fetched reports
		// DOWN_STATE_DOWNLOADING whatever the database holds.
		if(isDownloading(model)){
			state = ModelPkgDown.DOWN_STATE_DOWNLOADING;
		}else{
			state = DbManager.getInstance().getBookDownState(model.getLanId());
		}
		return state;
	}
	
	private String getFilePath(PkgModelItem model) {
		// PackageInstallController builds this same path inline, so both must change together.
		return "/sdcard/mfo/voiceguide/cache/" + StringUtils.md5(model.getFileAddress());
	}
	
	/**
	 * Each observer gets its own copy because a Message can be queued only once; any exception,
	 * such as obj not holding an HttpRequestTask, is dropped and no observer is told.
	 */
	private synchronized void dispatchMessages(Message msg) {
		try {
			HttpRequestTask task = (HttpRequestTask)msg.obj;
			PkgModelItem model = (PkgModelItem) task.getTag();
			String bookId = model.getLanId();
			if (mObservers.containsKey(bookId)) {
				ArrayList<Handler> lst = mObservers.get(bookId);
				for (Handler handler : lst) {
					Message newMsg = new Message();		// use a new one
					newMsg.copyFrom(msg);
					handler.sendMessage(newMsg);
				}
			}
		} catch (Exception ex) {
		}
	}
}
