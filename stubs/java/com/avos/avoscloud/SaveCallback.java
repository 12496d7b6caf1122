// Stand-in for LeanCloud's SaveCallback: told on the main thread when a save ends, with null on success.
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
