/*
 * Groups, per server feature, the error codes the server returns and the text to show the user for
 * each. In annotated groups the field value is the code string and AerrorMsg attaches the message
 * for it, so one code, such as PHONE_NUM_ERROR, can appear in several groups. FeedBack and
 * ModifyTime instead hold message text directly, with no code.
 */
package com.meltara.bbus.net;

import com.meltara.bbus.core.annotation.AerrorMsg;

/**
 * 错误码 errorMsg
 */
public class ErrorMsg {
	/**
	 * 设备绑定
	 */
	public static class BindVip{
		@AerrorMsg(errorMsg="宽带帐号或密码错误，请重新输入")
		public static String  borp_incorrect="BORP_INCORRECT";
	}
	/**
	 * 意见反馈
	 */
	public static class FeedBack{
		/**
		 * Plain messages rather than server codes, so no annotation is attached.
		 */
		public static String  success="意见反馈成功！";
		public static String  failure="意见反馈失败，请稍后再试！";
	}
	/**
	 * 首页修改提速时间
	 */
	public static class ModifyTime{
		/**
		 * Two success texts exist here, one for a speed-up in progress and one for a reserved
		 * speed-up's duration.
		 */
		public static String  speed_success="修改成功";
		public static String  non_speed_success="修改预约提速时长成功";
		public static String  speed_failure="修改提速时间失败";
	}
	/**
	 * 上网IP检查
	 */
	public static class IpCheck{
		@AerrorMsg(errorMsg="ip反查失败")
		public static String  ip_query_error="IP_QUERY_ERROR";
	}
	/**
	 * 获取手机验证码
	 */
	public static class VeryfyCode{
		@AerrorMsg(errorMsg="验证码发送失败,请稍后再试")
		public static String  send_vcode_failed="SEND_VCODE_FAILED";
		@AerrorMsg(errorMsg="手机号格式错误")
		public static String  phone_num_error="PHONE_NUM_ERROR";
	}

	public static class Task {
		/**
		 * Task and Uniform both map the code ERROR, with different texts, so the message shown
		 * depends on which group is consulted.
		 */
		@AerrorMsg(errorMsg = "领取提速时间失败，请稍后再试")
		public static String error = "ERROR";
		@AerrorMsg(errorMsg = "参数错误")
		public static String error_param = "ERROR_PARAMETER";
		@AerrorMsg(errorMsg = "已领取")
		public static String error_hav = "ERROR_HAVEGETED";
	}
	public static class Uniform {
		/**
		 * ERROR_PARAMETER carries the same text here as in Task.
		 */
		@AerrorMsg(errorMsg = "参数错误")
		public static String error_parameter = "ERROR_PARAMETER";
		@AerrorMsg(errorMsg = "服务器程序异常")
		public static String error = "ERROR";
	}
	/**
	 * 查询用户信息
	 */
	public static class UserInfoQuery{
		@AerrorMsg(errorMsg="用户不存在，请重新输入")
		public static String  user_not_exist="USER_NOT_EXIST";
	}
	/**
	 * 修改用户信息
	 */
	public static class PerfectUserInfo{
		@AerrorMsg(errorMsg="用户不存在，请重新输入")
		public static String  user_not_exist="USER_NOT_EXIST";
	}
	/**
	 * 用户注册
	 */
	public static class Register{
		@AerrorMsg(errorMsg="用户名已存在")
		public static String  username_exists="USERNAME_EXISTS";
		@AerrorMsg(errorMsg="昵称已存在")
		public static String  nickname_exists="NICKNAME_EXISTS";
		/**
		 * VCODE_NOT_MATCH and VCODE_INVALID texts differ only in the comma, one half-width and one
		 * full-width. The same pairing recurs in FindPsd and AuthorPhoneNum.
		 */
		@AerrorMsg(errorMsg="验证码错误,请重新输入")
		public static String vcode_not_match="VCODE_NOT_MATCH";
		@AerrorMsg(errorMsg="验证码错误，请重新输入")
		public static String vcode_invalid="VCODE_INVALID";
		@AerrorMsg(errorMsg="手机号格式错误")
		public static String  phone_num_error="PHONE_NUM_ERROR";
	}
	/**
	 * 找回密码
	 */
	public static class FindPsd{
		@AerrorMsg(errorMsg="用户不存在，请重新输入")
		public static String  user_not_exist="USER_NOT_EXIST";
		/**
		 * EP_INCORRECT is the only code whose text tells the user that no phone is bound to the
		 * account.
		 */
		@AerrorMsg(errorMsg="您帐号的手机未绑定，不能使用找回密码功能。")
		public static String  ep_incorrect="EP_INCORRECT";
		/**
		 * EP_NOT_MATCH shows the same text as USER_NOT_EXIST.
		 */
		@AerrorMsg(errorMsg="用户不存在，请重新输入")
		public static String  ep_not_match="EP_NOT_MATCH";
		@AerrorMsg(errorMsg="短信发送失败")
		public static String  send_m_failed="SEND_M_FAILED";
		@AerrorMsg(errorMsg="验证码错误，请重新输入")
		public static String  vcode_invalid="VCODE_INVALID";
		@AerrorMsg(errorMsg="验证码错误,请重新输入")
		public static String  vcode_not_match="VCODE_NOT_MATCH";
		@AerrorMsg(errorMsg="手机号格式错误")
		public static String  phone_num_error="PHONE_NUM_ERROR";
	}
	
	/**
	 * 用户登录
	 *
	 */
	public static class Author {
		/**
		 * Login failure uses a single code for both a wrong user name and a wrong password.
		 */
		@AerrorMsg(errorMsg = "用户名或密码错误，请重新输入")
		public static String uorp_incorrect = "UORP_INCORRECT";
	}
	/**
	 * 修改密码
	 *
	 */
	public static class ModifyPsd {
		@AerrorMsg(errorMsg = "原密码错误，请重新输入")
		public static String old_pwd_error = "OLD_PWD_ERROR";
		@AerrorMsg(errorMsg = "新旧密码不能相同，请重新输入")
		public static String pwd_cannot_same = "PWD_CANNOT_SAME";
	}
	
	/**
	 * 获取手机验证码
	 *
	 */
	public static class AuthorPhoneNum {
		@AerrorMsg(errorMsg = "验证码错误,请重新输入")
		public static String vcode_not_match = "VCODE_NOT_MATCH";
		@AerrorMsg(errorMsg = "验证码错误，请重新输入")
		public static String vcode_invalid = "VCODE_INVALID";
		@AerrorMsg(errorMsg = "手机号格式错误")
		public static String phone_num_error = "PHONE_NUM_ERROR";
	}


}
