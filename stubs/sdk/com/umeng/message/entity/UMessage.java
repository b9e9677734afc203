// Stand-in for the Umeng push SDK's message: the fields the click handler reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

	public String msg_id;
	public String url;
	public String activity; // 目标Activity的完整类名
	public String custom;
	public Map<String, String> extra;
}
