/*
 * Builds a reflective bridge between page script and static Java methods. The constructor collects
 * the public static methods whose first parameter is a WebView. It then generates a script that
 * defines one stub per method name on window.<injectedName>. Each stub records the JS type of
 * every argument, parks function arguments in a queue by index, and sends the call through
 * prompt(). call decodes that JSON, picks the first collected method whose name, arity and
 * parameter types fit, converts the arguments, and wraps the return value or the error in a
 * code/result answer.
 */
package com.dorsator.sdk.webdialog;

import android.webkit.WebView;

import com.dorsator.sdk.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Exposes the public static methods of a class, whose first parameter is a WebView, to the page
 * as an object named injectedName. The page calls them through prompt() with
 * {"method":..,"types":[..],"args":[..]}; each answer is {"code":..,"result":..}.
 */
public class JsCallJava {
	private static final String TYPE_STRING = "string";
	private static final String TYPE_NUMBER = "number";
	private static final String TYPE_BOOLEAN = "boolean";
	private static final String TYPE_FUNCTION = "function";

	private final String injectedName;
	/**
	 * Every fitting overload is kept here, while the names set holds each name once, in
	 * declaration order, for the script.
	 */
	private final List<Method> methods = new ArrayList<Method>();
	private final String preloadInterfaceJS;

	public JsCallJava(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		Set<String> names = new LinkedHashSet<String>();
		for (Method method : injectedCls.getDeclaredMethods()) {
			Class<?>[] params = method.getParameterTypes();
			// Methods without a leading WebView are skipped because call always passes the WebView
			// as the first argument.
			if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
					&& params.length > 0 && params[0] == WebView.class) {
				methods.add(method);
				names.add(method.getName());
			}
		}
		// The script reuses an existing window object if there is one. Function arguments are
		// stored in q.queue and replaced by their index. q.callback(i,p,...) calls queue entry i
		// with the remaining arguments and deletes it unless p is true. Undefined arguments are
		// sent as null with type 'null'. A stub throws when the answer's code is not 200.
		preloadInterfaceJS = "javascript:(function(m){var q=window." + injectedName + "||{};q.queue=[];"
				+ "q.callback=function(i,p){var a=Array.prototype.slice.call(arguments,2),f=q.queue[i];"
				+ "if(!p){delete q.queue[i];}f.apply(null,a);};"
				+ "m.forEach(function(n){q[n]=function(){var t=[],a=[];"
				+ "for(var i=0;i<arguments.length;i++){var v=arguments[i],y=typeof v;"
				+ "if(y=='function'){a.push(q.queue.length);q.queue.push(v);}else{a.push(v===undefined?null:v);}"
				+ "t.push(v===null||v===undefined?'null':y);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:n,types:t,args:a})));"
				+ "if(r.code!=200){throw '" + injectedName + ": '+r.result;}return r.result;};});"
				+ "window." + injectedName + "=q;})(" + new JSONArray(names) + ");";
	}

	public String getPreloadInterfaceJS() {
		return preloadInterfaceJS;
	}

	/**
	 * Runs the method the page asked for and returns the answer text for prompt().
	 */
	public String call(WebView webView, String jsonStr) {
		try {
			JSONObject call = new JSONObject(jsonStr);
			String name = call.getString("method");
			JSONArray types = call.optJSONArray("types");
			JSONArray args = call.optJSONArray("args");
			// With no types array the call has no arguments, so only a method whose sole parameter
			// is the WebView can match.
			int count = types == null ? 0 : types.length();
			for (Method method : methods) {
				Class<?>[] params = method.getParameterTypes();
				// Overloads are tried in collection order, and the first that fits wins. Example:
				// types ["string","number"] match f(WebView, String, int) but not f(WebView,
				// String, String).
				if (!method.getName().equals(name) || params.length != count + 1 || !matches(params, types)) {
					continue;
				}
				Object[] values = new Object[params.length];
				values[0] = webView;
				for (int i = 0; i < count; i++) {
					values[i + 1] = convert(webView, params[i + 1], types.getString(i), args, i);
				}
				Object result = method.invoke(null, values);
				// Void methods answer with a null result, which the page receives as null.
				return answer(200, method.getReturnType() == void.class ? null : result);
			}
			return answer(500, "method " + name + " not found");
		} catch (InvocationTargetException e) {
			SDKUtil.log("bridge call failed: " + e.getCause());
			return answer(500, "method failed: " + e.getCause());
		} catch (Exception e) {
			SDKUtil.log("bridge call error: " + e);
			return answer(500, "call error: " + e.getMessage());
		}
	}

	/**
	 * Checks each parameter after the WebView against the JS type name at the same position.
	 * Example: "number" fits int, long, float, double or their boxed forms.
	 */
	private static boolean matches(Class<?>[] params, JSONArray types) throws Exception {
		for (int i = 1; i < params.length; i++) {
			String type = types.getString(i - 1);
			Class<?> param = params[i];
			boolean ok;
			if (TYPE_STRING.equals(type)) {
				ok = param == String.class;
			} else if (TYPE_NUMBER.equals(type)) {
				ok = param == int.class || param == long.class || param == float.class || param == double.class
						|| param == Integer.class || param == Long.class || param == Float.class
						|| param == Double.class;
			} else if (TYPE_BOOLEAN.equals(type)) {
				ok = param == boolean.class || param == Boolean.class;
			} else if (TYPE_FUNCTION.equals(type)) {
				ok = param == JsCallback.class;
			} else {
				// "null", "object" and any other type name fit only reference parameters, so a
				// null argument can never be bound to a primitive.
				ok = !param.isPrimitive();
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private Object convert(WebView webView, Class<?> param, String type, JSONArray args, int i) throws Exception {
		// A null argument yields null before any type handling; matches has already kept such
		// arguments away from primitive parameters.
		if (args.isNull(i)) {
			return null;
		}
		if (TYPE_FUNCTION.equals(type)) {
			// A function argument arrives as its queue index and becomes a JsCallback that later
			// calls q.callback with that index.
			return new JsCallback(webView, injectedName, args.getInt(i));
		}
		if (param == int.class || param == Integer.class) {
			return args.getInt(i);
		}
		if (param == long.class || param == Long.class) {
			return args.getLong(i);
		}
		if (param == float.class || param == Float.class) {
			// JSON numbers are read as double and narrowed, so 0.1 becomes the float nearest to
			// 0.1.
			return (float) args.getDouble(i);
		}
		if (param == double.class || param == Double.class) {
			return args.getDouble(i);
		}
		if (param == boolean.class || param == Boolean.class) {
			return args.getBoolean(i);
		}
		// Everything else, strings and objects included, is passed in its string form.
		return args.getString(i);
	}

	/**
	 * Builds {"code":..,"result":..} and turns a null result into JSON null. If building the
	 * answer throws, a fixed 500 answer with a null result is returned, so the page always gets
	 * JSON it can parse.
	 */
	private static String answer(int code, Object result) {
		try {
			JSONObject answer = new JSONObject();
			answer.put("code", code);
			answer.put("result", result == null ? JSONObject.NULL : result);
			return answer.toString();
		} catch (Exception e) {
			return "{\"code\":500,\"result\":null}";
		}
	}
}
