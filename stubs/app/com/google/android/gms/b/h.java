// Stand-in for the analytics event hit builder: category, action, label.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class h {

	private final Map<String, String> hit = new HashMap<String, String>();

	public h() {
		hit.put("type", "event");
	}

	public h a(String category) {
		hit.put("category", category);
		return this;
	}

	public h b(String action) {
		hit.put("action", action);
		return this;
	}

	public h c(String label) {
		hit.put("label", label);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
