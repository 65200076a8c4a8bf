/*
 * Mutable holder for one reference; anyone holding the same ObjectRef sees a value set through
 * setRef.
 */
package com.prirotix.rfid;

class ObjectRef<T> {
    private T reference;
    public ObjectRef() {

    }
    public ObjectRef(T obj) {
        reference = obj;
    }

    public T getRef() {
        return reference;
    }

    public void setRef(T newobj) {
        reference = newobj;
    }
}
