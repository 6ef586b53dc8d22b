/*
 * Contract for a named value holder with change listeners and a hook called when editing ends.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSource<T> {
    T get();

    void set(T a_value);

    void onEditComplite(IDataSourceApplyer applyer);

    void addListener(IDataSourceListener<T> a_listener);

    String getName();
}
