/*
 * Serializable holder for a bandwidth-package query result. It holds status, network code, open
 * date, a speed-up permission flag, current and maximum daily rate, an error message and a list of
 * TisuRate package entries. Every value is a string, flags and rates included, so checks against
 * the documented codes such as "1" or "0" must compare text. toString prints the list through each
 * TisuRate's own toString.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：套餐信息数据bean
 */
public class MealInfoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable; changing it breaks
	 * their deserialization.
	 */
	private static final long serialVersionUID = 5484969261290391189L;

	/**
	 * 1：正常 0：异常
	 */
	private String successful;

	/**
	 * 当前上网的网络标准代码，LAN B网标识码不为空
	 */
	private String lan;

	/**
	 * 开通日期
	 */
	private String openDate;

	/**
	 * 允许提速 0：不允许提速，1：允许提速
	 */
	private String allowed;

	/**
	 * 当前使用日速率
	 */
	private String RealRate;

	/**
	 * 当前使用日最大速率
	 */
	private String RealUpRate;
	/**
	 * Kept alongside successful; nothing in this class ties the two together or checks that they
	 * agree.
	 */
	private String errorMsg;


	/**
	 * 套餐信息
	 */
	private List<TisuRate> listTisuRate;

	/**
	 * Returns the raw status text; null is possible if it was never set.
	 */
	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getOpenDate() {
		return openDate;
	}

	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}

	public String getAllowed() {
		return allowed;
	}

	public void setAllowed(String allowed) {
		this.allowed = allowed;
	}

	/**
	 * The fields RealRate and RealUpRate start with a capital letter, while the setter parameters
	 * are lowercase. The names therefore differ and the assignments need no this prefix. The bean
	 * properties are realRate and realUpRate.
	 */
	public String getRealRate() {
		return RealRate;
	}

	public void setRealRate(String realRate) {
		RealRate = realRate;
	}

	public String getRealUpRate() {
		return RealUpRate;
	}

	public void setRealUpRate(String realUpRate) {
		RealUpRate = realUpRate;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<TisuRate> getListTisuRate() {
		return listTisuRate;
	}

	/**
	 * Stores the given list reference as it is, so later changes to that list show through this
	 * bean.
	 */
	public void setListTisuRate(List<TisuRate> listTisuRate) {
		this.listTisuRate = listTisuRate;
	}

	@Override
	public String toString() {
		return "MealInfoBean [successful=" + successful + ", lan=" + lan + ", openDate=" + openDate + ", allowed="
				+ allowed + ", RealRate=" + RealRate + ", RealUpRate=" + RealUpRate + ", errorMsg=" + errorMsg
				+ ", listTisuRate=" + listTisuRate + "]";
	}

	/**
	 * One package entry: used and effective times, rate and upgrade descriptions, a status value
	 * and a product name, all kept as strings. It has its own serialVersionUID and no link back to
	 * the enclosing bean.
	 */
	public static class TisuRate implements Serializable {

		private static final long serialVersionUID = 8744202618163988685L;
		
		/**
		 * usedTimes is stored as text like the other values; no unit or format is checked.
		 */
		private String usedTimes;

		/**
		 * 使用日服务有效时间
		 */
		private String effectiveTimes;

		/**
		 * 套餐产品描述
		 */
		private String tisuRateDesc;

		/**
		 * 套餐升级描述
		 */
		private String tisuUpRateDesc;

		/**
		 * 状态
		 */
		private String limited;

		/**
		 * 套餐产品名称
		 */
		private String productName;

		public String getUsedTimes() {
			return usedTimes;
		}

		public void setUsedTimes(String usedTimes) {
			this.usedTimes = usedTimes;
		}

		public String getEffectiveTimes() {
			return effectiveTimes;
		}

		public void setEffectiveTimes(String effectiveTimes) {
			this.effectiveTimes = effectiveTimes;
		}

		public String getTisuRateDesc() {
			return tisuRateDesc;
		}

		public void setTisuRateDesc(String tisuRateDesc) {
			this.tisuRateDesc = tisuRateDesc;
		}

		public String getTisuUpRateDesc() {
			return tisuUpRateDesc;
		}

		public void setTisuUpRateDesc(String tisuUpRateDesc) {
			this.tisuUpRateDesc = tisuUpRateDesc;
		}

		public String getLimited() {
			return limited;
		}

		public void setLimited(String limited) {
			this.limited = limited;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		/**
		 * Printed for each entry when the enclosing bean's toString prints listTisuRate.
		 */
		@Override
		public String toString() {
			return "TisuRate [usedTimes=" + usedTimes + ", effectiveTimes=" + effectiveTimes + ", tisuRateDesc=" + tisuRateDesc + ", tisuUpRateDesc=" + tisuUpRateDesc
					+ ", limited=" + limited + ", productName=" + productName + "]";
		}
		
	}
}
