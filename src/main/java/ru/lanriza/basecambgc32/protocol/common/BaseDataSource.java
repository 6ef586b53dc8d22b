/*
 * Holds one value of type T under a dotted name and tells registered listeners when set() stores a
 * different value. The name joins the parent container's name and the given name, and each
 * subclass decides in onEditComplite what happens once editing ends.
 */
package ru.lanriza.basecambgc32.protocol.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.utils.LogUtils;

public abstract class BaseDataSource<T> implements IDataSource<T> {

    private static final String TAG = LogUtils.makeLogTag("DeviceDataSource");
    private T value;
    private String name;

    public BaseDataSource(T a_value, IDataSourceContainer a_parent, String a_name) {
        if (a_parent != null) {
            name = a_parent.getName() + "." + a_name;
        } else {
            name = a_name;
        }
        value = a_value;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(T a_value) {
        // A null current value always counts as a change, so setting null over null still stores
        // it and notifies. Otherwise equals() decides, and an equal value is ignored without
        // notifying anyone.
        if (value == null || !value.equals(a_value)) {
            LogUtils.LOGV(TAG, "SET " + getName() + " = " + a_value);
            value = a_value;
            for (IDataSourceListener<T> listener : listeners) {
                listener.onDataChanged(this, a_value);
            }
        }
    }

    @Override
    public abstract void onEditComplite(IDataSourceApplyer applyer);

    ArrayList<IDataSourceListener<T>> listeners = new ArrayList<>();

    @Override
    public void addListener(IDataSourceListener<T> a_listener) {
        listeners.add(a_listener);
    }

    public void removeListener(IDataSourceListener<T> a_listener) {
        listeners.remove(a_listener);
    }

    public String getName() {
        return name;
    }
}
