package com.valrevex.drv6tools.common.utilities;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A cookie store per thread, so that several users signed in from one JVM (one per request
 * thread) do not share their session cookies.
 */
public class drThreadLocalCookieStore implements CookieStore {

	/**
	 * Each thread gets its own store the first time it touches it. A cookie added on one thread is
	 * never returned by get or getCookies on another.
	 */
	private final ThreadLocal<CookieStore> store = new ThreadLocal<CookieStore>() {
		@Override
		protected CookieStore initialValue() {
			return new CookieManager().getCookieStore();
		}
	};

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.get().add(uri, cookie);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get().get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.get().getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.get().getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.get().remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.get().removeAll();
	}
}
