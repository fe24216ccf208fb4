// Stand-in for the DRM engine's session (the engine library is not served by any registry).
// It keeps the settings, the asset database and the listener, and hands events to the listener.
package com.ralrivel.drm.internal;

import android.content.Context;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVEventListener;
import com.ralrivel.drmapi.android.WVStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class u {

	private final WVEventListener listener;
	private final Context context;
	private final HashMap<String, Object> settings = new HashMap<String, Object>();
	private volatile boolean initialized;
	private volatile boolean terminated;
	private int connectionTimeout;

	public u(WVEventListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	public boolean b() {
		return initialized;
	}

	public void a(int timeoutMs) {
		connectionTimeout = timeoutMs;
	}

	public WVEventListener d() {
		return listener;
	}

	void applySettings(HashMap<String, Object> params) throws aa {
		if (terminated)
			throw new aa(WVStatus.NotInitialized, "Session terminated");
		synchronized (settings) {
			settings.putAll(params);
		}
	}

	void setInitialized(boolean value) {
		initialized = value;
		if (!value)
			terminated = true;
	}

	void send(WVEvent event, WVStatus status, String assetPath, String error) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("WVStatusKey", status);
		if (assetPath != null)
			data.put("WVAssetPathKey", assetPath);
		if (error != null)
			data.put("WVErrorKey", error);
		if (event == WVEvent.QueryStatus)
			data.put("WVLicenseDurationRemainingKey", Long.valueOf(0));
		listener.onEvent(event, data);
	}

	/** The registered assets, one path a line, in the database folder the app names. */
	private File assetDb() {
		Object dir;
		synchronized (settings) {
			dir = settings.get("WVAssetDBPathKey");
		}
		return new File(dir != null ? dir.toString() : context.getFilesDir().getAbsolutePath(), "wvassets.db");
	}

	synchronized Set<String> assets() {
		Set<String> result = new LinkedHashSet<String>();
		File db = assetDb();
		if (db.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(db));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						if (line.length() > 0)
							result.add(line);
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	synchronized void updateAsset(String assetPath, boolean register) {
		Set<String> all = assets();
		if (register ? !all.add(assetPath) : !all.remove(assetPath))
			return;
		try {
			FileWriter out = new FileWriter(assetDb());
			try {
				for (String path : all)
					out.write(path + "\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
