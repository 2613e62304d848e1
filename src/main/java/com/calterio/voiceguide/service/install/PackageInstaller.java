/*
 * Installs one voice package from a zip. runInstallation unzips srcZipFile into desFolder through
 * ZipFileHandler, with this object as its listener. onFinished then finds the subfolder named
 * pkgId, parses its <pkgId>.json into a VoiceArchive, and writes the categories and subcategories
 * into the DbManager "cat" table. The caller learns of progress only through the Listener, and
 * onComplete carries mTag as its result. The source zip is deleted at the end of onFinished unless
 * the JSON failed to parse; startInThread picks the caller's thread or a new one, and saveState
 * stores nothing.
 */
package com.calterio.voiceguide.service.install;

import android.content.Context;
import android.util.Log;

import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.data.db.newdb.ModelDbCat;
import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.utility.file.FileHandler;
import com.calterio.voiceguide.utility.file.ZipFileHandler;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public final class PackageInstaller implements ZipFileHandler.ZipFileListener{
	/**
	 * publishOnStart and the unzip-failure report run on the thread that executes runInstallation,
	 * so after startInThread(true) they arrive off the thread that called startInstall.
	 */
	public static interface Listener {
		public void onStart();
		public void onProgress(int index);
		public void onException(String msg);
		public void onComplete(Object obj);
		public void onHasOngoingTask();
	}
	
	/**
	 * Opaque caller value handed back unchanged as the argument of onComplete.
	 */
	protected Object mTag = null;
	
	/**
	 * Set during insertToDb to the number of entries in the package's files folder; keeps its
	 * previous value when that folder is absent.
	 */
	private int allMp3Num;
	private int currentMp3Num = 0;
	private int current;
	private final Object preferenceLocker = new Object();
	
	
	private static final String PREFERENCE_NAME = "voiceguide_package_installation";
	private static final String PREFERENCE_KEY_STATE = "state";
	private static final int PREFERENCE_VALUE_STATE_ONGONING = 0;
	private static final int PREFERENCE_VALUE_STATE_DONE = 1;
	
	private static final String ARCHIVE_SOUND_FOLDER = "/files";
	private static final String ARCHIVE_IMAGE_FOLDER = "/images";
	private static final String ARCHIVE_IMAGE_COVER = "cover.png";
	
	
	
	private DbManager mDbInstance;
	
	/** package for install */
	private String pkgId;
	/** the location of the zip file to install from */
	private String srcZipFile;
	/** the location where the pkg installed into */
	private String desFolder;
	
	/** Is the installation started in a new thread? */
	private boolean startInThread;
	
	private Listener listener;
	
	//The index of the task
	protected int mTaskIndex = -1;
	
	
	/**
	 * Leaves pkgId null, so no extracted folder name equals it in onFinished. The unzip still runs
	 * and the zip is then deleted without any database write.
	 */
	public PackageInstaller(Context context, String srcZipFile, String desFolder) {
		this.srcZipFile = srcZipFile;
		this.desFolder = desFolder;
	}
	
	public PackageInstaller(String srcZipFile, String desFolder, String pkgId) {
		this.srcZipFile = srcZipFile;
		this.desFolder = desFolder;
		this.pkgId = pkgId;
	}
	
	
	public void setPackageInstallationListener(PackageInstaller.Listener listener) {
		this.listener = listener;
	}
	
	public void startInThread(boolean inThread) {
		startInThread = inThread;
	}
	
	public void setTag(Object object) {
		mTag = object;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	//Set task index
	public void setIndex(int index) {
		// A repeat call only logs in debug builds; the new index still replaces the old one.
		if (mTaskIndex != -1) {
			if (VoiceGuideApplication.DEBUG) {
				Log.e("DataRequestTask", "重复设置index");
			}
		}
		mTaskIndex = index;
	}
	
	//get task index
	public int getIndex() {
		return mTaskIndex;
	}
	
	public void startInstall() {
		saveState(PREFERENCE_VALUE_STATE_ONGONING);
		
		// With startInThread(true) this returns at once; otherwise the unzip runs on the caller's
		// thread before returning.
		if (startInThread) {
			Thread thread = new Thread() {
				public void run() {
					runInstallation();
				}
			};
			
			thread.start();
		} else {
			runInstallation();
		}
	}

	// the method for zip installation
	private void runInstallation() {
		
		publishOnStart();

		try{
			ZipFileHandler zipHandler = new ZipFileHandler();
			zipHandler.setZipFileListener(this);
			zipHandler.unzipFile(srcZipFile, desFolder);
		}
		catch(Exception e){
			// Unzip failures end the run here, with onException carrying the exception message,
			// which may be null. A successful unzip reports completion only through onFinished,
			// never from this method.
			e.printStackTrace();
			saveState(PREFERENCE_VALUE_STATE_DONE);
			
			publishOnException(e.getMessage());
			return;
		}
		
		saveState(PREFERENCE_VALUE_STATE_DONE);
	}
	
	/**
	 * Always false, so this check never reports an ongoing installation.
	 */
	public boolean hasOngoingTask() {
		return false;
	}
	
	// state is not persisted
	private void saveState(int state) {
	}

	
	private void publishHasOngoingTask() {
		if (listener != null) {
			listener.onHasOngoingTask();
		}
	}
	
	private void publishOnStart() {
		if (listener != null) {
			listener.onStart();
		}
	}
	
	private void publishOnException(String alertMessage) {
		if (listener != null) {
			listener.onException(alertMessage);
		}
	}
	
	private void publishOnComplete(Object obj) {
		if (listener != null) {
			listener.onComplete(obj);
		}
	}
	
	private void publishOnProgress(int current) {
		if (listener != null) {
			listener.onProgress(current);
		}
	}
	
	// ++++++++++++++++++++++++++implementation of ZipFileListenr
	@Override
	public void onStart(ZipFileHandler.ZipType type, String filePath) {
		Log.d("Voiceguide", "start to zip or unzip" + type + " " + filePath);
	}
	
	
	@Override
	public void onFinished(ZipFileHandler.ZipType type, String folder) {
		// insert the package data into db, then delete the zip file
		Log.d("Voiceguide", "unzip finished, start pkg installation");
		// Treats the folder argument as the extraction root: plain files are skipped, and only the
		// child directory whose name equals pkgId is installed. The loop stops after that one.
		File installFolder = new File(folder);
		if(installFolder.isDirectory()){
			for(File child: installFolder.listFiles()){
				if(!child.isDirectory())
					continue;
				// only install the requested package
				else if(child.getName().equals(pkgId)){
					// parse JSON file
					String pkg_id = child.getName();
					// For pkgId "p1" this reads <folder>/p1/p1.json.
					File jsonData = new File(child.getAbsoluteFile() + "/" + pkg_id + ".json");
					VoiceArchive archive;
					try {
						archive = parseJsonData(jsonData);
						// A null archive stops the search without any listener call; the zip is
						// still deleted below.
						if(archive == null)
							break;
					} catch (Exception e) {
						// A parse failure returns before deleteTmpFile, so the zip stays on disk
						// while onException reports the message.
						saveState(PREFERENCE_VALUE_STATE_DONE);
						
						publishOnException(e.getMessage());
						return;
					}
					
					// insert data into db; a failure has already been reported to the listener
					if (insertToDb(archive, child))
						publishOnComplete(mTag);
					break;
				}
			}
		}
		// Reached after a successful install, a failed insert, a null archive, no matching folder,
		// or a folder argument that is not a directory; the zip is deleted in each of these cases.
		deleteTmpFile();
	}

	// ++++++++inner method
	// parse jsonData into a VoiceArchive
	private VoiceArchive parseJsonData(File jsonData) throws Exception{
		// read json text form the file
		String content = FileHandler.readTextFromFile(jsonData);
		// Malformed text makes the JSONObject constructor throw JSONException, which onFinished
		// turns into onException.
		return new VoiceArchive(new JSONObject(content));
	}
	
	// delete tmp file in store card
	private void deleteTmpFile(){
		File deleted = new File(srcZipFile);
		FileHandler.deleteFileOrFolderContent(deleted);
	}
	
	// insert data into db; false once the failure has been reported
	private boolean insertToDb(VoiceArchive archive, File rootPath){
		// Returns true when the category loop finishes without an exception. On false the listener
		// has already received onException, so onFinished must not report completion as well.
		mDbInstance = DbManager.getInstance();
		String packageFolder = rootPath.getAbsolutePath();
		try{
			// get total mp3 number
			File allFile = new File(packageFolder + ARCHIVE_SOUND_FOLDER);
			if(allFile.isDirectory())
				allMp3Num = allFile.listFiles().length;
			
			LinkedList<Category> listOfCategory = archive.getListOfCategory();
			for(Category category : listOfCategory){
				String ImageFilePath = packageFolder + ARCHIVE_IMAGE_FOLDER;
				
				byte[] iconBitmapData = null;
				byte[] selIconBitmapData = null;
				
				File iconFile = new File(ImageFilePath, category.getIconHdName());
				File selIconFile = new File(ImageFilePath, category.getSelIconHdName());
				
				// Only the HD normal icon's existence is checked, not the HD selected icon's. Both
				// icons therefore always come from the same set, either the HD names or the normal
				// names.
				if(!iconFile.exists()){
					iconBitmapData = FileHandler.readRawDataFromFile(new File(ImageFilePath, category.getIconName()));
					selIconBitmapData = FileHandler.readRawDataFromFile(new File(ImageFilePath, category.getSelIconName()));
				}
				else{
					iconBitmapData = FileHandler.readRawDataFromFile(iconFile);
					selIconBitmapData = FileHandler.readRawDataFromFile(selIconFile);
				}
				
				ModelDbCat catData = new ModelDbCat();
				catData.setId(category.getId());
				catData.setParentId(category.getParentId());
				catData.setName(category.getName());
				catData.setIcon(iconBitmapData);
				// Byte lengths are stored as decimal strings, e.g. a 2048-byte icon gives "2048".
				catData.setIconLen("" + iconBitmapData.length);
				catData.setSelIcon(selIconBitmapData);
				catData.setSelIconLen("" + selIconBitmapData.length);
				// Each category row carries both icons. The subcategory rows below go into the
				// same "cat" table with only id, parent id and name.
				mDbInstance.insert("cat", catData);
				
				LinkedList<SubCategory> subCategoryList = category.getSubCategoryList();
				for(SubCategory subCategory : subCategoryList){
					catData = new ModelDbCat();
					catData.setId(subCategory.getId());
					catData.setParentId(subCategory.getParentId());
					catData.setName(subCategory.getName());
					
					mDbInstance.insert("cat", catData);
					
					// voice records are built but not stored
					LinkedList<Statement> statementList = subCategory.getStatementList();
					for(Statement state : statementList){
						String filePath = packageFolder + ARCHIVE_SOUND_FOLDER;
						File mp3File = new File(filePath, state.getMp3());
						ModelDbVoice voiceData = new ModelDbVoice();
					}
				}
			} 
		}
		catch(Exception e){
			// Rows inserted before the failure stay in the table; the message goes out through
			// onException and the method returns false.
			saveState(PREFERENCE_VALUE_STATE_DONE);
			
			publishOnException(e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
