// Stand-in for LeanCloud's ProgressCallback: told on the main thread how far an upload is, in percent.
package com.avos.avoscloud;

public abstract class ProgressCallback {

    public abstract void done(Integer percentDone);
}
