// Stand-in for the InMobi ad request status: carries the failure message.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

	private final String message;

	public InMobiAdRequestStatus(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
