/*
 * Runs a tab screen with an auto-scrolling banner pager, a row of indicator dots and a grid of
 * broadband service menu entries. On each resume, getInfo reads the cached user, module and config
 * objects and reloads only when the district changed, data is missing or a refresh was asked for.
 * A reload resets the pager and grid to placeholders, then fetches banner ads and menu entries as
 * XML. Menu taps need a binding check and open WebActivity with a token added to the URL. An
 * "activity_flag" intent extra opens one menu item after a delay.
 */
package com.meltara.bbus.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.adapter.MyPagerAdapter;
import com.meltara.bbus.base.BaseTabActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.AdBean;
import com.meltara.bbus.bean.BroadServiceBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Bangding;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Tab3Activity extends BaseTabActivity implements View.OnClickListener{

	public static final String TAG = "Tank_" + Tab3Activity.class.getSimpleName();
	private LoadingView loadingView;
	private View bg_view;
	/**
	 * Used in REQUEST_STR, which expands to "?dataResType=xml&positionCode=wjts_banner_and" and is
	 * appended to the module's AD URL in getBannerAdInfo.
	 */
	public static final String POSITIONCODE = "wjts_banner_and";   // 位置编码
	public static final String DATARESTYPE = "xml";  // 数据返回类型xml
	public static final String REQUEST_STR = "?" + "dataResType="+DATARESTYPE+"&"+"positionCode="+POSITIONCODE;
	/**
	 * Banner jump URLs containing this text open in an external viewer through ACTION_VIEW; all
	 * others open in WebActivity.
	 */
	public static final String FILTER = "target=br"; // 判断跳转类型的过滤字符
	public static final int COLUM_NUM = 3;   // 宽带菜单显示的每行个数
	public static final String CODE_RENEW = "RENEW";   // 宽带续费
	public static final String CODE_BREAKDOWN = "BREAKDOWN";   // 宽带故障申报
	public static final String CODE_QUERY = "QUERY";   // 宽带查询
	/**
	 * Auto-scroll interval of 4000 ms between banner pages.
	 */
	public static final long INTERVAL = 1000L * 4L;
	/**
	 * Delay in ms before onResume acts on "activity_flag", which gives getMenuInfo time to fill
	 * bsList.
	 */
	public static final int DELAYMILLIS = 1500;
	public static final String SUCCESS = "SUCCESS";  // 代表返回状态成功
	public static final String MORE = "more";  // 更多菜单
	private ImageView point1;
	/**
	 * Right margin of point1, read once by addPoint; it is used as dot spacing both for new dots
	 * and for the offset in movePoint.
	 */
	private int distance;
	/**
	 * Where the last indicator animation ended, so the next animation starts from that spot.
	 */
	private float pre_x = 0;
	private AutoScrollViewPager  ad_pager;
	private GridView menu_grid;
	private ImageView refresh;  // 网络刷新
	private AQueryHandler mQuery;
	private ModuleInfoBean moduleInfoBean;
	private AcConfigInfoBean acConfigInfoBean;
	private UserInfoBean userInfoBean;
	private MyAdapter myAdapter;
	private ImageView move_point;
	private LinearLayout point_layout;
	private LinearLayout refreshLayout;
	/**
	 * Empty, so initAdapter starts the grid with no entries until getMenuInfo replaces them.
	 */
	private String[] nameArray = new String[] {};
	private List<AdBean> adList;
	private List<BroadServiceBean> bsList;
	private AQuery aQuery;
	private View view;
	private List<View> viewList;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * District code recorded when a fetch starts; getInfo compares it with the user's current
	 * district to decide whether to reload.
	 */
	private String lastFieldCode = "DEF";
	/**
	 * Guards addPoint so point1's margin is read only on the first added dot.
	 */
	private boolean shouldGetDistance = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab3);
		init();
	}

	/**
	 * Binds views and starts the pager cycling; each page change moves the indicator to the new
	 * page.
	 */
	private void init() {
		mQuery = new AQueryHandler(this);
		point_layout = (LinearLayout) findViewById(R.id.point_layout);
		move_point = (ImageView) findViewById(R.id.move_point);
		point1 = (ImageView) findViewById(R.id.point1);
		ad_pager = (AutoScrollViewPager) findViewById(R.id.ad_pager);
		menu_grid = (GridView) findViewById(R.id.menu_grid);
		refresh = (ImageView) findViewById(R.id.refresh);
		refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
		bg_view = findViewById(R.id.bg_view);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		refresh.setOnClickListener(this);
		ad_pager.startAutoScroll();
		ad_pager.setInterval(INTERVAL);
		ad_pager.setCycle(true);
		ad_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				movePoint(position);
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				 
			}			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
	}

	/**
	 * Resets both lists to placeholders before a fetch. The pager gets one page, which shows the
	 * error image when there is no network, and the grid gets one entry per nameArray item.
	 */
	private void initAdapter() {
		viewList = new ArrayList<View>();
		view = LayoutInflater.from(this).inflate(R.layout.adpager_item_layout, null);
		if (!NetManager.isNetConnected(this)) {
			((ImageView)view.findViewById(R.id.ad_item)).setImageResource(R.drawable.error_pager_img);
		}
		viewList.add(view);
		// Only the placeholder page exists here, so the dots are hidden.
		if (viewList != null && viewList.size() == 1) {
			move_point.setVisibility(View.INVISIBLE);
			point1.setVisibility(View.INVISIBLE);
		} else {
			move_point.setVisibility(View.VISIBLE);
			point1.setVisibility(View.VISIBLE);
		}
		myPagerAdapter = new MyPagerAdapter(viewList);
		ad_pager.setAdapter(myPagerAdapter);
		// 宽带菜单列表
		bsList = new ArrayList<BroadServiceBean>();
		for (int i = 0; i < nameArray.length; i++) {
			BroadServiceBean bsBean = new BroadServiceBean();
			bsBean.setActName(nameArray[i]);
			bsList.add(bsBean);

		}
		myAdapter = new MyAdapter(this, bsList);
		menu_grid.setAdapter(myAdapter);
	}

	/**
	 * Does nothing when adList is null or empty. Otherwise it builds one page per ad, loading its
	 * image with the error drawable as fallback, and adds one dot per ad after the first, because
	 * point1 stands for page 0. For example, 3 ads give 3 pages and 2 new dots.
	 */
	private void changeAdpaterData() {
		
		if (adList != null && !adList.isEmpty()) {
			viewList.clear();
			viewList = new ArrayList<View>();
			for (int i = 0; i < adList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.adpager_item_layout, null);
				aQuery = new AQuery(view);
				final String jumpUrl = adList.get(i).getJumpUrl();
				final String name = adList.get(i).getName();
				aQuery.id(R.id.ad_item)
				.image(adList.get(i).getImgUrl(), false, true, 0, R.drawable.error_pager_img)
				.clicked(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Passes the tapped view to MobileUtil.setEnable before any other
						// handling, the same call made in the other click handlers.
						MobileUtil.setEnable(v);
						MobclickAgent.onEvent(Tab3Activity.this, "BannerAd");
						if (!TextUtils.isEmpty(jumpUrl)) {
							if (jumpUrl.contains(FILTER)) {
								String str = jumpUrl;
								if (!jumpUrl.startsWith("http://") && !jumpUrl.startsWith("https://")) {
									str = "http://"  + str;
								}
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
							} else {
								// Unlike startWebActivity, this path passes newOpen false and does
								// not add the token to the URL.
								Intent intent = new Intent(Tab3Activity.this, WebActivity.class);
								intent.putExtra("actionbar_title", name);
								intent.putExtra("newOpen", false);
								intent.putExtra("web_url", jumpUrl);
								startActivity(intent);
							}
							
						}
					}
				});
				viewList.add(view);
				if (i > 0) {
					addPoint();
				}
			}
			// Drops the pager's current child views before setData hands the new page list to the
			// adapter.
			ad_pager.removeAllViews();
			if (viewList != null && viewList.size() == 1) {
				move_point.setVisibility(View.INVISIBLE);
				point1.setVisibility(View.INVISIBLE);
			} else {
				move_point.setVisibility(View.VISIBLE);
				point1.setVisibility(View.VISIBLE);
			}
			myPagerAdapter.setData(viewList);
		}
	}
	
    /**
     * Appends one dot to point_layout with the same right margin as point1, so every dot is evenly
     * spaced.
     */
    private void addPoint() {
    	if (shouldGetDistance) {
			distance = ((LinearLayout.LayoutParams)point1.getLayoutParams()).rightMargin;
			shouldGetDistance = false;
		}
    	ImageView point = new ImageView(this);
    	point.setScaleType(ImageView.ScaleType.CENTER);
    	point.setImageResource(R.drawable.ad_point_icon);
    	point_layout.addView(point);
    	// The cast works because LinearLayout assigns layout params during addView; reading them
    	// before addPoint adds the view would give null.
    	android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)point.getLayoutParams();
		layoutParams.rightMargin = distance;
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		point.setLayoutParams(layoutParams);
    }
    
    /**
     * Target x is (distance + point1 width) * pos. For example, a margin of 10, a width of 20 and
     * pos 2 give 60. fillAfter keeps the dot at 60, and pre_x makes the next animation start from
     * there.
     */
    private void movePoint(int pos) {
        float cur_x = (distance + point1.getMeasuredWidth()) * pos;
        TranslateAnimation translateAnimation = new TranslateAnimation(pre_x, cur_x, 0f, 0f);
        translateAnimation.setDuration (150);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        move_point.startAnimation(translateAnimation);
        pre_x = cur_x;
    }
    
	/**
	 * The loading view is shown first, but a request is sent only when moduleInfoBean is present.
	 */
	private void getBannerAdInfo() {
		loadingView.setVisible(true, bg_view);
		if (moduleInfoBean != null) {
			String url = Config.getModuleURL(moduleInfoBean, "AD") + REQUEST_STR ;
			mQuery.ajax(url, new AjaxCallback<XmlDom>(){
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "getBannerAdMsg-->URL:" + url);
					loadingView.setVisible(false, bg_view);
					// With no parsed response, the placeholder page built by initAdapter shows the
					// error image.
					if (object == null) {
						((ImageView)view.findViewById(R.id.ad_item)).setImageResource(R.drawable.error_pager_img);
						LogManager.log(LogType.E, TAG, "getBannerAdMsg-->object == null");
					} else {
						String msg = object.tag("msg").text();
						if (SUCCESS.equals(msg)) {
							// Each AdMaterialPhone node becomes one AdBean; adList is replaced
							// only on a SUCCESS response, so after a failure it stays as before.
							List<XmlDom> list = object.tag("materials").tags("AdMaterialPhone");
							adList =  new ArrayList<AdBean>();
							for (XmlDom xmlDom : list) {
								AdBean adBean = new AdBean();
								adBean.setImgUrl(xmlDom.tag("imgUrl").text());
								adBean.setJumpUrl(xmlDom.tag("jumpUrl").text());
								adBean.setName(xmlDom.tag("name").text());
								adList.add(adBean);
							}
							changeAdpaterData();
						} else {
							((ImageView)view.findViewById(R.id.ad_item)).setImageResource(R.drawable.error_pager_img);
							LogManager.log(LogType.E, TAG, "getBannerAdMsg-->getBannerAdMsg error");
						}
					}
				}
				@Override
				public void failure(int status, String url) {
					// A network failure only hides the loading view and shows a timeout toast; the
					// placeholder page stays as it is.
					super.failure(status, url);
					loadingView.setVisible(false, bg_view);
					MobileUtil.showToast(Tab3Activity.this, getResources().getString(R.string.toast_net_timeout));
				}
			});
		}
	}

	/**
	 * Needs both userInfoBean and acConfigInfoBean; without either, it shows the refresh layout
	 * instead. An empty district code is sent as "DEF".
	 */
	private void getMenuInfo() {
		if (userInfoBean != null && acConfigInfoBean != null) {
			URLParam mParam = new URLParam(this, Config.getConfigUrl(acConfigInfoBean, "BroadService"), "getBroadInfos");
			mParam.put("district", TextUtils.isEmpty(userInfoBean.getDistrictCode())? "DEF" : userInfoBean.getDistrictCode());
			loadingView.setVisible(true, bg_view);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "getMenuInfo-->URL:" + url);
					loadingView.setVisible(false, bg_view);
					if (object == null) {
						refreshLayout.setVisibility(View.VISIBLE);
						LogManager.log(LogType.E, TAG, "getMenuInfo-->object == null");
					} else {
						// Only the value 1 counts as success; any other value shows the refresh
						// layout.
						int success = NumberUtil.toInt(object.tag("successful").text());
						if (success == 1) {
							refreshLayout.setVisibility(View.GONE);
							List<XmlDom> list = object.tag("configs").tags("actInfo");
							bsList.clear();
							bsList= new ArrayList<BroadServiceBean>();
							for (XmlDom xmlDom : list) {
								BroadServiceBean bsBean = new BroadServiceBean();
								bsBean.setActName(xmlDom.tag("actName").text());
								bsBean.setActCode(xmlDom.tag("actCode").text());
								bsBean.setActDetail(xmlDom.tag("actDetail").text());
								bsBean.setAccessUrl(xmlDom.tag("accessUrl").text());
								bsBean.setBannerImg4Andr(xmlDom.tag("bannerImg4Andr").text());
								bsBean.setPostionId(xmlDom.tag("postionId").text());
								bsList.add(bsBean);
							}
							// Pads the list to the next full row of COLUM_NUM. The first pad is
							// MORE and the rest are blank. For example, 4 entries get 3 - 4 % 3 =
							// 2 pads (MORE and ""). 6 entries get 3 pads, a whole extra row,
							// because 6 % 3 is 0.
							int init_size = bsList.size();
							for (int i = 0; i < COLUM_NUM - init_size % COLUM_NUM; i++) {
								BroadServiceBean bsBean = new BroadServiceBean();
								if (i == 0) {
									bsBean.setActName(MORE);
								} else {
									bsBean.setActName("");
								}
								bsList.add(bsBean);
							}
							myAdapter.setData(bsList);
						} else {
							refreshLayout.setVisibility(View.VISIBLE);
							LogManager.log(LogType.E, TAG, "getMenuInfo-->error");
						}
					}
				}
				@Override
				public void failure(int status, String url) {
					loadingView.setVisible(false, bg_view);
					MobileUtil.showToast(Tab3Activity.this, getResources().getString(R.string.toast_net_timeout));
				}
			});
		} else {
			LogManager.log(LogType.E, TAG, "userInfoBean == null || acConfigInfoBean == null");
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The refresh button checks the network first, then calls getInfo(true) to force a reload even
	 * when the district is unchanged.
	 */
	@Override
	public void onClick(View view) {
		MobileUtil.setEnable(view);
		switch (view.getId()) {
		case R.id.refresh:
			if (!NetManager.isNetConnected(this)) {
				MobileUtil.showToast(Tab3Activity.this, getString(R.string.toast_net));
				return;
			}
			getInfo(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter over BroadServiceBean entries; blank and MORE entries keep their cell but hide
	 * its item layout.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<BroadServiceBean> list;
		public MyAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Empties the previous list object, which is the list getMenuInfo itself cleared, then
		 * points the adapter at the new list and redraws.
		 */
		public void setData(List<BroadServiceBean> list) {
			this.list.clear();
			this.list = list;
			notifyDataSetChanged();
		}
		public MyAdapter(Context context, List<BroadServiceBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given. The text is set from actName, and the detail only when it
		 * is non-empty. The image comes from bannerImg4Andr when present; otherwise a MORE entry
		 * gets the more icon and any other named entry gets the default icon.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (list != null) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.broadservice_item_layout, null);
				}
				if (!TextUtils.isEmpty(list.get(position).getActName()) ) {
					if (MORE.equals(list.get(position).getActName())) {
						((LinearLayout)convertView.findViewById(R.id.menu_item_layout)).setVisibility(View.INVISIBLE);
					} else {
						((LinearLayout)convertView.findViewById(R.id.menu_item_layout)).setVisibility(View.VISIBLE);
						((TextView)convertView.findViewById(R.id.menu_name)).setText(list.get(position).getActName());
					}
					
				} else {
					((LinearLayout)convertView.findViewById(R.id.menu_item_layout)).setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(list.get(position).getActDetail())) {
					((TextView)convertView.findViewById(R.id.menu_detail)).setText(list.get(position).getActDetail());
				}
				if (!TextUtils.isEmpty(list.get(position).getBannerImg4Andr())) {
					aQuery = new AQuery(convertView);
					aQuery.id(R.id.menu_img).image(list.get(position).getBannerImg4Andr(), false, true, 0, R.drawable.menu_default_icon);
				} else if (!TextUtils.isEmpty(list.get(position).getActName())) {
					if (MORE.equals(list.get(position).getActName())) {
						((ImageView)convertView.findViewById(R.id.more_icon)).setImageResource(R.drawable.more_icon);
					} else {
						((ImageView)convertView.findViewById(R.id.menu_img)).setImageResource(R.drawable.menu_default_icon);
						// Only the named cell at position 3 also gets the tm drawable in its
						// more_icon slot.
						if (position == 3) {
							((ImageView)convertView.findViewById(R.id.more_icon)).setImageResource(R.drawable.tm);
						}
					}
				}				
				convertView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						MobileUtil.setEnable(v);
						// Unbound users are sent to the binding flow instead. Bound users open the
						// entry only when it has an access URL, after an analytics event chosen by
						// its act code.
						if (Helper.isAlreadyBandingBan(Tab3Activity.this)) {
							if (!TextUtils.isEmpty(list.get(position).getAccessUrl())) {
								if (CODE_RENEW.equals(list.get(position).getActCode())) {
									MobclickAgent.onEvent(Tab3Activity.this, "LanPay");
								}
								else if (CODE_BREAKDOWN.equals(list.get(position).getActCode())) {
									MobclickAgent.onEvent(Tab3Activity.this, "LanReport");
								}
								if (CODE_QUERY.equals(list.get(position).getActCode())) {
									MobclickAgent.onEvent(Tab3Activity.this, "LanQuery");
								}
								// startWebActivity adds the token to the access URL.
								startWebActivity(list.get(position).getActName(), 
										list.get(position).getAccessUrl());
							}
						} else {
							Bangding.goBindVip(Tab3Activity.this, "宽带服务", "");
						}
					}
				});
			} 
			return convertView;
		}
	}
	
	/**
	 * Reads the three cached objects each time. A reload happens only when the user is known and
	 * the district differs from lastFieldCode, a list is null, or isRefresh is true. Because
	 * adList is set only by a successful banner response, a failed banner fetch makes the next
	 * resume reload again.
	 */
	private void getInfo(boolean isRefresh) {
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this,
				"user_file", "user_key");
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this, "moduleinfo_file", "moduleinfo_key");
		acConfigInfoBean = (AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
		if (userInfoBean != null && (!TextUtils.equals(lastFieldCode, userInfoBean.getDistrictCode()) || adList == null || bsList == null || isRefresh)) {
			initAdapter();
			if (point_layout != null) {
				point_layout.removeAllViews();
				// Offline, lastFieldCode is left unchanged, so a later resume still sees the
				// district as changed and retries.
				if (!NetManager.isNetConnected(this)) {
					refreshLayout.setVisibility(View.VISIBLE);
				} else {
					getBannerAdInfo();
					getMenuInfo();
					lastFieldCode = userInfoBean.getDistrictCode();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any exception from getInfo is logged and does not stop the analytics resume call or the
		// flag handling below.
		try {
			getInfo(false);
		} catch (Exception e) {
			LogManager.log(LogType.E, TAG, "getInfo()-->Exception :" + e.getMessage());
		}	
		
		MobclickAgent.onResume(this);
		if (getIntent() != null) {
			final String flag = getIntent().getStringExtra("activity_flag");
			if (!TextUtils.isEmpty(flag)) {
				LogManager.log(LogType.D, TAG, "flag=" + flag);
				// After DELAYMILLIS, the flag is mapped to an act code and that entry's URL and
				// name are looked up. Nothing opens if bsList is still empty or no entry matches,
				// which yields an empty URL.
				new Handler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						if (bsList != null && !bsList.isEmpty() && bsList.size() > 0) {
							String url = "";
							String actName = "";
							if ("flag_renew".equals(flag)) {
								url = getMenuItemUrl(CODE_RENEW, true);
								actName = getMenuItemUrl(CODE_RENEW, false);
							}
							else if ("flag_breakdown".equals(flag)) {
								url = getMenuItemUrl(CODE_BREAKDOWN, true);
								actName = getMenuItemUrl(CODE_BREAKDOWN, false);
							}
							if ("flag_query".equals(flag)) {
								url = getMenuItemUrl(CODE_QUERY, true);
								actName = getMenuItemUrl(CODE_QUERY, false);
							}
							if (!TextUtils.isEmpty(url)) {
								startWebActivity(TextUtils.isEmpty(actName) ? "" : actName, url);
							}
						} else {
							LogManager.log(LogType.D, TAG, "宽带服务信息还未拉取成功");
						}
					}
				}, DELAYMILLIS);  // 延迟加载，防止第一次进入跳转时，bsList还未获取到信息
				// Removed right away, so a flag is acted on once per intent and not again on later
				// resumes.
				getIntent().removeExtra("activity_flag");
			}
		} 
	}
	// judge - true:page_url; false:page_name
	private String getMenuItemUrl(String code, boolean judge) {
		// Returns the first entry whose act code matches. An empty code, an empty list or no match
		// gives "".
		if (!TextUtils.isEmpty(code) && bsList != null && !bsList.isEmpty() && bsList.size() > 0) {
			for (BroadServiceBean broadServiceBean : bsList) {
				if (code.equals(broadServiceBean.getActCode())) {
					if (judge) {
						return broadServiceBean.getAccessUrl();
					} else {
						return broadServiceBean.getActName();
					}
				}
			}
		}
		return "";
	}
	/**
	 * Opens WebActivity with newOpen true and the token added from userInfoBean, unlike the banner
	 * path.
	 */
	private void startWebActivity(String actionbar_title, String url) {
		Intent intent = new Intent(Tab3Activity.this, WebActivity.class);
		intent.putExtra("actionbar_title", actionbar_title);
		intent.putExtra("newOpen", true);
		String desUrl = URLParam.addToken(url, userInfoBean); // 给url增加token参数
		intent.putExtra("web_url",desUrl);
		startActivity(intent);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// Back goes to MobileUtil.doubleBackExit instead of the default finish.
		MobileUtil.doubleBackExit(this);
	}
	
}
