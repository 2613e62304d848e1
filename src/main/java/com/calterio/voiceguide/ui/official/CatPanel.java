/*
 * An Android screen that shows the voice package held by the application singleton. It has a
 * header with the cover, name, download count and size, a grid of the package's categories led by
 * a favourites cell, and a grid of recommendations filled by an HTTP request. onCreate builds the
 * views and starts the request, whose reply arrives in handleDataRequestTaskMessage and is shown
 * by updateRecommend. Category icons are read from the package's image folder or matched to
 * built-in drawables, kept in weak maps, and recycled in onDestroy. Every screen opened from here
 * gets the trigger model built at the end of onCreate.
 */
package com.calterio.voiceguide.ui.official;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.utils.DPIUtil;
import com.calterio.base.utils.ImageUtils;
import com.calterio.base.widget.WebImageView;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.comments.CommentsActivity;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;
import com.calterio.voiceguide.data.request.model.RecommendRoadBookRequestModel;
import com.calterio.voiceguide.data.response.RecommendRoadbookModelItem;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.search.SearchActivity;
import com.calterio.voiceguide.utility.file.FileHandler;
import com.calterio.voiceguide.utility.helper.ImageHelper;
import com.calterio.voiceguide.utils.RoadBookUtils;
import com.calterio.voiceguide.web.WebViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class CatPanel extends VoiceGuideBaseActivity implements View.OnClickListener {

	private ImageButton back;
	private ImageButton travelguideInfo;
    private RelativeLayout topsearch;
	private WebImageView catBg;
	private GridView catGrid;
	private CatGridAdapter<Category> catListAdapter;
	private VoiceGuideBusiness business;

	private TextView title;
	private TextView pkgName;
	private TextView pkgDownNum;
	private TextView pkgSize;
	/**
	 * Formats the package size with exactly two decimals, for example 2.5 becomes "2.50".
	 */
	private DecimalFormat pkgsizeFormat = new DecimalFormat("0.00");
	private LinkedList<Statement> favList;

	/**
	 * Icon cache keyed by category id, filled by loadIconBitmap; the keys are held weakly, so an
	 * entry can vanish and then gets decoded again.
	 */
	private WeakHashMap<String, Bitmap> bitmapManager;
	/**
	 * Cache of selected-state icons keyed by category id, filled by loadSelIconBitmap and recycled
	 * first in cleanUpBitmap.
	 */
	private WeakHashMap<String, Bitmap> selBitmapManager;
	private static final String ARCHIVE_IMAGE_FOLDER = "/images";

	/**
	 * Parallel to catIndex: a category whose name contains catName[i] gets the drawable
	 * catIndex[i].
	 */
	private String[] catName;
	private int[] catIndex;
    
    /**
     * Recommendation items in display order; RecommendAdapter and the item click listener both
     * index it by grid position.
     */
    private ArrayList<JsonModelItem> recommendDatas = new ArrayList<JsonModelItem>();
    
    private ScrollView scrollView;
    private GridView recommendRoadbook;
    private View recommendRoadbookLayout;
	
	/**
	 * Packs the arguments as extras under the keys parentId, userOld, bgUrl, name and
	 * click_trigger_model, then starts the screen.
	 */
	public static void open(Context sender, String parentCatId,
			boolean userOld, String bgUrl, String parentCatName,
			ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(sender, CatPanel.class);
		intent.putExtra("parentId", parentCatId);
		intent.putExtra("userOld", userOld);
		intent.putExtra("bgUrl", bgUrl);
		intent.putExtra("name", parentCatName);
		intent.putExtra("click_trigger_model", preTriggerModel);
		sender.startActivity(intent);
	}

	/**
	 * The archive only decides whether the screen starts; it is not put in the intent, because the
	 * screen reads the archive held by the application.
	 */
	public static void open(Context sender, VoiceArchive archive,
			ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(sender, CatPanel.class);
		intent.putExtra("click_trigger_model", preTriggerModel);
		if (archive != null) {
			sender.startActivity(intent);
		}
	}

	/**
	 * Starts the screen with no extras, so it relies only on the application's current archive.
	 */
	public static void open(Context sender) {
		Intent intent = new Intent(sender, CatPanel.class);
		sender.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_official_cat);
        
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        recommendRoadbookLayout = findViewById(R.id.recommendRoadbookLayout);
        recommendRoadbook = (GridView) findViewById(R.id.recommendRoadbook);
		// The caches are created before the early finish below, so cleanUpBitmap in onDestroy
		// still finds non-null maps on that path.
		bitmapManager = new WeakHashMap<String, Bitmap>();
		selBitmapManager = new WeakHashMap<String, Bitmap>();

		title = (TextView) findViewById(R.id.official_cat_title_text);
		// Every later step dereferences the current archive, so the screen closes at once when
		// there is none or the layout lacks the title view.
		if (VoiceGuideApplication.getInstance().getmVoiceArchive() == null
				|| title == null) {
			finish();
			return;
		}
		title.setText(VoiceGuideApplication.getInstance().getmVoiceArchive()
				.getName());

		back = (ImageButton) findViewById(R.id.official_cat_back);
		back.setOnClickListener(this);
		
		travelguideInfo = (ImageButton) findViewById(R.id.official_cat_travelguide_info);
		travelguideInfo.setOnClickListener(this);
		// The travel guide button is shown only when the archive has a guide URL, since its click
		// opens that URL.
		if (TextUtils
				.isEmpty(VoiceGuideApplication
						.getInstance().getmVoiceArchive()
						.getUrl_travelguide())) {
			travelguideInfo.setVisibility(View.GONE);
		}
        
        topsearch = (RelativeLayout) findViewById(R.id.top_search_btn);
        topsearch.setOnClickListener(this);
	
		catBg = (WebImageView) findViewById(R.id.cat_title_bg);
		ViewGroup.LayoutParams params = catBg.getLayoutParams();
		// The header keeps the package icon's width-to-height ratio across the full screen width;
		// for example, a 1080px screen and a ratio of 2.0 give a 540px height.
		params.height = (int) (Config._ScreenWidth / Config.PKGICON_W_TO_H);
		catBg.setLayoutParams(params);
		catBg.setImageUrl(VoiceGuideApplication.getInstance()
				.getmVoiceArchive().getCover_small());

		pkgName = (TextView) findViewById(R.id.pkg_name);
		pkgName.setText(VoiceGuideApplication.getInstance()
				.getmVoiceArchive().getName());
		pkgDownNum = (TextView) findViewById(R.id.pkg_down_num);
		pkgDownNum.setText(String.format("%s 下载 ", VoiceGuideApplication.getInstance()
				.getmVoiceArchive().getDownloadTimes()));
		pkgSize = (TextView) findViewById(R.id.pkg_size);
		// The archive size is a byte count held as text, shown in megabytes: "5242880" / 1048576 =
		// 5.00, shown as "5.00M". Double.parseDouble throws NumberFormatException on text that is
		// not a number.
		pkgSize.setText(String.format("%sM", pkgsizeFormat
				.format(Double.parseDouble(VoiceGuideApplication.getInstance()
						.getmVoiceArchive().getPkgSize()) / 1048576)));

		catGrid = (GridView) findViewById(R.id.official_cat_grid_view);
		catListAdapter = new CatGridAdapter<Category>(this,
				VoiceGuideApplication
						.getInstance().getmVoiceArchive()
						.getListOfCategory());
		catGrid.setAdapter(catListAdapter);
        
        // Only starts the request; the grid is filled later, when the reply reaches
        // handleDataRequestTaskMessage.
        getRecommendData();
        
        try{
            // Asks the scroll view to bring the search bar into view, so the screen opens at the
            // top instead of scrolled to a focused grid; any exception is ignored.
            scrollView.requestChildFocus(findViewById(R.id.top_search_btn), null);
        }catch(Exception ex){}
		
		
        findViewById(R.id.comment_tv).setOnClickListener(this);
		findViewById(R.id.top_search_btn).setOnClickListener(this);

		// Grid cells are bound during layout, after onCreate returns, so filling the icon tables
		// here still comes before any loadIconBitmap call.
		initCatIcon();
		
		// Navigation context handed to the web, comment, search and voice screens, labelled with
		// the package name plus a "scene page" suffix.
		trigger = new ClickTriggerModel(
				CatPanel.class.getName(), VoiceGuideApplication.getInstance()
						.getmVoiceArchive().getName() + "场景页", null, null,
				preTriggerModel);
        
    }
    
    /**
     * The request is keyed by the current archive id and sent over HTTP; its result comes back
     * through mDataRequestHandler to handleDataRequestTaskMessage.
     */
    private void getRecommendData(){
        
        RecommendRoadBookRequestModel model = new RecommendRoadBookRequestModel(VoiceGuideApplication
				.getInstance().getmVoiceArchive().getId());
		RequestController.requestData(model, RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
        
    }
    
    /**
     * Only a successful recommendation reply is acted on; failures and other request types are
     * ignored, which leaves the recommendation section as the layout defines it.
     */
    @Override
	protected void handleDataRequestTaskMessage(int what, final DataRequestTask requestTask) {
		
		BaseRequestModel model = (BaseRequestModel) requestTask.getModel();
        if(model instanceof RecommendRoadBookRequestModel){
            switch (what) {
            case DataRequestEngine.REQUEST_SUCCESS:
                // The response bytes are decoded with the platform default charset before parsing.
                model.parseJson(new String(requestTask.getResponse()), requestTask);
                updateRecommend(model.getModelItemList());
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * A null or empty list changes nothing. Items are appended, so a second reply would show the
     * old and new items together under a fresh adapter.
     */
    private void updateRecommend(ArrayList<JsonModelItem> data){
        
        if(data != null && data.size() > 0){
            recommendDatas.addAll(data);
            recommendRoadbookLayout.setVisibility(View.VISIBLE);
            recommendRoadbook.setAdapter(new RecommendAdapter());
            recommendRoadbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RecommendRoadbookModelItem item = (RecommendRoadbookModelItem) recommendDatas.get(position);
					// When the road-book app is present, the item's jump URL is opened as a deep
					// link. If that throws (for example, no activity handles the URI), toWeb opens
					// it in the web view instead.
					if(RoadBookUtils.isRBAppAvailable()){
                        try{
                            Uri url = Uri.parse(item.getJumpUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            startActivity(intent);

                            // The "to_app" event is sent only after startActivity returns without
                            // throwing.
                            ClickEventController.sendTravelGuideRecommendEvent(
                					CatPanel.this, VoiceGuideApplication.getInstance()
                							.getmVoiceArchive()
                							.getName(), "to_app", item.getTitle(), VoiceGuideApplication
							.getInstance().getmVoiceArchive().getId(), item.getJumpUrl(), 
							trigger.clone());
                            
                        }catch(Exception ex){
                            toWeb(item);
                        }
					}else{
						toWeb(item);
					}
				}
            	
			});
        }
    }

	/**
	 * Prefers the item's H5 URL; otherwise it uses the URL nested inside the jump URL. When both
	 * are empty, no screen opens, but the "to_h5" event is still sent with a null URL.
	 */
	private void toWeb(RecommendRoadbookModelItem item) {
		String jumpUrl = null;
		if(TextUtils.isEmpty(item.getH5Url())){
		    if(!TextUtils.isEmpty(item.getJumpUrl())){
		    	// parseUrl returns null when the jump URL lacks the nested parameter, and that
		    	// null is what the web view receives.
		    	jumpUrl = parseUrl(Uri.parse(item.getJumpUrl()));
		        WebViewActivity.open(
		            CatPanel.this,
		                    jumpUrl,
		                    "", "", "", trigger.clone());
		    }
		}else{
			jumpUrl = item.getH5Url();
		    WebViewActivity.open(
		                    CatPanel.this,
		                    item.getH5Url(),
		                    "", "", "", trigger.clone());
		}
		
		ClickEventController.sendTravelGuideRecommendEvent(
				CatPanel.this, VoiceGuideApplication.getInstance()
						.getmVoiceArchive()
						.getName(), "to_h5", item.getTitle(), VoiceGuideApplication
				.getInstance().getmVoiceArchive().getId(), jumpUrl, 
				trigger.clone());
	}
    
    private String parseUrl(final Uri uri) {
        String url = null;

        String shareJump = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(shareJump)) {

            Uri shareJumpUri = Uri.parse(shareJump);
            url = shareJumpUri.getQueryParameter("url");
        }
        return url;
    }

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取软盘的状态，如果显示则隐藏
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// back and travelguideInfo are matched by reference; the comment and search views are
		// matched by id because no fields are kept for the comment view.
		if (v == back) {
			finish();
		} else if (v == travelguideInfo) {
			// The fifth argument is share text built from the package name, passed to the web
			// screen along with the guide URL.
			WebViewActivity
					.open(
							CatPanel.this,
							VoiceGuideApplication.getInstance()
									.getmVoiceArchive()
									.getUrl_travelguide(),
							"",
							"",
							"我在@旅行翻译官 学习了" + VoiceGuideApplication.getInstance()
									.getmVoiceArchive()
									.getName() + "语音包，里面的攻略信息也很赞。分享给你们：",trigger);
		}else if(v.getId() == R.id.comment_tv){
			CommentsActivity.open(this, VoiceGuideApplication.getInstance()
					.getmVoiceArchive().getId(), VoiceGuideApplication
					.getInstance().getmVoiceArchive().getCover_big(), 0, trigger);
		}else if(v.getId() == R.id.top_search_btn){
			SearchActivity.open(this, VoiceGuideApplication.getInstance()
					.getmVoiceArchive().getId(), VoiceGuideApplication
					.getInstance().getmVoiceArchive().getCover_big(), trigger);
		}
	}

	/**
	 * The catname string array must list names in the same order as these drawables and have no
	 * more entries than they do, because loadIconBitmap indexes catIndex with positions from
	 * catName.
	 */
	private void initCatIcon() {
		catName = getResources().getStringArray(R.array.catname);
		catIndex = new int[] { R.drawable.cat_icon_biyou,
				R.drawable.cat_icon_canyin, R.drawable.cat_icon_gongju,
				R.drawable.cat_icon_goutong, R.drawable.cat_icon_jichang,
				R.drawable.cat_icon_jiankang, R.drawable.cat_icon_jiaotong,
				R.drawable.cat_icon_jinjishijian, R.drawable.cat_icon_youlan,
				R.drawable.cat_icon_meishi, R.drawable.cat_icon_qianshui,
				R.drawable.cat_icon_shengqi, R.drawable.cat_icon_teshe,
				R.drawable.cat_icon_wenhou, R.drawable.cat_icon_yinhang,
				R.drawable.cat_icon_yule, R.drawable.cat_icon_zhusu,
				R.drawable.cat_icon_gouwu };
	}

	/**
	 * Adds a favourites cell at position 0, so cell p shows list item p - 1 and the count is one
	 * more than the list size; for example, 5 categories give 6 cells.
	 */
	private class CatGridAdapter<E extends Category> extends
			NewAbstractListAdapter<E> {

		private ItemOnTouchListener itemTouchListener = new ItemOnTouchListener();

		public CatGridAdapter(Context context, LinkedList<E> list) {
			super(context, list);
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.official_cat_grid_item, parent, false);
				// The touch listener is attached only when a view is inflated; recycled views keep
				// it.
				convertView.setOnTouchListener(itemTouchListener);
			}
			if (position == 0) {
				// The tag is reset on every bind because views are recycled; ItemOnTouchListener
				// reads the category from slot 1, which is null for the favourites cell.
				convertView.setTag(new Object[] { Integer.valueOf(position),
						null });
				ImageView iconImg = (ImageView) convertView
						.findViewById(R.id.official_cat_grid_item_icon);
				iconImg.setImageResource(R.drawable.cat_fav);
				TextView text = (TextView) convertView
						.findViewById(R.id.official_cat_grid_item_text);
				text.setText(getString(R.string.fav));
			} else {
				Category catObj = list.get(position - 1);
				convertView.setTag(new Object[] { Integer.valueOf(position),
						catObj });
				updateCatGridItemView(convertView, catObj);
			}
			return convertView;
		}
	}

	/**
	 * Binds recommendDatas to the recommendation grid; the item id is just the position.
	 */
	private class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommendDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate(CatPanel.this, R.layout.recommend_roadbook_item, null);
            }
            
            TextView title = (TextView) convertView.findViewById(R.id.title);
            WebImageView recommendImage = (WebImageView) convertView.findViewById(R.id.recommendImage);
    		
            ImageView cornerIcon = (ImageView) convertView.findViewById(R.id.cornerIcon);
            
            RecommendRoadbookModelItem item = (RecommendRoadbookModelItem) getItem(position);
            // Rounds the corners of the recommendation image before its URL is set.
            recommendImage.setRadius(3);
            recommendImage.setImageUrl(item.getImageUrl());
            
            String titleText = item.getTitle();
            title.setText(titleText);
            
            // The corner badge is chosen from the title text; the food keyword is checked first,
            // so a title with both keywords gets the food badge. The badge drawable is decoded
            // again on every bind.
            if(titleText.contains("美食")){
                cornerIcon.setVisibility(View.VISIBLE);
                cornerIcon.setImageBitmap(ImageUtils.getRoundCornerBitmap(
								BitmapFactory.decodeResource(
										CatPanel.this.getResources(),
										R.drawable.food_corner_icon),
								DPIUtil.dip2px(5), 0, 0, 0));
            }else if(titleText.contains("景点")){
                cornerIcon.setVisibility(View.VISIBLE);
                cornerIcon.setImageBitmap(ImageUtils.getRoundCornerBitmap(
								BitmapFactory.decodeResource(
										CatPanel.this.getResources(),
										R.drawable.view_corner_icon),
								DPIUtil.dip2px(5), 0, 0, 0));
            }else{
                cornerIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
	    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so no cell is bound again while the cached bitmaps are
		// recycled.
		cleanUpBitmap();
	}

	/**
	 * Recycles each cached bitmap not already recycled, then empties both maps so no recycled
	 * bitmap can be returned from the cache.
	 */
	public void cleanUpBitmap() {
		Iterator<Map.Entry<String, Bitmap>> iter = selBitmapManager.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if (!entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		selBitmapManager.clear();

		iter = bitmapManager.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if (entry.getValue() != null && !entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		bitmapManager.clear();
	}

	/**
	 * Returns the cached icon or builds one. First it tries the HD icon file in the package's
	 * image folder. If there is no file, it picks the built-in drawable whose catname entry
	 * appears in the category name, and the default icon if none matches. The result is cached
	 * under the category id.
	 */
	private Bitmap loadIconBitmap(Category catObj) {
		Bitmap iconBitmap = bitmapManager.get(catObj.getId());
		if (iconBitmap == null) {
			// The image folder is a fixed absolute path made of the package id plus the images
			// suffix.
			String imagePath = "/sdcard/mfo/voiceguide/pkg/"
					+ VoiceGuideApplication.getInstance()
							.getmVoiceArchive().getId()
					+ ARCHIVE_IMAGE_FOLDER;

			byte[] iconRawData = null;
			File descIconFile = new File(imagePath, catObj.getIconHdName());
			try {
				if (descIconFile.exists()) {
					iconRawData = FileHandler.readRawDataFromFile(descIconFile);
				}

				if (iconRawData != null) {
					iconBitmap = ImageHelper.bytesToBitmap(iconRawData);
					bitmapManager.put(catObj.getId(), iconBitmap);
				} else {
					// 没有图标文件时按分类名匹配内置图标
					for (int i = 0; i < catName.length; i++) {
						if (catObj.getName().contains(catName[i])) {
							iconBitmap = BitmapFactory.decodeResource(
									getResources(), catIndex[i]);

						}
					}
					if (iconBitmap == null) {
						iconBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.cat_icon_teshe);
					}
					bitmapManager.put(catObj.getId(), iconBitmap);
				}
			} catch (Exception e) {
				// On any exception, nothing is cached, so the load is tried again the next time
				// the cell is bound.
				iconBitmap = null;
			}
		}
		return iconBitmap;
	}

	/**
	 * Categories marked userOld carry their selected icon as bytes; otherwise the HD selected-icon
	 * file is read, and if it is absent, the normal-resolution selected-icon file. A failed read
	 * returns null and caches nothing.
	 */
	private Bitmap loadSelIconBitmap(Category catObj) {
		Bitmap selIconBitmap = selBitmapManager.get(catObj.getId());
		if (selIconBitmap == null) {
			if (catObj.isUserOld()) {
				byte[] selIconRawData = ((catObj).getSelIcon());

				if (selIconRawData != null) {
					selIconBitmap = ImageHelper.bytesToBitmap(selIconRawData);
					selBitmapManager.put(catObj.getId(), selIconBitmap);
				}
			} else {
				Bitmap iconBitmap = bitmapManager.get(catObj.getId());
				String imagePath = "/sdcard/mfo/voiceguide/pkg/"
						+ VoiceGuideApplication.getInstance()
								.getmVoiceArchive().getId()
						+ ARCHIVE_IMAGE_FOLDER;
				byte[] selIconRawData = null;
				File selIconFile = new File(imagePath,
						catObj.getSelIconHdName());
				try {
					if (selIconFile.exists()) {
						selIconRawData = FileHandler
								.readRawDataFromFile(selIconFile);
					} else {
						selIconFile = new File(imagePath,
								catObj.getSelIconName());
						selIconRawData = FileHandler
								.readRawDataFromFile(selIconFile);
					}

					if (selIconRawData != null) {
						selIconBitmap = ImageHelper
								.bytesToBitmap(selIconRawData);
						selBitmapManager.put(catObj.getId(),
								selIconBitmap);
					}
				} catch (Exception e) {
					selIconBitmap = null;
				}
			}
		}
		return selIconBitmap;
	}

	/**
	 * The icon is set only when a bitmap was obtained; the name is always set.
	 */
	private void updateCatGridItemView(View convertView, Category catObj) {
		Bitmap iconBitmap = loadIconBitmap(catObj);
		if (iconBitmap != null) {
			ImageView iconImg = (ImageView) convertView
					.findViewById(R.id.official_cat_grid_item_icon);
			iconImg.setImageBitmap(iconBitmap);
		}

		TextView text = (TextView) convertView
				.findViewById(R.id.official_cat_grid_item_text);
		text.setText(catObj.getName());
	}

	/**
	 * Gives press feedback and opens a category. Returning true on ACTION_DOWN keeps the following
	 * events coming to this view. Lifting the finger opens VoicePanel with the cell's category
	 * (null for the favourites cell), whatever movement came in between.
	 */
	private class ItemOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Object[] data = (Object[]) v.getTag();
			Category itemData = (Category) data[1];
			boolean handled = false;
			ImageView iconImg = (ImageView) v
					.findViewById(R.id.official_cat_grid_item_icon);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The ImageView alpha is on a 0 to 255 scale, so 140 dims the icon to about 55%.
				iconImg.setAlpha(140);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				iconImg.setAlpha(255);
				VoicePanel.open(CatPanel.this,
						VoiceGuideApplication.getInstance()
								.getmVoiceArchive()
								.getId(), itemData,
						VoiceGuideApplication.getInstance()
								.getmVoiceArchive()
								.getCover_big(), trigger);
				handled = true;
				break;
			case MotionEvent.ACTION_MOVE:

				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture only restores the icon and then falls through to the default
				// case without opening anything.
				iconImg.setAlpha(255);
			default:
				break;
			}
			return handled;
		}
	}
}
