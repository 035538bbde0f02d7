/*
 * Swaps the proxy that Hessian's factory builds: create returns a dynamic proxy implementing the
 * requested API and HessianRemoteObject, and TpqHessianProxy handles every call for the given URL.
 */
package com.alrorex.tpq.sync.backend.hessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Erzeugt Webservice-Proxies, deren Aufrufe über den {@link TpqHessianProxy} (mit Session-Cookie) laufen.
 */
public class TpqHessianProxyFactory extends HessianProxyFactory {

	public TpqHessianProxyFactory(ClassLoader loader) {
		super(loader);
	}

	@Override
	public Object create(Class<?> api, URL url, ClassLoader loader) {
		return Proxy.newProxyInstance(loader, new Class[] { api, HessianRemoteObject.class }, new TpqHessianProxy(url, this, api));
	}
}
