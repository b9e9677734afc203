// Stand-in for the AdsMogo feed-ad listener interface.
package com.adsmogo.listener;

import com.adsmogo.config.AdsMogoFeedAdInfo;

import java.util.List;

public interface AdsMogoFeedListener {

	void onRequestFeedAdSuccess(String slotId, List<AdsMogoFeedAdInfo> adList);

	void onRequestFeedAdFail(String slotId, int errorCode);

	void onClick(String slotId);
}
