/*
 * Handles error reports by printing the HTTP code and info text to standard output.
 */
package net.briverix.amber;

public class AndroidHostCallback extends ErrorCallback{
    public AndroidHostCallback(){
        super();
    }

    @Override
    public void onNetworkError(short httpCode, String info) {
        System.out.println("http code: " + httpCode + ", \t info: " + info);
    }
}
