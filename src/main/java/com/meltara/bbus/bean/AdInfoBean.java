/*
 * Serializable holder for an ad-list response: a status string, total and page counts as strings,
 * a list of AdInfo items and an error message. Each AdInfo carries display text, gift and keyword
 * text, image and jump URLs, plus an AdsMogo feed-ad object and an InMobi native object. It also
 * keeps two flags that record InMobi click and impression handling. toString on the outer bean
 * prints each item through AdInfo.toString.
 */
package com.meltara.bbus.bean;

import com.adsmogo.config.AdsMogoFeedAdInfo;
import com.inmobi.ads.InMobiNative;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告信息Bean
 */
public class AdInfoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved forms readable; changing it makes earlier serialized
	 * instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7513229908502573597L;

	/**
	 * SUCCESSFUL=1表示成功 0表示失败 -1表示异常
	 */
	private String successful;

	/**
	 * total and pageCount are kept as text, so numeric use needs parsing and handling of null.
	 */
	private String total;
	private String pageCount;
	private List<AdInfo> infos;
	private String errorMsg;

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public List<AdInfo> getInfos() {
		return infos;
	}

	/**
	 * Takes a LinkedList although the getter returns List, so code that fills this bean must build
	 * a LinkedList.
	 */
	public void setInfos(LinkedList<AdInfo> infos) {
		this.infos = infos;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * infos is printed through List.toString, which in turn calls each AdInfo's toString.
	 */
	@Override
	public String toString() {
		return "AdInfoBean [successful=" + successful + ", total=" + total + ", pageCount=" + pageCount + ", adInfos="
				+ infos + ", errorMsg=" + errorMsg + "]";
	}

	/**
	 * One ad entry. adType selects how it is shown: a material ad, a bbus banner or an InMobi ad.
	 * Only the matching object field, adInfo or inMobiNative, is expected to be relevant.
	 */
	public static class AdInfo implements Serializable {

		private static final long serialVersionUID = 8670697883665634417L;

		private String adTitle;
		private String adName;
		private String platform;// 平台（百度，广点通），有几个广告位请注意！！
		private String adType;// 广告形式 1：素材，2：bbus的banner，3：inmmobi
		/**
		 * hasGet, giftNum and the other gift fields are plain strings with no format enforced
		 * here.
		 */
		private String hasGet;
		private String giftName;
		private String giftNum;
		private String giftDescBefore;
		private String giftDescAfter;
		private String keyWordBefore;
		private String keyWordAfter;
		private String positionId;// 开屏广告位id
		private String imgUrl;
		private String jumpUrl;

		/**
		 * Neither SDK field is transient, so Java serialization of an AdInfo also tries to write
		 * these objects.
		 */
		private AdsMogoFeedAdInfo adInfo; // AdsMogo信息流广告bean
		private InMobiNative inMobiNative; // inmobi广告bean
		private boolean inMobiNativeClicked; // inmobi 横幅广告 点击标志，当广告点击时，inmobi会回调两次点击事件
		private boolean inMobiNativeShowed; // inmobi 展示标志

		/**
		 * The flag is only stored here; checking and setting it is left to the ad callback code.
		 */
		public boolean isInMobiNativeClicked() {
			return inMobiNativeClicked;
		}

		public void setInMobiNativeClicked(boolean inMobiNativeClicked) {
			this.inMobiNativeClicked = inMobiNativeClicked;
		}

		/**
		 * The get prefix is used here while the click flag uses is, so the two boolean getters
		 * differ in form.
		 */
		public boolean getInMobiNativeShowed() {
			return inMobiNativeShowed;
		}

		public void setInMobiNativeShowed(boolean inMobiNativeShowed) {
			this.inMobiNativeShowed = inMobiNativeShowed;
		}

		public String getAdTitle() {
			return adTitle;
		}

		public void setAdTitle(String adTitle) {
			this.adTitle = adTitle;
		}

		public InMobiNative getInMobiNative() {
			return inMobiNative;
		}

		public void setInMobiNative(InMobiNative inMobiNative) {
			this.inMobiNative = inMobiNative;
		}

		public String getAdName() {
			return adName;
		}

		public void setAdName(String adName) {
			this.adName = adName;
		}

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public String getAdType() {
			return adType;
		}

		public void setAdType(String adType) {
			this.adType = adType;
		}

		public String getHasGet() {
			return hasGet;
		}

		public void setHasGet(String hasGet) {
			this.hasGet = hasGet;
		}

		public String getGiftName() {
			return giftName;
		}

		public void setGiftName(String giftName) {
			this.giftName = giftName;
		}

		public String getGiftNum() {
			return giftNum;
		}

		public void setGiftNum(String giftNum) {
			this.giftNum = giftNum;
		}

		public String getGiftDescBefore() {
			return giftDescBefore;
		}

		public void setGiftDescBefore(String giftDescBefore) {
			this.giftDescBefore = giftDescBefore;
		}

		public String getGiftDescAfter() {
			return giftDescAfter;
		}

		public void setGiftDescAfter(String giftDescAfter) {
			this.giftDescAfter = giftDescAfter;
		}

		public String getKeyWordBefore() {
			return keyWordBefore;
		}

		public void setKeyWordBefore(String keyWordBefore) {
			this.keyWordBefore = keyWordBefore;
		}

		public String getKeyWordAfter() {
			return keyWordAfter;
		}

		public void setKeyWordAfter(String keyWordAfter) {
			this.keyWordAfter = keyWordAfter;
		}

		public String getPositionId() {
			return positionId;
		}

		public void setPositionId(String positionId) {
			this.positionId = positionId;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getJumpUrl() {
			return jumpUrl;
		}

		public void setJumpUrl(String jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		public AdsMogoFeedAdInfo getAdInfo() {
			return adInfo;
		}

		public void setAdInfo(AdsMogoFeedAdInfo adInfo) {
			this.adInfo = adInfo;
		}

		/**
		 * The two InMobi flags are not included in this text.
		 */
		@Override
		public String toString() {
			return "AdInfo [adTitle=" + adTitle + ", adName=" + adName + ", platform=" + platform + ", adType="
					+ adType + ", hasGet=" + hasGet + ", giftName=" + giftName + ", giftNum=" + giftNum
					+ ", giftDescBefore=" + giftDescBefore + ", giftDescAfter=" + giftDescAfter + ", keyWordBefore="
					+ keyWordBefore + ", keyWordAfter=" + keyWordAfter + ", positionId=" + positionId + ", imgUrl="
					+ imgUrl + ", jumpUrl=" + jumpUrl + ", adInfo=" + adInfo + ", inMobiNative=" + inMobiNative + "]";
		}

	}

}
