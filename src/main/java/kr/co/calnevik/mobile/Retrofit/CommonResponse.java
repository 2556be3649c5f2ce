/*
 * Holds the server reply's "response" status and "msg" text, parsed by Gson.
 */
package kr.co.calnevik.mobile.Retrofit;

public class CommonResponse {
    final public String response;
    final public String msg;

    public CommonResponse(final String response
            , final String msg
    ) {
        this.response = response;
        this.msg = msg;
    }
}
