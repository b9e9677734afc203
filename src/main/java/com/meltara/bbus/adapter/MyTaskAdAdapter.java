/*
 * Shows a list of task ads, one row per ad, with an image, a title and a label that reads either
 * the after-claim text or a "+reward" prompt. setData replaces the ads and the row count, and
 * getView binds each row and gives it a click handler that checks the network and the binding,
 * then opens the ad page in WebActivity or, for MANGO ads, requests the gift after a delay, and
 * reports the click. The gift request and click reports share the AQueryHandler and AdUtil built
 * in the constructor, and a successful claim is passed to the OnAddGiftListener if one is set. The
 * context must be an Activity because clicks cast it to start activities.
 */
package com.meltara.bbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.inmobi.ads.InMobiNative;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.AdInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.AdUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.WindowUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Bangding;
import com.tank.net.NetManager;

import java.util.ArrayList;
import java.util.List;

public class MyTaskAdAdapter extends BaseAdapter {
	public static final String TAG = "Tank_"+MyTaskAdAdapter.class.getSimpleName();  
	
	private Context context;
	/**
	 * setData clears and refills this same list, so the adapter never keeps the caller's list
	 * object.
	 */
	private ArrayList<AdInfoBean.AdInfo> adInfos;	//广告集合

	/**
	 * Row count reported to the ListView, set by the caller apart from adInfos; getView reads
	 * adInfos at every position below it, so it must not exceed the list size.
	 */
	private int pageCount;
	/**
	 * Rebuilt in getView for each row that has an image URL, bound to that row's view.
	 */
	private AQuery aQuery;
	private UserInfoBean userInfoBean;
	private AcConfigInfoBean acConfigInfoBean;

	private AQueryHandler mQuery;
	private AdUtil adUtil;

	public MyTaskAdAdapter(Context context, UserInfoBean userInfoBean, AcConfigInfoBean acConfigInfoBean) {
		this.context =context;
	    adInfos = new ArrayList<AdInfoBean.AdInfo>();
	    this.userInfoBean = userInfoBean;
	    this.acConfigInfoBean = acConfigInfoBean;
	    // Shared by adUtil for click reports and by addGiftInTask for gift requests.
	    mQuery = new AQueryHandler(context);
	    adUtil = new AdUtil(context, mQuery);
	}
	
	public void setOnAddGiftListener(OnAddGiftListener onAddGiftListener) {
		this.onAddGiftListener = onAddGiftListener;
	}

	//从新请求更新数据
	public void setData(List<AdInfoBean.AdInfo> adInfos, int pageCount) {
		// Clears and refills in place, then notifies so visible rows are rebound with the new data
		// and count.
		this.adInfos.clear();
		this.adInfos.addAll(adInfos);
		this.pageCount = pageCount;
		this.notifyDataSetChanged();
	}
	
