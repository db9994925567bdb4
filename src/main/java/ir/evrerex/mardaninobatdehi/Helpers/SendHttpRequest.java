/*
 * Builds one HTTP call in its constructor from static login state and per-call arguments, runs it
 * on the AsyncTask background thread, and passes the result string to a CallBack on the main
 * thread. The static fields are shared by every instance. username and password feed the token
 * form, and token adds a Bearer header to later calls. require_login is consumed by the first
 * constructor that sees it.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sends one request to the server in the background and hands the answer's body to the callback on
 * the main thread, or "Error" when the call fails or answers a non-2xx status.
 */
public class SendHttpRequest extends AsyncTask<Void, Void, String> {
    public static String username = "";
    public static String password = "";
    public static String token = "";
    // The next request is the token request: it sends username and password as a form
    public static boolean require_login = false;

    private String url;
    private String body;
    /**
     * Replaced by the form type only for the token request; every other body is sent as UTF-8
     * JSON.
     */
    private String contentType = "application/json; charset=utf-8";
    /**
     * Stays null when no token is held, so no Authorization header is sent.
     */
    private String authorization;
    private CallBack callBack;
    private String method;

    public SendHttpRequest(Context context, String url, JSONObject body, CallBack callBack, String method) {
        // Delegates with an empty rawBody, so the JSONObject, if any, becomes the body.
        this(context, url, body, "", callBack, method);
    }

    public SendHttpRequest(Context context, String url, JSONObject body, String rawBody, CallBack callBack, String method) {
        this.url = url;
        this.callBack = callBack;
        this.method = method;
        // The flag is cleared before the form is built, so only this one request becomes the token
        // request, even if it later fails. Its JSON body, rawBody and the token are all ignored.
        if (require_login) {
            require_login = false;
            this.body = "grant_type=password&username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);
            contentType = "application/x-www-form-urlencoded";
            return;
        }
        // A non-empty rawBody wins over the JSONObject. With neither, body stays null and the
        // request goes out with no body at all.
        if (rawBody != null && !rawBody.equals(""))
            this.body = rawBody;
        else if (body != null)
            this.body = body.toString();
        // The token is read at construction, so a token set afterwards does not reach a request
        // that is already built.
        if (!token.equals(""))
            authorization = "Bearer " + token;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (authorization != null)
                connection.setRequestProperty("Authorization", authorization);
            // Output is opened only when there is a body. Without one, the call carries just the
            // method and any Authorization header.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps the hundreds digit: 201 gives 2 and passes, while 404 gives 4
            // and returns Error without reading the body.
            if (connection.getResponseCode() / 100 != 2)
                return "Error";
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, so an answer of any length is
            // gathered whole before it is decoded as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; )
                result.write(buffer, 0, n);
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "Error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the callback may touch views; it is called for Error results
        // too.
        callBack.onResult(result);
    }
}
