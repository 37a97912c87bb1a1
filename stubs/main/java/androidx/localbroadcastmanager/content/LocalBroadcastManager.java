/*
 * Stand-in for androidx.localbroadcastmanager (served only outside our registries), which the Nordic DFU
 * library uses for its progress and error events: in-process broadcasts delivered on the main thread to
 * the receivers whose filter matches, with the members that library calls.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
	private static LocalBroadcastManager instance;
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<BroadcastReceiver, List<IntentFilter>>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		List<IntentFilter> filters = receivers.get(receiver);
		if (filters == null) {
			filters = new ArrayList<IntentFilter>();
			receivers.put(receiver, filters);
		}
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	/** Queues the intent for every matching receiver; false when none matches. */
	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		synchronized (this) {
			for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e : receivers.entrySet()) {
				for (IntentFilter f : e.getValue()) {
					if (f.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
							intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
						matched.add(e.getKey());
						break;
					}
				}
			}
		}
		for (final BroadcastReceiver r : matched) {
			main.post(new Runnable() {
				@Override
				public void run() {
					synchronized (LocalBroadcastManager.this) {
						if (!receivers.containsKey(r)) return;
					}
					r.onReceive(context, intent);
				}
			});
		}
		return !matched.isEmpty();
	}
}
