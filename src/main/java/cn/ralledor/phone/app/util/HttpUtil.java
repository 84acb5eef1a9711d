/*
 * Sends HTTP GET, POST and PUT requests with the Apache client and returns the response body as
 * one string. Each call appends the same default parameters (auth JSON token, client type and
 * stored user token), adds the standard headers through addHeaders and reads the reply through
 * readResponse, which unpacks gzip. GET puts the parameters in the query string; POST and PUT send
 * them as a UTF-8 form body. Bad URLs, encoding problems and network failures are all rethrown as
 * RuntimeException.
 */
package cn.ralledor.phone.app.util;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.user.bean.VipUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * http get or post的类
 */

@SuppressWarnings("deprecation")
public class HttpUtil {

  /**
   * The defaults are added to the list passed in, so reusing one list across calls repeats them. A
   * null list is replaced by a new one.
   */
  public static String get(String url, List<NameValuePair> params) {

    String auth = buildAuthJson();
    if (params == null) {
      params = new ArrayList<NameValuePair>();
    }
    // Unlike addHeaders and buildAuthJson, this reads the client token without checking
    // CoachState.isLoaded.
    String clienttoken = MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
    // 默认的参数
    params.add(new BasicNameValuePair("token", auth));
    // 默认的参数
    params.add(new BasicNameValuePair("clienttype", "android"));
    // 默认的参数
    params.add(new BasicNameValuePair("usertoken", clienttoken));

    Logger.fastLog("get---"+url);
    // Runs after the defaults are added, so they also appear in the query string.
    url = buildUrl(url, params);
    DefaultHttpClient client = createHttpClient();
    HttpGet get = new HttpGet();
    try {
      get.setURI(new URI(url));
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
    addHeaders(get);
    return readResponse(client, get);
  }

  /**
   * Sends the caller's parameters, the defaults and the device id as a form body; the returned
   * string is the raw reply, which callers such as CrashHandler parse as JSON.
   */
  public static String post(String url, List<NameValuePair> params) {

    String auth = buildAuthJson();
    if (params == null) {
      params = new ArrayList<NameValuePair>();
    }
    String clienttoken = MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
    // 默认的参数
    params.add(new BasicNameValuePair("token", auth));
    // 默认的参数
    params.add(new BasicNameValuePair("clienttype", "android"));
    // 默认的参数
    params.add(new BasicNameValuePair("usertoken", clienttoken));
    Logger.fastLog(url);
    DefaultHttpClient client = createHttpClient();
    URI uri;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
    HttpPost post = new HttpPost(uri);
    // Only POST adds the device id; GET and PUT do not.
    params.add(new BasicNameValuePair("deviceid", MyApplication.macAddress));
    
    try {
      UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
      post.setEntity(uefEntity);
    } catch (UnsupportedEncodingException e) {
      // 编码设置错误
      throw new RuntimeException(e);
    }
    // Logged after every parameter has been added, with the two token values masked.
    logPost(url, params);
    addHeaders(post);
    return readResponse(client, post);
  }

  /**
   * Same defaults and body encoding as post, but with no device id and no request log.
   */
  public static String put(String url, List<NameValuePair> params) {

    String auth = buildAuthJson();
    if (params == null) {
      params = new ArrayList<NameValuePair>();
    }
    String clienttoken = MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
    // 默认的参数
    params.add(new BasicNameValuePair("token", auth));
    // 默认的参数
    params.add(new BasicNameValuePair("clienttype", "android"));
    // 默认的参数
    params.add(new BasicNameValuePair("usertoken", clienttoken));
    Logger.fastLog(url);
    DefaultHttpClient client = createHttpClient();
    URI uri;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
    HttpPut put = new HttpPut(uri);
    try {
      UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
      put.setEntity(uefEntity);
    } catch (UnsupportedEncodingException e) {
      // 编码设置错误
      throw new RuntimeException(e);
    }
    addHeaders(put);
    return readResponse(client, put);
  }

  /**
   * Builds k=v pairs with values URL-encoded and names left as they are; a null value becomes
   * empty. For example, [a=1, b=null, c=x y] gives url?a=1&b=&c=x+y.
   */
  private static String buildUrl(String url, List<NameValuePair> params) {
    if (params != null) {
      StringBuffer sb = new StringBuffer();
      for (NameValuePair p : params) {
        String k = p.getName();
        String v = p.getValue();
        if (v == null) {
          v = "";
        }
        sb.append(k);
        sb.append("=");
        try {
          sb.append(URLEncoder.encode(v, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
        sb.append("&");
      }
      // Drops the trailing "&". An empty list still ends the URL with a bare "?".
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }
      url += "?" + sb.toString();
    }
    return url;
  }

  /**
   * Executes the request and reads the body line by line. IOException and ClientProtocolException
   * are rethrown unchecked.
   */
  private static String readResponse(DefaultHttpClient client, HttpRequestBase request) {
    HttpResponse response;
    try {
      response = client.execute(request);
      InputStream httpInStream = response.getEntity().getContent();
      // 检测响应包是否需要解码
      Header[] cc = response.getHeaders("Content-Encoding");
      // addHeaders asks for gzip, so a gzip Content-Encoding wraps the stream in a decoder before
      // reading.
      for (Header header : cc) {
        String value = header.getValue();
        if ("gzip".equalsIgnoreCase(value)) {
          // 对传输流进行解码，通知服务器使用gzip（在http的头里面设置gzip）
          httpInStream = new GZIPInputStream(httpInStream);
        }
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(httpInStream));
      StringBuffer result = new StringBuffer("");
      String tmp = "";
      // readLine removes line breaks, so a body of "a\nb" is returned as "ab".
      while ((tmp = reader.readLine()) != null) {
        result.append(tmp);
      }
      reader.close();
      return result.toString();
    } catch (ClientProtocolException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void addHeaders(HttpRequestBase method) {
    method.setHeader("accept", "application/json,");
    method.setHeader("Accept-Encoding", "gzip"); // 压缩传输,以便快速提交数据(响应数据时自动解码)
    method.setHeader("clienttype", "android");
    // Sends an empty client token until CoachState.isLoaded is true.
    method.setHeader("clienttoken", CoachState.isLoaded ? MyApplication.initDbHelper().a(VipUser.class).getClienttoken() : "");
  }

  /**
   * 构建验证字符串
   * 
   * @return
   */
  public static String buildAuthJson() {
    // Produces {"clienttype":"android","clienttoken":...}, with an empty token before
    // CoachState.isLoaded. A JSONException is ignored, so the JSON may be incomplete.
    String clienttoken = "";
    if (CoachState.isLoaded) {
      clienttoken = MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
    }
    JSONObject jso = new JSONObject();
    try {
      jso.put("clienttype", "android");
      jso.put("clienttoken", clienttoken);
    } catch (JSONException e) {
    }

    return jso.toString();
  }

  /**
   * Each request gets a new client, so no connections or cookies carry over between calls.
   */
  private static DefaultHttpClient createHttpClient() {
    DefaultHttpClient client = new DefaultHttpClient();
    HttpParams params = client.getParams();
    // 设置超时为30秒
    params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
    // The read timeout of 60 seconds limits the wait for data once the 30-second connect timeout
    // has been met.
    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
    client.setParams(params);

    return client;
  }

  /**
   * Builds url?name=value pairs for the debug log only. For example, [a=1, token=X] logs
   * url?a=1&token=***, and there is no trailing "&".
   */
  private static void logPost(String url, List<NameValuePair> params) {
    StringBuilder sb = new StringBuilder();
    sb.append(url);
    sb.append("?");
    for (int i = 0; i < params.size(); i++) {
      String name = params.get(i).getName();
      sb.append(name);
      sb.append("=");
      // session tokens stay out of the log
      if ("token".equals(name) || "usertoken".equals(name)) {
        sb.append("***");
      } else {
        sb.append(params.get(i).getValue());
      }
      if (i != params.size() - 1) {
        sb.append("&");
      }
    }
    Logger.fastLog("post---"+sb.toString());

  }
}
