// Stand-in for LeanCloud's GetCallback: told on the main thread of the object a query got, or null.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {

    public abstract void done(T object, AVException e);
}
