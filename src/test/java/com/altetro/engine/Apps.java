/*
 * Builds an Application as a dynamic proxy for windowless tests: log, error and debug do nothing,
 * and any other call throws UnsupportedOperationException naming the method, so a test that leans
 * on more than logging fails at once.
 */
package com.altetro.engine;

import com.badlogic.gdx.Application;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** An Application for tests without a window: logging goes nowhere, everything else is absent. */
public final class Apps
{
	public static Application quiet()
	{
		return (Application) Proxy.newProxyInstance(Apps.class.getClassLoader(), new Class<?>[] { Application.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if (method.getName().equals("log") || method.getName().equals("error") || method.getName().equals("debug"))
							return null;
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
