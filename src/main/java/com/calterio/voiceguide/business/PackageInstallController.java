/*
 * Unpacks a downloaded package archive through PackageInstaller and reports the outcome to a list
 * of Handlers, writing the final state to the database. installPkg stores the download message and
 * handler list in fields that the inner listener reads when it fires, then starts the installer.
 * onComplete and onException each send one REQUEST_SUCCESS or REQUEST_FAILURE copy per handler and
 * drop the book's observers in BookDownloadController.
 */
package com.calterio.voiceguide.business;

import android.os.Handler;
import android.os.Message;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.service.install.PackageInstaller;

import java.io.File;
import java.util.ArrayList;

public class PackageInstallController {

	private PackageInstallController() {
		
	}
	
	private static PackageInstallController mInstance = null;

	/**
	 * A new instance is made on every call, so each installPkg call has its own msg and
	 * handlerList that no later call overwrites.
	 */
	public static PackageInstallController getInstance() {
		mInstance = new PackageInstallController();
		return mInstance;
	}

	public final static String RECEIVER_INTENT_NAME = "com.calterio.voiceguide.service.install.PackageInstallationServiceReceiver";

	public void installPkg(Message msg ,ArrayList<Handler> handlerList) {
		this.handlerList = handlerList;
		this.msg = msg;
		HttpRequestTask task = (HttpRequestTask) msg.obj;
		PkgModelItem pkg = (PkgModelItem) task.getTag();
		// The same md5-of-address cache path that BookDownloadController downloads into.
		String srcZipFile = "/sdcard/mfo/voiceguide/cache/" + StringUtils.md5(pkg.getFileAddress());
		File desFile = new File("/sdcard/mfo/voiceguide/pkg");
		if (desFile.exists()) {
			desFile.delete();
		}
		String desFolder = "/sdcard/mfo/voiceguide/pkg";
		PackageInstaller installer = new PackageInstaller(srcZipFile,
				desFolder, pkg.getLanId());
		installer.setTag(pkg);
		installer.setPackageInstallationListener(new PackageInstallerListener(pkg));
		installer.startInThread(true);
		installer.startInstall();
	}

	private class PackageInstallerListener implements PackageInstaller.Listener {

		private PkgModelItem item;

		public PackageInstallerListener(PkgModelItem item) {
			this.item = item;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onHasOngoingTask() {
		}

		@Override
		public void onException(String message) {
			// On failure DOWN_STATE_UNZIP is written only for books that already have a record,
			// leaving them marked as awaiting unpacking rather than complete.
			if (DbManager.getInstance().getBookDownInfo(item.getLanId()) != null) {
				DbManager.getInstance().saveBookDown(item,ModelPkgDown.DOWN_STATE_UNZIP);
			}
			Message newmsg = new Message();
			// what is rewritten on a copy so the stored msg stays as received.
			newmsg.copyFrom(msg);
			newmsg.what = DataRequestEngine.REQUEST_FAILURE;
			for (Handler handler : handlerList) {
				// each handler needs its own message instance
				Message copy = new Message();
				copy.copyFrom(newmsg);
				handler.sendMessage(copy);
			}
			BookDownloadController.getInstance().removeObserverByBookId(item.getLanId());
		}

		@Override
		public void onComplete(Object tag) {
			Message newmsg = new Message();
			newmsg.copyFrom(msg);
			HttpRequestTask task = (HttpRequestTask) newmsg.obj;
			// The item is read back from the message's task, not from the listener's field; both
			// come from the same message passed to installPkg.
			PkgModelItem item = (PkgModelItem) task.getTag();
			DbManager.getInstance().saveBookDown(item,ModelPkgDown.DOWN_STATE_COMPLETE);
			newmsg.what = DataRequestEngine.REQUEST_SUCCESS;
			for (Handler handler : handlerList) {
				Message copy = new Message();
				copy.copyFrom(newmsg);
				handler.sendMessage(copy);
			}
			BookDownloadController.getInstance().removeObserverByBookId(item.getLanId());
		}

		@Override
		public void onProgress(int currentFile) {
		}

	}
	
	private Message msg;
	private ArrayList<Handler> handlerList;
}
