/*
 * Drives the home tab: cached JSON is rendered first, then three network requests run in sequence
 * (banner, channels, recommended courses), each started from the previous request's onFinish
 * callback. Each response's list string is written into the first record of caches through
 * CacheService, or into a new record when none was loaded, so the next start can render it without
 * waiting. The strings field marks that banners were already shown from the cache, which keeps the
 * banner request from adding a second set of images to the carousel. Tab clicks switch between the
 * course list, the resource grid and the article list, and fetch resources or articles only while
 * their list is empty.
 */
package com.zalbetra.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.appsdk.advancedimageview.AdvancedImageCarousel;
import com.appsdk.advancedimageview.listener.AdvancedImageCarouselSwitchListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.adapter.ArticleAdapter;
import com.zalbetra.adapter.ChannelCatalogAdapter;
import com.zalbetra.adapter.RecommendedCourseAdapter;
import com.zalbetra.adapter.RecommendedResourcesAdapter;
import com.zalbetra.bean.Article;
import com.zalbetra.bean.BannerImg;
import com.zalbetra.bean.Cache;
import com.zalbetra.bean.Column;
import com.zalbetra.bean.Course;
import com.zalbetra.bean.Information;
import com.zalbetra.bean.Resource;
import com.zalbetra.service.CacheService;
import com.zalbetra.ui.MyGridView;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.resources.ResourcesStoreList;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home tab showing a banner carousel, up to eight channel entries and three switchable lists
 * (recommended courses, recommended resources, news articles). Banner, channels and courses are
 * drawn from the local cache first; channels and courses are then refreshed from the network, and
 * the banner's new list is cached for the next start.
 */
