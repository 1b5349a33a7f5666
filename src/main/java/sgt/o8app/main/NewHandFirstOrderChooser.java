/*
 * NewHandFirstOrderChooser decides in its constructor which order type a user gets and reports it
 * through the callback, with no other public methods. Profile and cache flags decide the
 * bind-mobile and normal cases locally. Otherwise a server request decides, and the callback then
 * fires later from the response listener.
 */
package sgt.o8app.main;

import app.util.AppLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.NewHandFirstOrderRequest;

public class NewHandFirstOrderChooser {
	private OrderTypeCallback callback = null;
	
	// orderType: 0 = bind mobile, 1 = rookie, 2 = normal
	public interface OrderTypeCallback {
		public void selectOrderType(int orderType);
	}
	
	/**
	 * When a local rule applies, the callback fires before the constructor returns, so callers
	 * must be ready for it during construction.
	 */
	public NewHandFirstOrderChooser(OrderTypeCallback callback) {
		this.callback = callback;
		
		if(!ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile) && ModelHelper.getBoolean(GlobalModel.CacheKeys.isRequireBindMobile)) {
			AppLogger.debugAndSend("NewHandFirstOrder", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Type.BIND_MOBILE");

			// Applies only when mobile is not yet authenticated and the cache requires binding,
			// and it takes priority over the other rules.
			callback.selectOrderType(0);
		} else if(ModelHelper.getDouble(GlobalModel.ProfileKeys.point) >= SettingInfo.getLevel()
				|| ModelHelper.getInt(GlobalModel.ProfileKeys.level) >= SettingInfo.getMode()) {
			AppLogger.debugAndSend("NewHandFirstOrder", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Type.NORMAL");
			
			callback.selectOrderType(2);
		} else {
			// responseHandler is a field initializer, so it is already assigned when the
			// constructor body runs and hands it to the request.
			NewHandFirstOrderRequest newHandFirstOrderRequest = new NewHandFirstOrderRequest(responseHandler);
			
			newHandFirstOrderRequest.send();
		}
	}
	
	/**
	 * Each branch logs the member id and chosen type before invoking the callback.
	 */
	private NewHandFirstOrderRequest.NewHandFirstOrderListener responseHandler = new NewHandFirstOrderRequest.NewHandFirstOrderListener() {

		@Override
		public void onError(String errorMessage) {
			AppLogger.debugAndSend("NewHandFirstOrder", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Type.ROOKIE" + ", onError response");

			// A failed request falls back to rookie (1) rather than leaving the caller without an
			// answer.
			callback.selectOrderType(1);
		}

		@Override
		public void onSuccess(int result, String message) {
			// Only a result of exactly 2 maps to normal; any other value, including 0, is treated
			// as rookie.
			if(result == 2) {
				AppLogger.debugAndSend("NewHandFirstOrder", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Type.NORMAL");
				
				callback.selectOrderType(2);
			} else {
				AppLogger.debugAndSend("NewHandFirstOrder", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Type.ROOKIE");
				
				callback.selectOrderType(1);
			}
		}
    };
}
