/*
 * Receives the source and its new value after a data source stores a changed value.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSourceListener<T> {
    void onDataChanged(IDataSource<T> dataSource, T data);
}
