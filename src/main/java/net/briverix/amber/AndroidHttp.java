/*
 * Android Http transport built on HttpURLConnection. Each request is queued onto a private thread
 * pool, where it may rewrite the host, applies headers and the bearer token, sends the body for
 * POST, and reads the whole response as a UTF-8 string. Results reach the HttpCallback on the pool
 * thread, not the caller's: onSuccess gets the status and body, and any IOException becomes the
 * argument-free onNetworkError. The token is read when each request builds its headers.
 */
package net.briverix.amber;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidHttp extends Http {
    public AndroidHttp(Boolean isDebug){
        super();
        this.isDebug=isDebug;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // With an unbounded queue the pool never grows past its single core thread, so requests
        // run one at a time in submission order.
        mExecutor = new ThreadPoolExecutor(1,20,60,TimeUnit.SECONDS,workQueue);
    }
    public AndroidHttp(){
        // Defaults to debug mode, where URLs are used exactly as given.
        this(true);
    }
    private String mAccessToken;
    private Executor mExecutor;
    private Boolean isDebug;
    @Override
    public void get(final String urlString, final HttpCallback callback) {
        sendRequest(urlString,HttpRequestMethod.GET,null,null,callback);
    }

    @Override
    public void sendRequest(final String urlString, final HttpRequestMethod method, final HashMap<String,String> headers,
                            final byte[] body, final HttpCallback callback) {
        mExecutor.execute(new Runnable(){

            @Override
            public void run() {
                try {
                    URL url;
                    if(!isDebug){
                        // release builds rewrite the development host to the production host
                        String api="https://api.server.example";
                        String globalApi="http://api.dev-server.example";
                        // Every occurrence of the development prefix is swapped for the production
                        // https one, and the path and query stay as they were.
                        String urlAdress=urlString.replace(globalApi,api);
                        url = new URL(urlAdress);
                    }else{
                        url = new URL(urlString);
                    }

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();


                    if(headers!=null){
                        for(java.util.Iterator<String> it = headers.keySet().iterator(); it.hasNext();){
                            String key = it.next();
                            String value = headers.get(key);
                            conn.setRequestProperty(key, value);
                        }
                    }

					// Set after the caller's headers, so it replaces any Authorization header they
					// supplied.
					if(mAccessToken != null){
                        conn.setRequestProperty("Authorization", "Bearer " + mAccessToken);
					}

					// Any method other than POST is sent as GET.
					switch(method){
                        case GET:
                            conn.setRequestMethod("GET");
                            break;
                        case POST:
                            conn.setRequestMethod("POST");
                            break;
                        default:
                            conn.setRequestMethod("GET");
                            break;
					}
					// A body on any method but POST is dropped; doOutput must be set before
					// getOutputStream is called.
					if(body != null && method == HttpRequestMethod.POST){
                        conn.setDoOutput(true);
                        conn.getOutputStream().write(body);
					}

					// getInputStream throws for statuses of 400 and above, so those reach
					// onNetworkError and onSuccess only sees lower codes such as 200 or 204.
					int httpCode = conn.getResponseCode();
					// 得到输入流
					InputStream is =new BufferedInputStream(conn.getInputStream());
					String response = getString(is,"UTF-8");
					is.close();
                    callback.onSuccess((short)httpCode, response);

				} catch (MalformedURLException e) {
                    callback.onNetworkError();
				} catch (IOException e) {
                    callback.onNetworkError();
				}
			}
        		
        });
        
    }

	@Override
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	
	/**
	 * Reads 4096-char chunks until read returns -1; an empty stream gives an empty string, and
	 * closing the stream is left to the caller.
	 */
	private static String getString(InputStream inputStream, final String charsetName)
            throws IOException {

        final char[] buffer = new char[4096];
        InputStreamReader in = new InputStreamReader(inputStream, charsetName);
        StringWriter write =new StringWriter();
        int read=0;
        do {
            read = in.read(buffer, 0, buffer.length);
            if (-1==read)
                break;
            write.write(buffer,0,read);
        } while (true);

        return write.toString();
    }
}
