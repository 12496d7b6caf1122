// Part of the test backend replacement: one request, with its parameters and signed-in user.
package net.briverix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query and form values are kept as lists, since Retrofit repeats a list parameter once a value.
 */
class Call {
    private final Map<String, String> mPath;
    private final Map<String, List<String>> mQuery;
    private final Map<String, List<String>> mForm;
    private final String mBody;
    private final Integer mUserId;

    Call(HttpExchange exchange, Map<String, String> path, String body, Integer userId) {
        mPath = path;
        mQuery = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        mForm = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(body) : new HashMap<String, List<String>>();
        mBody = body;
        mUserId = userId;
    }

    /**
     * The signed-in user named by the bearer token, null without a valid one.
     */
    Integer userId() {
        return mUserId;
    }

    int requireUser() {
        if (mUserId == null) {
            throw new HttpError(401, "请先登录");
        }
        return mUserId;
    }

    int pathInt(String name) {
        return toInt(mPath.get(name), name);
    }

    String query(String name) {
        List<String> values = mQuery.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> queryList(String name) {
        List<String> values = mQuery.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    Integer queryInt(String name) {
        String value = query(name);
        return value == null || value.isEmpty() ? null : toInt(value, name);
    }

    boolean queryFlag(String name) {
        return "true".equals(query(name));
    }

    String form(String name) {
        List<String> values = mForm.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> formList(String name) {
        List<String> values = mForm.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    Integer formInt(String name) {
        String value = form(name);
        return value == null || value.isEmpty() ? null : toInt(value, name);
    }

    /**
     * The JSON body, as sent with @Body.
     */
    JsonObject json() {
        JsonElement element = JsonParser.parseString(mBody);
        if (!element.isJsonObject()) {
            throw HttpError.badRequest("请求格式有误");
        }
        return element.getAsJsonObject();
    }

    private static int toInt(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("参数有误：" + name);
        }
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> values = new HashMap<String, List<String>>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            List<String> list = values.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                values.put(key, list);
            }
            list.add(value);
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