	private void setImageViewSize(View view){
		// Scales the 640x300 reference banner to the screen width, keeping its ratio; a 1080 px
		// wide screen gives a factor of 1080/640 = 1.6875 and a height of (int)(300*1.6875) = 506.
		float multiFactor = context.getResources().getDisplayMetrics().widthPixels/MOGO_IMG_WIDTH;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
		layoutParams.height =(int)(MOGO_IMG_HEIGHT*multiFactor);
		view.setLayoutParams(layoutParams);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return (adInfos==null||adInfos.isEmpty())?null:adInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//主要的跟新数据的地方
 @Override
	public View getView(final int position, View convertView, ViewGroup parent) {	//新建对象，关联xml布局文件
		if(adInfos==null||adInfos.isEmpty()){
			return convertView;
		}
		
		if (convertView == null) {		
			// Sizing runs only on fresh inflation; recycled rows keep the layout params already
			// set.
			convertView = LayoutInflater.from(context).inflate(R.layout.tast_list_item_layout, null);
			setImageViewSize(convertView.findViewById(R.id.adImage));
		}
		
		//广告展示图
		if(!TextUtils.isEmpty(adInfos.get(position).getImgUrl())){
			// AQuery loads the image with the memory cache off, the file cache on and the default
			// drawable as fallback.
			aQuery = new AQuery(convertView);
			aQuery.id(R.id.adImage).image(adInfos.get(position).getImgUrl(), false, true, 0, R.drawable.ad_default_img);
		}else{
			((ImageView)convertView.findViewById(R.id.adImage)).setImageResource(R.drawable.ad_default_img);
		}
		
		//广告标题
		if(!TextUtils.isEmpty(adInfos.get(position).getAdTitle())){
			((TextView)convertView.findViewById(R.id.adTitle)).setText(adInfos.get(position).getAdTitle());
		}else{
			((TextView)convertView.findViewById(R.id.adTitle)).setText("");
		}

		//领取状态
		if("1".equals(adInfos.get(position).getHasGet())){
			// A claimed ad ("1") shows its after-claim text or a default label on the claimed
			// background; otherwise a "+" reward prompt with a default duration on the other
			// background.
			if(!TextUtils.isEmpty(adInfos.get(position).getGiftDescAfter())){
				((TextView)convertView.findViewById(R.id.adInfo)).setText(adInfos.get(position).getGiftDescAfter());
			}else{
				((TextView)convertView.findViewById(R.id.adInfo)).setText("已领取");
			}
			((TextView)convertView.findViewById(R.id.adInfo)).setBackgroundResource(R.drawable.adinfo_hasget_bg);
		}else{
			if(!TextUtils.isEmpty(adInfos.get(position).getKeyWordBefore())){
				((TextView)convertView.findViewById(R.id.adInfo)).setText("+"+adInfos.get(position).getKeyWordBefore());
			}else{
				((TextView)convertView.findViewById(R.id.adInfo)).setText("+30分钟");
			}
			((TextView)convertView.findViewById(R.id.adInfo)).setBackgroundResource(R.drawable.adinfo_notget_bg);
		}
		
		// The InMobi impression is bound and logged once per ad object; the showed flag stops
		// repeat binding when the row is recycled or scrolled back.
		if("INMOBI".equals(adInfos.get(position).getPlatform()) && !adInfos.get(position).getInMobiNativeShowed()){
			InMobiNative.bind(convertView, adInfos.get(position).getInMobiNative());
			LogManager.log(LogType.D, TAG, "getView 统计InMobi展示量   placementID="+adInfos.get(position).getAdName());
			adInfos.get(position).setInMobiNativeShowed(true);
		}
		
		// A new listener is set on each bind and captures this row's position, so taps act on
		// whichever ad is at that position in adInfos.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileUtil.setEnable(v);
				if(NetManager.isNetConnected(context)){
					// Unbound users are sent to the binding screen instead, and no click is
					// reported.
					if(Helper.isAlreadyBandingBan((Activity)context)){
						if(!TextUtils.isEmpty(adInfos.get(position).getJumpUrl())){
							// AD_MGR and INMOBI ads open the jump URL, with the user's token
							// added, in WebActivity for a result under request code 5.
							if("AD_MGR".equals(adInfos.get(position).getPlatform()) || "INMOBI".equals(adInfos.get(position).getPlatform())){
								Intent intent = new Intent(context, WebActivity.class);
								intent.putExtra("actionbar_title", "任务");
								intent.putExtra("newOpen", false);
								intent.putExtra("adName", adInfos.get(position).getAdName());
								intent.putExtra("flag", "Task");
								intent.putExtra("forResult", true);
								intent.putExtra("imgUrl", adInfos.get(position).getImgUrl());
								intent.putExtra("web_url", URLParam.addToken(adInfos.get(position).getJumpUrl(), userInfoBean));
								((Activity)context).startActivityForResult(intent, 5);
							}else if("MANGO".equals(adInfos.get(position).getPlatform())){
								// MANGO ads claim their gift after DELAY_MILLIS (1000 ms); the ad
								// name is read when the runnable runs, so it reflects adInfos at
								// that moment.
								Handler handler = new Handler();
					            handler.postDelayed(new Runnable(){
					                public void run() {
					                	addGiftInTask(adInfos.get(position).getAdName(),position);
					                }
					            }, DELAY_MILLIS);
							}
							if("MANGO".equals(adInfos.get(position).getPlatform())){
								adInfos.get(position).getAdInfo().clickAd();
							}else if("INMOBI".equals(adInfos.get(position).getPlatform()) && !adInfos.get(position).isInMobiNativeClicked()){
								adInfos.get(position).getInMobiNative().reportAdClick(null);
								reportClick(position);		//上报点击
								adInfos.get(position).setInMobiNativeClicked(true);
							}
						}
						// Every platform other than INMOBI reports each tap, even when the ad has
						// no jump URL.
						if(!"INMOBI".equals(adInfos.get(position).getPlatform())){
							reportClick(position);		//上报点击
						}
					}else {
						Bangding.goBindVip((Activity)context, "任务", "");
					}
				}else{
					MobileUtil.showToast(context, context.getResources().getString(R.string.toast_net));
				}
				
			}
		});
		return convertView;
	}
	
	//上报广告点击
	private void reportClick(int position){
		// Reports nothing when either the config or the user is missing; an empty district code is
		// sent as "DEF", otherwise it is trimmed.
		if(acConfigInfoBean != null && userInfoBean != null){
			adUtil.displayOrClickAd(AdUtil.flag_CLICK, Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), 
					adInfos.get(position).getAdName(), 
					TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim());
		}
	}

	/**
	 * Requests the gift for a MANGO ad from the task endpoint in the config, sending the user id,
	 * lanId, mobile, ad name and district.
	 */
	private void addGiftInTask(final String adName, final int position) {
		if(userInfoBean !=null && acConfigInfoBean != null){
			URLParam mParam = new URLParam(context, Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), "addGiftInTask");
			mParam.put("userId", userInfoBean.getUid());
			mParam.put("lanId", userInfoBean.getLanId());
			mParam.put("mobile", userInfoBean.getMobile());
			mParam.put("adName", adName);
			mParam.put("district", userInfoBean.getDistrictCode());
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(final String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "addGiftInTask-->URL:"+url);
					// A missing response shows the add-time error; successful=1 shows the floating
					// "+giftNum" window and calls the listener with "succ"; any other result shows
					// the mapped error message, unless it equals error_hav, which is passed over
					// with no message.
					if (object == null) {
						MobileUtil.showToast(context, context.getResources().getString(R.string.addTime_error));
					}else if (NumberUtil.toInt(object.tag("successful").text()) == 1) {
						WindowUtil.ShowView(context);
						WindowUtil.setInfo("+"+object.tag("giftNum").text());
						if(onAddGiftListener != null){
							onAddGiftListener.addGift(adName,position, "succ");
						}
					}else if(!ErrorMsg.Task.error_hav.equals(object.tag("errorMsg").text())){
						MobileUtil.showToast(context, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.Task.class));
					}
				}
				
				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					MobileUtil.showToast(context, context.getResources().getString(R.string.toast_net_timeout));
				}
				
			});
		}else{
			LogManager.log(LogType.E, TAG, "userInfoBean==null || acConfigInfoBean==null");
		}
	}

	/**
	 * Called after a successful gift claim with the ad name, the row position and "succ".
	 */
	public interface OnAddGiftListener{
		public  void addGift(String adName, int position, String giftMain);
	}

	public OnAddGiftListener onAddGiftListener;
	
	/**
	 * Reference banner size whose ratio sets the height of each row image in setImageViewSize.
	 */
	public static final float MOGO_IMG_WIDTH = 640.0f;
	public static final float MOGO_IMG_HEIGHT = 300.0f;
	
	/**
	 * Wait before a MANGO gift request is sent after a tap.
	 */
	public static final long DELAY_MILLIS = 1000l;
}
