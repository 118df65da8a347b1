package com.gv.http.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gv.http.error.AppException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the JSON reply into T, the type argument given where the callback is created
 * (new JsonCallback&lt;GoogleResult&gt;() {...}). With no type argument, or T = String, the reply
 * text is passed on unchanged.
 */
public abstract class JsonCallback<T> extends ICallback<T> {

	private static final Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	@Override
	public T parse(String content) throws AppException {
		Type type = resultType();
		if (type == null || type == String.class || type == Object.class) {
			return (T) content;
		}
		try {
			return gson.fromJson(content, type);
		} catch (JsonParseException e) {
			throw new AppException(AppException.ErrorType.JSON, 0, e.getMessage(), e);
		}
	}

	private Type resultType() {
		Class<?> c = getClass();
		while (c != null && c.getSuperclass() != JsonCallback.class) {
			c = c.getSuperclass();
		}
		if (c == null) {
			return null;
		}
		Type sup = c.getGenericSuperclass();
		if (sup instanceof ParameterizedType) {
			Type t = ((ParameterizedType) sup).getActualTypeArguments()[0];
			return (t instanceof Class || t instanceof ParameterizedType) ? t : null;
		}
		return null;
	}
}