public class HomePageFragment extends Fragment {
	@ViewInject(R.id.mCampaigndetailImageCarousel)
	private AdvancedImageCarousel mImageCarousel;
	@ViewInject(R.id.zx_zhongxin)
	private TextView zx_zhongxin;
	@ViewInject(R.id.zx_lin)
	private LinearLayout zx_lin;
	private List<View> dots;
	private ViewPager viewPager;
	/**
	 * Screen width in pixels, read in onCreateView and passed to the course and resource adapters.
	 */
	private int width;
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private boolean isScroll = true;
	@ViewInject(R.id.gridView)
	private MyGridView gridView;
	@ViewInject(R.id.myListView)
	private MyListView myListView;
	@ViewInject(R.id.kc_lin)
	private LinearLayout kc_lin;
	@ViewInject(R.id.show_more)
	private TextView show_more;
	@ViewInject(R.id.tj_gridView)
	private MyGridView tj_gridView;
	@ViewInject(R.id.tj_kecheng)
	private TextView tj_kecheng;
	@ViewInject(R.id.tj_ziyuan)
	private TextView tj_ziyuan;
	@ViewInject(R.id.title)
	private TextView bannertitle;
	/**
	 * Image paths of banners parsed from the cache; non-null means the carousel was already filled
	 * at start, so getBanner leaves it alone.
	 */
	private String[] strings;
	/**
	 * Receives an empty message when the home_top view is clicked; it is supplied from outside
	 * through setHandler.
	 */
	private Handler handler;
	@ViewInject(R.id.zixun_listView)
	private MyListView zixun_listView;
	@ViewInject(R.id.top_name)
	private TextView top_name;
	/**
	 * Created in onCreateView, so loadTheCached and every request callback depend on onCreateView
	 * having run first.
	 */
	private CacheService cacheService;
	private List<BannerImg> bannerImgs = new ArrayList<BannerImg>();
	private List<Column> columns = new ArrayList<Column>();
	/**
	 * Filled by loadTheCached; only the element at index 0 is read or updated, and the request
	 * callbacks append one record when the list is empty.
	 */
	public List<Cache> caches = new ArrayList<Cache>();
	/**
	 * Recommended courses, trimmed to at most six after each parse.
	 */
	private List<Course> couresList = new ArrayList<Course>();
	/**
	 * Not cached; filled only when the resource tab is opened.
	 */
	private List<Resource> resources = new ArrayList<Resource>();
	private List<Information> informationCatalogs = new ArrayList<Information>();
	private List<Article> articles= new ArrayList<Article>();
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_page_fragment, container,
				false);
		// Binds the @ViewInject fields and the @OnClick handler to views inside v; every field
		// access below needs this to have run.
		ViewUtils.inject(this, v);
		// The same placeholder drawable is used as the default, loading and error image.
		mImageCarousel.setDefaultImage(R.drawable.default_thumbnail_banner);
		mImageCarousel.setLoadingImage(R.drawable.default_thumbnail_banner);
		mImageCarousel.setErrorImage(R.drawable.default_thumbnail_banner);
		mImageCarousel.setAspectRatio(1.78f);
		mImageCarousel.setDotFocus(R.drawable.dot_focused);
		mImageCarousel.setDotNormal(R.drawable.dot_normal);
		mImageCarousel.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageCarousel.setIntervalTime(3000);
		mImageCarousel.setDotViewMargin(0, 0, Util.dip2px(getActivity(), 20.0f),
				Util.dip2px(getActivity(), 40.0f));
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		cacheService = new CacheService(getActivity());
		// Stays hidden until a course or resource list with more than six entries is loaded.
		show_more.setVisibility(View.GONE);
		// Renders cached data at once, then starts the network chain through getBanner.
		loadTheCached();
		return v;
	}

	
	
	@Override
	public void onResume() {
		
		SharedPreferences sp = getActivity().getSharedPreferences("peizhi", Context.MODE_PRIVATE);//peizhi配置文件
		String yuminghua = sp.getString("name", null);
		// A missing or empty name leaves the title text from the layout.
		if(!TextUtils.isEmpty(yuminghua)){
			top_name.setText(yuminghua);
		}
		
		super.onResume();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;

	}

	@OnClick({ R.id.home_top, R.id.tj_kecheng, R.id.tj_ziyuan,
			R.id.zx_zhongxin, R.id.show_more })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.home_top:
			// The empty Message only signals the click; if no handler was set, the
			// NullPointerException is caught and the click does nothing.
			try {
				Message msg = new Message();
				handler.sendMessage(msg);
			} catch (Exception e) {

			}

			break;
		// Course tab: shows myListView, hides the other two lists and restyles the three tab
		// labels so the course tab looks selected.
		case R.id.tj_kecheng:
			show_more.setVisibility(View.GONE);
			tj_gridView.setVisibility(View.GONE);
			zixun_listView.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
			tj_kecheng.setBackgroundColor(getResources().getColor(
					R.color.app_background));
			tj_kecheng.setTextColor(getResources().getColor(R.color.bg));
			kc_lin.setBackgroundResource(R.drawable.home_page_biankuang1);
			tj_ziyuan.setTextColor(getResources().getColor(
					R.color.app_background));
			tj_ziyuan.setBackgroundResource(R.color.bg);
			zx_zhongxin.setBackgroundColor(getResources()
					.getColor(R.color.bg));
			zx_zhongxin.setTextColor(getResources().getColor(
					R.color.app_background));
			zx_lin.setBackgroundResource(R.drawable.home_page_biankuang2);
			// Courses already loaded are not fetched again; an empty list triggers a fresh
			// request.
			if(couresList != null && couresList.size()>0){
				if (couresList.size() > 6) {
					show_more.setVisibility(View.VISIBLE);
				}
			}else{
				getTJKeCheng(); 
			}
			break;
		// Resource tab: shows the grid and marks its label selected; the other two labels get the
		// unselected colours.
		case R.id.tj_ziyuan:
			tj_gridView.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
			zixun_listView.setVisibility(View.GONE);
			tj_kecheng.setBackgroundColor(getResources().getColor(R.color.bg));
			tj_kecheng.setTextColor(getResources().getColor(
					R.color.app_background));
			kc_lin.setBackgroundResource(R.drawable.home_page_biankuang2);
			tj_ziyuan.setTextColor(getResources().getColor(R.color.bg));
			tj_ziyuan.setBackgroundResource(R.color.app_background);
			zx_zhongxin.setBackgroundColor(getResources().getColor(R.color.bg));
			zx_zhongxin.setTextColor(getResources().getColor(
					R.color.app_background));
			zx_lin.setBackgroundResource(R.drawable.home_page_biankuang2);
			// Resources are fetched only on the first visit, or again while the list is still
			// empty.
			if(resources != null && resources.size()>0){
				if (resources.size() > 6) {
					show_more.setVisibility(View.VISIBLE);
				}
			}else{
				getResource();
			}
			
			break;
		// Article tab: shows zixun_listView and hides show_more, since articles have no "more"
		// page here.
		case R.id.zx_zhongxin:
			show_more.setVisibility(View.GONE);
			tj_gridView.setVisibility(View.GONE);
			myListView.setVisibility(View.GONE);
			zixun_listView.setVisibility(View.VISIBLE);
			tj_kecheng.setBackgroundColor(getResources().getColor(
					R.color.bg));
			tj_kecheng.setTextColor(getResources().getColor(
					R.color.app_background));
			kc_lin.setBackgroundResource(R.drawable.home_page_biankuang2);
			tj_ziyuan.setTextColor(getResources().getColor(
					R.color.app_background));
			tj_ziyuan.setBackgroundResource(R.color.bg);
			zx_zhongxin.setBackgroundColor(getResources().getColor(
					R.color.app_background));
			zx_zhongxin.setTextColor(getResources().getColor(R.color.bg));
			zx_lin.setBackgroundResource(R.drawable.home_page_biankuang1);
			// Articles load in two steps: the catalog list first, then the first catalog's
			// articles.
			if(articles == null || articles.size() <= 0){
				try {
					getInformationCatalogList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.show_more:
			// Opens ResourcesStoreList whichever tab made show_more visible.
			Util.ToIntent(getActivity(), ResourcesStoreList.class);
			break;
		}
	}

	/**
	 * 通道信息
	 */
	public void getChannelCatalog() {
		// Called from the banner request's onFinish; its own onFinish starts getTJKeCheng, so
		// courses load after channels.
		Util.asynTask(getActivity(), Web.getChannelCatalog, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if (!Util.isNull(map)) {
					if (!Util.isNull(map.get("list"))) {
						// Same cache rule as the banner: the raw list goes into the tongdao field
						// of the first record, or into a new record when none exists.
						if(caches!= null && caches.size()>0){
							Cache cache = caches.get(0);
							cache.setTongdao(map.get("list"));
							cacheService.updateCache(cache);
						}else{
							Cache cache = new Cache();
							cache.setTongdao(map.get("list"));
							cacheService.addCache(cache);
							caches.add(cache);
						}
						columns = JSONArray.parseArray(map.get("list"),
								Column.class);
						List<Column>  lists= new ArrayList<Column>();
						// Keeps only the first eight channels: a list of 11 leaves indices 0 to 7,
						// and 8 or fewer stay as they are.
						if(columns.size()>8){
							for(int i =0;i<8;i++){
								lists.add(columns.get(i));
							}
							columns = lists;
						}
						gridView.setAdapter(new ChannelCatalogAdapter(
								getActivity(), columns));
					}
				}
				
			}
			
			@Override
			public void onFinish() {
				 getTJKeCheng();
				
			}
			
			@Override
			public void error(Throwable e) {
				
				
			}
		});
		
	}

	/**
	 * 获取Banner
	 */
	public void getBanner() {
		// First request of the network chain; its onFinish begins the channel request.
		Util.asynTask(getActivity(), Web.getIndexBanner, new MyIAsynTask() {
					@Override
					public void onFinish() {
						getChannelCatalog();
					}
					
					@Override
					public void error(Throwable e) {
						
						e.printStackTrace();
					}
					
					@Override
					public void updateUI(Map<String, String> map) {
						if (!Util.isNull(map)) {
							if (!Util.isNull(map.get("list"))) {
								// The first loaded record holds every section, and this overwrites
								// only its banner field. When no record was loaded, a new one is
								// added and becomes that first record for the other sections.
								if(caches!= null && caches.size()>0){
									Cache cache = caches.get(0);
									cache.setBanner(map.get("list"));
									cacheService.updateCache(cache);
								}else{
									Cache cache = new Cache();
									cache.setBanner(map.get("list"));
									cacheService.addCache(cache);
									caches.add(cache);
								}
								// Banners already shown from the cache stay; the new list is shown from
								// the cache on the next start.
								if (strings == null) {
									bannerImgs = JSONArray.parseArray(map.get("list"),
											BannerImg.class);
									initMain();
								}
							}
						}
					}
				});
	}

	/**
	 * Shows the title of banner i; an index outside bannerImgs is caught and leaves the previous
	 * title.
	 */
	private void setCarouselBottomViewContent(int i) {
		try {
			String title = bannerImgs.get(i).getTitle();
			bannertitle.setText(title);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void initMain() {
		// Each banner's image path is appended to Web.IMG_URL to form the URL the carousel loads;
		// images are only added here, which is why getBanner skips this call once the cache has
		// filled the carousel.
		for (int i = 0; i < bannerImgs.size(); i++) {
			String address = Web.IMG_URL + bannerImgs.get(i).getImage();
			mImageCarousel.addCarouselViewByUrl(address);

		}

		mImageCarousel
				.setOnCarouselSwitchListener(new AdvancedImageCarouselSwitchListener() {

					@Override
					public void onImageSwitch(int position) {
						setCarouselBottomViewContent(position);
					}
				});
		mImageCarousel.refreshLayout();
		mImageCarousel.setVisibility(View.VISIBLE);

		// Sets the title for the image shown now, so it matches before the first switch.
		setCarouselBottomViewContent(mImageCarousel.getPosition());
	}

	public void loadTheCached() {
		try {
			caches = cacheService.getAllCaches();
			if (caches != null && caches.size() > 0) {
				if (!TextUtils.isEmpty(caches.get(0).getBanner())) {
					try {
						// strings is assigned only after parsing succeeds; a parse failure leaves
						// it null, so getBanner will still fill the carousel.
						bannerImgs = JSONArray.parseArray(caches.get(0)
								.getBanner(), BannerImg.class);
						strings = new String[bannerImgs.size()];
						for (int i = 0; i < bannerImgs.size(); i++) {
							strings[i] = bannerImgs.get(i).getImage();
						}
						initMain();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Cached channels get the same eight-entry cap as fresh ones.
				if (!TextUtils.isEmpty(caches.get(0).getTongdao())) {
					columns = JSONArray.parseArray(caches.get(0)
							.getTongdao(), Column.class);
					List<Column>  lists= new ArrayList<Column>();
					if(columns.size()>8){
						for(int i =0;i<8;i++){
							lists.add(columns.get(i));
						}
						columns = lists;
					}
					gridView.setAdapter(new ChannelCatalogAdapter(
							getActivity(), columns));
				}
				// With 9 cached courses, show_more becomes visible and the first six are kept;
				// with 6 or fewer, show_more is hidden and all are shown.
				if (!TextUtils.isEmpty(caches.get(0).getTuijiankc())) {
					couresList = JSONArray.parseArray(caches.get(0)
							.getTuijiankc(), Course.class);
					if(couresList.size()>6){
						List<Course>  lists= new ArrayList<Course>();
						show_more.setVisibility(View.VISIBLE);
						for(int i =0;i<6;i++){
							lists.add(couresList.get(i));
						}
						couresList = lists;
					}else{
						show_more.setVisibility(View.GONE);
					}
					myListView.setAdapter(new RecommendedCourseAdapter(
							getActivity(), couresList,width));
				}
				
			}
			
			// Runs whether or not a cache existed; an exception while parsing cached channels or
			// courses jumps to the catch and skips this call, so no network refresh starts.
			getBanner();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}
	//推荐课程
	public void getTJKeCheng() {
		// Reached both at the end of the startup chain and from the course tab while no courses
		// are loaded.
		Util.asynTask(getActivity(), Web.tj_kecheng, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(!Util.isNull(map)){
					if(!Util.isNull(map.get("list"))){
						// The new course list replaces the tuijiankc field of the first cache
						// record, so the next start shows it before any request.
						if(caches!= null && caches.size()>0){
							Cache cache = caches.get(0);
							cache.setTuijiankc(map.get("list"));
							cacheService.updateCache(cache);
						}else{
							Cache cache = new Cache();
							cache.setTuijiankc(map.get("list"));
							cacheService.addCache(cache);
							caches.add(cache);
						}
						couresList = JSONArray.parseArray(map
								.get("list"), Course.class);
						// Same six-item cap and show_more rule as for cached courses.
						if(couresList.size()>6){
							List<Course>  lists= new ArrayList<Course>();
							show_more.setVisibility(View.VISIBLE);
							for(int i =0;i<6;i++){
								lists.add(couresList.get(i));
							}
							couresList = lists;
						}else{
							show_more.setVisibility(View.GONE);
						}
						myListView.setAdapter(new RecommendedCourseAdapter(
								getActivity(), couresList,width));
					}
					
				}else{
					// Only a null response map shows this toast; a map without a list leaves the
					// current courses as they are.
					Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
				
			}
			
			@Override
			public void onFinish() {
				
				
			}
			
			@Override
			public void error(Throwable e) {
				
				
			}
		});
	}

	// 推荐资源
	public void getResource() {
		Util.asynTask(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd", Web.resource_store,
				new MyIAsynTask() {
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void error(Throwable e) {
						
						
					}
					
					@Override
					public void updateUI(Map<String, String> map) {
						// The parsed resources are never written to the cache, so each new
						// fragment fetches them again when the tab is first opened.
						if(!Util.isNull(map)){
							if(!Util.isNull(map.get("list"))){
								resources = JSONArray.parseArray(map
										.get("list"), Resource.class);
								// Keeps the first six resources and shows show_more when there are
								// more; otherwise show_more is hidden.
								if(resources.size()>6){
									List<Resource>  lists= new ArrayList<Resource>();
									show_more.setVisibility(View.VISIBLE);
									for(int i =0;i<6;i++){
										lists.add(resources.get(i));
									}
									resources = lists;
								}else{
									show_more.setVisibility(View.GONE);
								}
								tj_gridView.setAdapter(new RecommendedResourcesAdapter(
									getActivity(), resources,width));
							}
						}else{
							Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						}
						
					}
				});
	}
	
	
	/**
	 * 获取资讯中心栏目
	 * @throws Exception 
	 */
	public void getInformationCatalogList() throws Exception {
		// Uses SendRequest instead of Util.asynTask; a null map or an empty list reports a network
		// error through Util.errorNet.
		SendRequest.getInformationCatalogList(getActivity(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map != null){
					if(!TextUtils.isEmpty(map.get("list"))){
						informationCatalogs= JSONArray.parseArray(map.get("list"), Information.class);
						// The first catalog's id, istable and isreply flags select the article
						// list. An empty catalog list loads no articles.
						if (informationCatalogs.size() > 0) {
							getChannelList(informationCatalogs.get(0).getId(),informationCatalogs.get(0).getIstable(),informationCatalogs.get(0).getIsreply()); 
						}
					}else{
						Util.errorNet(getActivity());
					}
				}else{
					Util.errorNet(getActivity());
				}				
			}
			
			@Override
			public void onFinish() {
				
			}

			@Override
			public void error(Throwable e) {
				
			}
		});
	}
	/**
	 * 获取文章列表
	 * @param cid
	 * @param istable
	 * @param isreply
	 */
	private void getChannelList(String cid, String istable, String isreply) {
		// Shows every article returned for catalog cid, with no six-item cap and no caching.
		SendRequest.getChannelList(getActivity(),cid,istable,isreply, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if(!Util.isNull(map)){
					if(!Util.isNull(map.get("list"))){
						articles = JSONArray.parseArray(map.get("list"), Article.class);
						zixun_listView.setAdapter(new ArticleAdapter(
								getActivity(), articles));
					}
				}else{
					// A map without a list leaves the article list unchanged; only a null map
					// shows this toast.
					Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
				
			}
			
			@Override
			public void onFinish() {
				
				
			}
			
			@Override
			public void error(Throwable e) {
				
				
			}
		});
	}
}
