/*
 * Binder interface for posting a notification across processes. Stub.fromBinder returns the local
 * implementation when the binder lives in this process, otherwise a Proxy. The Proxy marshals the
 * arguments into a Parcel and sends them as one-way transaction code 1. If that transaction is not
 * handled and a default implementation has been assigned, the call goes to that default instead.
 */
package support.notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {

    void postNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;

    public abstract static class Stub extends Binder implements NotificationSideChannel {
        /**
         * A null binder yields null. The descriptor string must match the one the proxy writes, or
         * the in-process lookup fails.
         */
        public static NotificationSideChannel fromBinder(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
            return iInterface != null && iInterface instanceof NotificationSideChannel ?
                    (NotificationSideChannel) iInterface : new Proxy(iBinder);
        }

        public static NotificationSideChannel getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements NotificationSideChannel {
            public static NotificationSideChannel sDefaultImpl;
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void postNotification(String str, int i, String str2, Notification notification) throws RemoteException {
                // The write order is token, package name, id, tag, presence flag, then
                // notification. The receiving side must read them in this same order.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    parcel.writeString(str);
                    parcel.writeInt(i);
                    parcel.writeString(str2);
                    // The 1 or 0 flag lets the receiver tell a missing notification from a present
                    // one before unparceling.
                    if (notification != null) {
                        parcel.writeInt(1);
                        notification.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the caller
                    // does not wait. A false result from transact triggers the fallback to the
                    // default implementation, when one exists.
                    if (this.binder.transact(1, parcel, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().postNotification(str, i, str2, notification);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact or
                    // the fallback throws.
                    parcel.recycle();
                }
            }
        }
    }
}
