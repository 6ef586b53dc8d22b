/*
 * A data source kept only in memory: completing an edit does nothing, so values change locally and
 * only listeners hear of it.
 */
package ru.lanriza.basecambgc32.protocol.common;

public class MemoryDataSource<T> extends BaseDataSource<T> {

    public MemoryDataSource(T a_value, IDataSourceContainer a_parent, String a_name) {
        super(a_value, a_parent, a_name);
    }

    @Override
    public void onEditComplite(IDataSourceApplyer a_applyer) {
        //nothing
    }
}
