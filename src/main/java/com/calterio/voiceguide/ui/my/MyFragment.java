/*
 * Shows the user's downloaded and installed guide packages as a list, with per-row download
 * status, pause and resume, update and delete controls. onResume rebuilds the list from installed
 * packages (each marked as an old install in the complete state) plus the database's own book
 * downloads, then binds a new ListViewAdapter. For queued or active downloads, getView registers
 * the row view with the BookDownloadController, and downloadHandler repaints that row as progress
 * messages arrive. Two hashtables keep the view-to-id and id-to-view mappings in step. Deletions
 * run on a worker thread and report back through mProgressHandler, which shows and dismisses a
 * progress dialog.
 */
package com.calterio.voiceguide.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.data.db.Pkg;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.ui.official.CatPanel;
import com.calterio.voiceguide.ui.widget.MyWebImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class MyFragment extends VoiceGuideBaseFragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Created in init and read in onResume to get the installed package list, so init must run
	 * before the first resume.
	 */
	private VoiceGuideBusiness business;

	private ImageButton Setting;
	private Button edit;

	private TextView myPkgNum;
	private ListView myPkgList;
	private ListViewAdapter mPkgAdapter;
	private ArrayList<PkgModelItem> myPkgData;
	/**
	 * Formats byte counts as megabytes with two decimals, e.g. 5242880 bytes / 1048576 = 5.0,
	 * which becomes "5.00".
	 */
	private DecimalFormat pkgsizeFormat = new DecimalFormat("0.00");
	
	private BookDownloadController downloadController = BookDownloadController.getInstance();
	/**
	 * Maps a row view to the lanId it currently observes; list rows are recycled, so one view can
	 * move from package to package.
	 */
	private Hashtable<View, String> downloadListeners = new Hashtable<View, String>();
	/**
	 * The reverse of downloadListeners, used by downloadHandler to find the row to repaint for a
	 * task's item.
	 */
	private Hashtable<String, View> downloadListeners2 = new Hashtable<String, View>();

	/**
	 * When true, rows show the delete icon instead of the status image; each onResume resets it to
	 * false.
	 */
	private boolean isEdit = false;
	
	/**
	 * Message codes handled by mProgressHandler around a package deletion.
	 */
	private static final int MSG_DELETE_BEGIN = 0;
	private static final int MSG_DELETE_COMPLETE = 1;
	private static final int MSG_DELETE_FAILED = 2;
	private ProgressDialog mDeleteDialog;

	/**
	 * Shared instance handed out by getInstance and created on the first call.
	 */
	private static MyFragment mMyFragment;
	public static View titleView;

	public static MyFragment getInstance() {
		if (mMyFragment == null) {
			mMyFragment = new MyFragment();

		}
		return mMyFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_my;
	}

	@Override
	protected void init() {

		// Exposed through the static titleView so other code can reach the title bar.
		titleView = view.findViewById(R.id.view_title_bar);

		business = new VoiceGuideBusiness();

		Setting = (ImageButton) view.findViewById(R.id.my_setting);
		Setting.setOnClickListener(this);
		
		// 编辑/完成
		edit = (Button) view.findViewById(R.id.my_pkg_edit);
		edit.setOnClickListener(this);

		// 目的地列表
		myPkgNum = (TextView) view.findViewById(R.id.my_pkg_num);
		myPkgList = (ListView) view.findViewById(R.id.my_pkg_list);
		myPkgList.setOnItemClickListener(this);
		myPkgList.setOnItemLongClickListener(this);

	}

	/**
	 * onResume builds the adapter with myPkgData itself, so mData and myPkgData are the same list
	 * and a removal through either one shows in both.
	 */
	public class ListViewAdapter extends BaseAdapter {
		public ArrayList<PkgModelItem> mData;

		private Context mContext;

		public ListViewAdapter(Context context, ArrayList<PkgModelItem> myPkgData) {
			super();
			mData = myPkgData;
			mContext = context;
		}

		public int getCount() {

			return mData == null ? 0 : mData.size();
		}

		public Object getItem(int Index) {
			return mData.get(Index);
		}

		public long getItemId(int Index) {
			return Index;
		}

		/**
		 * Reuses recycled rows through ViewHolder but rebinds every listener, because a recycled
		 * row may now show a different item.
		 */
		public View getView(final int mPosition, View mConvertView,
				ViewGroup parent) {
			final PkgModelItem item = mData.get(mPosition);
			ViewHolder mHolder = null;
			if (mConvertView == null) {
				mConvertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_pkg_list_item, null);
				mHolder = new ViewHolder();

				mHolder.Delete = (ImageView) mConvertView
						.findViewById(R.id.my_pkg_item_delete);
				mHolder.pkg_icon = (MyWebImageView) mConvertView
						.findViewById(R.id.my_pkg_item_icon);
				mHolder.pkg_name = (TextView) mConvertView
						.findViewById(R.id.my_pkg_item_name);
				mHolder.pkg_down_num = (TextView) mConvertView
						.findViewById(R.id.my_pkg_item_down_num);
				mHolder.pkg_down_flag_text = (TextView) mConvertView
						.findViewById(R.id.my_pkg_item_down_flag_text);
				mHolder.pkg_down_flag_image = (ImageView) mConvertView
						.findViewById(R.id.my_pkg_item_down_flag_image);

				mConvertView.setTag(mHolder);
				mConvertView.setLongClickable(true);
			} else {
				mHolder = (ViewHolder) mConvertView.getTag();
			}

			mConvertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Opens the package only when it is fully downloaded, needs an update or is an
					// old install; clicks in any other state do nothing.
					if(item.getDown_state() == ModelPkgDown.DOWN_STATE_COMPLETE || item.isNeedUpdate() || item.isUserOld()){
						CatPanel.open(activity, new VoiceGuideBusiness().getPkgData(item),trigger);
					}
				}
			});

			mHolder.Delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity)
							.setPositiveButton(
									activity.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// mData is the same list as myPkgData, so the size
											// checks below already see the removal.
											mData.remove(item);
											deletePkg(item);
											mPkgAdapter
													.notifyDataSetChanged();
											if (myPkgData.size() == 0) {
												view.findViewById(
														R.id.no_pkg_hint)
														.setVisibility(
																View.VISIBLE);
											} else {
												view.findViewById(
														R.id.no_pkg_hint)
														.setVisibility(
																View.GONE);
											}
											myPkgNum.setText(myPkgData.size()
													+ "");
										}
									})
							.setNegativeButton(
									activity.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setTitle(R.string.hint)
							.setMessage(
									String.format(
											activity.getString(R.string.package_delete_confirm1),
											item.getName())).show();
				}
			});

			// Must be set before PauseClickListener is built, because its constructor reads the
			// item from the holder in the view's tag.
			mHolder.item = item;
			mHolder.pkg_down_flag_image
					.setOnClickListener(new PauseClickListener(mConvertView, item.getDown_state(),  mPosition));

			mHolder.pkg_icon.setImageUrl(item.getCover_icon());
			mHolder.pkg_name.setText(item.getName());
			// Converts the byte size to megabytes for display, e.g. 15728640 bytes gives " 15.00 M
			// ".
			mHolder.pkg_down_num
					.setText(String
							.format(" %s M ",
									pkgsizeFormat.format(Double
											.parseDouble(""
													+ item.getSize()) / 1048576)));

			// Old installs always show the update label and the no-download image, whatever their
			// download state is.
			if(item.isUserOld()){
				mHolder.pkg_down_flag_text.setText("有更新");
				mHolder.pkg_down_flag_image.setImageResource(R.drawable.down_state_no);
			}else{
				switch (item.getDown_state()) {
					case ModelPkgDown.DOWN_STATE_PAUSE:
						int percent = 0;
						// Progress is read from the partial cache file named by the md5 of the
						// file address, e.g. 30 MB cached of 120 MB gives 25. A missing file has
						// length 0, and a file at or above the full size leaves percent at 0.
						File f = new File("/sdcard/mfo/voiceguide/cache/"+StringUtils.md5(item.getFileAddress()));
						if (f.length() < item.getSize())
							percent = (int) ((f.length() * 100) / item.getSize());
						mHolder.pkg_down_flag_text.setText("暂停中" + percent + "%");
						mHolder.pkg_down_flag_image.setImageResource(R.drawable.down_state_start);
						break;
					case ModelPkgDown.DOWN_STATE_ADD:
					case ModelPkgDown.DOWN_STATE_DOWNLOADING:
						// Tells an active transfer apart from one that is only queued in the
						// controller.
						if (BookDownloadController.getInstance().isDownloading(item)){
							percent = 0;
							f = new File("/sdcard/mfo/voiceguide/cache/"+StringUtils.md5(item.getFileAddress()));
							if (f.length() < item.getSize())
								percent = (int) ((f.length() * 100) / item.getSize());
							mHolder.pkg_down_flag_text.setText("下载中" + percent + "%");
							mHolder.pkg_down_flag_image.setImageResource(R.drawable.down_state_no);
						}else{
							mHolder.pkg_down_flag_text.setText("等待中");
							mHolder.pkg_down_flag_image.setImageResource(R.drawable.down_state_wait);
						}
						// Queued and downloading rows re-register each time they are drawn, and
						// downloadBook is called on every pass. The listener registration itself
						// is skipped when this view already watches the same id.
						addDownloadTask(mConvertView, item, true);
						break;
				case ModelPkgDown.DOWN_STATE_UNZIP:
					mHolder.pkg_down_flag_text.setText("安装中");
					mHolder.pkg_down_flag_image
							.setImageResource(R.drawable.install_loading);
					AnimationDrawable animationDrawable = (AnimationDrawable) mHolder.pkg_down_flag_image
							.getDrawable();
					// Restarts the install animation and sets it to loop, whether or not it was
					// already running.
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						animationDrawable.setOneShot(false);// 无限循环
						animationDrawable.start();
					} else {
						animationDrawable.setOneShot(false);// 无限循环
						animationDrawable.start();
					}

					break;
				case ModelPkgDown.DOWN_STATE_COMPLETE:
					// Versions are compared as integers, e.g. ver "3" with currentVer "2" shows
					// the update label and image.
					if(Integer.parseInt(item.getVer()) > Integer.parseInt(item.getCurrentVer())){
						mHolder.pkg_down_flag_text.setText("有更新");
						mHolder.pkg_down_flag_image
								.setImageResource(R.drawable.down_state_no);
					}else{
						mHolder.pkg_down_flag_text.setText("已下载");
						mHolder.pkg_down_flag_image
								.setImageResource(R.drawable.down_state_complete);
					}
					mHolder.pkg_down_flag_image.clearAnimation();
					break;
				}
			}

			// Edit mode overrides the state drawn above: the status image is hidden and the text
			// is replaced by the delete label.
			if (isEdit) {
				mHolder.Delete.setVisibility(View.VISIBLE);
				mHolder.pkg_down_flag_image.setVisibility(View.GONE);
				mHolder.pkg_down_flag_text.setText(getString(R.string.del));
			} else {
				mHolder.Delete.setVisibility(View.GONE);
				mHolder.pkg_down_flag_image.setVisibility(View.VISIBLE);
			}
				
			return mConvertView;
		}
	}

	class ViewHolder {
		PkgModelItem item;
		ImageView Delete;
		MyWebImageView pkg_icon;
		TextView pkg_name;
		TextView pkg_down_num;
		TextView pkg_down_flag_text;
		ImageView pkg_down_flag_image;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return "已下载";
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		// Rebuilds the whole list on every resume. An old package whose download record or JSON
		// cannot be loaded throws, and the empty catch skips it.
		ArrayList<Pkg> oldPkgList = business.getInstalledPkgList();
		myPkgData = new ArrayList<PkgModelItem>();
		for(Pkg pkg : oldPkgList){
			try {
				ModelPkgDown dbPkg = DbManager.getInstance().getBookDownInfo(pkg.getUId());
				PkgModelItem item = new PkgModelItem(new JSONObject(dbPkg.getJson()));
				item.setDown_state(ModelPkgDown.DOWN_STATE_COMPLETE);
				item.setCurrentVer(dbPkg.getVer());
				item.setUserOld(true);
				myPkgData.add(item);
			} catch (Exception e) {
			}
		}
		// Packages from the download table are appended after the old installs, so old installs
		// come first in the list.
		myPkgData.addAll(DbManager.getInstance().getMyBooks());

		myPkgNum.setText(myPkgData.size()+"");
		if (myPkgData.size() == 0) {
			view.findViewById(R.id.no_pkg_hint).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.no_pkg_hint).setVisibility(View.GONE);
		}

		// A fresh adapter on each resume means visible rows are drawn again and their download
		// listeners registered again.
		mPkgAdapter = new ListViewAdapter(activity, myPkgData);
		myPkgList.setAdapter(mPkgAdapter);

		// Always leaves edit mode on resume, and refreshes the button text to match.
		isEdit = false;
		changeEditState();
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		if (v == Setting) {
			MoreActivity.open(activity,trigger);

		} else if (v == edit) {
			// Toggles edit mode, then redraws all rows so each one switches between its delete
			// icon and its status image.
			isEdit = !isEdit;
			changeEditState();
			updateListView();

		}
	}

	private void changeEditState() {
		if (isEdit) {
			edit.setText(getString(R.string.complete));
		} else {
			edit.setText(getString(R.string.edit));
		}
		
	}

	private void updateListView() {
		mPkgAdapter.notifyDataSetChanged();
	}

	/**
	 * deletePkg only starts the deletion on a worker thread, so the new download is queued right
	 * after without waiting for it to finish. The state is set to ADD after the row has been
	 * registered.
	 */
	private void updatePkg(PkgModelItem item,View view) {
		deletePkg(item);
		addDownloadTask(view, item, true);
		item.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
	}

	/**
	 * Builds the progress dialog here; it is shown through MSG_DELETE_BEGIN so that showing and
	 * dismissing both go through the same handler.
	 */
	private void deletePkg(final PkgModelItem item) {
		// 删除目的地
		mDeleteDialog = new ProgressDialog(activity);
		mDeleteDialog.setTitle(R.string.hint);
		mDeleteDialog.setCancelable(false);
		mDeleteDialog.setIndeterminate(true);
		mDeleteDialog.setMessage(getString(R.string.package_deleting) + item.getName());
		mProgressHandler.sendEmptyMessage(MSG_DELETE_BEGIN);
		new Thread() {
			@Override
			public void run() {
				try {
					// Old installs clear their flag first and are removed through
					// VoiceGuideBusiness by lanId. All other packages are removed from the
					// download table through DbManager.
					if(item.isUserOld()){
						item.setUserOld(false);
						if (new VoiceGuideBusiness().deletePkg(item.getLanId())) {
							mProgressHandler.sendEmptyMessage(MSG_DELETE_COMPLETE);
						} else {
							mProgressHandler.sendEmptyMessage(MSG_DELETE_FAILED);
						}
					}else{
						if (DbManager.getInstance().deleteBookDown(item)) {
							mProgressHandler.sendEmptyMessage(MSG_DELETE_COMPLETE);
						} else {
							mProgressHandler.sendEmptyMessage(MSG_DELETE_FAILED);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHandler.sendEmptyMessage(MSG_DELETE_FAILED);
				}
			}
		}.start();
	}

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * fragment, which lets the worker thread's messages touch the dialog on that thread.
	 */
	private Handler mProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE_BEGIN:
				// Shown only if it is not already showing.
				if (!mDeleteDialog.isShowing()) {
					mDeleteDialog.show();
				}
				break;

			case MSG_DELETE_COMPLETE:
				if (mDeleteDialog.isShowing()) {
					mDeleteDialog.dismiss();
				}
				break;

			// A failed deletion gets the same handling as a successful one: the dialog is only
			// dismissed.
			case MSG_DELETE_FAILED:
				if (mDeleteDialog.isShowing()) {
					mDeleteDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives controller messages for every lanId this fragment observes. msg.obj is the
	 * HttpRequestTask, and its tag is the PkgModelItem.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HttpRequestTask task = (HttpRequestTask) msg.obj;
			PkgModelItem item = (PkgModelItem)task.getTag();
			View view = downloadListeners2.get(item.getLanId());
			// The row is no longer registered for this package, so the message is dropped.
			if(view == null) return;
			
			switch (msg.what) {
			case BookDownloadController.REQUEST_START_UNZIP: // installing
				ImageView statusImage = (ImageView) view
						.findViewById(R.id.my_pkg_item_down_flag_image);
				statusImage
						.setImageResource(R.drawable.install_loading);
				AnimationDrawable animationDrawable = (AnimationDrawable) statusImage
						.getDrawable();
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					animationDrawable.setOneShot(false);// 无限循环
					animationDrawable.start();
				} else {
					animationDrawable.setOneShot(false);// 无限循环
					animationDrawable.start();
				}
				TextView pkgState = (TextView) view.findViewById(R.id.my_pkg_item_down_flag_text);
				pkgState.setText("安装中");
				item.setDown_state(ModelPkgDown.DOWN_STATE_UNZIP);
				break;
			case DataRequestEngine.REQUEST_ADDED:
				break; 
			case DataRequestEngine.RESPONSE_INPROGRESS: // downing
				// arg1 is the bytes received and arg2 the total.
				int progress = msg.arg1;
				int totalProgress = msg.arg2;
				pkgState = (TextView) view.findViewById(R.id.my_pkg_item_down_flag_text);
				// A zero or negative total leaves the text unchanged, but the state below is still
				// set to downloading.
				if (totalProgress > 0) {
					// Multiplying by 100L keeps the product in long range, e.g. 50000000 of
					// 200000000 gives 25 without int overflow.
					int percent = (int) (progress * 100L / totalProgress);
					pkgState.setText("下载中" + percent + "%");
				}
				item.setDown_state(ModelPkgDown.DOWN_STATE_DOWNLOADING);
				break;
			case DataRequestEngine.REQUEST_SUCCESS: // download_success
				statusImage = (ImageView) view
						.findViewById(R.id.my_pkg_item_down_flag_image);
				statusImage.setImageResource(R.drawable.down_state_complete);
				statusImage.clearAnimation();

				pkgState = (TextView) view.findViewById(R.id.my_pkg_item_down_flag_text);
				pkgState.setText("已下载");
				item.setDown_state(ModelPkgDown.DOWN_STATE_COMPLETE);
				break; 
			// A failed request is shown and stored as a pause, so the pause button can requeue it.
			case DataRequestEngine.REQUEST_FAILURE: // download_pause
				statusImage = (ImageView) view
						.findViewById(R.id.my_pkg_item_down_flag_image);
				statusImage.setImageResource(R.drawable.down_state_fail);

				pkgState = (TextView) view.findViewById(R.id.my_pkg_item_down_flag_text);
				pkgState.setText("已暂停");
				item.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE);
				break; 
				// Unhandled message codes only rebind the item into the row's holder.
				default:
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.item = item;
					break;
			}
		}
	};
	
	/**
	 * With add true, watches the row and asks the controller to download; with false, stops
	 * watching and cancels the task.
	 */
	private void addDownloadTask(View view, PkgModelItem bookItem, boolean add) {
		if(add) {
			registerDownloadListener(view, bookItem);
			downloadController.downloadBook(bookItem);
		} else{
			removeDownloadTask(view, bookItem);
		}
	}
	
	/**
	 * If this view already watches the same lanId, the method returns. If the view watched another
	 * package, as a recycled row does, that observer is removed before the new one is added.
	 */
	private void registerDownloadListener(View view, PkgModelItem bookItem) {
		String temp = downloadListeners.get(view);
		if(temp != null){
			if(temp.equals(bookItem.getLanId())) return;
			downloadController.removeObserverByBookId(temp);
		}
		
		downloadListeners.put(view, bookItem.getLanId());
		// Both maps are updated together so downloadHandler can go from a lanId back to its row.
		downloadListeners2.put(bookItem.getLanId(), view);
		downloadController.addObserver(bookItem.getLanId(),downloadHandler);
	}

	/**
	 * Removes the observer and both map entries before cancelling, so no further progress messages
	 * repaint this row.
	 */
	private void removeDownloadTask(View view, PkgModelItem bookItem) {
		downloadController.removeObserverByBookId(bookItem.getLanId());
		downloadListeners.remove(view);
		downloadListeners2.remove(bookItem.getLanId());
		//取消当前任务
		downloadController.removeBookTask(bookItem);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same rule as a row click: only complete, updatable or old-install packages
		// open.
		if(myPkgData.get(position).getDown_state() == ModelPkgDown.DOWN_STATE_COMPLETE || myPkgData.get(position).isNeedUpdate() || myPkgData.get(position).isUserOld())
			CatPanel.open(activity, new VoiceGuideBusiness().getPkgData(myPkgData.get(position)),trigger);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final PkgModelItem item = myPkgData.get(position);
		new AlertDialog.Builder(activity)
				.setPositiveButton(
						activity.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes by position before starting the deletion, so the count
								// and empty hint below already reflect it.
								myPkgData.remove(position);
								deletePkg(item);
								mPkgAdapter.notifyDataSetChanged();
								if (myPkgData.size() == 0) {
									MyFragment.this.view.findViewById(R.id.no_pkg_hint)
											.setVisibility(View.VISIBLE);
								} else {
									MyFragment.this.view.findViewById(R.id.no_pkg_hint)
											.setVisibility(View.GONE);
								}
								myPkgNum.setText(myPkgData.size()+"");
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setTitle(R.string.hint)
				.setMessage(
						String.format(
								activity.getString(R.string.package_delete_confirm1),
								item.getName())).show();
		// Returning true consumes the long press, so it does not also count as a normal item
		// click.
		return true;
	}
	
	/**
	 * Handles taps on a row's status image: it starts, resumes or pauses a download, or offers an
	 * update, depending on the item's state.
	 */
	public class PauseClickListener implements OnClickListener {
		private int mType;
		private int position;
		private PkgModelItem mItem;
		View view;

		public PauseClickListener(View v, int type, Integer position) {
			view = v;
			// Takes the item from the row's holder, so getView must set holder.item before
			// creating this listener.
			this.mItem = ((ViewHolder) v.getTag()).item;
			this.mType = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A row whose holder has no item ignores the tap.
			if (mItem == null)
				return;
			final ImageView statusImage = (ImageView) view
					.findViewById(R.id.my_pkg_item_down_flag_image);
			final TextView pkgState = (TextView) view.findViewById(R.id.my_pkg_item_down_flag_text);

			// An old install always asks to update, showing the package size in megabytes;
			// confirming runs updatePkg on this row.
			if(mItem.isUserOld()){
				new AlertDialog.Builder(activity)
				.setPositiveButton(
						activity.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						statusImage.setImageResource(R.drawable.down_state_no);
						updatePkg(mItem, view);
					}
				}).setNegativeButton(activity.getString(R.string.cancel), null)
						.setTitle(R.string.hint)
						.setMessage(activity.getString(R.string.package_update_confirm)+
								String.format("%sM",pkgsizeFormat.format(Double.parseDouble("" + mItem.getSize()) / 1048576)))
						.show();
				return;
			}
			
			switch (mItem.getDown_state()) {
			// A state of -1 is treated like no download: the package is queued and shows the
			// no-download image.
			case -1:
			case ModelPkgDown.DOWN_STATE_NO:
				addDownloadTask(view, mItem, true);
				mItem.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
				statusImage.setImageResource(R.drawable.down_state_no);
				break;
			// Resuming a paused package queues it again; downloadHandler then moves the row
			// through downloading to complete or paused.
			case ModelPkgDown.DOWN_STATE_PAUSE:
				addDownloadTask(view, mItem, true);
				mItem.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
				statusImage.setImageResource(R.drawable.down_state_no);
				break;
			// Tapping an active or queued package cancels its task and shows it as paused, with
			// the percent read from the cache file size.
			case ModelPkgDown.DOWN_STATE_DOWNLOADING:
			case ModelPkgDown.DOWN_STATE_ADD:
				addDownloadTask(view, mItem, false);
				mItem.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE);
				statusImage.setImageResource(R.drawable.down_state_start);
				int percent = 0;
				File f = new File("/sdcard/mfo/voiceguide/cache/"+StringUtils.md5(mItem.getFileAddress()));
				if (f.length() < mItem.getSize())
					percent = (int) ((f.length() * 100) / mItem.getSize());
				pkgState.setText("暂停中" + percent + "%");
				break;
			case ModelPkgDown.DOWN_STATE_COMPLETE:
				// A complete package with a newer ver offers an update; otherwise the tap opens
				// the package.
				if(Integer.parseInt(mItem.getVer()) > Integer.parseInt(mItem.getCurrentVer())){
					new AlertDialog.Builder(activity)
						.setPositiveButton(
								activity.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								statusImage.setImageResource(R.drawable.down_state_no);
								updatePkg(mItem, view);
							}
						}).setNegativeButton(activity.getString(R.string.cancel), null)
								.setTitle(R.string.hint)
								.setMessage(activity.getString(R.string.package_update_confirm)+
										String.format("%sM",pkgsizeFormat.format(Double.parseDouble("" + mItem.getSize()) / 1048576)))
								.show();
					return;
				}
					CatPanel.open(activity, new VoiceGuideBusiness().getPkgData(mItem),trigger);
				break;
			default:
				break;
			}
		}
	}
}
