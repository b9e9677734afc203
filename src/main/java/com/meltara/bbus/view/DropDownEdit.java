/*
 * Phone number input with a button that opens a dropdown of saved logged-in accounts below the
 * control. The login screen supplies the account list and itself through setItemsData. Picking a
 * row fills the input and asks the login screen to fill the password; deleting a row removes that
 * account from the shared list and saves the list. bDismiss tracks whether the popup is closed: it
 * is set false when the popup is shown and back to true by the popup's dismiss listener.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.LoginActivity;
import com.meltara.bbus.bean.LoginedUser;
import com.meltara.bbus.core.util.MobileUtil;

import java.util.ArrayList;

public class DropDownEdit extends LinearLayout {
    private Context mContext;
	private EditText editText;
	private ArrayList<LoginedUser> dataList;
	private LoginActivity loginActivity;
	private View mView;
	private View showList;
	boolean bDismiss = true;
	private PopupWindow popupWindow = null;

	/**
	 * Both shorter constructors chain here, so dataList is created on every path, while initView
	 * may run up to three times and re-attaches its listeners each time.
	 */
	@SuppressWarnings("deprecation")
	public DropDownEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dataList = new ArrayList<LoginedUser>();
		initView();
	}

	public DropDownEdit(Context context) {
		this(context,null);
		initView();
	}

	public DropDownEdit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView();
	}

	public void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The chained constructors and the login screen each call this: the layout is added once.
        if (getChildCount() == 0)
        	layoutInflater.inflate(R.layout.dropdownlist, this, true);
		editText = (EditText) findViewById(R.id.phoneNumber);
		showList = findViewById(R.id.list_show_phone);
		showList.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bDismiss){
					// Shows a toast instead of the popup when there are no accounts, or exactly
					// one whose phone matches the typed text. For example, [A] with A typed gives
					// a toast, [A] with B typed opens the popup, and two or more accounts open it.
					// The toast uses loginActivity, so setItemsData must have been called first.
					if(dataList.size() < 2 && !(dataList.size() == 1 && !dataList.get(0).getPhone().equals(editText.getText().toString()))){
						Toast toast = Toast.makeText(loginActivity, "没有可切换的账号信息", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						showPopWindow();
					}
				}
				else {
					closePopWindow();
				}
			}
		});
		editText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow != null){
					closePopWindow();
				}
			}
		});
	}

	private void showPopWindow(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup and adapter are built on each opening, so the list reflects the current
		// dataList and typed text.
		View contentView = layoutInflater.inflate(R.layout.dropdownlist_popupwindow, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new DropDownListAdapter(getContext(),dataList));

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background plus outside touchability lets a tap outside dismiss the popup, which fires
		// the listener below and resets bDismiss.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(this);
		bDismiss = false;
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bDismiss = true;
			}
		});
	}

	private void closePopWindow(){
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 设置数据源
	 */
	public void setItemsData(ArrayList<LoginedUser> list,LoginActivity loginActivity){
		// The list is kept by reference, not copied, and the adapter deletes from this same
		// object, so the caller's list shrinks too. With one account or none, an open popup is
		// closed.
		this.dataList = list;
		this.loginActivity = loginActivity;
		if (dataList.size() <= 1) {
			closePopWindow();
		}
	}

	class DropDownListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<LoginedUser> mOld;
		ArrayList<LoginedUser> mData;
		LayoutInflater inflater;

		public DropDownListAdapter(Context ctx, ArrayList<LoginedUser> dataList) {
			mContext = ctx;
			// mOld is the shared dataList, and mData is the shown copy with every entry matching
			// the typed phone removed. The i-- re-checks the same index after a removal, so [A, B,
			// A] with A typed becomes [B].
			mOld = dataList;
			mData = new ArrayList<LoginedUser>();
			mData.clear();
			mData.addAll(dataList);
			for(int i = 0; i < mData.size(); i++){
				if(mData.get(i).getPhone().equals(editText.getText().toString())){
					mData.remove(i--);
				}
			}
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dropdownlist_item, null);
				listItemView = new ListItemView();
				listItemView.tv = (TextView) convertView.findViewById(R.id.phoneNumberText);
				listItemView.del = convertView.findViewById(R.id.del_Number);
				listItemView.layout = (LinearLayout) convertView.findViewById(R.id.dropdown_container);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.tv.setText(mData.get(position).getPhone());
			final String text = mData.get(position).getPhone();
			listItemView.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText(text);
					loginActivity.setPassByPhone(text);
					closePopWindow();
				}
			});
			// Swaps the delete icon's background on press and release anywhere in the row. It
			// returns false so the row's click listener still fires.
			listItemView.layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						v.findViewById(R.id.del_Number).setBackgroundResource(R.drawable.list_del_item1);
					}
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.del_Number).setBackgroundResource(R.drawable.list_del_item2);
					}
					return false;
				}
			});
			listItemView.del.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPhoneString = mData.get(position).getPhone();
					// Removes every saved entry with that phone, using i-- as in the constructor,
					// before dropping the row and saving the remaining list.
					for (int i = 0; i < mOld.size(); i++) {
						if(mOld.get(i).getPhone().equals(strPhoneString)){
							mOld.remove(i--);
						}
					}
					mData.remove(position);
					if(mData.isEmpty()){
						closePopWindow();
					}
					notifyDataSetChanged();
					//将已经登录过的用户保存到本地
					MobileUtil.saveListLoginedUser(mContext, mOld, "loginedList");
				}
			});
			return convertView;
		}
	}

	private static class ListItemView {
		TextView tv;
		LinearLayout layout;
		View del;
	}
}
