package com.landevex.util;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.OperationListener;
import com.alverel.httpoperation.PostOperation;
import com.landevex.operationhandler.BillingPackageHandler;
import com.landevex.operationhandler.ChannelHandler;
import com.landevex.operationhandler.ChannelPackagelHandler;
import com.landevex.operationhandler.CheckVersionHandler;
import com.landevex.operationhandler.HeartBeatHandler;
import com.landevex.operationhandler.SendBillingHandler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Builds the server operations. The ids are the ones the listeners switch on.
 */
public class OperationFactory {

	public static GetOperation getAllChannelsOperation(OperationListener l) {
		return new GetOperation(2, UrlFactory.getUrlForGetAllChannels(), ChannelHandler.class, l);
	}

	public static GetOperation getAllChannelsPackageOperation(OperationListener l) {
		return new GetOperation(25, UrlFactory.getUrlForGetAllChannels(),
				ChannelPackagelHandler.class, l);
	}

	public static GetOperation getCheckVersionUpdateOPeration(OperationListener l) {
		return new GetOperation(20, UrlFactory.getUrlForCheckVersion(), CheckVersionHandler.class, l);
	}

	public static PostOperation billingPackage(OperationListener l, List<NameValuePair> params) {
		return new PostOperation(23, UrlFactory.getBillingUrl(), BillingPackageHandler.class, l,
				params);
	}

	public static GetOperation sendBilling(OperationListener l, String packageId, String months,
			String price) {
		return new GetOperation(35, UrlFactory.getUrlForSendBilling(packageId, months, price),
				SendBillingHandler.class, l);
	}

	public static GetOperation sendHeart(OperationListener l) {
		return new GetOperation(40, UrlFactory.getHeartUrl(), HeartBeatHandler.class, l);
	}
}
