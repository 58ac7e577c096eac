/*
 * Holds one static Handler, bound to the looper of the thread that first loads the class, that
 * finishes the Activity carried as obj of any MESSAGE_NEXT message.
 */
package android.support.v4.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class StaticUtils {

	private final static int MESSAGE_NEXT = 1000;

	public static  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NEXT:
				Object obj = msg.obj;
				if (obj instanceof Activity) {
					Activity activity = (Activity) obj;
					activity.finish();
				}

				break;
			}
		};
	};
}
