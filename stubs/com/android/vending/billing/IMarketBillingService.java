/* Stand-in for the Android Market's billing service interface (IMarketBillingService.aidl), laid out as
   AIDL generates it but for an in-process binder only: there is no Proxy, so asInterface answers null
   for a binder of another process. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IMarketBillingService ? (IMarketBillingService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public Bundle sendBillingRequest(Bundle bundle) throws RemoteException;
}
