/*
 * A data source whose edit completion asks the given applyer to save to the device, passing the
 * command code fixed at construction.
 */
package ru.lanriza.basecambgc32.protocol.common;

public class DeviceDataSource<T> extends BaseDataSource<T> implements IDataSource<T> {

    private int command;

    public DeviceDataSource(T a_value, IDataSourceContainer a_parent, String a_name, int a_command) {
        super(a_value, a_parent, a_name);
        this.command = a_command;
    }

    @Override
    public void onEditComplite(IDataSourceApplyer applyer) {
        applyer.saveToDevice(command);
    }
}
