/*
 * Shows the districts returned by the customer-system service and hands the tapped one back to the
 * caller as an activity result. init registers the activity with the application, starts the
 * request and wires the click listener. The AJAX callback parses the XML reply into fieldInfoBean
 * and builds the matching list of names that feeds the adapter. The click handler reads the same
 * index from both list and fieldInfoBean.getDistricts(), so the two must keep the same order and
 * length. Until a successful reply arrives, list is null and the list view has no adapter, so no
 * item can be tapped.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.adapter.FieldListAdapter;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.FieldInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.tank.loadingview.LoadingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区
 */
@ContentById(R.layout.activity_select_field)
public class SelectFieldActivity extends BaseActivity {
	private final String TAG = "Tank_"+SelectFieldActivity.class.getSimpleName();
	//地区列表
    @ViewById(R.id.fieldList)
    ListView fieldList;
    //gif动态图
    @ViewById(R.id.loadingView)
    LoadingView loadingView;
    AQueryHandler mQuery;
    //数据集合
    private List<String> list;
    private FieldListAdapter fieldListAdapter;
    /**
     * Starts as an empty bean so the field is never null before the reply arrives; the success
     * branch replaces it with a newly parsed bean rather than filling it.
     */
    private FieldInfoBean fieldInfoBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
    	((BaseApp) getApplication()).put(this);
    	// mQuery must exist before GetField runs, because GetField sends its request through it.
    	mQuery = new AQueryHandler(this);
    	
    	//实例化对象
    	fieldInfoBean = new FieldInfoBean();
    	//获取地区数据
    	GetField();
    	
    	umengPush();
    	 
    	this.fieldList.setOnItemClickListener(new OnItemClickListener() {

    		/**
    		 * 当listView的item被点击时执行的方法
    		 * @param parent --父对象
    		 * @param view   --view对象
    		 * @param position --所在的位置
    		 * @param id --被点击item的id
    		 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        // position indexes both list and the district list, which line up because list is
		        // filled from getDistricts() in the same order. The code and auth type are
		        // trimmed, so whitespace around the XML text never reaches the caller, who reads
		        // the extras field, fieldCode and lanAuthType.
		        Intent intent = new Intent();        
		        //返回地区的名字
		        intent.putExtra("field", list.get(position));
		        //返回地区编码
		        intent.putExtra("fieldCode", fieldInfoBean.getDistricts().get(position).getCode().trim());
		        //返回地区验证方式
		        intent.putExtra("lanAuthType", fieldInfoBean.getDistricts().get(position).getLanAuthType().trim());
		        setResult(RESULT_OK, intent);
		        finish();
			}
			});
    }

    //umeng消息推送
    private void umengPush() {
    	// 统计应用启动数据
    	PushAgent.getInstance(this).onAppStart();
    }

	/**
     * 设置适配器
     */
    private void setAdapter(List<String> itemList){
    	// A new adapter is built on every call and replaces any earlier one rather than updating
    	// it.
    	fieldListAdapter = new FieldListAdapter(SelectFieldActivity.this, itemList);
    	this.fieldList.setAdapter(fieldListAdapter);
    }
    
    /**
     * 获取地区信息
     */
    private void GetField() {
    	//远程调用的地址
    	URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"),
    			Config.getValue("get.supporteddistricts.method"));
    	//检索类型 ALL-表示全量
    	mParam.put("searchType", 
    			"ALL");
    	//ip地址 不需要
    	mParam.put("ip", 
    			0);
    	//地区代码ALL查询不需要传参
    	mParam.put("distCode", 
    			0);
    	//调试模式下为1，否则为0
    	mParam.put("includeTest", 
    			LogManager.DEBUG_FLAG ? 1 : 0);
    	
    	//gif动图显示
    	loadingView.setVisible(true);
    	//远程调用接口
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				
				// GetField shows the loading view before the request, and every branch below hides
				// it again on its own.
				LogManager.log(LogType.D, TAG, "GetField-->URL:"+url);
				//没有结果
                 if( object == null ) {
                	//gif动图隐藏
                	loadingView.setVisible(false);
                	//显示toast
                	MobileUtil.showToast(SelectFieldActivity.this, 
                			getResources().getString(R.string.toast_net));
                	// A null object means no XML reply was parsed; the method stops here, leaving
                	// list null and the list view empty.
                	return;
        		}
                
                LogManager.log(LogType.D, TAG, "GetField-->RESULT:"+object);
                
                /**
                 * 得到各个节点值
                 */
                int errCode = NumberUtil.toInt(object.tag("successful").text());
                //判断是否调用正确
                switch(errCode){
                // The successful tag goes through NumberUtil.toInt, and only the value 1 counts as
                // success. Any other value falls to default and shows the generic network toast.
                case 1:
                	//gif动态图隐藏
                	loadingView.setVisible(false);
                	//使用xstream解析返回内容
                	Map<String,Class<?>> aliMap = new HashMap<String,Class<?>>();
                	// These aliases bind the root element returnMsg to FieldInfoBean and each
                	// district element to FieldInfoBean.District, so XStream can map the whole XML
                	// text of object in one call.
                	aliMap.put("returnMsg",FieldInfoBean.class);
                	aliMap.put("district",FieldInfoBean.District.class);
                	//解析xml
                	fieldInfoBean = (FieldInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(),aliMap); 
                	
                	//循环获取到当前地区的名字
                	list=new ArrayList<String>();
                	// Names are added in reply order, so index i of list always equals index i of
                	// getDistricts(), which the click handler relies on.
                	for (FieldInfoBean.District district : fieldInfoBean.getDistricts()) {
                		list.add(district.getName());
					}
                	
                	//设置适配器
                	setAdapter(list);
                	break;
                default:
                	//gif动态图隐藏
                	loadingView.setVisible(false);
                	MobileUtil.showToast(SelectFieldActivity.this, 
                			getResources().getString(R.string.toast_net));
                	break;
                }
                
			}///callback
			@Override
			public void failure(int code, String message) {
				// failure covers transport errors and shows the timeout message, unlike the
				// callback branches, which show the generic network message.
				super.failure(code, message);
				//gif动态图隐藏
            	loadingView.setVisible(false);
            	//显示toast
            	MobileUtil.showToast(SelectFieldActivity.this, 
            			getResources().getString(R.string.toast_net_timeout));
			}
		});
    }

    /**
     * 在resume的时候调用
     */
    public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so the analytics session is opened and closed
		// with the activity.
		MobclickAgent.onResume(this);
	}
	/**
	 * 在pause的时候调用
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
